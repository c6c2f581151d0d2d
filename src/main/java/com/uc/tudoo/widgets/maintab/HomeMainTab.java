/*
 * Home tab that adds refresh animations to the shared select behaviour. refreshState records the
 * phase: 0 for the home icon, 1 while refreshing, 2 once done. refreshDonePending holds back a
 * deselect that arrives during the done animation and replays it once that animation ends.
 */
package com.uc.tudoo.widgets.maintab;

import android.content.Context;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;
import com.uc.tudoo.R;
import com.uc.tudoo.util.log.Logger;

public class HomeMainTab extends BaseMainTab {

    private static final String TAG = HomeMainTab.class.getSimpleName();
    private boolean refreshDonePending;
    /**
     * Last selection requested; it decides whether a held-back deselect is applied after the done
     * animation.
     */
    private boolean wasSelected;
    private int refreshState;

    public HomeMainTab(Context context) {
        super(context);
    }

    public HomeMainTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeMainTab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews(Context context) {
        super.initViews(context);
        label.setText(R.string.main_tab_home);
    }

    @Override
    protected void loadLottie(boolean isSelected) {
        Logger.log(TAG, "loadLottie");

        refreshState = 0;
        label.setText(R.string.main_tab_home);

        animationView.setImageAssetsFolder("lottie/tabhome_images");
        animationView.setAnimation("lottie/tabhome.json",
                LottieAnimationView.CacheStrategy.Weak, 0.0f);
    }

    @Override
    public void setTabSelected(boolean isSelected) {
        wasSelected = isSelected;
        // While a done animation is pending, only select calls pass. Example: the user switches
        // tabs mid-animation, so false is stored here, and onAnimationFinished later repeats
        // setTabSelected(false) with the flag cleared.
        if(!refreshDonePending || isSelected) {
            super.setTabSelected(isSelected);
            Logger.log(TAG, "setTabSelected = " + isSelected);
        }
    }

    public void startRefreshing() {
        // Acts only on a selected tab that is not already refreshing, so a second call doesn't
        // restart the animation.
        if(label.isSelected()) {
            if (refreshState == 1) {
                return;
            }

            Logger.log(TAG, "onRefreshing");
            label.setText(R.string.main_tab_refresh);

            refreshState = 1;
            animationView.setImageAssetsFolder("lottie/tabrefresh_images");
            animationView.setAnimation("lottie/tabrefresh.json",
                    LottieAnimationView.CacheStrategy.Weak, 0.0f);
            animationView.playAnimation();
        }
    }

    public void finishRefreshing(boolean force) {
        // Keeps a selection remembered during a pending done animation from being overwritten.
        if (!refreshDonePending) wasSelected = label.isSelected();
        // force plays the done animation even when no refresh was started (refreshState 0 or 2).
        if(label.isSelected() && (force || refreshState == 1)) {
            Logger.log(TAG, "onRefreshDone");

            refreshDonePending = true;
            label.setText(R.string.main_tab_home);

            refreshState = 2;
            animationView.setImageAssetsFolder("lottie/tabrefreshdone_images");
            animationView.setAnimation("lottie/tabrefreshdone.json",
                    LottieAnimationView.CacheStrategy.Weak, 0.0f);
            animationView.playAnimation();
        }
    }

    @Override
    protected void onAnimationFinished() {
        // Runs after every animation end but acts only on the one started by finishRefreshing;
        // clearing the flag first lets the replayed deselect reach the base class.
        if(refreshDonePending) {
            refreshDonePending = false;
            if (!wasSelected) {
                setTabSelected(false);
            }
        }
    }
}
