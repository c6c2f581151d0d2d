package com.uc.tudoo.util;

import android.content.Context;

public class ScreenUtils {

    /** Height of the display in pixels. */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
