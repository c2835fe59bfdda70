/*
 * Formats log text with the calling class, method, file and line, taken from the current thread's
 * stack, and writes it through android.util.Log. The d methods print only while isDebug is true.
 * The e methods always print, and the variants that take a Throwable attach its stack trace when
 * it is non-null.
 */
package com.mobile.push.utils;

import android.util.Log;

/**
 * 日志打印工具类
 */
public class LoggerUtils {

    /**
     * 是否打印调试日志
     */
    private static boolean isDebug = true;

    /**
     * 打印格式
     * <p>
     * LogUtils.getLogInfo 的调用位置  变化 所以 stackTrace的下标改变 默认栈: 4
     */
    private static String getLogInfo(String msg) {

        // 当前栈信息
        StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[4];

        // Index 4 assumes exactly four frames sit above the real caller: the runtime's own,
        // Thread.getStackTrace, getLogInfo, and the public d or e method. Reaching getLogInfo
        // through any other wrapper shifts which caller gets reported.
        String className = stackTraceElement.getClassName();   //类名

        String method = stackTraceElement.getMethodName();   //方法名

        String fileName = stackTraceElement.getFileName();   //文件名

        int lineNumber = stackTraceElement.getLineNumber();   //代码行数

        StringBuilder stringBuilder = new StringBuilder();

        // For the message hello, the result reads like "\n \t at
        // com.example.Foo.bar(Foo.java:12)\n \t hello\n".
        stringBuilder.append("\n \t at ");

        stringBuilder.append(className);

        stringBuilder.append(".");

        stringBuilder.append(method);

        stringBuilder.append("(");

        stringBuilder.append(fileName);

        stringBuilder.append(":");

        stringBuilder.append(lineNumber);

        stringBuilder.append(")");

        stringBuilder.append("\n");

        stringBuilder.append(" \t ");

        stringBuilder.append(msg);

        stringBuilder.append("\n");

        return stringBuilder.toString();
    }


    public static void d(String msg) {

        // Debug output is dropped entirely while isDebug is false, before the stack is walked.
        if (!isDebug) {
            return;
        }

        Log.d("DEBUG", getLogInfo(msg));

    }

    public static void d(String tag, String msg) {

        if (!isDebug) {
            return;
        }

        Log.d(tag, getLogInfo(msg));

    }

    public static void e(String msg) {

        // There is no isDebug check here, so error logs are always written.
        Log.e("ERROR", getLogInfo(msg));

    }

    public static void e(String tag, String msg) {

        Log.e(tag, getLogInfo(msg));

    }

    public static void e(String msg, Throwable tr) {

        // A null throwable selects the two-argument Log.e, so no stack trace is appended.
        if (tr == null) {
            Log.e("ERROR", getLogInfo(msg));
        } else {

            Log.e("ERROR", getLogInfo(msg), tr);
        }

    }

    public static void e(String tag, String msg, Throwable tr) {

        if (tr == null) {
            Log.e(tag, getLogInfo(msg));
            return;
        }

        Log.e(tag, getLogInfo(msg), tr);

    }
}
