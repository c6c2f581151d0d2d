/*
 * Behaviour of state 4: entry calls the player's preparing hook. Five message ids lead to paused,
 * others go to idle, stopped or buffering, and two ids refresh or update the player in place.
 */
package com.uc.tudoo.mediaplayer.state;

import android.util.Log;

import com.uc.tudoo.mediaplayer.core.MediaPlayerCore;

public class PreparingState implements State {
    private static final String TAG = PreparingState.class.getSimpleName();

    private MediaPlayerCore player;
    private StateController stateMachine;

    public PreparingState(MediaPlayerCore player, StateController stateMachine) {
        this.player = player;
        this.stateMachine = stateMachine;
    }

    @Override
    public void onEnter(int msgId) {
        Log.i(TAG, "entry");
        player.onPreparing();
    }

    @Override
    public void onExit() {
    }

    @Override
    public void onMessage(int msgId) {
        Log.i(TAG, "doAction msgId = " + msgId);
        switch (msgId) {
            case 16777217:
                stateMachine.transitionTo(0, 16777217);
                break;
            case 16777218:
                stateMachine.transitionTo(3, 16777218);
                break;
            case 16777220:
                stateMachine.transitionTo(1, 16777220);
                break;
            case 16777223:
                stateMachine.transitionTo(3, 16777223);
                break;
            // Handled in place, with no transition.
            case 16777232:
                player.refreshPreparing();
                break;
            case 16777233:
                stateMachine.transitionTo(6, 16777233);
                break;
            case 16777236:
                stateMachine.transitionTo(3, 16777236);
                break;
            case 16777240:
                player.onPlaybackUpdate();
                break;
            // Re-enters preparing, running onExit and onEnter, which calls the preparing hook
            // again.
            case 16777241:
                if (stateMachine.getState() == 4) {
                    stateMachine.transitionTo(4, 16777241);
                }
                break;
            case 16777248:
                stateMachine.transitionTo(3, 16777248);
                break;
            // Entering paused with this id makes PausedState skip its onPaused call.
            case 16777250:
                stateMachine.transitionTo(3, 16777250);
                break;
            default:

        }
    }
}
