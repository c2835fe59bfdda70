/*
 * Turns a tapped push notification into a Flutter event: it copies only the id, type and content
 * extras, forwards them, and closes itself at once.
 */
package com.core.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.core.R;
import com.core.flutter.sip.SIPStreamHandler;

import java.util.HashMap;
import java.util.Map;

public class PushActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push);

        Map<String, Object> map = new HashMap<>();
        Bundle extras = getIntent().getExtras();
        for (String key : extras.keySet()) {
            if("id".equals(key) || "type".equals(key) || "content".equals(key)){
                map.put(key, extras.get(key));
            }
        }
        // Passing this activity as the context lets the handler launch the app when Flutter is not
        // listening.
        SIPStreamHandler.instance().pushMessage(this, map);
        finish();
    }
}
