/*
 * Video PK tab whose label is set at construction; loadLottie loads one fixed Lottie file and
 * image folder for either state, leaving playback to the base class.
 */
package com.uc.tudoo.widgets.maintab;

import android.content.Context;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;
import com.uc.tudoo.R;
import com.uc.tudoo.util.log.Logger;

public class PkMainTab extends BaseMainTab {

    private static final String TAG = PkMainTab.class.getSimpleName();

    public PkMainTab(Context context) {
        super(context);
    }

    public PkMainTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PkMainTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews(Context context) {
        super.initViews(context);
        label.setText(R.string.main_tab_video_pk);
    }

    @Override
    public void setTabSelected(boolean isSelected) {
        super.setTabSelected(isSelected);
        Logger.log(TAG, "setTabSelected = " + isSelected);
    }

    /**
     * Selection does not change the asset; select and deselect both reload this animation before
     * the base class plays it or leaves it idle.
     */
    @Override
    protected void loadLottie(boolean isSelected) {
        animationView.setImageAssetsFolder("lottie/tabpk_images");
        animationView.setAnimation("lottie/tabpk.json",
                LottieAnimationView.CacheStrategy.Weak, 0.0f);
    }
}
