/*
 * Writes info and warning logs under one fixed tag. String.valueOf turns a null message into
 * "null" before it reaches Log.
 */
package com.drarivel.pomegranate.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtil {
    private static final String TAG = "pomegranate";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void w(Throwable tr) {
        Log.w(TAG, tr);
    }

    public static void w(String msg, Throwable tr) {
        Log.w(TAG, String.valueOf(msg), tr);
    }
}
