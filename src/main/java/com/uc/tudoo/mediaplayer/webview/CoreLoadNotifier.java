/*
 * Keeps one process-wide flag for whether the UC core has loaded, plus a list of ready-listeners.
 * onCoreLoaded sets the flag and then posts one pass over the listeners to the main thread. Code
 * that registers after that pass gets no call, so it should check isUCCoreLoadFinished first.
 * Listeners stay registered until removed.
 */
package com.uc.tudoo.mediaplayer.webview;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Remembers whether the UC core has loaded and tells the listeners, on the main thread, when it
 * does.
 */
public class CoreLoadNotifier {

    private static CoreLoadNotifier instance;

    private final List<WebViewCallbacks.OnReadyListener> listeners = new ArrayList<WebViewCallbacks.OnReadyListener>();
    /**
     * Volatile so that a read from any thread sees the write made in onCoreLoaded without taking
     * the lock.
     */
    private volatile boolean loadFinished = false;

    public static synchronized CoreLoadNotifier getInstance() {
        if (instance == null) {
            instance = new CoreLoadNotifier();
        }
        return instance;
    }

    private CoreLoadNotifier() {
    }

    public boolean isUCCoreLoadFinished() {
        return loadFinished;
    }

    /**
     * Null and a listener already in the list are ignored, so one onCoreLoaded pass calls each
     * listener only once.
     */
    public synchronized void addListener(WebViewCallbacks.OnReadyListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(WebViewCallbacks.OnReadyListener listener) {
        listeners.remove(listener);
    }

    void onCoreLoaded() {
        loadFinished = true;
        // The flag is set before the post, so a reader may see true before the listeners have run.
        // A second call to onCoreLoaded notifies every listener again.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<WebViewCallbacks.OnReadyListener> copy;
                synchronized (CoreLoadNotifier.this) {
                    // Listeners are called on a snapshot taken under the lock, so onResult can add
                    // or remove listeners without changing the list being walked.
                    copy = new ArrayList<WebViewCallbacks.OnReadyListener>(listeners);
                }
                for (WebViewCallbacks.OnReadyListener listener : copy) {
                    listener.onResult();
                }
            }
        });
    }
}
