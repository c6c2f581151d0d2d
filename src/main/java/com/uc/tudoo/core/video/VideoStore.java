package com.uc.tudoo.core.video;

import com.uc.tudoo.core.ICore;
import com.uc.tudoo.entity.VideoData;

import java.util.List;

/**
 * Favorites and history each have a full-list getter, a paged getter and a count.
 */
public interface VideoStore extends ICore {

    /**
     * 加载视频 - 更新
     */
    List<VideoData> loadVideosFor(long msg, IVideoClient callback);

    /**
     * The notify methods take msg as an untyped Object, so caller and implementation must agree on
     * its actual type.
     */
    void notifyVideoState(Object msg, int currTime, long yearId);

    void notifyVideoProgress(Object msg, long arg1, int msgNo);

    void notifyVideoUrl(Object msg, String description);

    void notifyVideoUrlStatus(Object msg, String arg1, int msgNo);

    /**
     * 收藏视频
     */
    boolean addFavoriteWithId(long favObj, VideoData currentVideo);

    boolean addFavorite(VideoData videoData);

    List<VideoData> getHistory();

    List<VideoData> getHistoryPage(int favObj, int currentVideo);

    /**
     * 取消收藏
     */
    boolean removeFavoriteWithId(long favObj, VideoData currentVideo);

    boolean removeFavorite(VideoData videoData);

    /**
     * 全部收藏
     */
    int getFavoriteCount();

    void updateVideo(VideoData currentVideo);

    int getHistoryCount();

    boolean containsVideo(VideoData currentVideo);

    boolean isFavoriteEmpty();

    boolean isFavorite(VideoData currentVideo);

    List<VideoData> getFavorites();

    List<VideoData> getFavoritesPage(int favObj, int currentVideo);
}
