/*
 * Me tab whose label is set once at construction and whose loadLottie loads the same Lottie file
 * and image folder for both states, so the base class alone decides when it plays.
 */
package com.uc.tudoo.widgets.maintab;

import android.content.Context;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;
import com.uc.tudoo.R;
import com.uc.tudoo.util.log.Logger;

public class MeMainTab extends BaseMainTab {

    private static final String TAG = MeMainTab.class.getSimpleName();

    public MeMainTab(Context context) {
        super(context);
    }

    public MeMainTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeMainTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews(Context context) {
        super.initViews(context);
        label.setText(R.string.main_tab_me);
    }

    @Override
    public void setTabSelected(boolean isSelected) {
        super.setTabSelected(isSelected);
        Logger.log(TAG, "setTabSelected = " + isSelected);
    }

    /**
     * The flag is ignored: both states load this one animation, which the base class plays on
     * select and leaves loaded on deselect.
     */
    @Override
    protected void loadLottie(boolean isSelected) {
        animationView.setImageAssetsFolder("lottie/tabme_images");
        animationView.setAnimation("lottie/tabme.json",
                LottieAnimationView.CacheStrategy.Weak, 0.0f);
    }
}
