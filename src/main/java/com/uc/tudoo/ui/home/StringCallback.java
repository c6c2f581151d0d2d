/*
 * Receives the raw response body of a successful interest submission.
 */
package com.uc.tudoo.ui.home;

public interface StringCallback {
    void onResult(String jsonResponse);
}
