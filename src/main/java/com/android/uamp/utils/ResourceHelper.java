/*
 * Resolves one colour attribute against a context's theme, with a colour resource as fallback.
 */
package com.android.uamp.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;

/**
 * Theme colours.
 */
public class ResourceHelper {

    /**
     * The colour that the context's theme gives attr, or the colour resource defaultColorRes when
     * the theme has none.
     */
    public static int getThemeColor(Context context, int attr, int defaultColorRes) {
        // Only one attribute is requested, so its value sits at index 0.
        TypedArray values = context.obtainStyledAttributes(new int[]{attr});
        try {
            return values.getColor(0, ContextCompat.getColor(context, defaultColorRes));
        } finally {
            // Recycling in finally returns the array even when getColor throws; the array must not
            // be used afterwards.
            values.recycle();
        }
    }
}
