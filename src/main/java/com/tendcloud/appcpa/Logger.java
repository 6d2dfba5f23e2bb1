/*
 * Writes SDK messages to the Android log at debug, info or error level under one fixed tag.
 */
package com.tendcloud.appcpa;

import android.util.Log;

class Logger {

    private static final String TAG = "AppCpa";

    static void debug(String msg) {
        Log.d(TAG, msg);
    }

    static void info(String msg) {
        Log.i(TAG, msg);
    }

    static void error(String msg) {
        Log.e(TAG, msg);
    }
}
