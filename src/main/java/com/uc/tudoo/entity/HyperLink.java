package com.uc.tudoo.entity;

import org.json.JSONObject;

/**
 * A link attached to an Article (its hyperlinks entries). No screen reads its fields, so it keeps
 * the object as received and writes it back unchanged.
 */
public class HyperLink {
    private JSONObject object;

    /**
     * Null in, null out.
     */
    public static HyperLink parseFromJson(JSONObject object) {
        if (null == object) {
            return null;
        }
        HyperLink entity = new HyperLink();
        entity.object = object;
        return entity;
    }

    public JSONObject toJSONObject() {
        return object;
    }
}
