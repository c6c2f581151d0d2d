/*
 * Shows a Lottie like icon with no label or slide. setLikeState loads the asset for a state,
 * setLikeStateAnimated plays it, and animatorListener calls setLikeState with the new state when
 * playback ends so the next asset is ready. Only the view made by getLikeLottieAnimView is added
 * and used; currentAnimView stays null until setLikeState runs, and animated requests are dropped
 * until then.
 */
package com.uc.tudoo.widgets;

import android.animation.Animator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;
import com.uc.tudoo.R;

public class AnimLikeView extends FrameLayout {
    private boolean liked;
    private LottieAnimationView currentAnimView;
    private LottieAnimationView likeAnimView;
    private LottieAnimationView unlikeAnimView;

    public AnimLikeView(@NonNull Context context) {
        this(context, null);
    }

    public AnimLikeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimLikeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {

        // A fixed square icon, vertically centred at the left of the frame.
        int iconSize = getResources().getDimensionPixelOffset(R.dimen.general_size_36dp);

        LayoutParams layoutParams = new LayoutParams(iconSize, iconSize);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        addView(getLikeLottieAnimView(), layoutParams);
    }

    private LottieAnimationView getLikeLottieAnimView() {
        if (likeAnimView == null) {
            likeAnimView = new LottieAnimationView(getContext());
            likeAnimView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            likeAnimView.setScale(0.3f);
            likeAnimView.loop(false);
            likeAnimView.addAnimatorListener(animatorListener);
        }

        return likeAnimView;
    }

    private LottieAnimationView getUnLikeLottieAnimView() {
        if (unlikeAnimView == null) {
            unlikeAnimView = new LottieAnimationView(getContext());
            unlikeAnimView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            unlikeAnimView.setScale(0.3f);
            unlikeAnimView.loop(false);
            unlikeAnimView.setVisibility(GONE);
            unlikeAnimView.setImageAssetsFolder("lottie/unlike_images");
            unlikeAnimView.setAnimation("lottie/unlike.json", LottieAnimationView.CacheStrategy.Weak);

            unlikeAnimView.addAnimatorListener(animatorListener);
        }

        return unlikeAnimView;
    }

    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            setLikeState(liked);
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    @UiThread
    public void setLikeState(boolean like) {
        liked = like;
        try {
            if (currentAnimView != null && currentAnimView.isAnimating()) {
                currentAnimView.pauseAnimation();
                currentAnimView.cancelAnimation();
            }
        } catch (Exception ex) {
            // ignore
        }

        if (like) {
            currentAnimView = likeAnimView;


            currentAnimView.setImageAssetsFolder("lottie/like_images");
            currentAnimView.setAnimation("lottie/like.json", LottieAnimationView.CacheStrategy.Weak, 0f);

        } else {
            currentAnimView = likeAnimView;

            currentAnimView.setImageAssetsFolder("lottie/unlike_images");
            currentAnimView.setAnimation("lottie/unlike.json", LottieAnimationView.CacheStrategy.Weak, 0f);
        }
    }


    @UiThread
    public void setLikeStateAnimated(boolean like) {
        if (liked == like) return;

        if (currentAnimView == null || currentAnimView.isAnimating()) return;

        liked = like;
        currentAnimView.playAnimation();
    }
}
