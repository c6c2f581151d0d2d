/*
 * Stand-in for Lottie's LottieAnimationView as the app calls it (setAnimation, with a progress too,
 * addAnimatorListener, removeAllAnimatorListeners, loop, isAnimating, playAnimation, cancelAnimation,
 * pauseAnimation and the CacheStrategy enum).
 * It renders no Lottie JSON: the "animation" is a timed ValueAnimator that runs the progress from 0
 * to 1 and tells the registered listeners, and the view draws a faint ring with an arc over it that
 * shows that progress. The layout attributes (ResourceIds.Styleable.LottieAnimationView*) give the
 * file name, loop, progress, scale and autoplay, which starts once the view is attached.
 */
package com.airbnb.lottie;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.uc.tudoo.ResourceIds;

public class LottieAnimationView extends ImageView {

    public enum CacheStrategy {
        Weak
    }

    /** How long one run of the progress takes, as no composition gives a length. */
    private static final long DURATION_MS = 1000;

    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private String animationName;
    private float scale = 1f;
    private boolean autoPlay;

    public LottieAnimationView(Context context) {
        this(context, null);
    }

    public LottieAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LottieAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        animator.setDuration(DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidate();
            }
        });
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);

        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.LottieAnimationView,
                defStyleAttr, 0);
        animationName = a.getString(ResourceIds.Styleable.LottieAnimationView_lottie_fileName);
        loop(a.getBoolean(ResourceIds.Styleable.LottieAnimationView_lottie_loop, false));
        setProgress(a.getFloat(ResourceIds.Styleable.LottieAnimationView_lottie_progress, 0f));
        setScale(a.getFloat(ResourceIds.Styleable.LottieAnimationView_lottie_scale, 1f));
        autoPlay = a.getBoolean(ResourceIds.Styleable.LottieAnimationView_lottie_autoPlay, false);
        a.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoPlay) {
            autoPlay = false;
            playAnimation();
        }
    }

    /** The name is kept; nothing is parsed. */
    public void setAnimation(String animationName, CacheStrategy cacheStrategy) {
        this.animationName = animationName;
        invalidate();
    }

    /** setAnimation, then setProgress. */
    public void setAnimation(String animationName, CacheStrategy cacheStrategy, float progress) {
        setAnimation(animationName, cacheStrategy);
        setProgress(progress);
    }

    /** Nothing is drawn from the folder's images, so it is not kept. */
    public void setImageAssetsFolder(String imageAssetsFolder) {
    }

    /** The ring takes this share of the view's smaller side (at most all of it). */
    public void setScale(float scale) {
        this.scale = scale;
        invalidate();
    }

    public void setProgress(float progress) {
        animator.setCurrentFraction(Math.max(0f, Math.min(1f, progress)));
        invalidate();
    }

    public void addAnimatorListener(Animator.AnimatorListener listener) {
        animator.addListener(listener);
    }

    public void removeAllAnimatorListeners() {
        animator.removeAllListeners();
    }

    public void loop(boolean loop) {
        animator.setRepeatCount(loop ? ValueAnimator.INFINITE : 0);
    }

    public boolean isAnimating() {
        return animator.isRunning();
    }

    public void playAnimation() {
        animator.start();
    }

    public void cancelAnimation() {
        animator.cancel();
    }

    /** Holds the current frame. */
    public void pauseAnimation() {
        animator.pause();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animationName == null) {
            return;
        }
        float size = Math.min(getWidth(), getHeight()) * Math.min(scale, 1f);
        paint.setStrokeWidth(Math.max(1f, size / 10f));
        float inset = paint.getStrokeWidth() / 2f;
        ring.set((getWidth() - size) / 2f + inset, (getHeight() - size) / 2f + inset,
                (getWidth() + size) / 2f - inset, (getHeight() + size) / 2f - inset);
        paint.setAlpha(80);
        canvas.drawOval(ring, paint);
        paint.setAlpha(255);
        canvas.drawArc(ring, -90f, 360f * (Float) animator.getAnimatedValue(), false, paint);
    }
}
