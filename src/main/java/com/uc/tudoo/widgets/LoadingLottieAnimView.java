/*
 * Switches a Lottie view between a looping loading animation and a one-shot loaded animation.
 * state is 1 after showLoading, 2 after showLoaded and 0 otherwise; each show method returns early
 * when its own state is current, swaps in its own end listener and plays. Hiding, detaching, or
 * the loaded run ending cancels playback and sets state back to 0, so the next call of either
 * method is not skipped.
 */
package com.uc.tudoo.widgets;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;

public class LoadingLottieAnimView extends LottieAnimationView {
    private int state;

    public LoadingLottieAnimView(Context context) {
        super(context);
    }

    public LoadingLottieAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingLottieAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (isAnimating()) {
            cancelAnimation();
        }

        // Resetting here lets showLoading or showLoaded start again after the view is reattached.
        state = 0;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        if (visibility != VISIBLE) {
            if (isAnimating()) {
                cancelAnimation();
            }

            state = 0;
        }
    }

    private Animator.AnimatorListener loadingEndListener = new AnimatorAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            // Acts only while the loading state is current: rewinds to the first frame and marks
            // the view idle.
            if (state == 1) {
                setProgress(0f);
                state = 0;
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }
    };

    private Animator.AnimatorListener loadedEndListener = new AnimatorAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            state = 0;
            setProgress(0f);
            // Hiding goes through the setVisibility override, which also sets state to 0.
            setVisibility(GONE);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }
    };

    public void showLoading() {
        if (state == 1) return;

        state = 1;
        // Drops loadedEndListener so the end of an earlier loaded run can no longer hide the view.
        removeAllAnimatorListeners();

        setImageAssetsFolder("lottie/playloading_images");
        setAnimation("lottie/playloading.json", LottieAnimationView.CacheStrategy.Weak, 0f);
        addAnimatorListener(loadingEndListener);
        loop(true);
        setVisibility(VISIBLE);
        playAnimation();
    }

    public void showLoaded() {
        if (state == 2) return;

        state = 2;
        // Drops loadingEndListener so only the hide-on-end listener reacts to this run.
        removeAllAnimatorListeners();

        setImageAssetsFolder("lottie/playloaded_images");
        setAnimation("lottie/playloaded.json", LottieAnimationView.CacheStrategy.Weak, 0f);
        addAnimatorListener(loadedEndListener);
        loop(false);
        setVisibility(VISIBLE);
        playAnimation();
    }

    /**
     * Leaves onAnimationEnd and onAnimationCancel for each listener to supply.
     */
    private static abstract class AnimatorAdapter implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }
}
