package com.uc.tudoo.entity;

import com.uc.tudoo.util.EmptyUtils;
import com.uc.tudoo.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A row of the VideoData table. type 1 holds one VideoData (history=1 or likeFlag=1, keyed by
 * articleId); type 2 holds a channel's snapshot: the feed's whole data object as the server sent
 * it, read back through parseFromJson.
 */
public class VideoPersistData extends AbstractPersistData<VideoData> {

    public long channelId;

    public int likeFlag;

    public int history;

    public String articleId;

    public VideoPersistData() {
    }

    /**
     * The stored VideoData with this row's dbId, createTime and articleId; an empty VideoData if
     * jsonDatas does not parse.
     */
    @Override
    public VideoData convertToEntity() {
        VideoData videoData = null;
        try {
            videoData = VideoData.parseFromJson(new JSONObject(jsonDatas));
        } catch (JSONException e) {
            Logger.error(this, "convertToEntity error", e);
        }
        if (videoData == null) {
            videoData = new VideoData();
        }
        videoData.dbid = dbId;
        videoData.createTime = createTime;
        if (!EmptyUtils.isEmpty(articleId)) {
            videoData.articleId = articleId;
        }
        return videoData;
    }

    /**
     * The snapshot's rows, each carrying the time the snapshot was saved; empty if jsonDatas does
     * not parse.
     */
    @Override
    public List<VideoData> convertToList() {
        List<VideoData> videoDatas = new ArrayList<VideoData>();
        try {
            videoDatas = parseFromJson(new JSONObject(jsonDatas));
        } catch (JSONException e) {
            Logger.error(this, "convertToList error", e);
        }
        for (VideoData videoData : videoDatas) {
            videoData.createTime = createTime;
        }
        return videoDatas;
    }

    /**
     * The rows of a feed data object just received.
     */
    @Override
    public List<VideoData> convertToList(JSONObject jsonObject) {
        return parseFromJson(jsonObject);
    }

    /**
     * Reads a feed data object: banners then items, each {id, map}, where map names the object
     * ("articles" or "topic_cards") that holds the entry under its id. Entries of other maps, or
     * missing from their map, are skipped. Rows are stamped with the current time.
     */
    public static List<VideoData> parseFromJson(JSONObject data) {
        List<VideoData> videoDatas = new ArrayList<VideoData>();
        if (data == null) {
            return videoDatas;
        }
        long now = System.currentTimeMillis();
        String[] lists = {"banners", "items"};
        for (String list : lists) {
            JSONArray refs = data.optJSONArray(list);
            for (int i = 0; refs != null && i < refs.length(); i++) {
                JSONObject ref = refs.optJSONObject(i);
                if (ref == null) {
                    continue;
                }
                String id = ref.optString("id");
                String map = ref.optString("map");
                JSONObject mapObject = data.optJSONObject(map);
                JSONObject entry = mapObject != null ? mapObject.optJSONObject(id) : null;
                VideoData videoData = new VideoData();
                videoData.dataType = map;
                if (VideoData.DATA_TYPE_ARTICLES.equals(map)) {
                    videoData.article = Article.parseFromJson(entry);
                } else if (VideoData.DATA_TYPE_TOPIC_CARDS.equals(map)) {
                    videoData.topicCards = TopicCards.parseFromJson(entry);
                }
                if (videoData.article == null && videoData.topicCards == null) {
                    continue;
                }
                videoData.createTime = now;
                videoDatas.add(videoData);
            }
        }
        return videoDatas;
    }
}
