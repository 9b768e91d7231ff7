/*
 * Returns a named folder inside the app's cache directory.
 */
package com.lordavia.musictracker.util;

import android.content.Context;

import java.io.File;

public class FileUtils {

    /**
     * A folder of that name in the app's cache, made when missing.
     */
    public static File getCacheDirectory(Context context, String name) {
        File directory = new File(context.getCacheDir(), name);
        // Does nothing when the folder already exists; its result is not checked.
        directory.mkdirs();
        return directory;
    }
}
