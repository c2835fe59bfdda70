/*
 * An eagerly created singleton that reports whether the app currently holds a given runtime
 * permission.
 */
package com.dalvinix.permissions;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 权限检查
 */
public class PermissionsManager {
	private static final PermissionsManager instance = new PermissionsManager();

	public static PermissionsManager getInstance() {
		return instance;
	}

	public boolean hasPermission(Context context, String permission) {
		// Context.checkSelfPermission exists only from API 23 onward.
		return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
}
