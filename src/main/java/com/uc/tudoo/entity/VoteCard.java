package com.uc.tudoo.entity;

import org.json.JSONObject;

/**
 * The vote card of an Article (its vote_card object). No screen reads its fields, so it keeps the
 * object as received and writes it back unchanged.
 */
public class VoteCard {
    private JSONObject object;

    /**
     * Null in, null out.
     */
    public static VoteCard parseFromJson(JSONObject object) {
        if (null == object) {
            return null;
        }
        VoteCard entity = new VoteCard();
        entity.object = object;
        return entity;
    }

    public JSONObject toJSONObject() {
        return object;
    }
}
