/*
 * Hosts the Flutter UI and wires native services into it. onCreate starts MobSDK with the key and
 * secret read from manifest meta-data and reports policy consent as granted.
 * configureFlutterEngine adds the SIP and face plugins and binds the shared native-to-Flutter
 * event channel before the default registration runs. onDestroy releases the SMS plugin.
 */
package com.core.activity;

import android.os.Bundle;

import com.core.flutter.sip.SIPFlutterPlugin;
import com.core.flutter.sip.SIPStreamHandler;
import com.core.utils.SystemUtils;
import com.mob.MobSDK;
import com.mob.flutter.smssdk.MobsmsPlugin;
import com.plugin.face.FacePlugin;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

public class MainActivity extends FlutterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobSDK.init(this, SystemUtils.getMetaData(this,"customer.mob.appkey"), SystemUtils.getMetaData(this,"customer.mob.appsecret"));
        MobSDK.submitPolicyGrantResult(true);
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new SIPFlutterPlugin());
        flutterEngine.getPlugins().add(new FacePlugin());
        SIPStreamHandler.instance().registerWith(flutterEngine);
        super.configureFlutterEngine(flutterEngine);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MobsmsPlugin.recycle();
    }
}
