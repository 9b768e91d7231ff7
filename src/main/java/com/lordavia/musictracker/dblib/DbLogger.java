/*
 * Logs database messages as warnings under one fixed tag; a null message prints as null.
 */
package com.lordavia.musictracker.dblib;

import android.util.Log;

class DbLogger {
    static void log(String message) {
        Log.w("MusicStore", String.valueOf(message));
    }
}
