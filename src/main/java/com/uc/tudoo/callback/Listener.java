/*
 * Callback with two no-argument hooks, one for starting and one for stopping.
 */
package com.uc.tudoo.callback;

public interface Listener {

    void onStart();

    void onStop();

}
