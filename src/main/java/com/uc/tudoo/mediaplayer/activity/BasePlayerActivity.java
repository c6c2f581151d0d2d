/*
 * Keeps a player activity informed, from creation to destruction, of headset-plug broadcasts,
 * connectivity broadcasts and call-state changes. It passes each of these to an abstract hook that
 * a subclass implements. onCreate registers the broadcast receiver and starts a PhoneStateHandler.
 * onDestroy unregisters and stops both before calling super, so the hooks can fire only between
 * those two points. Configuration changes are logged by orientation and then handed to
 * applyConfiguration.
 */
package com.uc.tudoo.mediaplayer.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;

import com.uc.tudoo.boot.LocaleHelper;
import com.uc.tudoo.mediaplayer.util.LogUtil;

public abstract class BasePlayerActivity extends Activity {
	
	private static final String tag = BasePlayerActivity.class.getSimpleName();
	
	/**
	 * Held in a field because the exact instance registered in onCreate must be the one passed to
	 * unregisterReceiver in onDestroy; unregistering a receiver that was never registered throws.
	 */
	protected final BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            onBroadcastReceived(context, intent);
        }
    };
    
    private PhoneStateHandler phoneStateHandler;
    
    /**
     * Adapter that sends the handler's call-state events on to this activity's abstract
     * onPhoneStateChanged, so a subclass never deals with the handler directly.
     */
    private PhoneStateCallback phoneStateListener = new PhoneStateCallback() {      
        @Override
        public void onPhoneStateChanged(final int state, final String incomingNumber) {
            BasePlayerActivity.this.onPhoneStateChanged(state, incomingNumber);
        }
    };

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        final IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.HEADSET_PLUG");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(connectionReceiver, filter);
        
        phoneStateHandler = new PhoneStateHandler(phoneStateListener);
        phoneStateHandler.startListening(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		LocaleHelper.applyLanguage(this);
		LogUtil.logDebug(tag, "onStop->");
	}

    @Override
    protected void onDestroy() {
    	LogUtil.logWarning(tag, "onDestroy");
        // Pairs with the registerReceiver in onCreate and runs before super.onDestroy, so no
        // broadcast reaches a subclass after this point.
        unregisterReceiver(connectionReceiver);
        if (phoneStateHandler != null) {
            phoneStateHandler.stopListening(this);
        }
        // Cleared after stopping, which also drops the handler's hold on the callback adapter and,
        // through it, on this activity.
        phoneStateHandler = null;
        super.onDestroy();
    }
    
    protected abstract void onPhoneStateChanged(int state, String incomingNumber);
    
    protected abstract void onBroadcastReceived(Context context, Intent intent);
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The orientation is read from the current resources rather than from newConfig; only
        // landscape and portrait are logged, and any other value falls through without a log line.
        final int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE){
        	LogUtil.logDebug(tag, "onConfigurationChanged land");
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
        	LogUtil.logDebug(tag, "onConfigurationChanged port");
        }
        applyConfiguration(newConfig);
    }
    
    protected abstract void applyConfiguration(Configuration newConfig);
}
