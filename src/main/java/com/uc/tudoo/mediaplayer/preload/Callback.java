/*
 * Single-method callback that delivers one result of type T.
 */
package com.uc.tudoo.mediaplayer.preload;

public interface Callback<T> {
    void onResult(T result);
}
