/*
 * Declares the video store: loading a channel's list for a client, query methods that return
 * nothing and leave the reply to the client, and direct reads and writes of channel snapshots,
 * history and favorites.
 */
package com.uc.tudoo.core.video;

import com.uc.tudoo.core.ICore;
import com.uc.tudoo.entity.VideoData;

import java.util.List;

public interface VideoStore extends ICore {

    /**
     * 加载视频 - 更新
     */
    List<VideoData> loadVideosFor(long channelId, IVideoClient client);

    /**
     * The query methods take the client as an untyped Object; the reply goes back to it by name
     * through CoreManager.notifyObject.
     */
    void queryVideoDataBySubscribeCP(Object client, int limit, long lastTimestamp);

    void queryVideoDataByChannelId(Object client, long channelId, int limit);

    void queryVideoDataByItemId(Object client, String itemId);

    void queryRecommendVideoByArticleId(Object client, String articleId, int limit);

    /**
     * 更新频道快照中的视频
     */
    boolean updateVideoDataByChannelId(long channelId, VideoData videoData);

    boolean deleteHistoryVideoData(VideoData videoData);

    List<VideoData> getHistory();

    List<VideoData> getHistoryPage(int offset, int limit);

    /**
     * 从频道快照中删除视频
     */
    boolean removeVideoDataByChannelId(long channelId, VideoData videoData);

    boolean removeFavorite(VideoData videoData);

    /**
     * 全部收藏
     */
    int getFavoriteCount();

    /**
     * Unlike the other add, remove and delete methods, adding history returns no boolean result.
     */
    void addHistoryVideoData(VideoData videoData);

    int getHistoryCount();

    boolean addFavoriteVideoData(VideoData videoData);

    /**
     * Takes no channel id, unlike the other channel snapshot methods.
     */
    boolean deleteChannelVideoData();

    boolean isFavorite(VideoData videoData);

    List<VideoData> getFavorites();

    /**
     * Paged counterpart of getFavorites, taking an offset and a limit as getHistoryPage does.
     */
    List<VideoData> getFavoritesPage(int offset, int limit);
}
