/*
 * Behaviour of state 5: entry calls the player's playing hook. Messages lead to idle, stopped or
 * paused, or pass playback updates to the player without a transition.
 */
package com.uc.tudoo.mediaplayer.state;

import com.uc.tudoo.mediaplayer.core.MediaPlayerCore;

public class PlayingState implements State {
    private MediaPlayerCore player;
    private StateController stateMachine;

    public PlayingState(MediaPlayerCore player, StateController stateMachine) {
        this.player = player;
        this.stateMachine = stateMachine;
    }

    @Override
    public void onEnter(int msgId) {
        player.onPlaying();
    }

    @Override
    public void onExit() {
    }

    @Override
    public void onMessage(int msgId) {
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
            case 16777240:
                player.onPlaybackUpdate();
                break;
            // Re-enters playing through transitionTo, so onExit and then onEnter run and the
            // playing hook is called again.
            case 16777241:
                if (stateMachine.getState() == 5) {
                    stateMachine.transitionTo(5, 16777241);
                }
                break;
            case 16777248:
                stateMachine.transitionTo(3, 16777248);
                break;
            default:

        }
    }
}
