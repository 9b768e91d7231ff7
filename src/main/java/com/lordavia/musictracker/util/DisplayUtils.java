/*
 * Reads screen sizes and converts dp through the resources' display metrics.
 */
package com.lordavia.musictracker.util;

import android.content.Context;

public class DisplayUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel; 10 dp at density 2.75 gives 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
