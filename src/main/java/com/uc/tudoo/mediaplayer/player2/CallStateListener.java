/*
 * Registers itself with the TelephonyManager for call-state changes and runs the stored Runnable
 * each time the phone starts ringing. listen() stores the callback before registering, and
 * stopListening() unregisters and drops the callback. Other call states are ignored.
 */
package com.uc.tudoo.mediaplayer.player2;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.lang.ref.WeakReference;

public class CallStateListener extends PhoneStateListener {

    private Runnable callback;
    /**
     * Weak reference to this same object, which listen() hands to the TelephonyManager instead of
     * this.
     */
    private WeakReference<PhoneStateListener> selfRef = new WeakReference<PhoneStateListener>(this);

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // Only the ringing state triggers the callback; idle and off-hook fall through with no
        // action.
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                if (callback != null) {
                    callback.run();
                }
                break;
        }
    }

    public void listen(Context context, Runnable callback) {
        this.callback = callback;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(selfRef.get(), PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void stopListening(Context context) {
        // With a null context the listener stays registered and the callback is kept.
        if (context != null) {
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(this, PhoneStateListener.LISTEN_NONE);
            callback = null;
        }
    }
}
