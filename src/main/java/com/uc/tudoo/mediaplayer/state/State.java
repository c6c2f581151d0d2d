/*
 * Per-state hooks the machine calls on entry, on exit and for each message.
 */
package com.uc.tudoo.mediaplayer.state;

public interface State {
    void onEnter(int msgId);

    void onExit();

    void onMessage(int msgId);
}
