/*
 * Single event channel that pushes native events to Flutter as maps with a method field. The sink
 * is held while Flutter listens and cleared on cancel. Each event is built and sent through
 * ExecutorDelivery, and it is dropped when no sink exists. Push messages are also deduplicated by
 * id, and they can launch the app when Flutter is not listening.
 */
package com.core.flutter.sip;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.core.flutter.sip.utils.ExecutorDelivery;
import com.core.utils.cache.MemCache;
import com.dalvinix.entity.Message;
import com.dalvinix.entity.MessageState;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.EventChannel;

import java.util.HashMap;
import java.util.Map;

public class SIPStreamHandler implements EventChannel.StreamHandler {

    private final String name = "com.dalvinix.plugins/native_to_flutter";
    private EventChannel.EventSink eventSink;
    /**
     * Holds push message ids, sized 50, to filter out repeats.
     */
    private MemCache<String, String> cache = new MemCache<>(50);

    /**
     * Holder class: the singleton is created when instance() first loads it.
     */
    private static class Instance{
        private static SIPStreamHandler instance = new SIPStreamHandler();
    }

    public static SIPStreamHandler instance() {
        return Instance.instance;
    }

    public void registerWith(FlutterEngine flutterEngine){
        EventChannel eventChannel = new EventChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), name);
        // Registers the singleton as the handler, so the sink set in onListen is the one the other
        // methods read.
        eventChannel.setStreamHandler(instance());
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        eventSink = events;
    }

    @Override
    public void onCancel(Object arguments) {
        eventSink = null;
    }

    /**
     * SIP服务状态改变回调
     */
    public void registrState(final int error_Code, final String state) {
        // Unlike the other events, the sink is checked before queuing, so nothing is built when
        // there is no listener.
        if(eventSink != null) {
            ExecutorDelivery.instance().run(new Runnable() {
                @Override
                public void run() {
                    final Map<String, Object> params = new HashMap<String, Object>() {{
                        put("method", "registrState");
                        put("arguments", new HashMap<String, Object>() {{
                            put("code", error_Code);
                            // Code 200 is reported as online and any other code as offline, with
                            // the SDK text as the reason.
                            put("state", error_Code == 200 ? "在线" : "离线");
                            put("reason", state);
                        }});
                    }};
                    eventSink.success(params);
                }
            });
        }
    }

    /**
     * 消息回调
     */
    public void sipMessage(Message message){
        ExecutorDelivery.instance().run(new Runnable() {
            @Override
            public void run() {
                final Map<String, Object> params = new HashMap<String, Object>() {{
                    put("method", "sipMessage");
                    // The message content must be JSON; it is sent to Flutter as a map.
                    put("message", JSON.parseObject(message.getContent(), Map.class));
                }};
                if(eventSink != null) {
                    eventSink.success(params);
                }
            }
        });
    }

    public void pushMessage(Context context, Map<String, Object> message){
        ExecutorDelivery.instance().run(new Runnable() {
            @Override
            public void run() {
                final Map<String, Object> params = new HashMap<String, Object>() {{
                    put("method", "pushMessage");
                    put("message", message);
                }};
                // Example: id 7 with a listener is cached under "7" and sent once, and a repeat is
                // ignored. With no listener but a context, the id is cached and the app is
                // launched, so the same id will not be sent later. With neither, nothing is
                // cached. A missing id becomes the key "null".
                String messageId = String.valueOf(message.get("id"));
                if(eventSink != null) {
                    if(cache.get(messageId) == null){
                        cache.put(messageId, "message");
                        eventSink.success(params);
                    }
                }else{
                    if(context != null){
                        cache.put(messageId, "message");
                        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                        context.startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * 消息状态回调
     */
    public void messageState(MessageState messageState){
        ExecutorDelivery.instance().run(new Runnable() {
            @Override
            public void run() {

                final Map<String, Object> params = new HashMap<String, Object>() {{
                    put("method", "messageState");
                    // Round-trips the bean through JSON to get a plain map that Flutter can
                    // decode.
                    put("messageState", JSON.parseObject(JSON.toJSONString(messageState), Map.class));
                }};
                if(eventSink != null) {
                    eventSink.success(params);
                }
            }
        });
    }

    public EventChannel.EventSink getEventSink() {
        return eventSink;
    }
}
