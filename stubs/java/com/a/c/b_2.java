/*
 * Stand-in for an animation library's ViewPropertyAnimator under its obfuscated name com.a.c.b_2:
 * a(View) = animate, then a(long) = setDuration, a(float) = alpha, a(a_3) = setListener,
 * a() = start, over View.animate().
 */
package com.a.c;

import android.animation.Animator;
import android.view.View;
import android.view.ViewPropertyAnimator;

import com.a.a.a_2;

public class b_2 {

    private final ViewPropertyAnimator animator;

    private b_2(ViewPropertyAnimator animator) {
        this.animator = animator;
    }

    /** animate */
    public static b_2 a(View view) {
        return new b_2(view.animate());
    }

    /** setDuration */
    public b_2 a(long duration) {
        animator.setDuration(duration);
        return this;
    }

    /** alpha */
    public b_2 a(float alpha) {
        animator.alpha(alpha);
        return this;
    }

    /** setListener; the callbacks name no a_2, as a view's property animation has none. */
    public b_2 a(final a_2.a_3 listener) {
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.a(null);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.b(null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.c(null);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                listener.d(null);
            }
        });
        return this;
    }

    /** start */
    public void a() {
        animator.start();
    }
}
