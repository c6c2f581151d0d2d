package com.uc.tudoo.entity;

import com.uc.tudoo.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CP card of the feed (the topic_cards map): a CP and some of its articles. id is the card's item
 * id in the feed. parseFromJson reads the keys toJSONObject writes.
 */
public class TopicCards {
    public static final String JSON_KEY_ID = "id";
    public static final String JSON_KEY_CP_INFO = "cp_info";
    public static final String JSON_KEY_ITEMS = "items";
    public String id;
    public CPInfos cpInfos;
    public List<Article> items;

    /**
     * Null in, null out. A missing items array gives an empty list; a missing cp_info leaves
     * cpInfos null.
     */
    public static TopicCards parseFromJson(JSONObject object) {
        TopicCards topicCards = null;
        if (null == object) {
            return topicCards;
        }
        topicCards = new TopicCards();
        topicCards.id = object.optString(JSON_KEY_ID);
        topicCards.cpInfos = CPInfos.parseFromJson(object.optJSONObject(JSON_KEY_CP_INFO));
        List<Article> items = new ArrayList<Article>();
        JSONArray itemsJsonArray = object.optJSONArray(JSON_KEY_ITEMS);
        if (itemsJsonArray != null) {
            for (int i = 0; i < itemsJsonArray.length(); i++) {
                Article article = Article.parseFromJson(itemsJsonArray.optJSONObject(i));
                if (article != null) {
                    items.add(article);
                }
            }
        }
        topicCards.items = items;
        return topicCards;
    }

    public JSONObject toJSONObject() {
        final JSONObject object = new JSONObject();
        try {
            object.put(JSON_KEY_ID, id);
            if (cpInfos != null) {
                object.put(JSON_KEY_CP_INFO, cpInfos.toJSONObject());
            }
            JSONArray itemsJsonArray = new JSONArray();
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    itemsJsonArray.put(items.get(i).toJSONObject());
                }
            }
            object.put(JSON_KEY_ITEMS, itemsJsonArray);
        } catch (JSONException e) {
            Logger.error(this, "toJsonString error", e);
        }
        return object;
    }
}
