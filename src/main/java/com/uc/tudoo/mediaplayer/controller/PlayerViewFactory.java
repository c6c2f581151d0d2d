/*
 * Creates and swaps the controller shown for a display type. setView rebuilds only when the type
 * changes or nothing is cached; it removes the old controller's view from dockView, creates a
 * MiniController, FullscreenController or PlayerController for types 0, 1 or 3, and adds the new
 * view.
 */
package com.uc.tudoo.mediaplayer.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.uc.tudoo.mediaplayer.util.LogUtil;

public class PlayerViewFactory {

    private static final String TAG = PlayerViewFactory.class.getSimpleName();
    /**
     * Starts at -1 so the first call always builds a controller.
     */
    private int viewType = -1;
    private ControlView currentView = null;
    private Context context;

    public PlayerViewFactory(Context mContext) {
        this.context = mContext;
    }

    public ControlView setView(int type, ViewGroup dockView) {
        LogUtil.logInfo(TAG, "setView");
        if (viewType != type || currentView == null) {
            viewType = type;
            // With a null dockView the controller still changes, but nothing is removed or added.
            if (currentView != null && dockView != null) {
                View v = currentView.getView();
                if (v != null) {
                    dockView.removeView(v);
                }
            }

            // Any other type keeps the previous controller, whose view is removed and then added
            // again.
            switch (type) {
                case 0:
                    currentView = new MiniController(context);
                    break;
                case 1:
                    currentView = new FullscreenController(context);
                    break;
                case 3:
                    currentView = new PlayerController(context);
                    break;
            }
            if (currentView != null && dockView != null) {
                View v = currentView.getView();
                if (v != null) {
                    dockView.addView(v);
                }
            }
        }
        return currentView;
    }
}
