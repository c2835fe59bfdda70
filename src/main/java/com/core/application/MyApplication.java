/*
 * Application entry point that keeps a static reference to itself, sets up CallManager only in the
 * main process, and receives messages from the push SDKs, which it starts on demand. A push whose
 * type is call opens PushWaitCallActivity with the raw JSON. Any other push is reduced to id, type
 * and content and sent to Flutter through SIPStreamHandler.
 */
package com.core.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.alibaba.fastjson.JSON;
import com.core.activity.PushWaitCallActivity;
import com.core.flutter.sip.SIPStreamHandler;
import com.core.flutter.sip.service.CallManager;
import com.core.utils.PlaySoundPool;
import com.core.utils.SystemUtils;
import com.mobile.push.PushMessage;
import com.mobile.push.PushMessageManage;
import com.mobile.push.utils.LoggerUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MyApplication extends Application implements PushMessage {
    /**
     * Set in onCreate; getContext returns null before that.
     */
    private static MyApplication myApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        myApplication = this;
        // Skips CallManager setup in secondary processes of the app, which also run
        // Application.onCreate.
        if (shouldInit()) {
            CallManager.instance().init(this);
        }
    }

    public static MyApplication getContext(){
        return myApplication;
    }

    /**
     * True only when a running process entry has this pid and a name equal to the package name,
     * which is the name of the default process.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called from Flutter through sdk:init:push. The generic manager is initialised first, with
     * this object as the message callback, then each vendor channel; the Xiaomi and OPPO
     * credentials come from manifest meta-data.
     */
    public void initPushSDK(){
        PushMessageManage.instance().init(this, this);
        PushMessageManage.instance().initHuawei(this);

        String xiaomiAppId = SystemUtils.getMetaData(this, "customer.push.xiaomi.appid");
        String xiaomiAppKey = SystemUtils.getMetaData(this, "customer.push.xiaomi.appkey");
        PushMessageManage.instance().initXiaomi(this, xiaomiAppId, xiaomiAppKey);

        String oppoAppkey = SystemUtils.getMetaData(this, "customer.push.oppo.appkey");
        String oppoAppsecret = SystemUtils.getMetaData(this, "customer.push.oppo.appsecret");
        PushMessageManage.instance().initOppo(this, oppoAppkey, oppoAppsecret);

        PushMessageManage.instance().initVivo(this);
        PushMessageManage.instance().initJPush(this);
    }

    @Override
    public void callback(String message) {
        Map<String, Object> map = JSON.parseObject(message);
        String type = (String)map.get("type");
        LoggerUtils.e("--------------------------message: "+message);
        if("call".equals(type)){
            try {
                Intent pushIntent = new Intent(this, PushWaitCallActivity.class);
                // Needed because the activity is started from the application context, outside any
                // existing task.
                pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                pushIntent.putExtra("callContent",message);
                startActivity(pushIntent);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            Map<String, Object> msgMap = new HashMap<>();
            if("notice".equals(type)){
                // Notice messages also play a sound, but they still reach Flutter below.
                PlaySoundPool.instance().play(PlaySoundPool.NOTICE_SOUND,0);
            }
            Set<String> keys = map.keySet();
            for (String key : keys) {
                if("id".equals(key) || "type".equals(key) || "content".equals(key)){
                    msgMap.put(key, map.get(key));
                }
            }
            // A null context means nothing is launched if Flutter is not listening, so the message
            // is dropped.
            SIPStreamHandler.instance().pushMessage(null, msgMap);
        }
    }
}
