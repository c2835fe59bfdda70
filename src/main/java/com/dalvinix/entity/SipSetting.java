/*
 * Stores SIP account and media preferences in shared preferences and exposes them through a single
 * process-wide instance. Each getter and setter reads or writes SharedPreUtils under a fixed key,
 * so the only fields are the Context and two fallback defaults. initSetting must receive a Context
 * before any other accessor is called, because each accessor passes that Context on. A few getters
 * derive their result instead of just reading it: the unique ID is generated and persisted on
 * first use, and the Wi-Fi-only video flag combines the stored choice with the current network.
 */
package com.dalvinix.entity;

import android.content.Context;

import com.dalvinix.utils.InstallationUtils;
import com.dalvinix.utils.SIPStringUtils;
import com.dalvinix.utils.SIPUtils;
import com.dalvinix.utils.SharedPreUtils;

public class SipSetting {

    /**
     * The nested holder class creates the instance on the first call, and JVM class initialization
     * guarantees it is constructed only once.
     */
    public static SipSetting instance() {
        return SipSetting.Instance.instance;
    }

    private static class Instance{
        private static final SipSetting instance = new SipSetting();
    }

    public final static String KEY_ACCOUNT = "KEY_ACCOUNT";
    public final static String KEY_PASSWORD = "KEY_PASSWORD";
    public final static String KEY_SERVER = "KEY_SERVER";
    public final static String KEY_TRANSMISSSION_MODE = "KEY_TRANSMISSSION_MODE";

    public final static String KEY_ONLY_WIFI_VIDEO = "KEY_ONLY_WIFI_VIDEO";
    public final static String KEY_OPEN_DONOTDISTURB = "KEY_OPEN_DONOTDISTURB";
    public final static String KEY_LOG_LEVEL = "KEY_LOG_LEVEL";
    public final static String KEY_ONLY_ID = "KEY_ONLY_ID";
    public final static String KEY_BEFORE_VIDEO = "KEY_BEFORE_VIDEO";

    public final static String KEY_VIDEO_SIZE = "KEY_VIDEO_SIZE";
    public final static String KEY_SPEAKER_PHONE = "KEY_SPEAKER_PHONE";

    /**
     * Null until initSetting runs, and each accessor passes it to the storage or utility helpers.
     */
    private Context context;
    private String sipServer = "voip.example";
    private String transmisssionMode = "TCP";

    public void initSetting(Context context){
        this.context = context;
    }

    public String getAccount(){
        return SharedPreUtils.getString(context,KEY_ACCOUNT,"");
    }

    public void setAccount(String account){
        SharedPreUtils.putString(context,KEY_ACCOUNT,account);
    }

    public String getPassword(){
        return SharedPreUtils.getString(context,KEY_PASSWORD,"");
    }

    public void setPassword(String password){
        SharedPreUtils.putString(context,KEY_PASSWORD,password);
    }

    /**
     * Falls back to the sipServer field only when nothing is stored under KEY_SERVER. setSipServer
     * writes to storage and leaves that field unchanged.
     */
    public String getSipServer(){
        return SharedPreUtils.getString(context,KEY_SERVER,sipServer);
    }

    public void setSipServer(String sipServer){
        SharedPreUtils.putString(context,KEY_SERVER,sipServer);
    }

    public String getTransmisssionMode(){
        return SharedPreUtils.getString(context,KEY_TRANSMISSSION_MODE,transmisssionMode);
    }

    public void setTransmisssionMode(String transmisso){
        SharedPreUtils.putString(context,KEY_TRANSMISSSION_MODE,transmisso);
    }

    /**
     * When the stored value is empty, the ID is created once through InstallationUtils and written
     * back, so later calls return the same value.
     */
    public String getOnlyID(){
        String id = SharedPreUtils.getString(context,KEY_ONLY_ID,"");
        if (SIPStringUtils.isEmpty(id)){
            id = InstallationUtils.id(context);
            SharedPreUtils.putString(context,KEY_ONLY_ID,id);
        }
        return id;
    }

    /**
     * True only when the user enabled the option and the device is not on Wi-Fi right now, so the
     * result can change with the network even when the stored flag does not.
     */
    public boolean isOnlyWifiVideo(){
        return SharedPreUtils.getBoolean(context,KEY_ONLY_WIFI_VIDEO,false)&&!SIPUtils.isWiFi(context);
    }

    public void setOnlyWifiVideo(boolean open){
        SharedPreUtils.putBoolean(context,KEY_ONLY_WIFI_VIDEO,open);
    }

    public boolean isDonotDisturb(){
        return SharedPreUtils.getBoolean(context,KEY_OPEN_DONOTDISTURB,false);
    }

    public void setDonotDisturb(boolean open){
        SharedPreUtils.putBoolean(context,KEY_OPEN_DONOTDISTURB,open);
    }
    public int getLogLevel(){
        return SharedPreUtils.getInt(context,KEY_LOG_LEVEL,0);
    }

    public void setLogLevel(int level){
        SharedPreUtils.putInt(context,KEY_LOG_LEVEL,level);
    }

    public String getAppPackageName(){
        return SIPUtils.getAppPackageName(context);
    }

    public boolean beforeVideo(){
        return SharedPreUtils.getBoolean(context,KEY_BEFORE_VIDEO,false);
    }

    public void setBeforeVideo(boolean open){
        SharedPreUtils.putBoolean(context,KEY_BEFORE_VIDEO,open);
    }

    public void setVideoSize(String size){
        SharedPreUtils.putString(context,KEY_VIDEO_SIZE,size);
    }

    /**
     * Defaults to "vga". MediaEngineHelper turns this string into a resolution, frame rate and
     * bitrate.
     */
    public String getVideoSize(){
        return SharedPreUtils.getString(context,KEY_VIDEO_SIZE,"vga");
    }

    public void setSpeakerPhone(boolean isOpen){
        SharedPreUtils.putBoolean(context,KEY_SPEAKER_PHONE,isOpen);
    }
    public boolean getSpeakerPhone(){
        return SharedPreUtils.getBoolean(context,KEY_SPEAKER_PHONE,false);
    }


}
