/*
 * Checks, without asking the user, whether a runtime permission is held: true only when
 * ContextCompat reports PERMISSION_GRANTED.
 */
package com.lordavia.musictracker.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

    public static boolean checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
