/*
 * A lazily created singleton that wraps DeviceUuidFactory and returns its device UUID as a string.
 */
package com.core.flutter.sip.utils.deviceuuid;

import com.core.application.MyApplication;

/**
 * UDID 获取中间类
 *
 * */
public class DeviceUUID {

	private DeviceUuidFactory deviceUuidFactory;

	public static DeviceUUID instance() {
		return Instance.instance;
	}

	private static class Instance {
		private static final DeviceUUID instance = new DeviceUUID();
	}

	public DeviceUUID() {
		// Needs MyApplication.getContext() to be ready before the first instance() call.
		deviceUuidFactory = new DeviceUuidFactory(MyApplication.getContext());
	}

	public String uuid() {
		return deviceUuidFactory.getDeviceUuid().toString();
	}
}
