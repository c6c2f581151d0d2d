/*
 * Runs full-screen video playback by forwarding the lifecycle callbacks, back and key-up events,
 * saved state, broadcasts, call-state changes and configuration changes to a VideoController built
 * in onCreate. The base class supplies the broadcast and phone-state wiring; this class only fills
 * in its hooks. Each forward checks the controller for null, because super.onCreate registers the
 * receiver and the call-state listener before the controller exists.
 */
package com.uc.tudoo.mediaplayer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.uc.tudoo.mediaplayer.activity.a.VideoController;
import com.uc.tudoo.mediaplayer.util.LogUtil;

public class PlayerActivity extends BasePlayerActivity {
	
	private static final String tag = PlayerActivity.class.getSimpleName();
	
	private VideoController controller;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.logDebug(tag, "onCreate");
        // Window features must be requested before any content is added, which is why all window
        // setup comes before the controller is created.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // On API 19 and above the layout overlays the action bar and extends into the overscan
        // area; below that it only adds the fullscreen and layout-in-screen flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_OVERSCAN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        }
		controller = new VideoController(this);
		controller.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtil.logDebug(tag, "onNewIntent");
	}
	
	/**
	 * super is not called, so the default back handling does not run here; whether the screen
	 * closes depends on the controller.
	 */
	@Override
	public void onBackPressed() {
		if (controller != null) {
			controller.onBackPressed();
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		super.onKeyUp(keyCode,event);
		if (controller != null) {
			controller.onKeyDown(keyCode, event);
		}
        // false is returned whatever the controller does, so the key-up is never reported as
        // consumed.
        return false;
    }

	
	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.logDebug(tag, "onResume->");
		if (controller != null) {
			controller.onResume();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		LogUtil.logDebug(tag, "onStart->");
		if (controller != null)
            controller.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		LogUtil.logDebug(tag, "onRestart->");
		if (controller != null) {
			controller.onRestart();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.logDebug(tag, "onPause->");
		if (controller != null) {
			controller.onPause();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		LogUtil.logDebug(tag, "onStop->");
		if (controller != null) {
			controller.onStop();
		}
	}
	
    @Override
    protected void onDestroy() {
        // super.onDestroy runs first, so the receiver and the phone listener are already removed
        // when the controller is torn down, and neither can call into it afterwards.
        super.onDestroy();
    	LogUtil.logWarning(tag, "onDestroy");
        if (controller != null) {
            controller.onDestroy();
        }
    }

    @Override
    protected void onPhoneStateChanged(int state, String incomingNumber) {
        LogUtil.logDebug(tag, "onPhoneStateChanged->");
        if (controller != null) {
            controller.onPhoneStateChanged(state, incomingNumber);
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtil.logDebug(tag, "onSaveInstanceState->");
        if (controller != null) {
			// The controller adds its own entries after the framework has written the view state
			// into outState.
			controller.onSaveInstanceState(outState);
		}
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LogUtil.logDebug(tag, "onRestoreInstanceState->");
    }
    
    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        LogUtil.logDebug(tag, "onBroadcastReceive->");
        if (controller != null) {
            controller.onBroadcastReceive(context, intent);
        }
    }
    
    @Override
    protected void applyConfiguration(Configuration newConfig) {
        if (controller != null) {
            controller.onConfigurationChanged(newConfig);
        }
    }
}
