/*
 * Stand-in for an animation library's ObjectAnimator under its obfuscated name com.a.a.i:
 * a(Object, String, float...) = ofFloat, over the framework's android.animation.ObjectAnimator.
 */
package com.a.a;

import android.animation.ObjectAnimator;

public class i extends m {

    i(ObjectAnimator animator) {
        super(animator);
    }

    /** ofFloat */
    public static i a(Object target, String propertyName, float... values) {
        return new i(ObjectAnimator.ofFloat(target, propertyName, values));
    }
}
