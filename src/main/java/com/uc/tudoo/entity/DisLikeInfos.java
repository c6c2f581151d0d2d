package com.uc.tudoo.entity;

import org.json.JSONObject;

/**
 * A "not interested" reason offered with an Article (its dislike_infos entries). No screen reads
 * its fields, so it keeps the object as received and writes it back unchanged.
 */
public class DisLikeInfos {
    private JSONObject object;

    /**
     * Null in, null out.
     */
    public static DisLikeInfos parseFromJson(JSONObject object) {
        if (null == object) {
            return null;
        }
        DisLikeInfos entity = new DisLikeInfos();
        entity.object = object;
        return entity;
    }

    public JSONObject toJSONObject() {
        return object;
    }
}
