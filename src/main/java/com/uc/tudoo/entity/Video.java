package com.uc.tudoo.entity;

import com.uc.tudoo.util.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One playable video of an Article (its new_videos entries). parseFromJson and toJSONObject use
 * the same JSON_KEY_* names, so a stored copy reads back whole.
 */
public class Video {
    public static final String JSON_KEY_URL = "url";
    public static final String JSON_KEY_DURATION = "duration";
    public static final String JSON_KEY_WATCH_COUNT = "video_watch_count";
    public static final String JSON_KEY_PLAY_ID = "play_id";
    public static final String JSON_KEY_SOURCE = "source";
    public static final String JSON_KEY_UP_COUNT = "video_up_count";
    public static final String JSON_KEY_OVERTIME = "overtime";
    public String url;
    public long duration;
    public int videoWatchCount;
    public String playId;
    // "youtube" plays in the iframe player; "storage" urls expire and are renewed after overtime
    public String source;
    public int videoUpCount;
    // seconds since the epoch
    public long overtime;

    /**
     * Null in, null out; missing keys give "" and 0.
     */
    public static Video parseFromJson(JSONObject object) {
        Video video = null;
        if (null == object) {
            return video;
        }
        video = new Video();
        video.url = object.optString(JSON_KEY_URL);
        video.duration = object.optLong(JSON_KEY_DURATION);
        video.videoWatchCount = object.optInt(JSON_KEY_WATCH_COUNT);
        video.playId = object.optString(JSON_KEY_PLAY_ID);
        video.source = object.optString(JSON_KEY_SOURCE);
        video.videoUpCount = object.optInt(JSON_KEY_UP_COUNT);
        video.overtime = object.optLong(JSON_KEY_OVERTIME);
        return video;
    }

    public JSONObject toJSONObject() {
        final JSONObject object = new JSONObject();
        try {
            object.put(JSON_KEY_URL, url);
            object.put(JSON_KEY_DURATION, duration);
            object.put(JSON_KEY_WATCH_COUNT, videoWatchCount);
            object.put(JSON_KEY_PLAY_ID, playId);
            object.put(JSON_KEY_SOURCE, source);
            object.put(JSON_KEY_UP_COUNT, videoUpCount);
            object.put(JSON_KEY_OVERTIME, overtime);
        } catch (JSONException e) {
            Logger.error(this, "toJsonString error", e);
        }
        return object;
    }
}
