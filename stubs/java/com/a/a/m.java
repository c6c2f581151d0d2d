/*
 * Stand-in for an animation library's ValueAnimator under its obfuscated name com.a.a.m, over the
 * framework's android.animation.ValueAnimator: b(float...) = ofFloat, c(long) = setDuration,
 * a(m.b_2) = addUpdateListener, l() = getAnimatedValue, k() = getCurrentPlayTime, j() = getDuration.
 */
package com.a.a;

import android.animation.ValueAnimator;

public class m extends a_2 {

    /** AnimatorUpdateListener: a(m) = onAnimationUpdate. */
    public interface b_2 {
        void a(m animation);
    }

    private final ValueAnimator valueAnimator;

    m(ValueAnimator animator) {
        super(animator);
        valueAnimator = animator;
    }

    /** ofFloat */
    public static m b(float... values) {
        return new m(ValueAnimator.ofFloat(values));
    }

    /** setDuration */
    public m c(long duration) {
        valueAnimator.setDuration(duration);
        return this;
    }

    /** addUpdateListener */
    public void a(final b_2 listener) {
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                listener.a(m.this);
            }
        });
    }

    /** getAnimatedValue */
    public Object l() {
        return valueAnimator.getAnimatedValue();
    }

    /** getCurrentPlayTime */
    public long k() {
        return valueAnimator.getCurrentPlayTime();
    }

    /** getDuration */
    public long j() {
        return valueAnimator.getDuration();
    }
}
