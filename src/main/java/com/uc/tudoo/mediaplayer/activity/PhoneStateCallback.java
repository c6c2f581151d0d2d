/*
 * Receives the call state and incoming number that PhoneStateHandler relays.
 */
package com.uc.tudoo.mediaplayer.activity;

public interface PhoneStateCallback {

    public void onPhoneStateChanged(final int state, final String incomingNumber);
}
