/*
 * Turns a count of elapsed seconds into clock text through DateUtils.formatElapsedTime.
 */
package com.lordavia.musictracker.util;

import android.text.format.DateUtils;

public class TimeFormatUtils {

    /**
     * Seconds as "MM:SS", or "H:MM:SS" from an hour on.
     */
    public static String formatDuration(long seconds) {
        return DateUtils.formatElapsedTime(seconds);
    }
}
