package com.mobile.push.jpush.receiver;

import cn.jpush.android.service.JCommonService;

/**
 * 极光推送服务
 */
public class JPushReceiver extends JCommonService {
}
