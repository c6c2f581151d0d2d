package com.uc.tudoo.entity;

import android.content.res.Resources;

import java.text.DateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * A daily duel of two videos, the blue side and the red side, each with its item id (opened in
 * the video detail), its YouTube id, title, cover, vote count and whether this user voted for it.
 */
public class VideoPk {
    public static final String JSON_KEY_ID = "id";
    public static final String JSON_KEY_TITLE = "title";
    // seconds since the epoch
    public static final String JSON_KEY_START_TIME = "start_time";
    public static final String JSON_KEY_BLUE = "blue";
    public static final String JSON_KEY_RED = "red";
    // keys of the blue and red objects
    public static final String JSON_KEY_VIDEO_ID = "video_id";
    public static final String JSON_KEY_YOUTUBE_ID = "youtube_id";
    public static final String JSON_KEY_VIDEO_TITLE = "video_title";
    public static final String JSON_KEY_VIDEO_IMG = "video_img";
    public static final String JSON_KEY_VOTE = "vote";
    public static final String JSON_KEY_VOTED = "voted";

    public long mPkId;
    public String mPkTitle;
    // the start day, written in the user's locale
    public String mStrStartDate;

    public String mBlueVideoId;
    public String mBlueYouTuBeId;
    public String mBlueVideoTitle;
    public String mBlueVideoImg;
    public long mBlueVote;
    public boolean mBlueVoted;

    public String mRedVideoId;
    public String mRedYouTuBeId;
    public String mRedVideoTitle;
    public String mRedVideoImg;
    public long mRedVote;
    public boolean mRedVoted;

    /**
     * Null in, null out. A missing side leaves its strings "" and its counts 0; resources give
     * the locale the start date is written in.
     */
    public static VideoPk parseVideoPk(Resources resources, JSONObject object) {
        VideoPk pk = null;
        if (null == object) {
            return pk;
        }
        pk = new VideoPk();
        pk.mPkId = object.optLong(JSON_KEY_ID);
        pk.mPkTitle = object.optString(JSON_KEY_TITLE);
        long startTime = object.optLong(JSON_KEY_START_TIME);
        if (startTime > 0) {
            pk.mStrStartDate = DateFormat.getDateInstance(DateFormat.MEDIUM,
                    resources.getConfiguration().locale).format(new Date(startTime * 1000L));
        }
        JSONObject blue = side(object, JSON_KEY_BLUE);
        pk.mBlueVideoId = blue.optString(JSON_KEY_VIDEO_ID);
        pk.mBlueYouTuBeId = blue.optString(JSON_KEY_YOUTUBE_ID);
        pk.mBlueVideoTitle = blue.optString(JSON_KEY_VIDEO_TITLE);
        pk.mBlueVideoImg = blue.optString(JSON_KEY_VIDEO_IMG);
        pk.mBlueVote = blue.optLong(JSON_KEY_VOTE);
        pk.mBlueVoted = blue.optBoolean(JSON_KEY_VOTED);
        JSONObject red = side(object, JSON_KEY_RED);
        pk.mRedVideoId = red.optString(JSON_KEY_VIDEO_ID);
        pk.mRedYouTuBeId = red.optString(JSON_KEY_YOUTUBE_ID);
        pk.mRedVideoTitle = red.optString(JSON_KEY_VIDEO_TITLE);
        pk.mRedVideoImg = red.optString(JSON_KEY_VIDEO_IMG);
        pk.mRedVote = red.optLong(JSON_KEY_VOTE);
        pk.mRedVoted = red.optBoolean(JSON_KEY_VOTED);
        return pk;
    }

    private static JSONObject side(JSONObject object, String key) {
        JSONObject side = object.optJSONObject(key);
        return side != null ? side : new JSONObject();
    }
}
