/*
 * Small device and app queries: whether the active network is a connected Wi-Fi, the package name,
 * and the version name.
 */
package com.dalvinix.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public class SIPUtils {

	/**
	 * 是否瑞芯微 RK3288 主板
	 */
	public static boolean is3288 = Build.HARDWARE.toLowerCase().contains("rk3288") || Build.BOARD.toLowerCase().contains("rk3288");

	/**
	 * Gives false when there is no active network, when it is not connected, or when its type is
	 * not Wi-Fi.
	 */
	public static boolean isWiFi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static String getAppPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getAppVersionName(Context context) {
		try {
			// Gives an empty string, not null, if the package lookup fails.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
