/*
 * Process-wide controller: getInstance() lazily creates the single instance under the class lock,
 * and release() tears it down and clears the instance so the next getInstance() builds a new one.
 */
package com.uc.tudoo.mediaplayer.player2;

public class SharedPlayerController extends PlayerController2 {

    private SharedPlayerController() {

    }

    private static final String TAG = SharedPlayerController.class.getSimpleName();
    private static SharedPlayerController instance = null;

    public static synchronized SharedPlayerController getInstance() {
        if (instance == null) {
            instance = new SharedPlayerController();
        }
        return instance;
    }

    @Override
    public void release() {
        super.release();
        instance = null;
    }

}
