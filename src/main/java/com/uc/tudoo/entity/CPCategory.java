/*
 * Pairs a category id with a name and builds one from a JSON object that has id and name keys.
 */
package com.uc.tudoo.entity;

import org.json.JSONObject;

public class CPCategory {
    public static final String JSON_KEY_ID = "id";
    public static final String JSON_KEY_NAME = "name";
    public String id;
    public String name;

    public CPCategory() {
    }

    public CPCategory(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Returns null for null input; otherwise a missing key becomes an empty string.
     */
    public static CPCategory parseFromJson(JSONObject jsonObject) {
        CPCategory mDetailData = null;
        if (null == jsonObject) {
            return mDetailData;
        }
        mDetailData = new CPCategory();
        mDetailData.id = jsonObject.optString(JSON_KEY_ID);
        mDetailData.name = jsonObject.optString(JSON_KEY_NAME);
        return mDetailData;
    }

}
