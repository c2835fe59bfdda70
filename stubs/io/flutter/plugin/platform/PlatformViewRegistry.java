// Flutter 引擎的替身：按类型登记原生视图工厂；Dart 侧用 createView 建出视图。
package io.flutter.plugin.platform;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private int nextId = 0;

    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        return factories.putIfAbsent(viewTypeId, factory) == null;
    }

    /** Dart 侧创建一个已登记类型的视图，id 依次分配 */
    public PlatformView createView(Context context, String viewTypeId, Object args) {
        return factories.get(viewTypeId).create(context, nextId++, args);
    }
}
