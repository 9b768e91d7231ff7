/*
 * Stand-in for the maker's core library, which no registry serves: the exit dialog and the store
 * page for rating. The exit dialog's ad is left out, as the ad service is a stand-in too.
 */
package com.lordavia.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.lordavia.core.config.CoreSettings;

public class CoreUtils {

    /**
     * The core library's per-activity set-up has nothing to do without its services.
     */
    public static void initActivity(Activity activity) {
    }

    public static void showExitDialog(final Activity activity, String adId) {
        new AlertDialog.Builder(activity)
                .setMessage("Exit?")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static void rateApp(Context context) {
        CoreSettings.openStore(context, "market://details?id=" + context.getPackageName());
    }
}
