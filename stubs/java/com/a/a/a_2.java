/*
 * Stand-in for an animation library's Animator (NineOldAndroids' API shape) under its obfuscated
 * name com.a.a.a_2, with its listener a_2.a_3. It wraps a framework android.animation.Animator:
 * a() = start, a(Interpolator) = setInterpolator, a(a_3) = addListener.
 */
package com.a.a;

import android.animation.Animator;
import android.view.animation.Interpolator;

public abstract class a_2 {

    /** AnimatorListener: a = onAnimationStart, b = onAnimationEnd, c = onAnimationCancel,
     *  d = onAnimationRepeat. */
    public interface a_3 {
        void a(a_2 animation);

        void b(a_2 animation);

        void c(a_2 animation);

        void d(a_2 animation);
    }

    final Animator animator;

    a_2(Animator animator) {
        this.animator = animator;
    }

    /** start */
    public void a() {
        animator.start();
    }

    /** setInterpolator */
    public void a(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    /** addListener */
    public void a(a_3 listener) {
        animator.addListener(forward(this, listener));
    }

    /** The framework listener that passes each callback on to the given a_3, naming source. */
    static Animator.AnimatorListener forward(final a_2 source, final a_3 listener) {
        return new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.a(source);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.b(source);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.c(source);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                listener.d(source);
            }
        };
    }
}
