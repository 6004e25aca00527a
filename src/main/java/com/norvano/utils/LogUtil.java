/*
 * Writes info-level messages to Android's log under one fixed tag.
 */
package com.norvano.utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "norvano";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
