/*
 * Carries the outcome of a video fetch: the success flag, code and message inherited from
 * CoreResult, plus the video list and whichever context value (channel, timestamps or article) the
 * factory that built it sets. Each static factory makes a fresh instance and fills only its own
 * fields, so the others keep their Java defaults.
 */
package com.uc.tudoo.core.video;

import com.uc.tudoo.core.CoreResult;
import com.uc.tudoo.entity.VideoData;

import java.util.ArrayList;
import java.util.List;

public class VideoResult extends CoreResult {
    public long channelId;
    public long lastTimestamp;
    public long requestTimestamp;
    public String articleId;
    public int code2;

    /**
     * Starts as an empty list, so failure results never hold a null list. The success factories
     * replace it with the caller's list as given, which may itself be null.
     */
    public List<VideoData> videos = new ArrayList<>();

    /**
     * Leaves videos empty and every id and timestamp at zero or null.
     */
    public static VideoResult failure(int code, String msg) {
        VideoResult result = new VideoResult();
        result.success = false;
        result.code = code;
        result.message = msg;
        return result;
    }

    public static VideoResult withTimestamps(long requestTimestamp,
                                       long lastTimestamp,
                                       List<VideoData> videos) {
        VideoResult result = new VideoResult();
        result.success = true;
        result.requestTimestamp = requestTimestamp;
        result.lastTimestamp = lastTimestamp;
        result.videos = videos;
        return result;
    }

    public static VideoResult withChannelId(List<VideoData> videos, long channelId) {
        VideoResult result = new VideoResult();
        result.success = true;
        result.channelId = channelId;
        result.videos = videos;
        return result;
    }

    public static VideoResult withArticleId(List<VideoData> videos, String articleId) {
        VideoResult result = new VideoResult();
        result.success = true;
        result.articleId = articleId;
        result.videos = videos;
        return result;
    }

    @Override
    public String toString() {
        return "VideoResult{" +
                "channelId=" + channelId +
                ", lastTimestamp=" + lastTimestamp +
                ", requestTimestamp=" + requestTimestamp +
                ", articleId='" + articleId + '\'' +
                ", result=" + videos +
                "} " + super.toString();
    }
}
