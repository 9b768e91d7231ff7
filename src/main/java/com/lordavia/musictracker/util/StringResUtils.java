/*
 * Looks up the app's string resources by name at run time.
 */
package com.lordavia.musictracker.util;

import android.content.Context;

public class StringResUtils {

    /**
     * The app's string resource of that name, or the name itself when there is none.
     */
    public static String getStringByName(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        // getIdentifier answers 0 when no such resource exists.
        return id == 0 ? name : context.getString(id);
    }
}
