/*
 * Stand-in for greenrobot EventBus's ThreadMode: POSTING delivers on the posting thread, MAIN on
 * the main looper.
 */
package org.greenrobot.eventbus;

public enum ThreadMode {
    POSTING,
    MAIN
}
