/*
 * Stand-in for an animation library's ViewHelper under its obfuscated name com.a.c.a_2: a = setAlpha,
 * b = setScaleX, c = setScaleY, d = setTranslationX, e = setTranslationY, straight onto View's own
 * setters.
 */
package com.a.c;

import android.view.View;

public final class a_2 {

    private a_2() {
    }

    /** setAlpha */
    public static void a(View view, float alpha) {
        view.setAlpha(alpha);
    }

    /** setScaleX */
    public static void b(View view, float scaleX) {
        view.setScaleX(scaleX);
    }

    /** setScaleY */
    public static void c(View view, float scaleY) {
        view.setScaleY(scaleY);
    }

    /** setTranslationX */
    public static void d(View view, float translationX) {
        view.setTranslationX(translationX);
    }

    /** setTranslationY */
    public static void e(View view, float translationY) {
        view.setTranslationY(translationY);
    }
}
