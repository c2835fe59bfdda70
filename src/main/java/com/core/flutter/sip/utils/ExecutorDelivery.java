/*
 * Runs runnables on the main thread by posting them to one shared Handler bound to the main
 * looper.
 */
package com.core.flutter.sip.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * 把任务交给主线程执行（Flutter 的 EventSink 只能在主线程调用）
 */
public class ExecutorDelivery {
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Holder-class idiom: the instance is built on the first call, when the JVM loads Instance,
     * and that load happens only once.
     */
    public static ExecutorDelivery instance() {
        return Instance.instance;
    }

    private static class Instance {
        private static final ExecutorDelivery instance = new ExecutorDelivery();
    }

    public void run(Runnable runnable) {
        handler.post(runnable);
    }
}
