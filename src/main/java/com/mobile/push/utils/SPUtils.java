/*
 * Static string access to one private SharedPreferences file named "mobile_push"; each call looks
 * the file up by name through the context.
 */
package com.mobile.push.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储（推送 token、登录信息）
 */
public class SPUtils {
    private static final String NAME = "mobile_push";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so the call does
        // not block.
        sp(context).edit().putString(key, value).apply();
    }

    /**
     * Removing a key that is absent changes nothing.
     */
    public static void remove(Context context, String key) {
        sp(context).edit().remove(key).apply();
    }
}
