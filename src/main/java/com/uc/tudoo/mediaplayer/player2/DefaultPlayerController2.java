/*
 * Subclass that adds nothing to PlayerController2 and inherits all of its behaviour.
 */
package com.uc.tudoo.mediaplayer.player2;

public class DefaultPlayerController2 extends PlayerController2 {

    private static final String TAG = DefaultPlayerController2.class.getSimpleName();

    public DefaultPlayerController2() {
        super();
    }

}
