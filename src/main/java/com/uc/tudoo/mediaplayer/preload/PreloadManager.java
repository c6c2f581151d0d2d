/*
 * Process-wide entry point that turns preload tasks into queued video preloads. A task that needs
 * its source resolved goes to PreloadCache, whose callback feeds the resolved URI into
 * PreloadQueue. A task that only needs video data is queued by its own URL. The private
 * constructor creates one PreloadCache and one PreloadQueue, and every caller shares them through
 * getInstance. removeVideo and clear act on both.
 */
package com.uc.tudoo.mediaplayer.preload;

import android.text.TextUtils;

import com.uc.tudoo.mediaplayer.util.LogUtil;

public class PreloadManager {
    
    private static final String TAG = PreloadManager.class.getSimpleName();

    /**
     * One preload request: videoSource selects how the source is resolved, and the two flags pick
     * which stages run.
     */
    public static class PreloadTask {

        public PreloadTask(String videoUrl, String videoSource) {
            this.videoUrl = videoUrl;
            this.videoSource = videoSource;
        }

        /**
         * video id.
         */
        public String videoUrl;

        /**
         * whether the playable source has to be resolved first.
         */
        public boolean needPreloadSource = true;

        /**
         * whether the video data is preloaded.
         */
        public boolean needPreloadVideo = true;
        /**
         * video source
         */
        public String videoSource;

        public String getVideoUrl() {
            return videoUrl;
        }

        public boolean isNeedPreloadSource() {
            return needPreloadSource;
        }

        public boolean isNeedPreloadVideo() {
            return needPreloadVideo;
        }

        public String getVideoSource() {
            return videoSource;
        }

        @Override
        public String toString() {

            StringBuilder sb = new StringBuilder();
            sb.append("[");
            sb.append("mVideoUrl: ").append(videoUrl).append(", ");
            sb.append("mNeedPreloadSource: ").append(needPreloadSource).append(", ");
            sb.append("mNeedPreloadVideo: ").append(needPreloadVideo).append(", ");
            sb.append("mVideoSource: ").append(videoSource);
            sb.append("]");

            return sb.toString();
        }
    }


    private PreloadQueue queue;
    private PreloadCache parseCache;

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialization
     * makes that construction happen once.
     */
    private static class SingletonHolder {
        private static PreloadManager INSTANCE = new PreloadManager();
    }

    public static PreloadManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private PreloadManager() {
        this.queue = new PreloadQueue();
        this.parseCache = new PreloadCache();
    }

    /**
     * Returns false for a null task, an empty URL, or a source that needs resolving but is not
     * "youtube". Otherwise it returns true, even when nothing is queued, as on a cache hit or when
     * both flags are false.
     */
    public boolean addTask(final PreloadTask task) {
        if (task == null || TextUtils.isEmpty(task.getVideoUrl())) {
            return false;
        }

        LogUtil.logInfo(TAG,"add task:" + task);

        if (task.isNeedPreloadSource()) {
            if ("youtube".equals(task.getVideoSource()) && parseCache != null) {
                // The callback enqueues the resolved source, not the task URL. On a cache hit, the
                // stored callback of the earlier request runs instead of this one.
                parseCache.requestPreload(task.getVideoUrl(), new Callback<String>() {
                    @Override
                    public void onResult(String source) {
                        LogUtil.logInfo(TAG,"add onCallBack");
                        enqueueVideo(task, source);
                    }
                });
            } else {
                LogUtil.logInfo(TAG,"preload fail: can not support the video type " + task.getVideoSource());
                return false;
            }
        } else if (task.isNeedPreloadVideo() && isPreloadable(task)) {
            enqueueVideo(task, task.getVideoUrl());
        }

        return true;
    }

    /**
     * Rechecks needPreloadVideo so that a task wanting only its source resolved never reaches the
     * queue; an empty source is dropped later by PreloadQueue.
     */
    private boolean enqueueVideo(PreloadTask task, String videoUrl) {
        LogUtil.logInfo(TAG,"addVideoPreloadTask videoUri="+videoUrl);
        if (task == null || !task.isNeedPreloadVideo() || queue == null) {
            return false;
        }

        queue.enqueue(videoUrl);
        return true;
    }

    /**
     * The same string is used for both: the cache is keyed by video id, while the queue holds
     * whatever string was enqueued, so queue removal matches only an identical string.
     */
    public void removeVideo(String videoUri) {
        if (queue != null) {
            queue.remove(videoUri);
        }
        if (parseCache != null) {
            parseCache.removeEntry(videoUri);
        }
        LogUtil.logInfo(TAG,"remove videoUri="+videoUri);
    }

    public void clear() {
        if (parseCache!= null) {
            parseCache.clear();
        }
        if (queue != null) {
            queue.clear();
        }
    }

    /**
     * Returns null when the source is missing, still parsing or expired.
     */
    public String getCachedSource(String videoId) {
        return parseCache != null ? parseCache.getSource(videoId) : null;
    }

    private boolean isPreloadable(PreloadTask task) {
        return (task != null && task.isNeedPreloadVideo() && !TextUtils.isEmpty(task.getVideoUrl()));
    }
}
