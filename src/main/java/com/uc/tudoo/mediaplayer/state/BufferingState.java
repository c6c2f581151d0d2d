/*
 * Behaviour of state 6, buffering. Entry calls the player's buffering hook, message 16777217
 * returns to idle (state 0), and five other message ids move to stopped (state 1); any other id is
 * ignored.
 */
package com.uc.tudoo.mediaplayer.state;

import com.uc.tudoo.mediaplayer.core.MediaPlayerCore;

public class BufferingState implements State {
    private MediaPlayerCore player;
    private StateController stateMachine;

    public BufferingState(MediaPlayerCore player, StateController stateMachine) {
        this.player = player;
        this.stateMachine = stateMachine;
    }

    @Override
    public void onEnter(int msgId) {
        player.onBuffering();
    }

    @Override
    public void onExit() {
    }

    @Override
    public void onMessage(int msgId) {
        // State ids are the list indices set up in StateMachine.
        switch (msgId) {
            case 16777217:
                stateMachine.transitionTo(0, 16777217);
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
            case 16777238:
                stateMachine.transitionTo(1, 16777238);
                break;
            case 16777239:
                stateMachine.transitionTo(1, 16777239);
                break;
            default:

        }
    }
}
