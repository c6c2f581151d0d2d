/*
 * Shows a like button: a Lottie icon beside a text label inside a pill outline drawn by the inner
 * Bview. setLikeState snaps every child to its resting place and loads the Lottie asset for the
 * given state. setLikeStateAnimated plays that asset, and when it ends animatorListener starts a
 * 400 ms slide that moves the icon, fades the label and shrinks or grows the outline. When the
 * slide ends, lottieListener clears animating and calls setLikeState again so the final layout and
 * the next asset are applied. setLikeState must run once first, because currentAnimView starts
 * null and animated requests are dropped until then.
 */
package com.uc.tudoo.widgets;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.airbnb.lottie.LottieAnimationView;
import com.uc.tudoo.R;
import com.uc.tudoo.widgets.easing.EasingFactory;

public class AnimLikeLayout extends FrameLayout {
    private int iconSize;               // icon的大小   width = height
    private int textWidth;
    private int iconWidth;
    /**
     * Sum of the label's right padding, the icon and the measured text, e.g. 24 + 108 + 60 = 192
     * px; the icon then slides by totalWidth - iconWidth, 84 px here, between the two states.
     */
    private int totalWidth;
    private boolean liked;
    private boolean animating;
    private Bview background;
    private LottieAnimationView currentAnimView;
    private LottieAnimationView likeAnimView;
    private LottieAnimationView unlikeAnimView;
    private TextView likeText;

    public AnimLikeLayout(@NonNull Context context) {
        this(context, null);
    }

    public AnimLikeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimLikeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Used both as the label's right padding and inside totalWidth, so the text keeps this gap
        // from the right end.
        int marginRight = getResources().getDimensionPixelOffset(R.dimen.general_size_8dp);

        likeText = new TextView(context);
        likeText.setGravity(Gravity.CENTER);
        likeText.setTextColor(getResources().getColor(R.color.tv_text_color_1));
        likeText.setText(R.string.video_detail_like_it);
        likeText.setPadding(0, 0, marginRight, 0);

        iconSize = getResources().getDimensionPixelOffset(R.dimen.general_size_36dp);
        // Measured once with the label's paint, so later changes to its text or size do not change
        // the slide distances.
        textWidth = (int) likeText.getPaint().measureText(likeText.getText().toString());
        iconWidth = iconSize;
        totalWidth = marginRight + iconWidth + textWidth;

        LayoutParams layoutParams = new LayoutParams(totalWidth, iconSize);
        background = new Bview(context);
        addView(background, layoutParams);

