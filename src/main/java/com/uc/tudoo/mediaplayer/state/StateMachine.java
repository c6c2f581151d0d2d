/*
 * Owns the player's seven states and routes each message to the current one. The constructor
 * builds every state around the same player and this controller. A state changes the current state
 * by calling transitionTo from its onMessage. Ids are list indices: 0 idle, 1 stopped, 2 seeking,
 * 3 paused, 4 preparing, 5 playing, 6 buffering.
 */
package com.uc.tudoo.mediaplayer.state;

import com.uc.tudoo.mediaplayer.core.MediaPlayerCore;
import com.uc.tudoo.mediaplayer.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class StateMachine implements StateController {
    private static final String TAG = StateMachine.class.getSimpleName();

    private List<State> states;
    /**
     * Starts at the default 0, which matches idleState being first in the list.
     */
    private int currentStateId;
    private State currentState;

    public StateMachine(MediaPlayerCore player) {
        states = new ArrayList<State>();
        IdleState idleState = new IdleState(player, this);
        StoppedState stoppedState = new StoppedState(player, this);
        SeekingState seekingState = new SeekingState(player, this);
        PausedState pausedState = new PausedState(player, this);
        PreparingState preparingState = new PreparingState(player, this);
        PlayingState playingState = new PlayingState(player, this);
        BufferingState bufferingState = new BufferingState(player, this);
        // A state's id is its index in this list
        states.add(idleState);
        states.add(stoppedState);
        states.add(seekingState);
        states.add(pausedState);
        states.add(preparingState);
        states.add(playingState);
        states.add(bufferingState);
        currentState = idleState;
    }

    public void handleMessage(int msgId) {
        LogUtil.logInfo(TAG, "handleMessage currStateInt = " + currentStateId);

        currentState.onMessage(msgId);
    }

    @Override
    public void transitionTo(int newStateId, int msgId) {
        currentState.onExit();
        currentState = states.get(newStateId);
        currentStateId = newStateId;
        currentState.onEnter(msgId);
    }

    @Override
    public int getState() {
        return currentStateId;
    }
}
