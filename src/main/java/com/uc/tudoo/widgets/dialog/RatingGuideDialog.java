/*
 * Shows a full-screen rating prompt with an animated entrance and exit, a backdrop mask, a close
 * button, and two choices that send the user to the app market or to feedback. The backdrop, the
 * three buttons and cancellation all go through the overridden dismiss. It plays the exit
 * animation and calls Dialog.dismiss only when that animation ends. Both animations share the
 * dismissing flag, which stays raised while either one runs, so a dismiss during the entrance, or
 * a second one during the exit, is ignored.
 */
package com.uc.tudoo.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.airbnb.lottie.LottieAnimationView;
import com.uc.tudoo.R;
import com.uc.tudoo.boot.Navigator;
import com.uc.tudoo.common.AppConfig;
import com.uc.tudoo.common.Analytics;
import com.uc.tudoo.util.ScreenUtils;
import com.uc.tudoo.widgets.easing.EasingFactory;

public class RatingGuideDialog extends Dialog {

    private TextView starButton;
    private TextView suggestionButton;
    private View maskView;
    private View contentView;
    private ImageView closeButton;
    private View rootView;
    private LottieAnimationView lottieView;

    /**
     * True while the entrance or exit animation is running. dismiss returns early while it is set.
     */
    private boolean dismissing;

    public RatingGuideDialog(Context context) {
        this(context, R.style.DialogFullTransparentScreen);
    }

    public RatingGuideDialog(Context context, int theme) {
        super(context, theme);
        // Back presses and outside touches cancel the dialog, and Dialog.cancel calls dismiss, so
        // these paths also get the exit animation.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        rootView = View.inflate(getContext(), R.layout.dialog_rating_guide, null);
        starButton = (TextView) rootView.findViewById(R.id.btn_rating_star);
        suggestionButton = (TextView) rootView.findViewById(R.id.btn_rating_sug);
        maskView = rootView.findViewById(R.id.rating_mask_view);
        contentView = rootView.findViewById(R.id.dialog_content);
        closeButton = (ImageView) rootView.findViewById(R.id.rating_close);
        lottieView = (LottieAnimationView) rootView.findViewById(R.id.rating_lottie_view);
        setContentView(rootView);
        try {
            lottieView.setLayerType(LottieAnimationView.LAYER_TYPE_HARDWARE, null);
        } catch (Exception e) {

        }
        // Taps on the root view, which surrounds the guide, dismiss the dialog.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Swallows clicks on the guide itself so only the backdrop dismisses the dialog
        rootView.findViewById(R.id.llyt_rating_guide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The entrance animation starts only once the window is shown.
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                playEnterAnimation();
            }
        });


        // dismiss only starts the exit animation, so navigation begins while that animation is
        // still running.
        starButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Resets the stored show count to 0. The close button leaves the count unchanged.
                AppConfig.setInt("rating_show_count", 0);
                Navigator.openMarket(getContext());
                Analytics.getInstance().log("rating", "result", "star");

            }
        });

        suggestionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                AppConfig.setInt("rating_show_count", 0);
                Navigator.openFeedback(getContext());
                Analytics.getInstance().log("rating", "result", "sug");
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                Analytics.getInstance().log("rating", "result", "close");

            }
        });
    }

    /**
     * The window size is set after the base setup has run, so the window fills its parent in both
     * directions.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(attributes);
    }

    /**
     * Returns without effect while an animation runs. Otherwise it raises the flag and leaves the
     * actual close to the end of playExitAnimation.
     */
    @Override
    public void dismiss() {
        if (dismissing) {
            return;
        }
        dismissing = true;
        playExitAnimation();
    }

    private void playEnterAnimation() {
        // Raised here so that a dismiss during the entrance is ignored. It is cleared when the
        // entrance ends or is canceled.
        dismissing = true;
        // Starting offset below the final position. With a 1920 px screen and an 800 px content
        // view, the content begins 1920 - 400 = 1520 px down and slides up to 0.
        final int offset = ScreenUtils.getScreenHeight(getContext()) - contentView.getHeight() / 2;
        ViewHelper.setAlpha(maskView, 0.0F);
        ViewHelper.setAlpha(closeButton, 0.0F);
        ViewHelper.setTranslationY(contentView, offset);
        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
        animator.setDuration(500L);
        animator.setInterpolator(EasingFactory.create(1));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                ViewHelper.setTranslationY(contentView, (1f - value) * offset);
                // first half of the animation fades in the mask, second half the close button
                float alpha = animation.getCurrentPlayTime() * 2f / animation.getDuration();
                if (alpha <= 1f) {
                    ViewHelper.setAlpha(maskView, alpha);
                }
                if (alpha >= 1f) {
                    ViewHelper.setAlpha(closeButton, alpha - 1f);
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Sets the close button's final opacity directly instead of relying on the last
                // update frame, then allows dismissal again.
                ViewHelper.setAlpha(closeButton, 1f);
                dismissing = false;
                try {
                    lottieView.setLayerType(LottieAnimationView.LAYER_TYPE_HARDWARE, null);
                } catch (Exception e) {

                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                dismissing = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Pauses and cancels the Lottie animation. Any exception is ignored so the close can still
     * complete.
     */
    private void stopLottie() {
        try {
            if (lottieView != null) {
                lottieView.pauseAnimation();
                lottieView.cancelAnimation();
            }
        } catch (Exception e) {

        }
    }

    private void playExitAnimation() {
        // The same offset as the entrance, recomputed from the current sizes. Here the content
        // moves from 0 down to the offset.
        final int offset = ScreenUtils.getScreenHeight(getContext()) - contentView.getHeight() / 2;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(500L);
        animator.setInterpolator(EasingFactory.create(0));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (float) animation.getAnimatedValue();
                ViewHelper.setTranslationY(contentView, v * offset);
                // first half fades out the close button, second half the mask
                float alpha = animation.getCurrentPlayTime() * 2f / animation.getDuration();
                if (alpha <= 1f) {
                    ViewHelper.setAlpha(closeButton, 1f - alpha);
                }
                if (alpha >= 1f) {
                    ViewHelper.setAlpha(maskView, 2f - alpha);
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                stopLottie();
                // Calls Dialog.dismiss directly, because the overridden dismiss would only start
                // another exit animation. The Lottie animation is stopped first.
                RatingGuideDialog.super.dismiss();
                dismissing = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }
}
