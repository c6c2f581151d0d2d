/*
 * Keeps a bounded, ordered list of URLs whose data is being preloaded through MediaPreload.
 * enqueue registers a URL with MediaPreload and appends it. When the list is at its cap of four,
 * enqueue first trims the oldest entries. remove, clear and trimming each cancel the preload of
 * every URL they drop. The LinkedList has no locking of its own.
 */
package com.uc.tudoo.mediaplayer.preload;

import android.text.TextUtils;

import com.UCMobile.Apollo.MediaPreload;
import com.uc.tudoo.mediaplayer.core.PlayerSettings;
import com.uc.tudoo.mediaplayer.util.LogUtil;
import com.uc.tudoo.mediaplayer.util.NetworkUtil;

import java.util.Iterator;
import java.util.LinkedList;

public class PreloadQueue {

    private static final String TAG = PreloadQueue.class.getSimpleName();

    /**
     * Eviction policy used when the list is full; trim removes size entries so the new URL fits.
     */
    private static abstract class Trimmer {
        abstract void trim(LinkedList<String> queue, int size);
    }

    private static class OldestTrimmer extends Trimmer {

        /**
         * Clamps the count to the list length so removeFirst never runs on an empty list, where it
         * would throw.
         */
        @Override
        void trim(LinkedList<String> queue, int size) {
            if (queue != null) {
                if (size > queue.size()) {
                    size = queue.size();
                }
                for (int i = 0; i < size; i++) {
                    cancelPreload(queue.removeFirst());
                }
            }
        }
    }

    private LinkedList<String> pending = new LinkedList<>();
    private Trimmer trimmer = new OldestTrimmer();

    public void enqueue(String videoUrl) {
        if (!isPreloadEnabled()) {
            return;
        }

        if (!isValidUrl(videoUrl)) {
            return;
        }

        // Duplicates are ignored, so a URL is preloaded once until it is removed.
        if (pending.contains(videoUrl)) {
            return;
        }

        // Preloading starts only on Wi-Fi or the two network classes listed; on any other network
        // the call does nothing.
        if (NetworkUtil.isWifi() || NetworkUtil.getNetworkClass() == 6  || NetworkUtil.getNetworkClass() == 4) {
            int maxSize = maxQueueSize();
            // Example: with four URLs queued, trimNum is 4 - 4 + 1 = 1, so the oldest is cancelled
            // and the list is back to four after the add.
            if (pending.size() >= maxSize) {
                // trimNum makes room for the new URL within the cap, and the oldest are removed first.
                int trimNum = pending.size() - maxSize + 1;
                trimmer.trim(pending, trimNum);
            }

            LogUtil.logInfo(TAG,"preload video:" + videoUrl);
            // The URL is passed as both key and address, the same string cancelPreload later
            // passes to Remove; the listener ignores progress info.
            MediaPreload.Add(videoUrl, videoUrl, null, new MediaPreload.IPreloadListener() {
                @Override
                public void onInfo(String sourceUri, int type, int value) {

                }
            });
            // Appended after registration so the list mirrors the preloads handed to MediaPreload.
            pending.add(videoUrl);
        }
    }


    public void remove(String videoUri) {
        if (pending != null && videoUri != null && pending.contains(videoUri)) {
            cancelPreload(videoUri);
            pending.remove(videoUri);
        }
    }

    public void clear() {
        if (pending != null) {
            Iterator<String> iterator = pending.iterator();
            while (iterator.hasNext()) {
                String next = iterator.next();
                cancelPreload(next);
            }
            pending.clear();
        }
    }

    /**
     * Empty strings are skipped, so no Remove call is made for them.
     */
    private static void cancelPreload(String videoUri) {
        if (!TextUtils.isEmpty(videoUri)) {
            MediaPreload.Remove(videoUri);
        }
    }

    private boolean isValidUrl(final String videoUrl) {
        return !TextUtils.isEmpty(videoUrl);
    }

    private boolean isPreloadEnabled() {
        return PlayerSettings.getInstance().isVideoPreloadEnabled();
    }

    private int maxQueueSize() {
        return 4;
    }
}
