/*
 * Behaviour of state 0, the starting state: entry calls the player's idle hook, and from here only
 * stopped (state 1) is reachable, via three message ids.
 */
package com.uc.tudoo.mediaplayer.state;

import android.util.Log;

import com.uc.tudoo.mediaplayer.core.MediaPlayerCore;

public class IdleState implements State {
    private static final String TAG = IdleState.class.getSimpleName();

    private MediaPlayerCore player;
    private StateController stateMachine;

    public IdleState(MediaPlayerCore player, StateController stateMachine) {
        this.player = player;
        this.stateMachine = stateMachine;
    }

    @Override
    public void onEnter(int msgId) {
        Log.i(TAG, "entry");
        player.onIdle();
    }

    @Override
    public void onExit() {
    }

    @Override
    public void onMessage(int msgId) {
        Log.i(TAG, "doAction msgId = " + msgId);
        switch (msgId) {
            // Stays in idle and calls the idle hook again without a transition, so onExit and
            // onEnter do not run.
            case 16777217:
                player.onIdle();
                break;
            case 16777218:
                stateMachine.transitionTo(1, 16777218);
                break;
            case 16777220:
                stateMachine.transitionTo(1, 16777220);
                break;
            case 16777223:
                stateMachine.transitionTo(1, 16777223);
                break;
            default:

        }
    }
}
