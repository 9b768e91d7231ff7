/*
 * Blurs a bitmap in plain Java: it reads the pixels into an array and runs a one-dimensional box
 * blur twice, first along rows into a second array, then along columns back into the first.
 */
package com.lordavia.musictracker.util;

import android.content.Context;
import android.graphics.Bitmap;

public class BlurUtils {

    /**
     * A box blur of the given radius, run across the rows and then down the columns. Returns
     * null when the bitmap cannot be read or made.
     */
    public static Bitmap blur(Context context, Bitmap source, int radius) {
        try {
            int width = source.getWidth();
            int height = source.getHeight();
            // width * height ints; a bitmap too large for memory ends in the catch below and
            // yields null.
            int[] pixels = new int[width * height];
            source.getPixels(pixels, 0, width, 0, 0, width, height);
            int[] pass = new int[pixels.length];
            // Rows: length width, pixels 1 apart, rows width apart.
            boxBlur(pixels, pass, width, height, 1, width, radius);
            // Columns: length height, pixels width apart, columns 1 apart.
            boxBlur(pass, pixels, height, width, width, 1, radius);
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (RuntimeException | OutOfMemoryError e) {
            LogUtils.logError("BlurUtils", e.getMessage());
            return null;
        }
    }

    /**
     * Averages each pixel with its neighbours within radius along lines of length pixels, the
     * pixels of a line step apart and the lines lineStep apart.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep, int radius) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window is clipped at the ends, so edge pixels average fewer neighbours;
                // radius 2 at i 0 averages pixels 0 to 2, a count of 3.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int pixel = in[start + k * step];
                    // The unsigned shift keeps alpha in 0..255 instead of going negative.
                    a += pixel >>> 24;
                    r += (pixel >> 16) & 0xFF;
                    g += (pixel >> 8) & 0xFF;
                    b += pixel & 0xFF;
                    count++;
                }
                // Each channel's average stays within 0..255, so the channels pack back without
                // masking.
                out[start + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count);
            }
        }
    }
}
