/*
 * Lets a state switch the machine to another state id and read the current id.
 */
package com.uc.tudoo.mediaplayer.state;

public interface StateController {

    void transitionTo(int stateId, int msgId);

    int getState();
}
