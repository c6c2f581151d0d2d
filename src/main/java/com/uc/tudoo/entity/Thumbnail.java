package com.uc.tudoo.entity;

import com.uc.tudoo.util.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cover image of an Article (its thumbnails entries): url and the url of the saved original.
 */
public class Thumbnail {
    public static final String JSON_KEY_URL = "url";
    public static final String JSON_KEY_ORIGINAL_SAVE_URL = "original_save_url";
    public String url;
    public String originalSaveUrl;

    /**
     * Null in, null out; missing keys give "".
     */
    public static Thumbnail parseFromJson(JSONObject object) {
        Thumbnail thumbnail = null;
        if (null == object) {
            return thumbnail;
        }
        thumbnail = new Thumbnail();
        thumbnail.url = object.optString(JSON_KEY_URL);
        thumbnail.originalSaveUrl = object.optString(JSON_KEY_ORIGINAL_SAVE_URL);
        return thumbnail;
    }

    public JSONObject toJSONObject() {
        final JSONObject object = new JSONObject();
        try {
            object.put(JSON_KEY_URL, url);
            object.put(JSON_KEY_ORIGINAL_SAVE_URL, originalSaveUrl);
        } catch (JSONException e) {
            Logger.error(this, "toJsonString error", e);
        }
        return object;
    }
}
