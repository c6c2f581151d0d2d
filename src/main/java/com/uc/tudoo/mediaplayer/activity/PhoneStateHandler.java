/*
 * Subscribes itself to the TelephonyManager for call-state events and relays each event to a
 * PhoneStateCallback. startListening subscribes with LISTEN_CALL_STATE. stopListening unsubscribes
 * with LISTEN_NONE and then drops both references, so any later event is ignored.
 */
package com.uc.tudoo.mediaplayer.activity;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.ref.WeakReference;

public class PhoneStateHandler extends PhoneStateListener {
    
    /**
     * Points at this object itself; it is the value passed to listen both when subscribing and
     * when unsubscribing.
     */
    private WeakReference<PhoneStateListener> listenerRef = new WeakReference<PhoneStateListener>(this);
    private PhoneStateCallback callback;
    
    public PhoneStateHandler(PhoneStateCallback callback) {
        this.callback = callback;
    }
    
    public void startListening(Context context) {
        try {
            final TelephonyManager telMgr = (TelephonyManager) context.getApplicationContext().getSystemService(
                    Context.TELEPHONY_SERVICE);
            // SecurityException and VerifyError are swallowed, so a failure here leaves the
            // handler unsubscribed with no error reported to the caller.
            telMgr.listen(listenerRef.get(), PhoneStateListener.LISTEN_CALL_STATE);
        } catch (SecurityException se) {
            //do nothing
        } catch (VerifyError ve) {
            //do nothing
        }
    }
    
    public void stopListening(Context context) {
        try {
            final TelephonyManager telMgr = (TelephonyManager) context.getApplicationContext().getSystemService(
                    Context.TELEPHONY_SERVICE);
            telMgr.listen(listenerRef.get(), PhoneStateListener.LISTEN_NONE);
        } catch (SecurityException se) {
            //do nothing
        } catch (VerifyError ve) {
            //do nothing
        }
        listenerRef = null;
        // Once this is null, onCallStateChanged skips the relay, so an event that arrives late
        // never reaches a destroyed activity.
        callback = null;
    }
    
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        if (callback != null) {
            callback.onPhoneStateChanged(state, incomingNumber);
        }
        super.onCallStateChanged(state, incomingNumber);
    }
}
