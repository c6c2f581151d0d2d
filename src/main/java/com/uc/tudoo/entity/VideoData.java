package com.uc.tudoo.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.uc.tudoo.util.log.Logger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of a feed or of the history/favourite lists: an article, a CP card (topic_cards) or the
 * interest picker, told apart by dataType. toJSONObject is what the DB stores for one video and
 * parseFromJson reads it back; a Parcel carries the same JSON, so a VideoData passed in an Intent
 * arrives whole (the interest list stays behind: that row never leaves its list).
 */
public class VideoData implements Parcelable {

    public static final String DATA_TYPE_ARTICLES = "articles";
    public static final String DATA_TYPE_TOPIC_CARDS = "topic_cards";
    public static final String JSON_KEY_DATA_TYPE = "data_type";
    public static final String JSON_KEY_ARTICLE_ID = "article_id";
    public static final String JSON_KEY_ARTICLE = "article";
    public static final String JSON_KEY_TOPIC_CARDS = "topic_cards";

    // "articles" | "topic_cards" | "interest"
    public String dataType;
    public Article article;
    public TopicCards topicCards;
    public List<Interest> interestList;
    // key of the history/favourite row; for a CP card, the id of the card article that was played
    public String articleId;
    // row id of a stored history/favourite entry
    public long dbid;
    // when the data was fetched, in ms
    public long createTime;

    public VideoData() {
    }

    public boolean isArticle() {
        return DATA_TYPE_ARTICLES.equals(dataType);
    }

    public boolean isTopCards() {
        return DATA_TYPE_TOPIC_CARDS.equals(dataType);
    }

    /**
     * The id of this entry in the feed's items: the article's id, or the CP card's id.
     */
    public String getItemId() {
        if (article != null) {
            return article.id;
        }
        return topicCards != null ? topicCards.id : null;
    }

    /**
     * The article, or for a CP card the card article whose id is articleId; null if none.
     */
    public Article getArticle() {
        if (article != null) {
            return article;
        }
        if (topicCards != null && topicCards.items != null && articleId != null) {
            for (Article item : topicCards.items) {
                if (articleId.equals(item.id)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * The card's CP for a CP card, else the article's CP.
     */
    public CPInfos getCPInfo() {
        if (topicCards != null) {
            return topicCards.cpInfos;
        }
        return article != null ? article.cpInfos : null;
    }

    /**
     * The item_type of getArticle(), 0 without one.
     */
    public int getItemType() {
        Article current = getArticle();
        return current != null ? current.itemType : 0;
    }

    /**
     * Null in, null out. dbid and createTime are not part of the JSON: the stored row holds them.
     */
    public static VideoData parseFromJson(JSONObject object) {
        VideoData videoData = null;
        if (null == object) {
            return videoData;
        }
        videoData = new VideoData();
        videoData.dataType = object.optString(JSON_KEY_DATA_TYPE, null);
        videoData.articleId = object.optString(JSON_KEY_ARTICLE_ID, null);
        videoData.article = Article.parseFromJson(object.optJSONObject(JSON_KEY_ARTICLE));
        videoData.topicCards = TopicCards.parseFromJson(object.optJSONObject(JSON_KEY_TOPIC_CARDS));
        return videoData;
    }

    public JSONObject toJSONObject() {
        final JSONObject object = new JSONObject();
        try {
            object.put(JSON_KEY_DATA_TYPE, dataType);
            object.put(JSON_KEY_ARTICLE_ID, articleId);
            if (article != null) {
                object.put(JSON_KEY_ARTICLE, article.toJSONObject());
            }
            if (topicCards != null) {
                object.put(JSON_KEY_TOPIC_CARDS, topicCards.toJSONObject());
            }
        } catch (JSONException e) {
            Logger.error(this, "toJsonString error", e);
        }
        return object;
    }

    @Override
    public String toString() {
        return toJSONObject().toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toJSONObject().toString());
        dest.writeLong(dbid);
        dest.writeLong(createTime);
    }

    public static final Parcelable.Creator<VideoData> CREATOR = new Parcelable.Creator<VideoData>() {
        @Override
        public VideoData createFromParcel(Parcel source) {
            VideoData videoData = null;
            try {
                videoData = parseFromJson(new JSONObject(source.readString()));
            } catch (JSONException e) {
                Logger.error(this, "createFromParcel error", e);
            }
            if (videoData == null) {
                videoData = new VideoData();
            }
            videoData.dbid = source.readLong();
            videoData.createTime = source.readLong();
            return videoData;
        }

        @Override
        public VideoData[] newArray(int size) {
            return new VideoData[size];
        }
    };
}
