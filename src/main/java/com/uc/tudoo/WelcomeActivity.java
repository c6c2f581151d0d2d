/*
 * Shows a Lottie loading animation as the launch screen, asks ShortcutHelper to create a shortcut
 * on creation, and then opens MainActivity with a fade and finishes itself. The mainOpened flag is
 * shared by the animation callbacks and onDestroy so the hand-over happens at most once.
 */
package com.uc.tudoo;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.uc.tudoo.boot.ShortcutHelper;
import com.uc.tudoo.common.BaseActivity;
import com.uc.tudoo.ui.MainActivity;

public class WelcomeActivity extends BaseActivity {
    private LottieAnimationView loadingView;
    private boolean mainOpened;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        ShortcutHelper.createShortcut(this);
        loadingView = (LottieAnimationView)findViewById(R.id.loading_view);
        // End, cancel and repeat all call openMainActivity. Only the first call starts MainActivity,
        // and none does once this screen is being destroyed.
        loadingView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                try {
                    // Rendering uses a hardware layer only while playing and goes back to no layer
                    // at the end; failures are ignored so openMainActivity is still reached.
                    loadingView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } catch (Exception e) {

                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    loadingView.setLayerType(View.LAYER_TYPE_NONE, null);
                } catch (Exception e) {

                }
                openMainActivity();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                openMainActivity();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // If the animation loops, the hand-over happens after its first pass instead of
                // waiting forever.
                openMainActivity();
            }
        });
    }

    private void openMainActivity() {
        if (mainOpened) {
            return;
        }
        mainOpened = true;
        Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
        startActivity(intent);
        // Called right after startActivity so the fade applies to this switch.
        overridePendingTransition(R.anim.alpha_show, R.anim.alpha_hide);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set before cancelAnimation so the cancel and end callbacks it can fire find the flag set
        // and start nothing.
        mainOpened = true;
        try {
            if (loadingView != null) {
                loadingView.cancelAnimation();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
