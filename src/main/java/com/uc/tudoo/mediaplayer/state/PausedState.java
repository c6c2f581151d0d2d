/*
 * Behaviour of state 3. Entry calls the player's paused hook, and messages move to idle, stopped,
 * preparing, playing or buffering. Other ids rerun the paused or refresh hooks without leaving the
 * state.
 */
package com.uc.tudoo.mediaplayer.state;

import android.util.Log;

import com.uc.tudoo.mediaplayer.core.MediaPlayerCore;

public class PausedState implements State {
    private static final String TAG = PausedState.class.getSimpleName();

    private MediaPlayerCore player;
    private StateController stateMachine;

    public PausedState(MediaPlayerCore player, StateController stateMachine) {
        this.player = player;
        this.stateMachine = stateMachine;
    }

    @Override
    public void onEnter(int msgId) {
        Log.i(TAG, "entry");
        // PreparingState moves here with 16777250; that entry skips onPaused, while every other
        // entry into paused calls it.
        if (msgId != 16777250)
            player.onPaused();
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
                stateMachine.transitionTo(4, 16777218);
                break;
            case 16777220:
                stateMachine.transitionTo(1, 16777220);
                break;
            case 16777223:
                stateMachine.transitionTo(4, 16777223);
                break;
            // This case and the other in-place cases below stay in paused, so only the player hook
            // runs and onExit and onEnter do not.
            case 16777224:
                player.onPaused();
                break;
            case 16777232:
                player.refreshPaused();
                break;
            case 16777233:
                stateMachine.transitionTo(6, 16777233);
                break;
            case 16777234:
                stateMachine.transitionTo(5, 16777234);
                break;
            case 16777235:
                stateMachine.transitionTo(4, 16777235);
                break;
            case 16777237:
                stateMachine.transitionTo(4, 16777237);
                break;
            case 16777241:
                // The check passes whenever this state is current, since transitionTo sets the id
                // together with the state.
                if (stateMachine.getState() == 3) {
                    player.onPaused();
                }
                break;
            case 16777248:
                player.onPaused();
                break;
            default:

        }
    }
}
