// Stand-in for the maker's Apollo player SDK preloader (com.UCMobile.Apollo.MediaPreload).
// It fetches nothing: it keeps the queue of URLs added and not yet removed.
package com.UCMobile.Apollo;

import java.util.LinkedHashMap;
import java.util.Map;

public class MediaPreload {

    public interface IPreloadListener {
        void onInfo(String sourceUri, int type, int value);
    }

    private static final Map<String, IPreloadListener> queue = new LinkedHashMap<String, IPreloadListener>();

    public static synchronized void Add(String sourceUri, String pageUri, Map<String, String> headers,
                                        IPreloadListener listener) {
        queue.put(sourceUri, listener);
    }

    public static synchronized void Remove(String sourceUri) {
        queue.remove(sourceUri);
    }
}
