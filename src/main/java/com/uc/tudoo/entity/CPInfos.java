/*
 * Holds a content provider's profile fields and converts them to and from org.json objects, using
 * the keys defined below. Article.parseFromJson creates one from cp_info and then overwrites its
 * name. The class is Serializable, so an instance can be written out or passed whole.
 */
package com.uc.tudoo.entity;

import com.uc.tudoo.util.log.Logger;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CPInfos implements Serializable {
    public static final String JSON_KEY_CP_ID = "cp_id";
    public static final String JSON_KEY_NAME = "name";
    public static final String JSON_KEY_HEAD_URL = "head_url";
    public static final String JSON_KEY_SUBSCRIBE = "subscribe";
    public static final String JSON_KEY_VIDEO_NUM = "video_num";
    public static final String JSON_KEY_FOLLOWER_NUM = "follower_num";
    public static final String JSON_KEY_DESC = "desc";

    /**
     * Fixed at 1. Changing it makes instances serialized earlier fail to deserialize with an
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    public String cpId;
    public String name;
    //cp头像地址
    public String headUrl;
    //是否已订阅，0：未订阅；1：已订阅
    public int subscribe;
    //视频数
    public int videoNum;
    //订阅数
    public int followerNum;
    public String desc;

    public CPInfos() {
    }

    public CPInfos(String cpId, String name, String headUrl) {
        this.cpId = cpId;
        this.name = name;
        this.headUrl = headUrl;
    }

    /**
     * Leaves desc null; the seven-argument form below also sets it.
     */
    public CPInfos(String cpId, String name, String headUrl, int subscribe,
                   int videoNum, int followerNum) {
        this.cpId = cpId;
        this.name = name;
        this.headUrl = headUrl;
        this.subscribe = subscribe;
        this.videoNum = videoNum;
        this.followerNum = followerNum;
    }

    public CPInfos(String cpId, String name, String headUrl, int subscribe,
                   int videoNum, int followerNum, String desc) {
        this.cpId = cpId;
        this.name = name;
        this.headUrl = headUrl;
        this.subscribe = subscribe;
        this.videoNum = videoNum;
        this.followerNum = followerNum;
        this.desc = desc;
    }

    /**
     * Returns null for null input. Otherwise absent strings become empty and absent counts become
     * 0, so subscribe defaults to not subscribed.
     */
    public static CPInfos parseFromJson(JSONObject object) {
        CPInfos mDetailData = null;
        if (null == object) {
            return mDetailData;
        }
        mDetailData = new CPInfos();
        mDetailData.cpId = object.optString(JSON_KEY_CP_ID);
        mDetailData.name = object.optString(JSON_KEY_NAME);
        mDetailData.headUrl = object.optString(JSON_KEY_HEAD_URL);
        mDetailData.subscribe = object.optInt(JSON_KEY_SUBSCRIBE);
        mDetailData.videoNum = object.optInt(JSON_KEY_VIDEO_NUM);
        mDetailData.followerNum = object.optInt(JSON_KEY_FOLLOWER_NUM);
        mDetailData.desc = object.optString(JSON_KEY_DESC);
        return mDetailData;
    }

    /**
     * A null field, such as desc after the six-argument constructor, is left out of the output
     * because org.json removes a key put with null. A JSONException is logged and the partly built
     * object is returned.
     */
    public JSONObject toJSONObject() {
        final JSONObject object = new JSONObject();
        try {
            object.put(JSON_KEY_CP_ID, cpId);
            object.put(JSON_KEY_NAME, name);
            object.put(JSON_KEY_HEAD_URL, headUrl);
            object.put(JSON_KEY_SUBSCRIBE, subscribe);
            object.put(JSON_KEY_VIDEO_NUM, videoNum);
            object.put(JSON_KEY_FOLLOWER_NUM, followerNum);
            object.put(JSON_KEY_DESC, desc);
        } catch (JSONException e) {
            Logger.error(this, "toJsonString error", e);
        }
        return object;
    }

    /**
     * Only the value 1 counts as subscribed; 0 or any other number, such as 2, returns false.
     */
    public boolean isSubscribe() {
        return this.subscribe == 1;
    }

}
