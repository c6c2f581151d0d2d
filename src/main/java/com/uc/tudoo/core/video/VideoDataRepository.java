/*
 * Serves video lists to callers by combining remote feed requests, a dao-backed store and
 * in-memory caches. Channel feeds are fetched over HTTP, parsed in parseChannelResponse, kept per
 * channel in channelCache and channelPersistCache, and saved as type 2 rows; loadVideosFor and the
 * update and remove methods then read and rewrite those snapshots. History and favorites are type
 * 1 rows mirrored in historyList and favoriteList, which the get methods reload from the dao when
 * a list is empty or shorter than the dao count, and which the add methods prepend to and trim to
 * 100 rows. Recommendation, subscription and item queries are not stored by this class; their
 * parse methods only notify the caller. The HTTP queries answer through client callbacks, and
 * failures arrive as VideoResult.failure with -1 for transport errors and -2 for a bad status or
 * bad JSON.
 */
package com.uc.tudoo.core.video;

import com.uc.tudoo.core.CoreManager;
import com.uc.tudoo.core.log.LogReporter;
import com.uc.tudoo.videodb.SqliteVideoPersistDao;
import com.uc.tudoo.videodb.VideoPersistDao;
import com.uc.tudoo.db.DbManager;
import com.uc.tudoo.entity.VideoData;
import com.uc.tudoo.entity.VideoPersistData;
import com.uc.tudoo.http.ApiUrls;
import com.uc.tudoo.http.HttpClient;
import com.uc.tudoo.http.HttpException;
import com.uc.tudoo.http.RequestParams;
import com.uc.tudoo.util.EmptyUtils;
import com.uc.tudoo.util.TaskScheduler;
import com.uc.tudoo.util.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state lives in concurrent or synchronized collections, because HTTP callbacks,
 * TaskScheduler tasks and caller threads may all touch the caches.
 */
public class VideoDataRepository implements VideoStore {

    /**
     * Parsed video lists per channel id, filled by parseChannelResponse, loadVideosFor and
     * successful snapshot edits, and cleared only by deleteChannelVideoData.
     */
    private Map<Long, List<VideoData>> channelCache = new ConcurrentHashMap<>();
    /**
     * Raw snapshot row per channel, kept in step with channelCache. getPersistData hands out these
     * same instances, so editing one edits the cached copy too.
     */
    private Map<Long, VideoPersistData> channelPersistCache = new ConcurrentHashMap<>();
    /**
     * In-memory mirror of history rows, newest first when filled through addHistoryVideoData. An
     * empty list means "not loaded", and getHistory then reads the dao instead of trusting memory.
     */
    private List<VideoData> historyList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Favorites mirror with the same empty-means-not-loaded rule as historyList.
     */
    private List<VideoData> favoriteList = Collections.synchronizedList(new ArrayList<>());
    private VideoPersistDao persistDao = (VideoPersistDao) DbManager.getMapper(SqliteVideoPersistDao.class);

