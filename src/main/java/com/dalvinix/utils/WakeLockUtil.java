/*
 * Wakes the screen dimly through a PowerManager wake lock and later releases it. wakeUp must run
 * before releaseWake for anything to be released.
 */
package com.dalvinix.utils;

import android.content.Context;
import android.os.PowerManager;

public class WakeLockUtil {

	private PowerManager mPowerManager;
	private PowerManager.WakeLock mWakeLock;

	public WakeLockUtil(Context context) {
		mPowerManager = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
	}

	public void wakeUp() {
		// 点亮屏幕（暗屏）
		mWakeLock = mPowerManager
				.newWakeLock(
						PowerManager.ACQUIRE_CAUSES_WAKEUP
								| PowerManager.SCREEN_DIM_WAKE_LOCK,
						"Tag");
		mWakeLock.acquire();
	}

	public void releaseWake() {
		if (mWakeLock != null) {
			// Nulling the field afterwards makes a repeated release call a no-op.
			mWakeLock.release();
			mWakeLock = null;
		}
	}

}
