package com.mobile.push.constant;

/**
 * <p>
 * 参数配置，请查看不同推送平台开发中心
 * </p>
 */
public class PushConstant {

    /**
     * 华为设备类型
     */
    public static final String DEVICE_HUAWEI_TYPE = "HUAWEI";

    /**
     * 小米设备类型
     */
    public static final String DEVICE_XIAOMI_TYPE = "XIAOMI";

    /**
     * OPPO设备类型
     */
    public static final String DEVICE_OPPO_TYPE = "OPPO";

    /**
     * VIVO设备类型
     */
    public static final String DEVICE_VIVO_TYPE = "VIVO";

    /**
     * 极光设备类型
     */
    public static final String DEVICE_JIGUANG_TYPE = "JIGUANG";

    /**
     * 极光推送 Token 存储 KEY
     */
    public static final String PUSH_JIGUANG_TOKEN = "PUSH_JIGUANG_TOKEN";

    /**
     * OPPO 推送 Token 存储 KEY
     */
    public static final String PUSH_OPPO_TOKEN = "PUSH_OPPO_TOKEN";

    /**
     * VIVO 推送 Token 存储 KEY
     */
    public static final String PUSH_VIVO_TOKEN = "PUSH_VIVO_TOKEN";

    /**
     * 华为推送 Token 存储 KEY
     */
    public static final String PUSH_HUAWEI_TOKEN = "PUSH_HUAWEI_TOKEN";

    /**
     * 小米推送 Token 存储 KEY
     */
    public static final String PUSH_XIAOMI_TOKEN = "PUSH_XIAOMI_TOKEN";
}
