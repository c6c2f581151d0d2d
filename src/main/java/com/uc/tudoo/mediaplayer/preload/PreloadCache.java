/*
 * Caches resolved playback sources per video id so each source is parsed once and reused for five
 * hours. requestPreload creates an unparsed entry and starts parseSource. The parser callback then
 * either fills the entry through storeSource and hands the source to the entry's callback, or
 * drops the entry on error. While an entry exists but is unparsed, further requests for that id do
 * nothing, which keeps one parse in flight per id. getSource reads only parsed, unexpired entries.
 * A result that arrives after removeEntry or clear dropped its entry is ignored.
 */
package com.uc.tudoo.mediaplayer.preload;

import android.os.SystemClock;
import android.text.TextUtils;

import com.uc.tudoo.common.Analytics;
import com.uc.tudoo.mediaplayer.core.PlayerSettings;
import com.uc.tudoo.mediaplayer.core.SourceParser;
import com.uc.tudoo.mediaplayer.util.LogUtil;

import java.util.concurrent.ConcurrentHashMap;

public class PreloadCache {

    private static final String TAG = PreloadCache.class.getSimpleName();

    /**
     * State for one id: parsed stays false from creation until storeSource runs, which also sets
     * source and expiry.
     */
    private static class CacheEntry {
        public boolean parsed = false;
        public Callback<String> callback;
        public String source;
        public long expireAtMillis = 0;
        public String videoId;

        /**
         * Uses uptimeMillis, the same clock storeSource sets the expiry with; the default expiry
         * of 0 reads as expired.
         */
        public boolean isExpired() {
            return SystemClock.uptimeMillis() > expireAtMillis;
        }
    }

    /* 5 Hours expires time. */
    private final long CACHE_TTL_MS = 5 * 60 * 60 * 1000;

    /**
     * Keyed by video id; ConcurrentHashMap rejects null keys, so callers must pass a non-null id.
     */
    private ConcurrentHashMap<String, CacheEntry> entries;

    public PreloadCache() {
        entries = new ConcurrentHashMap<String, CacheEntry>();
    }

    /**
     * Returns true only when a new parse was started. A valid entry replays its stored source to
     * the callback saved with that entry, not the one passed here, and returns false. An unparsed
     * entry or disabled source parsing also returns false, and the passed callback is then not
     * kept.
     */
    public boolean requestPreload(String videoId, Callback<String> callback) {
        final CacheEntry entry = entries.get(videoId);
        if (isEntryValid(entry)) {
            LogUtil.logInfo(TAG,"preload isValid true");
            if (entry.callback != null) {
                entry.callback.onResult(entry.source);
            }
            return false;
        } else if (!isEntryParsing(entry) && PlayerSettings.getInstance().isSourceParseEnabled()) {
            LogUtil.logInfo(TAG,"preload executeParseRequest");
            // A parsed but expired entry reaches this branch and is replaced by a fresh one.
            if (entry != null) {
                entries.remove(videoId);
            }
            final CacheEntry newEntry = new CacheEntry();
            newEntry.videoId = videoId;
            newEntry.callback = callback;
            // The entry must be in the map before parsing starts, because storeSource ignores ids
            // it cannot find and a synchronous result would otherwise be lost.
            entries.put(videoId, newEntry);
            parseSource(videoId);
            return true;
        }

        return false;
    }

    /**
     * Each call builds its own UrlParser, so parses for different ids do not share the parser's
     * stored id; wall-clock time is used only for the analytics duration.
     */
    public void parseSource(String videoId) {
        LogUtil.logInfo(TAG,"executeParseRequest videoId = "+videoId);

        final long startTime = System.currentTimeMillis();
        UrlParser parser = new UrlParser() {

            @Override
            public void onResolved(String videoId, String videoUri) {
                final long usedTime = System.currentTimeMillis() - startTime;

                LogUtil.logInfo(TAG,"parse success, videoId="+videoId+";source="+videoUri);
                // An empty or null URI is stored too, so the entry counts as parsed and valid
                // until it expires, while analytics records it as a failure.
                storeSource(videoId, videoUri);
                if (!TextUtils.isEmpty(videoUri)) {
                    Analytics.getInstance().log("preload_parse"
                            , "action", "succ"
                            , "video_id", videoId
                            , "used_time", usedTime);
                } else {
                    Analytics.getInstance().log("preload_parse"
                            , "action", "fail"
                            , "video_id", videoId
                            , "err_code", SourceParser.ParseResult.RESULT_CANNOT_CATCH_SOURCE.ordinal()
                            , "used_time", usedTime);
                }
            }

            @Override
            public void onError(String videoId, SourceParser.ParseResult errorId) {
                final long usedTime = System.currentTimeMillis() - startTime;
                LogUtil.logInfo(TAG,"parse source fail, videoId="+videoId);
                // Dropping the entry lets the next requestPreload for this id start a new parse.
                removeEntry(videoId);
                Analytics.getInstance().log("preload_parse"
                        , "action", "fail"
                        , "video_id", videoId
                        , "err_code", errorId.ordinal()
                        , "used_time", usedTime);
            }
        };
        parser.parse(videoId);
        // When parse fails synchronously, as for an empty id, the fail event is logged before this
        // begin event.
        Analytics.getInstance().log("preload_parse", "action", "begin", "video_id", videoId);
    }

    /**
     * Does nothing if the entry was removed or cleared while parsing, and the callback is then not
     * called. Example: at uptime 1,000 ms the expiry becomes 18,001,000 ms, since the TTL is
     * 5*60*60*1000 = 18,000,000 ms.
     */
    private void storeSource(String videoId, String videoUri) {
        if (!TextUtils.isEmpty(videoId) && entries.containsKey(videoId)) {
            final CacheEntry entry = entries.get(videoId);
            if (entry != null) {
                entry.parsed = true;
                entry.source = videoUri;
                entry.expireAtMillis = SystemClock.uptimeMillis() + CACHE_TTL_MS;
                if (entry.callback != null) {
                    entry.callback.onResult(videoUri);
                }
            }
        }
    }

    private boolean isEntryValid(CacheEntry entry) {
        return (entry != null && entry.parsed && !entry.isExpired());
    }

    /**
     * True while a parse is in flight for the entry; requestPreload uses it to avoid starting a
     * second parse.
     */
    private boolean isEntryParsing(CacheEntry entry) {
        return (entry != null && !entry.parsed);
    }

    /**
     * Returns null for an empty id or for a missing, unparsed or expired entry; each hit is logged
     * to analytics.
     */
    public String getSource(String videoId) {
        if (!TextUtils.isEmpty(videoId)) {
            final CacheEntry entry = entries.get(videoId);
            if (entry != null && isEntryValid(entry)) {
                Analytics.getInstance().log("preload_hit", "video_id", videoId);
                return entry.source;
            }
        }
        return null;
    }

    /**
     * The empty check also rejects null, which ConcurrentHashMap would not accept as a key.
     */
    public void removeEntry(String videoId) {
        if (!TextUtils.isEmpty(videoId) && entries.containsKey(videoId)) {
            entries.remove(videoId);
        }
    }

    public void clear() {
        entries.clear();
    }
}
