/*
 * Static wrappers over Android's debug and error logging; String.valueOf makes a null message
 * print as "null".
 */
package com.lordavia.musictracker.util;

import android.util.Log;

public class LogUtils {

    public static void logDebug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void logError(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
