/*
 * Sends the time-up broadcast to this app's own receivers, carrying a boolean extra.
 */
package com.lordavia.musictracker.util;

import android.content.Context;
import android.content.Intent;

public class BroadcastUtils {
    public static final String ACTION_TIME_UP = "com.lordavia.musictracker.action.TIME_UP";

    /**
     * Tells this app's screens that the sleep timer has ended or been released.
     */
    public static void sendTimeUpBroadcast(Context context, boolean timeUp) {
        Intent intent = new Intent(ACTION_TIME_UP);
        // Setting the package limits delivery to receivers in this app.
        intent.setPackage(context.getPackageName());
        intent.putExtra("time_up", timeUp);
        context.sendBroadcast(intent);
    }
}