    public VideoDataRepository() {
        // Runs getHistory and getFavorites through TaskScheduler instead of in the constructor.
        // Once the lists are non-empty, later adds prepend to them, and the get methods can serve
        // from memory while the counts match the dao.
        TaskScheduler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 启动之后5秒后加载
                getHistory();
                getFavorites();
            }

        }, 5000);

    }

    @Override
    public List<VideoData> loadVideosFor(final long channelId, final IVideoClient client) {
        List<VideoData> videos = channelCache.get(channelId);
        if (EmptyUtils.isEmpty(videos)) {
            TaskScheduler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    // The latest stored snapshot for the channel is used. The caches are filled
                    // only when it converts to a non-empty list, yet the client is still notified
                    // with the possibly empty list.
                    VideoPersistData persistData = persistDao.getLatestByChannel(channelId);
                    List<VideoData> videoDatas = new ArrayList<>();
                    if (persistData != null) {
                        List<VideoData> persistDatas = persistData.convertToList();
                        if (!EmptyUtils.isEmpty(persistDatas)) {
                            videoDatas.addAll(persistDatas);
                            channelCache.put(channelId, videoDatas);
                            channelPersistCache.put(channelId, persistData);
                        }
                    }
                    if (client != null) {
                        client.onQueryVideoData(VideoResult.withChannelId(videoDatas, channelId));
                    }
                }
            });
        } else {
            if (client != null) {
                client.onQueryVideoData(VideoResult.withChannelId(videos, channelId));
            }
        }
        return videos;
    }

    @Override
    public void queryVideoDataByChannelId(final Object client, final long channelId, final int limit) {
        Logger.debug(this, "queryVideoDataByChannelId channelId=" + channelId + ", limit=" + limit);
        final RequestParams params = RequestParams.createCommon();
        params.putExtra("method", "new");
        params.putExtra("ftime", "0");
        params.putExtra("recoid", "");
        //刷新的条目数量
        params.putInt("count", limit);
        params.putExtra("content_ratio", "0");
        params.putExtra("no_op", "0");
        params.putExtra("auto", "1");

        String path = ApiUrls.channelPath;
        String url = ApiUrls.iflowUrl(path) + "/" + channelId;
        HttpClient.getInstance().getRequest(url, params, new HttpClient.ResponseCallback() {
            @Override
            public void onError(HttpException e) {
                Logger.error(this, e, "queryVideoDataByChannelId error channelId=" + channelId + ", limit=" + limit);
                // Transport failure: error code -1, with the HTTP code from the exception put into
                // code2.
                reportChannelQueryError(client, "onQueryVideoData", -1, "queryVideoDataByChannelId error:" + e.toString(), channelId, e.getCode());
            }

            @Override
            public boolean onSuccess(String response) {
                Logger.debug(this, "queryVideoDataByChannelId response=" + response + ", channelId=" + channelId + ", limit=" + limit);
                return parseChannelResponse(client, channelId, response);
            }
        });
    }

    @Override
    public boolean updateVideoDataByChannelId(long channelId, VideoData videoData) {
        if (channelId < 0 || videoData == null) {
            return false;
        }
        boolean success = false;
        VideoPersistData persistData = getPersistData(channelId);
        // The dao update needs an existing row, so a snapshot with no positive dbId is left
        // untouched.
        if (persistData.dbId > 0) {
            // Because persistData may be the very instance held in channelPersistCache, the old
            // JSON is kept so that a failed update or an exception cannot leave unsaved JSON in
            // the cache.
            String oldJsonDatas = persistData.jsonDatas;
            try {
                JSONObject jsonObject = new JSONObject(persistData.jsonDatas);
                JSONArray banners = jsonObject.optJSONArray("banners");
                // Banners are patched first, then items. An id that appears in both arrays is
                // written once per array.
                applyVideoDataToJson(jsonObject, banners, videoData);
                JSONArray items = jsonObject.optJSONArray("items");
                applyVideoDataToJson(jsonObject, items, videoData);
                persistData.jsonDatas = jsonObject.toString();
                success = persistDao.update(persistData);
                if (success) {
                    List<VideoData> videoDatas = persistData.convertToList();
                    channelCache.put(channelId, videoDatas);
                    channelPersistCache.put(channelId, persistData);
                } else {
                    persistData.jsonDatas = oldJsonDatas;
                }
            } catch (Exception e) {
                if (!success) {
                    persistData.jsonDatas = oldJsonDatas;
                }
                Logger.error(this,
                        "updateVideoDataByChannelId error, channelId=" + channelId + ", videoData=" + videoData + ", videoPersistData=" + persistData,
                        e);
            }
        }
        return success;
    }

    /**
     * Walks the array's {id, map} reference entries and, at the first entry whose id equals
     * videoData's item id, replaces jsonObject[map][id] with the serialized article or topic card.
     * For example, items [{id:"a1", map:"articles"}] makes articles.a1 the new article JSON. If
     * the map object is missing, scanning goes on. Map values other than "articles" and
     * "topic_cards" are ignored.
     */
    private void applyVideoDataToJson(JSONObject jsonObject, JSONArray jsonArray, VideoData videoData) throws JSONException {
        // A snapshot may lack either array.
        if (jsonArray == null) {
            return;
        }
        String itemId = videoData.getItemId();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject itemObj = jsonArray.optJSONObject(i);
            if (itemObj == null) {
                continue;
            }
            String itemIdInJson = itemObj.optString("id");
            String map = itemObj.optString("map");
            if (!itemIdInJson.equals(itemId)) {
                continue;
            }
            if (map.equals("articles")) {
                JSONObject articles = jsonObject.optJSONObject(map);
                if (articles != null) {
                    // The stored value comes from videoData.article, so an "articles" entry needs
                    // that field set on videoData.
                    articles.put(itemIdInJson, videoData.article.toJSONObject());
                    jsonObject.put(map, articles);
                    break;
                }
            } else if (map.equals("topic_cards")) {
                JSONObject articles = jsonObject.optJSONObject(map);
                if (articles != null) {
                    articles.put(itemIdInJson, videoData.topicCards.toJSONObject());
                    jsonObject.put(map, articles);
                    break;
                }
            }
        }

    }

    @Override
    public void queryRecommendVideoByArticleId(final Object client, final String articleId, final int limit) {

        Logger.debug(this, "queryRecommendVideoByArticleId articleId=" + articleId);
        final RequestParams recommendParams = RequestParams.createCommon();
        recommendParams.putExtra("method", "new");
        recommendParams.putExtra("ftime", "0");
        recommendParams.putExtra("recoid", "");
        //刷新的条目数量
        recommendParams.putInt("count", limit);
        recommendParams.putExtra("content_ratio", "0");
        recommendParams.putExtra("no_op", "0");
        recommendParams.putExtra("auto", "1");

        final String recommendPath = ApiUrls.articlePath;
        final String recommendUrl = ApiUrls.iflowRecUrl(recommendPath) + "/" + articleId + "/relatedrec";
        HttpClient.getInstance().getWithPolicy(recommendUrl, recommendParams,
                HttpClient.CachePolicy.NETWORK_FIRST_CACHE_AFTER.withMaxAgeHours(6), new HttpClient.ResponseCallback() {
                    @Override
                    public void onError(HttpException e) {
                        Logger.error(this, e, "queryRecommendVideoByArticleId error articleId=" + articleId +
                                ", limit=" + limit);
                        // Error code -1 marks a transport failure, as in the channel query.
                        reportRecommendError(client, "onQueryRecommendVideoData", -1,
                                "queryRecommendVideoByArticleId error:" + e.toString(), articleId,
                                e.getCode());
                    }

                    @Override
                    public boolean onSuccess(String response) {
                        Logger.debug(this, "queryRecommendVideoByArticleId response=" + response +
                                ", articleId=" + articleId + ", limit=" + limit);
                        return parseRecommendResponse(client, articleId, response);
                    }
                });
    }

    @Override
    public void queryVideoDataBySubscribeCP(final Object client, final int limit, final long lastTimestamp) {
        Logger.debug(this, "queryVideoDataBySubscribeCP limit=" + limit + ", lastTimestamp=" + lastTimestamp);
        final RequestParams subscribeParams = RequestParams.createCommon();
        subscribeParams.putInt("count", limit);
        if (lastTimestamp > 0) {
            subscribeParams.putLong("pre_timestamp", lastTimestamp);
        }
        final String subscribePath = ApiUrls.articleSubscribeCpPath;
        String subscribeUrl = ApiUrls.iflowUrl(subscribePath);
        HttpClient.getInstance().getWithPolicy(subscribeUrl, subscribeParams,
                HttpClient.CachePolicy.NETWORK_FIRST_CACHE_AFTER.withMaxAgeHours(1), new HttpClient.ResponseCallback() {
                    @Override
                    public void onError(HttpException e) {
                        Logger.error(this, e, "queryVideoDataBySubscribeCP limit=" + limit +
                                ", lastTimestamp=" + lastTimestamp);
                        reportSubscribeError(client, "onVideoDataBySubscribeCP", -1,
                                "queryVideoDataBySubscribeCP error:" + e.toString(), lastTimestamp,
                                e.getCode());
                    }

                    @Override
                    public boolean onSuccess(String response) {
                        Logger.debug(this, "queryVideoDataBySubscribeCP response=" + response +
                                ", limit=" + limit + ", lastTimestamp=" + lastTimestamp);
                        return parseSubscribeResponse(client, lastTimestamp, response);
                    }
                });
    }

    @Override
    public void queryVideoDataByItemId(final Object client, final String itemId) {
        Logger.debug(this, "queryVideoDataByItemId itemId=" + itemId);
        final RequestParams params = RequestParams.createCommon();

        final String path = ApiUrls.itemPath;
        String url = ApiUrls.iflowUrl(path) + "/" + itemId;
        HttpClient.getInstance().getWithPolicy(url, params,
                HttpClient.CachePolicy.NETWORK_FIRST_CACHE_AFTER.withMaxAgeHours(1), new HttpClient.ResponseCallback() {
                    @Override
                    public void onError(HttpException e) {
                        Logger.error(this, e, "queryVideoDataByItemId itemId=" + itemId);
                        reportItemQueryError(client, "onQueryVideoDataByItemId", -1,
                                "queryVideoDataByItemId error:" + e.toString(), itemId,
                                e.getCode());
                    }

                    @Override
                    public boolean onSuccess(String response) {
                        Logger.debug(this, "queryVideoDataByItemId response=" + response +
                                ", itemId=" + itemId);
                        return parseItemQueryResponse(client, itemId, response);
                    }
                });
    }

    @Override
    public List<VideoData> getHistoryPage(int offset, int limit) {
        List<VideoData> page = new ArrayList<>();
        if (historyList.size() > offset){
            int end = Math.min(historyList.size(), offset + limit);
            for (int i = offset; i < end; i++){
                page.add(historyList.get(i));
            }
        } else {
            List<VideoPersistData> persistPage = persistDao.getHistoryPage(offset, limit);
            if (!EmptyUtils.isEmpty(persistPage)){
                for (int i = 0; i < persistPage.size(); i++){
                    VideoData current = persistPage.get(i).convertToEntity();
                    page.add(current);
                    // The find-then-add runs under the list's own lock so that two threads cannot
                    // both miss the same articleId and add it twice.
                    synchronized (historyList) {
                        VideoData currentInList = findHistoryByArticleId(current.articleId);
                        if (currentInList == null){
                            historyList.add(current);
                        }
                    }
                }
            }
        }
        return page;
    }

    @Override
    public List<VideoData> getFavoritesPage(int offset, int limit) {
        List<VideoData> page = new ArrayList<>();
        if (favoriteList.size() > offset){
            int end = Math.min(favoriteList.size(), offset + limit);
            for (int i = offset; i < end; i++){
                page.add(favoriteList.get(i));
            }
        } else {
            List<VideoPersistData> persistPage = persistDao.getFavoritePage(offset, limit);
            if (!EmptyUtils.isEmpty(persistPage)){
                for (int i = 0; i < persistPage.size(); i++){
                    VideoData current = persistPage.get(i).convertToEntity();
                    page.add(current);
                    synchronized (favoriteList) {
                        VideoData currentInList = findFavoriteByArticleId(current.articleId);
                        if (currentInList == null){
                            favoriteList.add(current);
                        }
                    }
                }
            }
        }
        return page;
    }

    @Override
    public List<VideoData> getHistory() {
        List<VideoData> favoriteData = new ArrayList<>();
        if (!EmptyUtils.isEmpty(historyList) && historyList.size() >= getHistoryCount()) {
            favoriteData.addAll(historyList);
        } else {
            List<VideoPersistData> uniqueHistoryVideos = persistDao.getHistoryVideos();
            if (!EmptyUtils.isEmpty(uniqueHistoryVideos)) {
                for (int i = 0; i < uniqueHistoryVideos.size(); i++) {
                    VideoData videoData = uniqueHistoryVideos.get(i).convertToEntity();
                    // The entity's articleId is overwritten from the row because articleId is the
                    // key that the find and delete methods match on.
                    videoData.articleId = uniqueHistoryVideos.get(i).articleId;
                    favoriteData.add(videoData);
                    synchronized (historyList) {
                        VideoData findData = findHistoryByArticleId(videoData.articleId);
                        if (findData == null) {
                            historyList.add(videoData);
                        }
                    }
                }
            }
        }
        return favoriteData;

    }

    @Override
    public List<VideoData> getFavorites() {
        List<VideoData> historyData = new ArrayList<>();
        if (!EmptyUtils.isEmpty(favoriteList) && favoriteList.size() >= getFavoriteCount()) {
            historyData.addAll(favoriteList);
        } else {
            List<VideoPersistData> uniqueFavoriteVideos = persistDao.getFavoriteVideos();
            if (!EmptyUtils.isEmpty(uniqueFavoriteVideos)) {
                for (int i = 0; i < uniqueFavoriteVideos.size(); i++) {
                    VideoData videoData = uniqueFavoriteVideos.get(i).convertToEntity();
                    videoData.articleId = uniqueFavoriteVideos.get(i).articleId;
                    historyData.add(videoData);
                    synchronized (favoriteList) {
                        VideoData findData = findFavoriteByArticleId(videoData.articleId);
                        if (findData == null) {
                            favoriteList.add(videoData);
                        }
                    }
                }

            }
        }
        return historyData;
    }

    @Override
    public int getHistoryCount() {
        // Queries the dao on each call, so every getHistory call costs at least one count query.
        return persistDao.countHistory();
    }

    @Override
    public int getFavoriteCount() {
        return persistDao.countFavorites();
    }

    @Override
    public boolean deleteHistoryVideoData(VideoData videoData) {
        Logger.debug(this, "deleteHistoryVideoData videoData=" + videoData);
        String articleId = EmptyUtils.isEmpty(videoData.articleId) ? videoData.getItemId() : videoData.articleId;
        boolean deleteSuccess = false;
        VideoData favoriteData = findHistoryByArticleId(articleId);
        if (favoriteData != null) {
            historyList.remove(favoriteData);
            deleteSuccess = persistDao.deleteById(favoriteData.dbid);
        } else {
            VideoPersistData persistData = persistDao.getHistoryByArticleId(articleId);
            if (persistData != null) {
                deleteSuccess = persistDao.deleteById(persistData.dbId);
            }
        }
        if (deleteSuccess) {
            CoreManager.notifyClient(IVideoClient.class, "onDeleteHistoryVideo", new Object[]{articleId});
        }
        return deleteSuccess;
    }

    @Override
    public boolean removeFavorite(VideoData videoData) {
        Logger.debug(this, "deleteFavoriteVideoData videoData=" + videoData);
        String articleId = EmptyUtils.isEmpty(videoData.articleId) ? videoData.getItemId() : videoData.articleId;
        boolean deleteSuccess = false;
        VideoData favoriteData = findFavoriteByArticleId(articleId);
        if (favoriteData != null) {
            CoreManager.getCore(LogReporter.class).onFavorite(videoData, "2");
            favoriteList.remove(favoriteData);
            deleteSuccess = persistDao.deleteById(favoriteData.dbid);
        } else {
            VideoPersistData persistData = persistDao.getFavoriteByArticleId(articleId);
            if (persistData != null) {
                deleteSuccess = persistDao.deleteById(persistData.dbId);
            }
        }
        if (deleteSuccess) {
            CoreManager.notifyClient(IVideoClient.class, "onUnFavoriteVideo", new Object[]{articleId});
        }
        return deleteSuccess;
    }

    @Override
    public void addHistoryVideoData(VideoData videoData) {
        Logger.debug(this, "addHistoryVideoData videoData=" + videoData);
        if (videoData == null) {
            return;
        }
        if (isHistoryVideoData(videoData)) {
            return;
        }
        VideoPersistData videoPersistData = new VideoPersistData();
        // Type 1 keeps history and favorite rows apart from type 2 channel snapshots, so
        // deleteChannelVideoData leaves them alone.
        videoPersistData.history = 1;
        videoPersistData.type = 1;
        videoPersistData.jsonDatas = videoData.toJSONObject().toString();
        videoPersistData.articleId = EmptyUtils.isEmpty(videoData.articleId) ? videoData.getItemId() : videoData.articleId;
        if (persistDao.insert(videoPersistData)) {
            // Copies the row id back onto the caller's object, so a later delete of that same
            // object can use dbid.
            videoData.dbid = videoPersistData.dbId;
            VideoData historyData = videoPersistData.convertToEntity();
            // Only prepends when the list is already loaded. An empty list means not loaded yet,
            // so getHistory reads the full set from the dao instead of serving a one-item list.
            if (historyList.size() > 0) {
                historyList.add(0, historyData);
            }
            // save 100
            trimHistory(100);
            CoreManager.notifyClient(IVideoClient.class, "onAddHistoryVideo", new Object[]{videoPersistData.articleId});
        }
    }

    @Override
    public boolean addFavoriteVideoData(VideoData videoData) {
        Logger.debug(this, "addFavoriteVideoData videoData=" + videoData);
        if (videoData == null) {
            return false;
        }
        if (isFavorite(videoData)) {
            return false;
        }
        VideoPersistData videoPersistData = new VideoPersistData();
        videoPersistData.likeFlag = 1;
        videoPersistData.type = 1;
        videoPersistData.jsonDatas = videoData.toJSONObject().toString();
        videoPersistData.articleId = EmptyUtils.isEmpty(videoData.articleId) ? videoData.getItemId() : videoData.articleId;
        boolean insertSuccess = persistDao.insert(videoPersistData);
        if (insertSuccess) {
            videoData.dbid = videoPersistData.dbId;
            VideoData favoriteData = videoPersistData.convertToEntity();
            // Same rule as for historyList: an empty favoriteList stays empty so that getFavorites
            // fills it from the dao.
            if (favoriteList.size() > 0) {
                favoriteList.add(0, favoriteData);
            }
            trimFavorites(100);
            CoreManager.notifyClient(IVideoClient.class, "onFavoriteVideo", new Object[]{videoPersistData.articleId});
            // Recorded with "1", where removeFavorite passes "2".
            CoreManager.getCore(LogReporter.class).onFavorite(videoData, "1");
        }
        return insertSuccess;
    }

    /**
     * Checks memory first and asks the dao only on a miss. A video with neither articleId nor item
     * id never matches in memory, because findHistoryByArticleId skips empty keys.
     */
    public boolean isHistoryVideoData(VideoData videoData) {
        Logger.debug(this, "isHistoryVideoData videoData=" + videoData);
        if (videoData == null) {
            return false;
        }
        String articleId = EmptyUtils.isEmpty(videoData.articleId) ? videoData.getItemId() : videoData.articleId;
        VideoData historyData = findHistoryByArticleId(articleId);
        if (historyData != null) {
            return true;
        }
        VideoPersistData persistData = persistDao.getHistoryByArticleId(articleId);
        return persistData != null;
    }

    @Override
    public boolean isFavorite(VideoData videoData) {
        Logger.debug(this, "isFavoriteVideoData videoData=" + videoData);
        if (videoData == null) {
            return false;
        }
        String articleId = EmptyUtils.isEmpty(videoData.articleId) ? videoData.getItemId() : videoData.articleId;
        VideoData favoriteData = findFavoriteByArticleId(articleId);
        if (favoriteData != null) {
            return true;
        }
        // Uses a count query, where isHistoryVideoData fetches the row itself.
        int favoriteCount = persistDao.countFavoriteByArticleId(articleId);
        return favoriteCount > 0;
    }

    @Override
    public boolean deleteChannelVideoData() {
        channelCache.clear();
        channelPersistCache.clear();
        persistDao.deleteByType(2);
        return false;
    }

    @Override
    public boolean removeVideoDataByChannelId(long channelId, VideoData videoData) {
        if (channelId < 0 || videoData == null) {
            return false;
        }
        boolean success = false;
        // Same flow as updateVideoDataByChannelId: a parsed copy is edited, then written to the dao. Caches
        // are updated only after a successful update.
        VideoPersistData persistData = getPersistData(channelId);
        if (persistData.dbId > 0) {
            String oldJsonDatas = persistData.jsonDatas;
            try {
                JSONObject jsonObject = new JSONObject(persistData.jsonDatas);
                JSONArray banners = jsonObject.optJSONArray("banners");
                // Same banners-then-items order as in updateVideoDataByChannelId.
                removeVideoDataFromJson(jsonObject, banners, videoData);
                JSONArray items = jsonObject.optJSONArray("items");
                removeVideoDataFromJson(jsonObject, items, videoData);
                persistData.jsonDatas = jsonObject.toString();
                success = persistDao.update(persistData);
                if (success){
                    List<VideoData> videoDatas = persistData.convertToList();
                    channelCache.put(channelId, videoDatas);
                    channelPersistCache.put(channelId, persistData);
                } else {
                    persistData.jsonDatas = oldJsonDatas;
                }
            } catch (Exception e) {
                if (!success) {
                    persistData.jsonDatas = oldJsonDatas;
                }
                Logger.error(this,
                        "removeVideoDataByChannelId error, channelId=" + channelId + ", videoData="+ videoData + ", videoPersistData="+ persistData,
                        e);
            }
        }
        return success;
    }

    /**
     * At the first reference entry whose id matches, removes jsonObject[map][id]. For example,
     * items [{id:"a1", map:"articles"}] removes articles.a1. The reference entry itself stays in
     * the array, and matches under other map values are skipped.
     */
    private void removeVideoDataFromJson(JSONObject jsonObject, JSONArray jsonArray, VideoData videoData) throws JSONException {
        if (jsonArray == null) {
            return;
        }
        String itemId = videoData.getItemId();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject itemObj = jsonArray.optJSONObject(i);
            if (itemObj == null) {
                continue;
            }
            String itemIdInJson = itemObj.optString("id");
            String map = itemObj.optString("map");
            if (!itemIdInJson.equals(itemId)) {
                continue;
            }
            if (map.equals("articles")) {
                JSONObject articles = jsonObject.optJSONObject(map);
                if (articles != null) {
                    articles.remove(itemIdInJson);
                    jsonObject.put(map, articles);
                    break;
                }
            } else if (map.equals("topic_cards")) {
                JSONObject articles = jsonObject.optJSONObject(map);
                if (articles != null) {
                    articles.remove(itemIdInJson);
                    jsonObject.put(map, articles);
                    break;
                }
            }
        }

    }

    /**
     * Keeps at most maxHistoryCount history rows. For example, 103 rows with a limit of 100
     * deletes the 3 oldest. The cache is then cleared and rebuilt through getHistory, because an
     * empty list fails its cache check and forces the reload.
     */
    private void trimHistory(int maxHistoryCount){
         int count = persistDao.countHistory();
         if (count > maxHistoryCount){
             int rm = count - maxHistoryCount;
             if (persistDao.deleteOldestHistory(rm)){
                 historyList.clear();
                 getHistory();
             }
         }

    }

    /**
     * Same trimming for favorites. For example, 105 rows with a limit of 100 deletes 5, then
     * favoriteList is rebuilt through getFavorites.
     */
    private void trimFavorites(int maxFavoriteCount){
        int count = persistDao.countFavorites();
        if (count > maxFavoriteCount) {
            int rm = count - maxFavoriteCount;
            if (persistDao.deleteOldestFavorites(rm)) {
                favoriteList.clear();
                getFavorites();
            }
        }

    }

    /**
     * Builds a failure result for an item query. code2 carries the HTTP error code, the server's
     * non-zero status, or 200 when the response arrived but could not be parsed.
     */
    private void reportItemQueryError(Object client, String notifyId, int errorCode,
                                      String errorMsg, String itemId, int httpCode) {
        VideoResult result = VideoResult.failure(errorCode, errorMsg);
        result.articleId = itemId;
        result.code2 = httpCode;
        CoreManager.notifyObject(client, notifyId, result);
    }
    private void reportChannelQueryError(Object client, String notifyId, int errorCode, String errorMsg, long channelId, int httpCode) {
        VideoResult result = VideoResult.failure(errorCode, errorMsg);
        result.channelId = channelId;
        result.code2 = httpCode;
        CoreManager.notifyObject(client, notifyId, result);
    }

    /**
     * A missing status, message or data key throws JSONException and ends in the -2 error path. On
     * status 0, the client is notified even with an empty list. The return value is true only when
     * at least one video was parsed.
     */
    private boolean parseItemQueryResponse(Object client, String itemId, String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int status = jsonObject.getInt("status");
            String message = jsonObject.getString("message");
            if (status != 0) {
                Logger.warn(this, "parseQueryByIdResponse error message=" + message);
                reportItemQueryError(client, "onQueryVideoDataByItemId",-2, "parseQueryByIdResponse error response=" + response, itemId, status);
                return false;
            }
            JSONObject dataObj = jsonObject.getJSONObject("data");
            List<VideoData> videoDatas = VideoPersistData.parseFromJson(dataObj);
            CoreManager.notifyObject(client, "onQueryVideoDataByItemId", VideoResult.withArticleId(videoDatas, itemId));
            return !EmptyUtils.isEmpty(videoDatas);
        } catch (JSONException e) {
            Logger.error(this, e, "parseQueryByIdResponse error");
            reportItemQueryError(client, "onQueryVideoDataByItemId", -2, "parseQueryByIdResponse error message=" + e.toString(), itemId, 200);
        }
        return false;
    }

    private void reportSubscribeError(Object client, String notifyId, int errorCode, String errorMsg, long subscribeId, int httpCode) {
        VideoResult result = VideoResult.failure(errorCode, errorMsg);
        result.requestTimestamp = subscribeId;
        result.code2 = httpCode;
        CoreManager.notifyObject(client, notifyId, result);
    }

    /**
     * Reuses the channel's cached or latest stored snapshot object, so new data is written into
     * that same instance before it is saved. An empty result updates neither the caches nor the
     * dao, but the client is still notified.
     */
    private boolean parseChannelResponse(Object client, long channelId, String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int status = jsonObject.getInt("status");
            String message = jsonObject.getString("message");
            if (status != 0) {
                Logger.warn(this, "parseRespones error message=" + message);
                reportChannelQueryError(client, "onQueryVideoData", -2, "parseRespones error response=" + response, channelId, status);
                return false;
            }
            JSONObject dataObj = jsonObject.getJSONObject("data");
            VideoPersistData persistData = getPersistData(channelId);
            // The list is converted from the new data object before it is stored, and only a
            // non-empty result replaces the snapshot.
            List<VideoData> videoDatas = persistData.convertToList(dataObj);
            if (!EmptyUtils.isEmpty(videoDatas)) {
                persistData.channelId = channelId;
                // Type 2 marks a channel snapshot. deleteChannelVideoData deletes rows by this type.
                persistData.type = 2;
                persistData.jsonDatas = dataObj.toString();
                channelPersistCache.put(channelId, persistData);
                channelCache.put(channelId, videoDatas);
                // createTime is set after the cache put, but the cache holds this same object, so
                // the cached copy also gets the new time.
                persistData.createTime = System.currentTimeMillis();
                persistDao.save(persistData);
            }
            CoreManager.notifyObject(client, "onQueryVideoData", VideoResult.withChannelId(videoDatas, channelId));
        } catch (JSONException e) {
            Logger.error(this, e, "parseRespones error");
            reportChannelQueryError(client, "onQueryVideoData", -2, "parseRespones error message=" + e.toString(), channelId, 200);
        }
        return false;
    }

    /**
     * Failure result for recommendation queries, with articleId set so the caller can tell which
     * request failed.
     */
    private void reportRecommendError(Object client, String notifyId, int errorCode, String errorMsg, String articleId, int httpCode) {
        VideoResult result = VideoResult.failure(errorCode, errorMsg);
        result.articleId = articleId;
        result.code2 = httpCode;
        CoreManager.notifyObject(client, notifyId, result);
    }

    /**
     * Parsed the same way as parseItemQueryResponse, but answers through
     * onQueryRecommendVideoData.
     */
    private boolean parseRecommendResponse(Object client, String articleId, String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int status = jsonObject.getInt("status");
            String message = jsonObject.getString("message");
            if (status != 0) {
                Logger.warn(this, "parseRecommendRespones error message=" + message);
                reportRecommendError(client, "onQueryRecommendVideoData", -2, "parseRecommendRespones error response=" + response, articleId, status);
                return false;
            }
            JSONObject dataObj = jsonObject.getJSONObject("data");
            List<VideoData> videoDatas = VideoPersistData.parseFromJson(dataObj);
            CoreManager.notifyObject(client, "onQueryRecommendVideoData", VideoResult.withArticleId(videoDatas, articleId));
            return !EmptyUtils.isEmpty(videoDatas);
        } catch (JSONException e) {
            Logger.error(this, e, "parseRecommendRespones error");
            reportRecommendError(client, "onQueryRecommendVideoData", -2, "parseRecommendRespones error message=" + e.toString(), articleId, 200);
        }
        return false;
    }

    /**
     * subscribeId is the request's lastTimestamp, returned as-is. The response's pre_timestamp
     * defaults to 0 when absent, and both values go into the result for the next page request.
     */
    private boolean parseSubscribeResponse(Object client, long subscribeId, String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            int status = jsonObject.getInt("status");
            String message = jsonObject.getString("message");
            if (status != 0) {
                Logger.warn(this, "parseSubscribeCPResponse error message=" + message);
                reportSubscribeError(client, "onVideoDataBySubscribeCP", -2, "parseSubscribeCPResponse error response=" + response, subscribeId, status);
                return false;
            }
            JSONObject dataObj = jsonObject.getJSONObject("data");
            long timestamp = dataObj.optLong("pre_timestamp", 0);
            List<VideoData> videoDatas = VideoPersistData.parseFromJson(dataObj);
            CoreManager.notifyObject(client, "onVideoDataBySubscribeCP", VideoResult.withTimestamps(subscribeId, timestamp, videoDatas));
            return !EmptyUtils.isEmpty(videoDatas);
        } catch (JSONException e) {
            Logger.error(this, e, "parseSubscribeCPResponse error");
            reportSubscribeError(client, "onVideoDataBySubscribeCP", -2, "parseSubscribeCPResponse error message=" + e.toString(), subscribeId, 200);
        }
        return false;
    }

    /**
     * Linear scan by articleId. A null or empty key always returns null, so videos with no key
     * never match in memory and the callers fall back to the dao.
     */
    private VideoData findFavoriteByArticleId(String articleId) {
        if (!EmptyUtils.isEmpty(articleId)) {
            for(int i = 0; i < favoriteList.size(); i++) {
                VideoData videoData = favoriteList.get(i);
                if (articleId.equals(videoData.articleId)) {
                    return videoData;
                }
            }

        }
        return null;
    }

    /**
     * Same scan over historyList. It returns the list's own instance, which callers then remove or
     * use for its dbid.
     */
    private VideoData findHistoryByArticleId(String articleId) {
        if (!EmptyUtils.isEmpty(articleId)) {
            for(int i = 0; i < historyList.size(); i++) {
                VideoData videoData = historyList.get(i);
                if (articleId.equals(videoData.articleId)) {
                    return videoData;
                }
            }
        }
        return null;
    }

    /**
     * Lookup order is the cache, then the dao's latest row for the channel, then a new empty
     * VideoPersistData, so callers never receive null. The dao result and the new object are not
     * put into the cache here.
     */
    private VideoPersistData getPersistData(long channelId) {
        VideoPersistData persistData = channelPersistCache.get(channelId);
        if (persistData == null) {
            persistData = persistDao.getLatestByChannel(channelId);
            if (persistData == null) {
                persistData = new VideoPersistData();
            }
        }
        return persistData;
    }
}
