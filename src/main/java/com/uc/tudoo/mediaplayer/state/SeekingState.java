/*
 * Behaviour of state 2, which StoppedState enters with 16777224. Entry calls the player's seeking
 * hook, and the only way out is message 16777249, which moves to paused (state 3). Every other
 * message is ignored.
 */
package com.uc.tudoo.mediaplayer.state;

import android.util.Log;

import com.uc.tudoo.mediaplayer.core.MediaPlayerCore;

public class SeekingState implements State {
    private static final String TAG = SeekingState.class.getSimpleName();

    private MediaPlayerCore player;
    private StateController stateMachine;

    public SeekingState(MediaPlayerCore player, StateController stateMachine) {
        this.player = player;
        this.stateMachine = stateMachine;
    }

    @Override
    public void onEnter(int msgId) {
        Log.i(TAG, "entry");
        player.onSeeking();
    }

    @Override
    public void onExit() {
    }

    @Override
    public void onMessage(int msgId) {
        Log.i(TAG, "doAction msgId = " + msgId);
        switch (msgId) {
            case 16777249:
                stateMachine.transitionTo(3, 16777249);
                break;
        }
    }
}
