/*
 * Static helpers around android.util.Log that put the calling class, method, file and line number
 * in front of each message. The d methods are silenced by isDebug, while the e methods always
 * print.
 */
package com.core.utils;

import android.util.Log;

public class LoggerUtils {
    /**
     * Never changed in the code shown, so debug output is always on.
     */
    private static boolean isDebug = true;

    private static String getLogInfo(String msg) {
        // The fixed index 4 ties the result to the exact call depth: getLogInfo must be called
        // directly from a public d or e method, and any extra wrapper in between shifts which
        // frame is reported.
        StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[4];
        String name = stackTraceElement.getFileName();
        StringBuilder stringBuilder = new StringBuilder();
        // The result looks like "\n \t at com.x.Foo.bar(Foo.java:12)\n \t msg\n".
        stringBuilder.append("\n");
        stringBuilder.append(" \t ");
        stringBuilder.append("at ");
        stringBuilder.append(stackTraceElement.getClassName());
        stringBuilder.append(".");
        stringBuilder.append(stackTraceElement.getMethodName());
        stringBuilder.append("(");
        stringBuilder.append(name);
        stringBuilder.append(":");
        stringBuilder.append(stackTraceElement.getLineNumber());
        stringBuilder.append(")");
        stringBuilder.append("\n");
        stringBuilder.append(" \t ");
        stringBuilder.append(msg);
        stringBuilder.append("\n");
        return stringBuilder.toString();
    }

    public static void d(String msg) {
        if (!isDebug) return;
        Log.d("DEBUG", getLogInfo(msg));
    }

    public static void d(String tag, String msg) {
        if (!isDebug) return;
        Log.d(tag, getLogInfo(msg));
    }

    /**
     * Not gated by isDebug.
     */
    public static void e(String msg) {
        Log.e("ERROR", getLogInfo(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, getLogInfo(msg));
    }

    /**
     * A null Throwable falls back to the plain form instead of passing null to Log.
     */
    public static void e(String msg, Throwable tr) {
        if (tr == null) Log.e("ERROR", getLogInfo(msg));
        else Log.e("ERROR", getLogInfo(msg), tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (tr == null) Log.e(tag, getLogInfo(msg));
        else Log.e(tag, getLogInfo(msg), tr);
    }
}
