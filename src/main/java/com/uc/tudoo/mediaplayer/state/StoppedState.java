/*
 * Behaviour of state 1: entry calls the player's stopped hook, and four message ids lead out, to
 * buffering, idle, seeking or preparing; other ids are ignored.
 */
package com.uc.tudoo.mediaplayer.state;

import android.util.Log;

import com.uc.tudoo.mediaplayer.core.MediaPlayerCore;

public class StoppedState implements State {
    private static final String TAG = StoppedState.class.getSimpleName();

    private MediaPlayerCore player;
    private StateController stateMachine;

    public StoppedState(MediaPlayerCore player, StateController stateMachine) {
        this.player = player;
        this.stateMachine = stateMachine;
    }

    @Override
    public void onEnter(int msgId) {
        Log.i(TAG, "entry");
        player.onStopped();
    }

    @Override
    public void onExit() {
    }

    @Override
    public void onMessage(int msgId) {
        Log.i(TAG, "doAction msgId = " + msgId);
        switch (msgId) {
            case 16777221:
                stateMachine.transitionTo(6, 16777221);
                break;
            case 16777222:
                stateMachine.transitionTo(0, 16777222);
                break;
            // Stopped is the only state in the machine that transitions into seeking.
            case 16777224:
                stateMachine.transitionTo(2, 16777224);
                break;
            case 16777237:
                stateMachine.transitionTo(4, 16777237);
                break;
            default:

        }
    }
}
