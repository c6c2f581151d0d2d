package com.uc.tudoo.util.image;

import android.graphics.Bitmap;

/**
 * Software blur: the source is scaled to the output size, then blurred by box blurs run
 * horizontally and vertically, twice, which comes close to a Gaussian blur.
 */
public class BitmapBlur {

    /** A new outWidth x outHeight bitmap of the source blurred over radius pixels. */
    public static Bitmap blur(Bitmap source, int radius, int outWidth, int outHeight) {
        Bitmap scaled = Bitmap.createScaledBitmap(source, Math.max(1, outWidth), Math.max(1, outHeight), true);
        Bitmap result = scaled.copy(Bitmap.Config.ARGB_8888, true);
        if (scaled != source && scaled != result) {
            scaled.recycle();
        }
        if (radius < 1) {
            return result;
        }
        int w = result.getWidth();
        int h = result.getHeight();
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        result.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pixels, temp, w, h, radius, true);
            boxBlur(temp, pixels, w, h, radius, false);
        }
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /** Averages each pixel with its neighbours within radius along a row or a column. */
    private static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * w : line;
            long a = 0, r = 0, g = 0, b = 0;
            // window [i - radius, i + radius], edges clamped
            for (int k = -radius; k <= radius; k++) {
                int p = in[start + clamp(k, length) * step];
                a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            }
            int size = 2 * radius + 1;
            for (int i = 0; i < length; i++) {
                out[start + i * step] = (int) (a / size) << 24 | (int) (r / size) << 16
                        | (int) (g / size) << 8 | (int) (b / size);
                int p1 = in[start + clamp(i + radius + 1, length) * step];
                int p0 = in[start + clamp(i - radius, length) * step];
                a += (p1 >>> 24) - (p0 >>> 24);
                r += ((p1 >> 16) & 0xff) - ((p0 >> 16) & 0xff);
                g += ((p1 >> 8) & 0xff) - ((p0 >> 8) & 0xff);
                b += (p1 & 0xff) - (p0 & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
