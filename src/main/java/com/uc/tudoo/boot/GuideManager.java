/*
 * Shows one-time onboarding overlays inside a FrameLayout given by the host screen. One static
 * instance holds that container. attach replaces the instance, detach clears the container and the
 * instance, and every static entry point does nothing while no instance exists. Each guide view is
 * added 100 ms later by a posted Runnable, which checks the container again in case detach ran in
 * between, and the view's field is cleared when it reports dismissal. AppConfig flags decide
 * whether a guide may appear, so the PK guide and the home guide event are offered at most once
 * while those flags stay stored.
 */
package com.uc.tudoo.boot;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.uc.tudoo.common.AppConfig;
import com.uc.tudoo.entity.event.ShowGuideEvent;
import com.uc.tudoo.widgets.ShowHomeGuideView;
import com.uc.tudoo.widgets.ShowPkGuideView;

import org.greenrobot.eventbus.EventBus;

public class GuideManager {
    private static GuideManager instance;

    private FrameLayout container;
    private ShowHomeGuideView homeGuideView;
    private ShowPkGuideView pkGuideView;
    /**
     * Set by setHomeGuideReady and consumed by showHomeGuide, so one ready signal produces at most
     * one home guide.
     */
    private boolean homeGuidePending;

    private GuideManager(FrameLayout container) {
        this.container = container;
    }

    private void detachContainer() {
        this.container = null;
    }

    /**
     * Replaces any earlier instance without detaching it, so views added by the old instance are
     * no longer seen by isGuideShowing.
     */
    public static void attach(FrameLayout container) {
        instance = new GuideManager(container);
    }

    public static void detach() {
        if (instance != null) {
            instance.detachContainer();
            instance = null;
        }
    }

    /**
     * Only posts a ShowGuideEvent on the default EventBus; it adds no view itself.
     */
    public static void onHomeReady() {
        if (instance != null) {
            instance.postShowGuideEvent();
        }
    }
    public static void setHomeGuideReady(boolean ready) {
        if (instance != null) {
            instance.setHomeGuidePending(ready);
        }
    }
    public static void showHomeGuideIfReady(boolean force) {
        if (instance != null) {
            instance.showHomeGuide(force);
        }
    }

    public static void showPkGuideIfNeeded() {
        if (instance != null) {
            instance.showPkGuide();
        }
    }

    public void showPkGuide() {
        if (container == null) {
            return;
        }
        // The flag defaults to true and is cleared before the view is posted. If the container is
        // detached within the 100 ms delay, the PK guide is not shown and will not be offered
        // again.
        boolean showHomeGuide = AppConfig.getBoolean("show_pk_guide", true);
        if (showHomeGuide) {
            AppConfig.setBoolean("show_pk_guide", false);
            if (pkGuideView == null) {
            }
            container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (container != null) {
                        // Removes an earlier PK guide that is still attached so two overlays never
                        // stack.
                        if (pkGuideView != null && pkGuideView.getParent() != null) {
                            ((ViewGroup) pkGuideView.getParent()).removeView(pkGuideView);
                        }
                        pkGuideView = new ShowPkGuideView(container.getContext());
                        // Clearing the field on dismiss keeps hasGuideView accurate.
                        pkGuideView.setDismissRunnbale(new Runnable() {
                            @Override
                            public void run() {
                                pkGuideView = null;
                            }
                        });
                        container.addView(pkGuideView, new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                }
            }, 100);
        }
    }

    public void setHomeGuidePending(boolean isReady) {
        homeGuidePending = isReady;
    }

    /**
     * Needs a pending ready signal, an attached container and isVisible set to true. The pending
     * flag is cleared before posting, so a second call before the view appears does nothing.
     */
    public void showHomeGuide(boolean isVisible) {
        if (!homeGuidePending || container == null || !isVisible) {
            return;
        }
        homeGuidePending = false;
        container.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (container != null) {
                    if (homeGuideView != null && homeGuideView.getParent() != null) {
                        ((ViewGroup) homeGuideView.getParent()).removeView(homeGuideView);
                    }
                    homeGuideView = new ShowHomeGuideView(container.getContext());
                    homeGuideView.setDismissRunnbale(new Runnable() {
                        @Override
                        public void run() {
                            homeGuideView = null;
                        }
                    });
                    container.addView(homeGuideView, new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
        }, 100);
    }

    public static boolean isGuideShowing() {
        if (instance != null) {
            return instance.hasGuideView();
        }
        return false;
    }

    /**
     * True only while a guide view exists and reports that it is showing.
     */
    public boolean hasGuideView() {
        return (homeGuideView != null && homeGuideView.isShowing())
                || (pkGuideView != null && pkGuideView.isShowing());
    }

    /**
     * Writes false before posting, so the event is sent once even if onHomeReady is called again.
     */
    private void postShowGuideEvent() {
        boolean showHomeGuide = AppConfig.getBoolean("show_home_guide", true);
        if (showHomeGuide) {
            AppConfig.setBoolean("show_home_guide", false);
            EventBus.getDefault().post(new ShowGuideEvent());
        }
    }
}
