/*
 * Declares the callbacks that report video query results and favorite or history changes back to a
 * listener, as an INotifyClient.
 */
package com.uc.tudoo.core.video;

import com.uc.tudoo.core.INotifyClient;

/**
 * 远程视频 - 回调接口
 */
public interface IVideoClient extends INotifyClient {
    /**
     * 查询回调
     *
     * @param videoResult 视频结果
     */
    void onQueryVideoData(VideoResult videoResult);

    void onQueryRecommendVideoData(VideoResult result);

    void onQuerySubscribeCPVideoData(VideoResult result);

    void onVideoDataBySubscribeCP(VideoResult result);

    void onQueryVideoDataByItemId(VideoResult result);

    /**
     * The favorite and history callbacks pass just a uniqueId string.
     */
    void onFavoriteVideo(String uniqueId);

    void onUnFavoriteVideo(String uniqueId);

    void onAddHistoryVideo(String uniqueId);

    void onDeleteHistoryVideo(String uniqueId);
}
