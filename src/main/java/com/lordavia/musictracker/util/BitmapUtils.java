/*
 * Wraps a centre crop in a static helper that hands the scaling and cropping to the platform's
 * ThumbnailUtils.
 */
package com.lordavia.musictracker.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

public class BitmapUtils {

    /**
     * Scales the bitmap to cover width x height and cuts the centre out of it.
     */
    public static Bitmap cropCenter(Bitmap source, int width, int height) {
        return ThumbnailUtils.extractThumbnail(source, width, height);
    }
}
