/*
 * Holds one feed article as public fields and converts it to and from org.json objects, using one
 * JSON key per field. parseFromJson reads each key with the opt getters, so a missing key becomes
 * an empty string, zero, false or null rather than an error. The nested hyperlink, thumbnail,
 * video and dislike arrays are handed element by element to their own parsers. toJSONObject writes
 * the same keys back and turns null lists into empty arrays, so each key constant defines the
 * format in both directions.
 */
package com.uc.tudoo.entity;

import com.uc.tudoo.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Article {

    public static final int STYLE_TYPE_VIDEO = 20;
    public static final String ITEM_TYPE_PRODUCER_OP = "op";
    /**
     * Each JSON_KEY_ constant is the exact key that parseFromJson reads and toJSONObject writes
     * for the matching field. If a value is changed, JSON that uses the old key is no longer read
     * into that field.
     */
    public static final String JSON_KEY_TITLE = "title";
    public static final String JSON_KEY_ID = "id";
    public static final String JSON_KEY_SUBHEAD = "subhead";
    public static final String JSON_KEY_RECOID = "recoid";
    public static final String JSON_KEY_ITEM_TYPE = "item_type";
    public static final String JSON_KEY_STYLE_TYPE = "style_type";
    public static final String JSON_KEY_GRAB_TIME = "grab_time";
    public static final String JSON_KEY_URL = "url";
    public static final String JSON_KEY_CLICKABLE_URL = "clickable_url";
    public static final String JSON_KEY_TAG_TEXT2 = "tag_text_2";
    public static final String JSON_KEY_TAG_STYLE2 = "tag_style_2";
    public static final String JSON_KEY_FLAG_BG = "flag_bg";
    public static final String JSON_KEY_TAG_ICON = "tag_icon";
    public static final String JSON_KEY_TITLE_ICON = "title_icon";
    public static final String JSON_KEY_STRATEGY = "strategy";
    public static final String JSON_KEY_LIST_ARTICLE_FROM = "list_article_from";
    public static final String JSON_KEY_ABTAG = "abtag";
    public static final String JSON_KEY_TRACE_ITEM = "trace_item";
    public static final String JSON_KEY_HYPERLINK = "hyperlinks";
    public static final String JSON_KEY_VOTE_CARD = "vote_card";
    public static final String JSON_KEY_SPECIALID = "special_id";
    public static final String JSON_KEY_SPECIALNAME = "special_name";
    public static final String JSON_KEY_SOURCE_NAME = "source_name";
    public static final String JSON_KEY_PUBLISH_TIME = "publish_time";
    public static final String JSON_KEY_SUMMARY = "summary";
    public static final String JSON_KEY_CONTENT_TYPE = "content_type";
    public static final String JSON_KEY_DAOLIU_TYPE = "daoliu_type";
    public static final String JSON_KEY_ORIGINAL_URL = "original_url";
    public static final String JSON_KEY_THUMBNAILS = "thumbnails";
    public static final String JSON_KEY_CATEGORY_IDS = "category_ids";
    public static final String JSON_KEY_PRODUCER = "producer";
    public static final String JSON_KEY_SEED_SITE = "seed_site";
    public static final String JSON_KEY_SEED_URL = "seed_url";
    public static final String JSON_KEY_SEED_NAME = "seed_name";
    public static final String JSON_KEY_SEED_ICON_DESC = "seed_icon_desc";
    public static final String JSON_KEY_SEED_ICON_URL = "seed_icon_url";
    public static final String JSON_KEY_CT_LANG = "ct_lang";
    public static final String JSON_KEY_CONTENT = "content";
    public static final String JSON_KEY_IMAGES = "images";
    /**
     * Two separate keys carry video data: "videos" is kept as a raw JSONArray in videos, while
     * "new_videos" is parsed element by element into Video objects in newsVideos.
     */
    public static final String JSON_KEY_VIDEOS = "videos";
    public static final String JSON_KEY_AUDIOS = "audios";
    // 新闻视频
    public static final String JSON_KEY_NEWS_VIDEOS = "new_videos";
    public static final String JSON_KEY_IS_CONTENT = "is_content";
    public static final String JSON_KEY_DISLIKE_INFO = "dislike_infos";
    public static final String JSON_KEY_PUBLISH_TIME_STR = "publish_time_str";
    public static final String JSON_KEY_DJDDL = "djddl";
    public static final String JSON_KEY_TAG_CODE = "tag_code";
    public static final String JSON_KEY_TAG_ICON_CODE = "tag_icon_code";
    public static final String JSON_KEY_PREADV = "preadv";
    public static final String JSON_KEY_RECO_REASON = "reco_reason";
    public static final String JSON_KEY_REASON_TYPE = "reason_type";
    public static final String JSON_KEY_SUBSCRIBE_INFO = "subscribe_info";
    public static final String JSON_KEY_PEOPLE_ID = "people_id";
    public static final String JSON_KEY_PEOPLE_LEVEL = "people_level";
    public static final String JSON_KEY_PEOPLE_CREATETIME = "people_createtime";
    // 文章ID
    public static final String JSON_KEY_ARTICLE_ID = "article_id";
    // 文章消息ID
    public static final String JSON_KEY_ARTICLE_MESSAGE_ID = "article_message_id";
    public static final String JSON_KEY_RS_TEXT = "rs_text";
    public static final String JSON_KEY_NLP_TAG = "nlp_tag";
    public static final String JSON_KEY_CATEGORY_TEXT = "category_text";
    public static final String JSON_KEY_RT_TEXT = "rt_text";
    // CP信息
    public static final String JSON_KEY_CP_INFO = "cp_info";
    // 评论
    public static final String JSON_KEY_COMMENT_REF_ID = "comment_ref_id";
    // 评论功能控制
    public static final String JSON_KEY_COMMENT_STAT = "comment_stat";
    // 评论数
    public static final String JSON_KEY_COMMENT_COUNT = "comment_count";
    public static final String JSON_KEY_SUP_SELF_CTR = "sup_self_ctr";
    /**
     * Straight after parseFromJson the String fields are empty rather than null when their key is
     * missing, because optString falls back to an empty string. On an instance built with the
     * no-argument constructor they start as null.
     */
    public String id;
    public String title;
    public String subhead;
    public String recoid;
    public int itemType;
    public int styleType;
    public long grabTime;
    public String url;
    /**
     * Read with optBoolean, so it is false when clickable_url is absent.
     */
    public boolean clickableUrl;
    public String tagText2;
    public int tagStyle2;
    public String flagBg;
    public String tagIcon;
    public String titleIcon;
    public int strategy;
    public String listArticleFrom;
    public String abtag;
    public String traceItem;
    /**
     * hyperLinks, thumbnails, newsVideos and disLikeInfoses are each a fresh ArrayList after
     * parseFromJson, and empty when their key is absent. voteCard and cpInfos hold whatever their
     * parsers return, including for a missing object.
     */
    public List<HyperLink> hyperLinks;
    public VoteCard voteCard;
    public String specialId;
    public String specialName;
    public String sourceName;
    public long publishTime;
    public String summary;
    public int contentType;
    public int daoliuType;
    public String originalUrl;
    public List<Thumbnail> thumbnails;
    /**
     * Kept as a String array, not a list. parseFromJson always sets it, to a zero-length array
     * when category_ids is absent.
     */
    public String[] categoryIDs;
    public String producer;
    public String seedSite;
    public String seedUrl;
    public String seedName;
    public String seedIconDesc;
    public String seedIconUrl;
    public String ctLang;
    public String content;
    /**
     * images, videos and audios keep the raw JSONArray without further parsing, and stay null when
     * the key is missing or does not hold an array.
     */
    public JSONArray images;
    public JSONArray videos;
    public List<Video> newsVideos;
    public JSONArray audios;
    public int isContent;
    public List<DisLikeInfos> disLikeInfoses;
    public String publishTimeStr;
    public String djddl;
    public String tagCode;
    public String tagIconCode;
    public int preadv;
    /**
     * recoReason and subscribeInfo are raw JSONObjects, null when their key is missing or is not
     * an object.
     */
    public JSONObject recoReason;
    public int reasonType;
    public JSONObject subscribeInfo;
    public String peopleId;
    public String peopleLevel;
    public long peopleCreatetime;
    public String articleId;
    public String articleMessageId;
    /**
     * rsText, nlpTag and categoryText are raw arrays, null when absent; rtText is a plain string.
     */
    public JSONArray rsText;
    public JSONArray nlpTag;
    public JSONArray categoryText;
    public String rtText;
    // cp信息
    public CPInfos cpInfos;
    // 评论
    public String commetRefId;
    // 评论功能控制
    public int commentStat;
    // 评论数
    public int commentCount;
    public int supSelfCtr;

    /**
     * Leaves every field at its Java default (null references, zero numbers, false). parseFromJson
     * starts from this and then assigns each field.
     */
    public Article() {
    }

    /**
     * Returns null only when given null. Otherwise it returns a new Article with every field
     * assigned, because each read uses an opt getter that does not throw on a missing key or a
     * mismatched type.
     */
    public static Article parseFromJson(JSONObject object) {
        Article mDetailData = null;
        if (null == object) {
            return mDetailData;
        }
        mDetailData = new Article();
        mDetailData.id = object.optString(JSON_KEY_ID);
        mDetailData.title = object.optString(JSON_KEY_TITLE);
        mDetailData.subhead = object.optString(JSON_KEY_SUBHEAD);
        mDetailData.recoid = object.optString(JSON_KEY_RECOID);
        // Numeric fields such as item_type and style_type are read with optInt or optLong, giving
        // 0 when the key is absent or not numeric.
        mDetailData.itemType = object.optInt(JSON_KEY_ITEM_TYPE);
        mDetailData.styleType = object.optInt(JSON_KEY_STYLE_TYPE);
        mDetailData.grabTime = object.optLong(JSON_KEY_GRAB_TIME);
        mDetailData.url = object.optString(JSON_KEY_URL);
        mDetailData.clickableUrl = object.optBoolean(JSON_KEY_CLICKABLE_URL);
        mDetailData.tagText2 = object.optString(JSON_KEY_TAG_TEXT2);
        mDetailData.tagStyle2 = object.optInt(JSON_KEY_TAG_STYLE2);
        mDetailData.flagBg = object.optString(JSON_KEY_FLAG_BG);
        mDetailData.tagIcon = object.optString(JSON_KEY_TAG_ICON);
        mDetailData.titleIcon = object.optString(JSON_KEY_TITLE_ICON);
        mDetailData.strategy = object.optInt(JSON_KEY_STRATEGY);
        mDetailData.listArticleFrom = object.optString(JSON_KEY_LIST_ARTICLE_FROM);
        mDetailData.abtag = object.optString(JSON_KEY_ABTAG);
        mDetailData.traceItem = object.optString(JSON_KEY_TRACE_ITEM);
        // optJSONArray returns null for a missing or non-array value, so the loop tests for null
        // before calling length, and the list stays empty in that case. Each element is fetched
        // with optJSONObject, which yields null for a non-object entry, and that null is passed on
        // to HyperLink.parseFromJson.
        JSONArray hyperLinksJsonArray = object.optJSONArray(JSON_KEY_HYPERLINK);
        List<HyperLink> hyperLinksList = new ArrayList<HyperLink>();
        for (int i = 0; hyperLinksJsonArray != null && i < hyperLinksJsonArray.length(); i++) {
            hyperLinksList.add(HyperLink.parseFromJson(hyperLinksJsonArray.optJSONObject(i)));
        }
        mDetailData.hyperLinks = hyperLinksList;
        // VoteCard.parseFromJson receives null when vote_card is missing or is not an object.
        mDetailData.voteCard = VoteCard.parseFromJson(object
                .optJSONObject(JSON_KEY_VOTE_CARD));
        mDetailData.specialId = object.optString(JSON_KEY_SPECIALID);
        mDetailData.specialName = object.optString(JSON_KEY_SPECIALNAME);
        mDetailData.sourceName = object.optString(JSON_KEY_SOURCE_NAME);
        mDetailData.publishTime = object.optLong(JSON_KEY_PUBLISH_TIME);
        mDetailData.summary = object.optString(JSON_KEY_SUMMARY);
        mDetailData.contentType = object.optInt(JSON_KEY_CONTENT_TYPE);
        mDetailData.daoliuType = object.optInt(JSON_KEY_DAOLIU_TYPE);
        mDetailData.originalUrl = object.optString(JSON_KEY_ORIGINAL_URL);
        JSONArray thumbnailsJsonArray = object
                .optJSONArray(JSON_KEY_THUMBNAILS);
        // Thumbnails use the same null-tolerant loop as hyperlinks.
        List<Thumbnail> thumbnailsList = new ArrayList<Thumbnail>();
        for (int i = 0; thumbnailsJsonArray != null && i < thumbnailsJsonArray.length(); i++) {
            thumbnailsList.add(Thumbnail.parseFromJson(thumbnailsJsonArray
                    .optJSONObject(i)));
        }
        mDetailData.thumbnails = thumbnailsList;
        JSONArray categoryIDJsonArray = object
                .optJSONArray(JSON_KEY_CATEGORY_IDS);
        // Ids are gathered into a temporary list and then copied into an array of exactly that
        // size. optString turns each element into its string form, so ["7", 12] becomes {"7",
        // "12"}.
        List<String> categoryIdList = new ArrayList<String>();
        for (int i = 0; categoryIDJsonArray != null && i < categoryIDJsonArray.length(); i++) {
            categoryIdList.add(categoryIDJsonArray.optString(i));
        }
        mDetailData.categoryIDs = categoryIdList.toArray(new String[categoryIdList.size()]);
        mDetailData.producer = object.optString(JSON_KEY_PRODUCER);
        mDetailData.seedSite = object.optString(JSON_KEY_SEED_SITE);
        mDetailData.seedUrl = object.optString(JSON_KEY_SEED_URL);
        mDetailData.seedName = object.optString(JSON_KEY_SEED_NAME);
        mDetailData.seedIconDesc = object.optString(JSON_KEY_SEED_ICON_DESC);
        mDetailData.seedIconUrl = object.optString(JSON_KEY_SEED_ICON_URL);
        mDetailData.ctLang = object.optString(JSON_KEY_CT_LANG);
        mDetailData.content = object.optString(JSON_KEY_CONTENT);
        mDetailData.images = object.optJSONArray(JSON_KEY_IMAGES);
        mDetailData.videos = object.optJSONArray(JSON_KEY_VIDEOS);
        mDetailData.audios = object.optJSONArray(JSON_KEY_AUDIOS);
        // new_videos uses the same null-tolerant loop, building Video objects separately from the
        // raw videos array.
        JSONArray videosJsonArray = object.optJSONArray(JSON_KEY_NEWS_VIDEOS);
        List<Video> videos = new ArrayList<Video>();
        for (int i = 0; videosJsonArray != null && i < videosJsonArray.length(); i++) {
            videos.add(Video.parseFromJson(videosJsonArray
                    .optJSONObject(i)));
        }
        mDetailData.newsVideos = videos;
        mDetailData.isContent = object.optInt(JSON_KEY_IS_CONTENT);
        JSONArray dislikeInfosJsonArray = object
                .optJSONArray(JSON_KEY_DISLIKE_INFO);
        // dislike_infos uses the same loop; each element becomes a DisLikeInfos.
        List<DisLikeInfos> dislikeInfosList = new ArrayList<DisLikeInfos>();
        for (int i = 0; dislikeInfosJsonArray != null && i < dislikeInfosJsonArray.length(); i++) {
            dislikeInfosList.add(DisLikeInfos.parseFromJson(dislikeInfosJsonArray
                    .optJSONObject(i)));
        }
        mDetailData.disLikeInfoses = dislikeInfosList;
        mDetailData.publishTimeStr = object.optString(JSON_KEY_PUBLISH_TIME_STR);
        mDetailData.djddl = object.optString(JSON_KEY_DJDDL);
        mDetailData.tagCode = object.optString(JSON_KEY_TAG_CODE);
        mDetailData.tagIconCode = object.optString(JSON_KEY_TAG_ICON_CODE);
        mDetailData.preadv = object.optInt(JSON_KEY_PREADV);
        mDetailData.recoReason = object.optJSONObject(JSON_KEY_RECO_REASON);
        mDetailData.reasonType = object.optInt(JSON_KEY_REASON_TYPE);
        mDetailData.subscribeInfo = object.optJSONObject(JSON_KEY_SUBSCRIBE_INFO);
        mDetailData.peopleId = object.optString(JSON_KEY_PEOPLE_ID);
        mDetailData.peopleLevel = object.optString(JSON_KEY_PEOPLE_LEVEL);
        mDetailData.peopleCreatetime = object.optLong(JSON_KEY_PEOPLE_CREATETIME);
        mDetailData.articleId = object.optString(JSON_KEY_ARTICLE_ID);
        mDetailData.articleMessageId = object.optString(JSON_KEY_ARTICLE_MESSAGE_ID);
        mDetailData.rsText = object.optJSONArray(JSON_KEY_RS_TEXT);
        mDetailData.nlpTag = object.optJSONArray(JSON_KEY_NLP_TAG);
        mDetailData.categoryText = object.optJSONArray(JSON_KEY_CATEGORY_TEXT);
        mDetailData.rtText = object.optString(JSON_KEY_RT_TEXT);
        mDetailData.commetRefId = object.optString(JSON_KEY_COMMENT_REF_ID);
        mDetailData.commentStat = object.optInt(JSON_KEY_COMMENT_STAT);
        mDetailData.commentCount = object.optInt(JSON_KEY_COMMENT_COUNT);
        mDetailData.supSelfCtr = object.optInt(JSON_KEY_SUP_SELF_CTR);
        // cp_info is parsed only after listArticleFrom has been read. When cp_info is present, its
        // name is replaced by the list_article_from value, so the name inside cp_info is
        // discarded, and it becomes an empty string if list_article_from is missing. This step
        // must stay after the read of listArticleFrom, or it would copy null.
        mDetailData.cpInfos = CPInfos.parseFromJson(object.optJSONObject(JSON_KEY_CP_INFO));
        if (null != mDetailData.cpInfos) {
            mDetailData.cpInfos.name = mDetailData.listArticleFrom;
        }
        return mDetailData;
    }

    /**
     * Builds a new JSONObject with the same keys that parseFromJson reads. In org.json, putting a
     * null value removes the key, so null strings and null raw arrays are left out rather than
     * written as JSON null. A JSONException stops the filling at that point; it is logged and the
     * partly filled object is still returned, so the result is never null.
     */
    public JSONObject toJSONObject() {
        final JSONObject object = new JSONObject();
        try {
            object.put(JSON_KEY_ID, id);
            object.put(JSON_KEY_TITLE, title);
            object.put(JSON_KEY_SUBHEAD, subhead);
            object.put(JSON_KEY_RECOID, recoid);
            object.put(JSON_KEY_ITEM_TYPE, itemType);
            object.put(JSON_KEY_STYLE_TYPE, styleType);
            object.put(JSON_KEY_GRAB_TIME, grabTime);
            object.put(JSON_KEY_URL, url);
            object.put(JSON_KEY_CLICKABLE_URL, clickableUrl);
            object.put(JSON_KEY_TAG_TEXT2, tagText2);
            object.put(JSON_KEY_TAG_STYLE2, tagStyle2);
            object.put(JSON_KEY_FLAG_BG, flagBg);
            object.put(JSON_KEY_TAG_ICON, tagIcon);
            object.put(JSON_KEY_TITLE_ICON, titleIcon);
            object.put(JSON_KEY_STRATEGY, strategy);
            object.put(JSON_KEY_LIST_ARTICLE_FROM, listArticleFrom);
            object.put(JSON_KEY_ABTAG, abtag);
            object.put(JSON_KEY_TRACE_ITEM, traceItem);
            // List fields are always written as an array, empty when the field is null, so these
            // keys are present even for an Article built with the no-argument constructor.
            JSONArray hyperLinksJsonArray = new JSONArray();
            if (hyperLinks != null) {
                for (int i = 0; i < hyperLinks.size(); i++) {
                    hyperLinksJsonArray.put(hyperLinks.get(i).toJSONObject());
                }
            }
            object.put(JSON_KEY_HYPERLINK, hyperLinksJsonArray);
            // voteCard and cpInfos are written only when they are non-null; otherwise their keys
            // are absent from the output.
            if (voteCard != null) {
                object.put(JSON_KEY_VOTE_CARD, voteCard.toJSONObject());
            }
            object.put(JSON_KEY_SPECIALID, specialId);
            object.put(JSON_KEY_SPECIALNAME, specialName);
            object.put(JSON_KEY_SOURCE_NAME, sourceName);
            object.put(JSON_KEY_PUBLISH_TIME, publishTime);
            object.put(JSON_KEY_SUMMARY, summary);
            object.put(JSON_KEY_CONTENT_TYPE, contentType);
            object.put(JSON_KEY_DAOLIU_TYPE, daoliuType);
            object.put(JSON_KEY_ORIGINAL_URL, originalUrl);
            JSONArray thumbnailsJsonArray = new JSONArray();
            if (thumbnails != null) {
                for (int i = 0; i < thumbnails.size(); i++) {
                    thumbnailsJsonArray.put(thumbnails.get(i)
                            .toJSONObject());
                }
            }
            object.put(JSON_KEY_THUMBNAILS, thumbnailsJsonArray);

            JSONArray categoryIDsJsonArray = new JSONArray();
            if (categoryIDs != null) {
                for (int i = 0; i < categoryIDs.length; i++) {
                    categoryIDsJsonArray.put(categoryIDs[i]);
                }
            }
            object.put(JSON_KEY_CATEGORY_IDS, categoryIDsJsonArray);

            object.put(JSON_KEY_PRODUCER, producer);
            object.put(JSON_KEY_SEED_SITE, seedSite);
            object.put(JSON_KEY_SEED_URL, seedUrl);
            object.put(JSON_KEY_SEED_NAME, seedName);
            object.put(JSON_KEY_SEED_ICON_DESC, seedIconDesc);
            object.put(JSON_KEY_SEED_ICON_URL, seedIconUrl);
            object.put(JSON_KEY_CT_LANG, ctLang);
            object.put(JSON_KEY_CONTENT, content);
            // The raw images, videos and audios arrays are put back as they were read; they are
            // not rebuilt element by element.
            object.put(JSON_KEY_IMAGES, images);
            object.put(JSON_KEY_VIDEOS, videos);
            JSONArray videosJsonArray = new JSONArray();
            if (newsVideos != null) {
                for (int i = 0; i < newsVideos.size(); i++) {
                    videosJsonArray.put(newsVideos.get(i).toJSONObject());
                }
            }
            object.put(JSON_KEY_NEWS_VIDEOS, videosJsonArray);
            object.put(JSON_KEY_AUDIOS, audios);
            object.put(JSON_KEY_IS_CONTENT, isContent);
            JSONArray dislikeJsonArray = new JSONArray();
            if (disLikeInfoses != null) {
                for (int i = 0; i < disLikeInfoses.size(); i++) {
                    dislikeJsonArray.put(disLikeInfoses.get(i)
                            .toJSONObject());
                }
            }
            object.put(JSON_KEY_DISLIKE_INFO, dislikeJsonArray);
            object.put(JSON_KEY_PUBLISH_TIME_STR, publishTimeStr);
            object.put(JSON_KEY_DJDDL, djddl);
            object.put(JSON_KEY_TAG_CODE, tagCode);
            object.put(JSON_KEY_TAG_ICON_CODE, tagIconCode);
            object.put(JSON_KEY_PREADV, preadv);
            object.put(JSON_KEY_RECO_REASON, recoReason);
            object.put(JSON_KEY_REASON_TYPE, reasonType);
            object.put(JSON_KEY_SUBSCRIBE_INFO, subscribeInfo);
            object.put(JSON_KEY_PEOPLE_ID, peopleId);
            object.put(JSON_KEY_PEOPLE_LEVEL, peopleLevel);
            object.put(JSON_KEY_PEOPLE_CREATETIME, peopleCreatetime);
            object.put(JSON_KEY_ARTICLE_ID, articleId);
            object.put(JSON_KEY_ARTICLE_MESSAGE_ID, articleMessageId);
            object.put(JSON_KEY_RS_TEXT, rsText);
            object.put(JSON_KEY_NLP_TAG, nlpTag);
            object.put(JSON_KEY_CATEGORY_TEXT, categoryText);
            object.put(JSON_KEY_RT_TEXT, rtText);

            object.put(JSON_KEY_COMMENT_REF_ID, commetRefId);
            object.put(JSON_KEY_COMMENT_STAT, commentStat);
            object.put(JSON_KEY_COMMENT_COUNT, commentCount);
            object.put(JSON_KEY_SUP_SELF_CTR, supSelfCtr);

            // After parseFromJson, cpInfos.name holds listArticleFrom, so the nested cp_info
            // written here carries that value rather than the name originally found in cp_info.
            if (null != cpInfos) {
                object.put(JSON_KEY_CP_INFO, cpInfos.toJSONObject());
            }
        } catch (JSONException e) {
            Logger.error(this, "toJsonString error", e);
        }
        return object;
    }


}
