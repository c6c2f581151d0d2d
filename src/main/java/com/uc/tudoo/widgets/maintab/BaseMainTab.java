/*
 * Bottom-navigation tab view that stacks a Lottie icon over a text label and switches both between
 * selected and unselected looks. The constructor builds the two children through initViews, which
 * subclasses extend to set their label. setTabSelected drives the state, calling the subclass's
 * loadLottie hook to swap in its animation, and the end of each icon animation reaches subclasses
 * through onAnimationFinished. The label's own selected flag serves as the stored tab state.
 */
package com.uc.tudoo.widgets.maintab;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.uc.tudoo.R;

public abstract class BaseMainTab extends FrameLayout {

    protected LottieAnimationView animationView;
    protected TextView label;
    /**
     * Lets the first deselect call through even though the label starts unselected, so each tab
     * gets its unselected animation loaded once.
     */
    private boolean firstRun = true;
    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            onAnimationFinished();
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    public BaseMainTab(Context context) {
        this(context, null, 0);
    }

    public BaseMainTab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseMainTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    /**
     * Runs from the base constructor, before any subclass field initializers, so overrides must
     * call super first and may rely only on animationView and label.
     */
    protected void initViews(Context context) {
        int iconSize = getResources().getDimensionPixelOffset(R.dimen.general_size_40dp);
        animationView = new LottieAnimationView(context);
        animationView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        animationView.setScale(0.5f);
        animationView.loop(false);
        animationView.addAnimatorListener(animatorListener);
        FrameLayout.LayoutParams avlp = new LayoutParams(iconSize, iconSize);
        avlp.gravity = Gravity.CENTER_HORIZONTAL;
        addView(animationView, avlp);

        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(getResources().getColorStateList(R.color.main_tab_text_selector));
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.general_text_size_10sp));
        FrameLayout.LayoutParams tlp = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tlp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        tlp.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.general_size_2dp);
        addView(label, tlp);
    }

    protected void loadLottie(boolean isSelected) {

    }

    public void setTabSelected(boolean isSelected) {
        if(isSelected) {
            // Skips a repeat select while the selected animation is still playing, so repeated
            // taps don't restart it.
            if(label.isSelected() && animationView.isAnimating()) {
                return;
            }

            loadLottie(isSelected);
            animationView.setVisibility(View.VISIBLE);
            animationView.playAnimation();
        }
        else {
            // Ignores a deselect for a tab that is already unselected, except on the very first
            // call.
            if(!firstRun && !label.isSelected()) {
                return;
            }

            // Stops an animation still running, such as the selected one, before the unselected
            // animation is loaded in its place.
            if(animationView.isAnimating()) {
                animationView.cancelAnimation();
            }
            loadLottie(isSelected);
        }

        setTextStyle(isSelected);
        firstRun = false;
    }

    public void setTextStyle(boolean isSelected) {
        label.setSelected(isSelected);
        label.getPaint().setFakeBoldText(isSelected);
    }

    protected void onAnimationFinished() {

    }
}
