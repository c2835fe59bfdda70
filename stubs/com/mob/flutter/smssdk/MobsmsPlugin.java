// Mob 短信 Flutter 插件的替身：recycle 释放插件持有的资源，这里没有资源可释放。
package com.mob.flutter.smssdk;

public class MobsmsPlugin {
    public static void recycle() {
    }
}
