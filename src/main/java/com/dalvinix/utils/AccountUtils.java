/*
 * Classifies an account string as a device-type name by looking for one of five fixed prefixes
 * anywhere in the string.
 */
package com.dalvinix.utils;

public class AccountUtils {
	public static final String DEVICE_TYPE_OUTDOOR = "outdoor";
    public static final String DEVICE_TYPE_INDOOR = "indoor";
    public static final String DEVICE_TYPE_WALL = "wall";
    public static final String DEVICE_TYPE_MANAGER = "manager";
    public static final String DEVICE_TYPE_VILLA = "villa";

    public static final String PREFIX_OUTDOOR = "OD-";
    public static final String PREFIX_INDOOR = "RM-";
    public static final String PREFIX_WALL = "GT-";
    public static final String PREFIX_MANAGER = "MN-";
    public static final String PREFIX_VILLA = "VL-";

    /**
     * Uses contains, not startsWith, and checks in the order outdoor, indoor, wall, manager,
     * villa, so the first match wins. For example, "x-GT-RM-1" gives indoor. Null or no match
     * gives an empty string.
     */
    public static String getDeviceType(String account) {
        if(account == null) return "";
        if(account.contains(PREFIX_OUTDOOR)) return DEVICE_TYPE_OUTDOOR;
        if(account.contains(PREFIX_INDOOR)) return DEVICE_TYPE_INDOOR;
        if(account.contains(PREFIX_WALL)) return DEVICE_TYPE_WALL;
        if(account.contains(PREFIX_MANAGER)) return DEVICE_TYPE_MANAGER;
        if(account.contains(PREFIX_VILLA)) return DEVICE_TYPE_VILLA;

        return "";
    }
}
