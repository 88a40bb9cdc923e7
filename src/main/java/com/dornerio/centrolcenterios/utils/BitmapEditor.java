package com.dornerio.centrolcenterios.utils;

import android.graphics.Bitmap;

/**
 * Blur for the panel's wallpaper background.
 */
public class BitmapEditor {

    /**
     * Shrinks the bitmap by scale, then blurs every channel, alpha included, with a box of the
     * given radius run across and then down. The result is a new bitmap that shares no pixels with
     * the input, so the caller may recycle the input.
     */
    public static Bitmap FastBlurSupportAlpha(Bitmap sentBitmap, int scale, int radius) {
        int width = Math.max(1, sentBitmap.getWidth() / Math.max(1, scale));
        int height = Math.max(1, sentBitmap.getHeight() / Math.max(1, scale));
        Bitmap bitmap = Bitmap.createScaledBitmap(sentBitmap, width, height, true);
        if (bitmap == sentBitmap) {
            bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        if (radius > 0) {
            int[] buffer = new int[pixels.length];
            boxBlur(pixels, buffer, width, height, radius, 1, width);
            boxBlur(buffer, pixels, height, width, radius, width, 1);
        }
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();
        return blurred;
    }

    // Averages each line of `length` pixels (step apart; lines are lineStep apart) over a window
    // of 2 * radius + 1, the window clamped at the ends of the line
    private static void boxBlur(int[] in, int[] out, int length, int lines, int radius, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int from = Math.max(0, i - radius);
                int to = Math.min(length - 1, i + radius);
                long a = 0, r = 0, g = 0, b = 0;
                for (int j = from; j <= to; j++) {
                    int pixel = in[start + j * step];
                    a += pixel >>> 24;
                    r += (pixel >> 16) & 0xff;
                    g += (pixel >> 8) & 0xff;
                    b += pixel & 0xff;
                }
                int count = to - from + 1;
                out[start + i * step] = (int) ((a / count) << 24 | (r / count) << 16 | (g / count) << 8 | (b / count));
            }
        }
    }
}
