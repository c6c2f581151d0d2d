/*
 * Robolectric tests of how a channel reply is parsed, stored and read back through
 * VideoPersistData and the SQLite DAO that DbManager provides. REPLY and the article helper build
 * a reply in single-quoted JSON, which org.json accepts. Before each test, setUp initialises the
 * database and fetches a fresh DAO. The tests store a channel snapshot and compare the rows read
 * back with the parsed ones. They also store a played topic card as a history row and send it
 * through a Parcel, parse an article with no optional arrays, and have VideoStore rewrite a stored
 * snapshot.
 */
package com.uc.tudoo.videodb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.uc.tudoo.core.CoreManager;
import com.uc.tudoo.core.video.VideoStore;
import com.uc.tudoo.db.DbManager;
import com.uc.tudoo.entity.Article;
import com.uc.tudoo.entity.VideoData;
import com.uc.tudoo.entity.VideoPersistData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedSnapshotTest {

    // A /api/v1/channel/{id} reply: one banner, items with an article, a CP card, an unknown map
    // and an id missing from its map.
    private static final String REPLY = "{'status':0,'message':'','data':{"
            + "'banners':[{'id':'a2','map':'articles'}],"
            + "'items':[{'id':'a1','map':'articles'},{'id':'t1','map':'topic_cards'},"
            + "{'id':'x1','map':'ads'},{'id':'a9','map':'articles'}],"
            + "'articles':{'a1':" + article("a1", "First") + ",'a2':" + article("a2", "Banner") + "},"
            + "'topic_cards':{'t1':{'id':'t1','cp_info':{'cp_id':'cp1','name':'Chef','subscribe':1},"
            + "'items':[" + article("c1", "Card one") + "," + article("c2", "Card two") + "]}},"
            + "'pre_timestamp':0}}";

    private VideoPersistDao dao;

    private static String article(String id, String title) {
        return "{'id':'" + id + "','title':'" + title + "','recoid':'r1','style_type':20,"
                + "'item_type':3,'publish_time':1500000000,'list_article_from':'Chef',"
                + "'cp_info':{'cp_id':'cp1','name':'x','head_url':'http://h/1.png'},"
                + "'hyperlinks':[],'category_ids':['7'],'dislike_infos':[{'type':1,'msg':'seen'}],"
                + "'thumbnails':[{'url':'http://i/" + id + ".jpg','original_save_url':'http://o/" + id + ".jpg'}],"
                + "'new_videos':[{'url':'http://v/" + id + ".mp4','duration':61,'video_watch_count':5,"
                + "'play_id':'p" + id + "','source':'storage','video_up_count':2,'overtime':1500000000}]}";
    }

    @Before
    public void setUp() {
        // Database version 4 in the file feed_test.db; getDatabase is called before the mapper is
        // fetched.
        DbManager.getInstance().init(RuntimeEnvironment.getApplication(), 4, "feed_test.db", "");
        DbManager.getInstance().getDatabase();
        dao = (VideoPersistDao) DbManager.getMapper(SqliteVideoPersistDao.class);
    }

    @Test
    public void feedReplyStoredAsSnapshotReadsBackWhole() throws Exception {
        JSONObject data = new JSONObject(REPLY).getJSONObject("data");
        // as VideoDataRepository stores a channel reply
        VideoPersistData snapshot = new VideoPersistData();
        snapshot.channelId = 12;
        snapshot.type = 2;
        snapshot.jsonDatas = data.toString();
        // The list parsed from the reply is kept to compare with what is read back from the
        // database.
        List<VideoData> parsed = snapshot.convertToList(data);
        snapshot.createTime = System.currentTimeMillis();
        dao.save(snapshot);

        List<VideoData> stored = dao.getLatestByChannel(12).convertToList();
        // Three rows: banner a2, item a1 and card t1. Item x1 (the unknown map "ads") and a9
        // (absent from "articles") are dropped: 1 banner plus 4 items, minus 2, gives 3.
        assertEquals(3, stored.size());
        for (int i = 0; i < parsed.size(); i++) {
            assertEquals(parsed.get(i).toJSONObject().toString(), stored.get(i).toJSONObject().toString());
            // Each stored row must carry the snapshot's createTime, not a time of its own.
            assertEquals(snapshot.createTime, stored.get(i).createTime);
        }
        // Banners come before items, so the banner is at index 0.
        VideoData banner = stored.get(0);
        VideoData first = stored.get(1);
        VideoData card = stored.get(2);
        assertEquals("a2", banner.getItemId());
        assertEquals("articles", first.dataType);
        assertEquals("http://v/a1.mp4", first.article.newsVideos.get(0).url);
        assertEquals(61, first.article.newsVideos.get(0).duration);
        assertEquals("http://o/a1.jpg", first.article.thumbnails.get(0).originalSaveUrl);
        // Expects "Chef", the article's list_article_from, rather than its cp_info name "x".
        assertEquals("Chef", first.getCPInfo().name);
        assertEquals("topic_cards", card.dataType);
        assertEquals("t1", card.getItemId());
        // The card's CP comes from the topic card's own cp_info.
        assertEquals("cp1", card.getCPInfo().cpId);
        assertEquals("c2", card.topicCards.items.get(1).id);
    }

    @Test
    public void playedCardArticleSurvivesHistoryRowAndIntent() throws Exception {
        // Index 2 is topic card t1, after banner a2 and item a1.
        VideoData card = VideoPersistData.parseFromJson(new JSONObject(REPLY).getJSONObject("data")).get(2);
        // Choosing card article c2 makes getArticle return "Card two" once the row is read back.
        card.articleId = "c2";
        // as VideoStore.addHistoryVideoData records history
        VideoPersistData row = new VideoPersistData();
        row.history = 1;
        row.type = 1;
        row.jsonDatas = card.toJSONObject().toString();
        row.articleId = card.articleId;
        dao.insert(row);

        VideoData fromDb = dao.getHistoryByArticleId("c2").convertToEntity();
        // insert fills row.dbId, and the entity read back must carry the same id.
        assertEquals(row.dbId, fromDb.dbid);
        assertEquals("Card two", fromDb.getArticle().title);

        // as Navigator hands it to the detail screen
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(fromDb, 0);
        // Rewinds the parcel so reading starts where writing began; VideoData's class loader is
        // passed so readParcelable can rebuild it.
        parcel.setDataPosition(0);
        VideoData fromIntent = parcel.readParcelable(VideoData.class.getClassLoader());
        parcel.recycle();
        assertEquals(fromDb.toJSONObject().toString(), fromIntent.toJSONObject().toString());
        // The database id must survive the parcel as well as the JSON form does.
        assertEquals(fromDb.dbid, fromIntent.dbid);
        assertEquals("cp1", fromIntent.getCPInfo().cpId);
        assertEquals(2, fromIntent.topicCards.items.size());
        Article back = fromIntent.getArticle();
        assertEquals("c2", back.id);
        assertEquals("storage", back.newsVideos.get(0).source);
        // overtime is compared as a long, so the parcel round trip must keep it as 1500000000L.
        assertEquals(1500000000L, back.newsVideos.get(0).overtime);
        assertEquals("http://o/c2.jpg", back.thumbnails.get(0).originalSaveUrl);
        assertEquals(1, back.disLikeInfoses.size());
    }

    @Test
    public void articleWithoutOptionalArraysIsParsed() throws Exception {
        // no hyperlinks, thumbnails, category_ids, new_videos or dislike_infos
        List<VideoData> rows = VideoPersistData.parseFromJson(new JSONObject(
                "{'items':[{'id':'b1','map':'articles'}],'articles':{'b1':{'id':'b1','title':'Bare'}}}"));
        assertEquals(1, rows.size());
        assertEquals("Bare", rows.get(0).getArticle().title);
        // A missing hyperlinks array gives an empty list, not null.
        assertEquals(0, rows.get(0).getArticle().hyperLinks.size());
    }

    @Test
    public void renewedUrlIsWrittenIntoSnapshotWithoutBanners() throws Exception {
        // a stored channel snapshot with items and no banners
        VideoPersistData snapshot = new VideoPersistData();
        snapshot.channelId = 13;
        snapshot.type = 2;
        snapshot.jsonDatas = new JSONObject("{'items':[{'id':'a1','map':'articles'}],'articles':{'a1':"
                + article("a1", "First") + "}}").toString();
        dao.save(snapshot);

        // as VideoDetailActivity keeps a renewed video URL
        VideoData video = dao.getLatestByChannel(13).convertToList().get(0);
        video.article.newsVideos.get(0).url = "http://v/a1-new.mp4";
        // updateVideoDataByChannelId must return true for a snapshot without banners; reading the
        // latest snapshot again shows the new URL written into it.
        assertTrue(CoreManager.getCore(VideoStore.class).updateVideoDataByChannelId(13, video));
        assertEquals("http://v/a1-new.mp4",
                dao.getLatestByChannel(13).convertToList().get(0).article.newsVideos.get(0).url);
    }
}