        layoutParams = new LayoutParams(iconSize, iconSize);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        // Only the like view is added; it sits at the left, vertically centred, and is moved by
        // translation rather than by layout.
        addView(getLikeLottieAnimView(), layoutParams);

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Right gravity anchors the label at the right end; sliding it right by textWidth pushes
        // it past that end while it fades.
        layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        addView(likeText, layoutParams);
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        background.setOnClickListener(l);
    }

    /**
     * Creates the icon view once; the shared animatorListener is attached so the end of each
     * Lottie run starts the slide.
     */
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
            if (liked) animateToLike();
            else animateToUnlike();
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

            ViewHelper.setTranslationX(currentAnimView, totalWidth - iconWidth);
            ViewHelper.setTranslationX(likeText, textWidth);
            ViewHelper.setAlpha(likeText, 0f);
            background.setClipOffset(totalWidth - iconWidth, true);

            currentAnimView.setImageAssetsFolder("lottie/like_images");
            currentAnimView.setAnimation("lottie/like.json", LottieAnimationView.CacheStrategy.Weak, 0f);

        } else {
            currentAnimView = likeAnimView;

            ViewHelper.setTranslationX(currentAnimView, 0f);
            ViewHelper.setTranslationX(likeText, 0f);
            ViewHelper.setAlpha(likeText, 1f);
            background.setClipOffset(0, true);

            currentAnimView.setImageAssetsFolder("lottie/unlike_images");
            currentAnimView.setAnimation("lottie/unlike.json", LottieAnimationView.CacheStrategy.Weak, 0f);
        }
    }


    /**
     * Attached to each slide ValueAnimator, not to Lottie; on end it clears animating before
     * reapplying setLikeState so the layout lands exactly on its resting values and new requests
     * are accepted again.
     */
    private com.nineoldandroids.animation.Animator.AnimatorListener lottieListener = new com.nineoldandroids.animation.Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {

        }

        @Override
        public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
            animating = false;
            setLikeState(liked);
        }

        @Override
        public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

        }

        @Override
        public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

        }
    };

    @UiThread
    public void setLikeStateAnimated(boolean like) {
        if (liked == like || animating) return;

        if (currentAnimView == null || currentAnimView.isAnimating()) return;

        liked = like;
        currentAnimView.playAnimation();
    }

    /**
     * Drives value from 0 to 1 over 400 ms. Each frame moves the icon and the outline's left edge
     * to value * (totalWidth - iconWidth), slides the label by value * textWidth and fades it to 1
     * - value; with the sample widths, value 0.5 gives 42 px, 30 px and alpha 0.5.
     */
    private void animateToLike() {
        animating = true;
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(400L);
        animator.setInterpolator(EasingFactory.create(3));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();

                float temp = value * (totalWidth - iconWidth);
                // Only the last frame, value >= 1, asks Bview to rebuild its tap region; earlier
                // frames only redraw the outline.
                background.setClipOffset((int) temp, value >= 1f);

                ViewHelper.setTranslationX(currentAnimView, temp);
                ViewHelper.setTranslationX(likeText, value * textWidth);
                ViewHelper.setAlpha(likeText, 1 - value);
            }
        });
        animator.addListener(lottieListener);
        animator.start();
    }

    /**
     * Mirror of animateToLike: positions use 1 - value, so the icon returns from 84 px to 0 and
     * the label fades back in with alpha value.
     */
    private void animateToUnlike() {
        animating = true;
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(400L);
        animator.setInterpolator(EasingFactory.create(3));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                float temp = (1 - value) * (totalWidth - iconWidth);
                background.setClipOffset((int) temp, value >= 1f);

                ViewHelper.setTranslationX(currentAnimView, temp);
                ViewHelper.setTranslationX(likeText, (1 - value) * textWidth);
                ViewHelper.setAlpha(likeText, value);
            }
        });
        animator.addListener(lottieListener);
        animator.start();
    }


    /**
     * Draws the pill outline from clipLeft to the right edge and turns single taps inside it into
     * clicks for the listener handed on by AnimLikeLayout.
     */
    private static class Bview extends View {
        private Paint strokePaint;
        private RectF rect;
        /**
         * Tap area; it stays empty until the first draw with a nonzero height, so taps before that
         * fire nothing.
         */
        private Region clipRegion;
        private Path clipPath;
        private RectF pathBounds;
        private int clipLeft;
        private OnClickListener clickListener;

        public Bview(Context context) {
            super(context);
            initView();
        }

        public Bview(Context context, AttributeSet attrs) {
            super(context, attrs);
            initView();
        }

        public Bview(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initView();
        }

        private void initView() {
            strokePaint = new Paint();
            strokePaint.setStrokeWidth(getResources().getDimension(R.dimen.general_size_1dp));
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setAntiAlias(true);
            strokePaint.setColor(getResources().getColor(R.color.app_grey));

            rect = new RectF();
            pathBounds = new RectF();
            clipPath = new Path();
            clipRegion = new Region();

            gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // The region matches the drawn rectangle, so taps between x 0 and clipLeft are
                    // ignored.
                    if (clipRegion.contains((int) e.getX(), (int) e.getY())) {
                        if (clickListener != null) {
                            clickListener.onClick(Bview.this);
                        }
                    }

                    return super.onSingleTapUp(e);
                }

                @Override
                public boolean onDown(MotionEvent e) {
                    // Claiming the down event makes onTouchEvent return true, so the view keeps
                    // receiving the gesture and the tap can be detected.
                    return true;
                }
            });
        }

        @Override
        public void setOnClickListener(@Nullable OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        private GestureDetector gestureDetector;

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }

        public void setClipOffset(int clipOffset, boolean clipped) {
            this.clipLeft = clipOffset;
            this.clipped = clipped;

            invalidate();
        }

        private boolean clipped = true;

        @Override
        protected void onDraw(Canvas canvas) {
            rect.left = clipLeft;
            rect.top = 0;
            rect.right = getRight();
            rect.bottom = getHeight();
            // Half the height as radius turns the short ends into semicircles.
            int cornor = getHeight() / 2;
            canvas.drawRoundRect(rect, cornor, cornor, strokePaint);

            // The region is rebuilt only when requested and the view has a size; clearing the flag
            // lets later frames skip the path work.
            if (clipped && getHeight() > 0) {
                clipped = false;
                clipPath.reset();

                clipPath.moveTo(clipLeft, 0);
                clipPath.lineTo(getRight(), 0);
                clipPath.lineTo(getRight(), getHeight());
                clipPath.lineTo(clipLeft, getHeight());
                clipPath.close();

                clipPath.computeBounds(pathBounds, true);
                clipRegion.setPath(clipPath, new Region((int) pathBounds.left, (int) pathBounds.top, (int) pathBounds.right, (int) pathBounds.bottom));
            }
        }

    }
}
