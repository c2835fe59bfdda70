/*
 * Routes method-channel calls from Flutter to the SIP SDK, CallManager, the push manager and
 * system utilities. Arguments arrive as maps and are cast per method. Only the getter methods
 * answer through result.success; unknown names get notImplemented, and the remaining cases send no
 * reply. Its only state is one QRCodeBase64 that is created on first use.
 */
package com.core.flutter.sip;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.core.application.MyApplication;
import com.core.flutter.sip.entity.LoginInfo;
import com.core.flutter.sip.service.CallManager;
import com.core.utils.LoggerUtils;
import com.core.utils.SystemUtils;
import com.core.utils.security.des.QRCodeBase64;
import com.mobile.push.PushMessageManage;
import com.mobile.push.utils.SPUtils;
import com.dalvinix.core.JHSDKManager;
import com.dalvinix.entity.CallSate;
import com.dalvinix.entity.SipSetting;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class SIPMethodCallHandler implements MethodChannel.MethodCallHandler {

    private QRCodeBase64 qrCodeBase64;

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Method names carry a prefix: sip for calls and settings, sdk for push setup, utils for
        // device helpers.
        switch (call.method) {
            case "sip:init":
                init();
                break;
            case "sip:login":
                //登录
                login((Map<String, Object>) call.arguments);
                break;
            case "sip:logout":
                //注销
                logout();
                break;
            case "sip:makeCall":
                //呼叫
                makeCall((Map<String, Object>) call.arguments);
                break;
            case "sip:setSpeakerPhone":
                // The speakerPhone argument must be a Boolean; it is unboxed when passed to the
                // setting.
                SipSetting.instance().setSpeakerPhone((Boolean)((Map<String, Object>) call.arguments).get("speakerPhone"));
                break;
            case "sip:getSpeakerPhone":
                result.success(SipSetting.instance().getSpeakerPhone());
                break;
            case "sip:sendMessage":
                //发送消息
                sendMessage((Map<String, Object>) call.arguments);
                break;
            case "sip:setSipServer":
                //修改SipServer
                SipSetting.instance().setSipServer((String) ((Map<String, Object>) call.arguments).get("sipServerAddr"));
                break;
            case "sip:sipSetting":
                //获取SIP设置
                result.success(sipSetting());
                break;
            case "sip:getPushToken":
                //Push SDK
                result.success(getPushToken());
                break;
            case "sdk:init:push":
                //Push SDK
                sdkInitPush();
                break;
            case "utils:getSignatureInfo":
                result.success(getSignatureInfo());
                break;
            case "utils:installApk":
                installApk((Map<String, String>) call.arguments);
                break;
            case "utils:getBase64":
                result.success(getBase64((Map<String, Object>) call.arguments));
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    private void init(){
    }

    /**
     * Builds a LoginInfo from the account, password and uuid arguments, and lets CallManager log
     * in with it.
     */
    private static void login(Map<String, Object> params){
        LoggerUtils.e("login: " + params.get("account"));
        String account = (String)params.get("account");
        String password = (String)params.get("password");
        String uuid = (String)params.get("uuid");
        LoginInfo loginInfo = new LoginInfo( account, password, uuid );
        CallManager.instance().login(loginInfo);
    }

    private static void logout(){
        // Clears the saved LOGIN_INFO preference, then logs the SDK out.
        SPUtils.remove(MyApplication.getContext(), "LOGIN_INFO");
        JHSDKManager.logout();
    }

    private static void makeCall(Map<String, Object> params){
        LoggerUtils.e("login: " + params);
        // callSate arrives as a plain map; converting it to fastjson JSON and back maps its keys
        // onto a CallSate bean. header is passed through as a string map.
        JHSDKManager.makeCall((String)params.get("account"),
                              (Map<String, String>)params.get("header"),
                               JSONObject.toJavaObject((JSON) JSONObject.toJSON(params.get("callSate")), CallSate.class ));
    }

    /**
     * Sends the content string to the given account; it is also reachable as a static helper.
     */
    public static void sendMessage(Map<String, Object> params){
        LoggerUtils.e("login: " + params);
        JHSDKManager.sendMessage((String)params.get("account"), (String)params.get("content"));
    }

    private static Map<String, String> getPushToken(){
        return PushMessageManage.instance().getToken(MyApplication.getContext());
    }

    private static SipSetting sipSetting(){
        return JHSDKManager.SIP_SETTING();
    }

    private void sdkInitPush(){
        // Push SDKs start only when Flutter asks, through MyApplication.
        MyApplication.getContext().initPushSDK();
    }

    private static Map<String, String> getSignatureInfo() {
        // Signature info for this app's own package.
        return SystemUtils.getSignatureInfo(MyApplication.getContext(), MyApplication.getContext().getPackageName());
    }

    private static void installApk(Map<String, String> params) {
        SystemUtils.installApk(MyApplication.getContext(), params.get("apkPath"));
    }

    /**
     * The key is applied on every call before encrypting, so one reused instance serves any key.
     * Example: a key and a value string go in, and the encrypted value comes out as Base64.
     */
    private String getBase64(Map<String, Object> params) {
        String base64Key = (String)params.get("key");
        String base64Value = (String)params.get("value");
        if(qrCodeBase64 == null){
            qrCodeBase64 = new QRCodeBase64();
        }
        qrCodeBase64.create(base64Key);
        return qrCodeBase64.encryptBase64(base64Value);
    }
}
