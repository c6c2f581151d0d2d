/*
 * Gives every IVideoClient callback an empty body, so a listener can extend this class and
 * override only the callbacks it needs. Each method here ignores its argument and returns without
 * doing anything.
 */
package com.uc.tudoo.core.video;

public abstract class AbstractVideoClient implements IVideoClient {
    @Override
    public void onQueryVideoData(VideoResult result) {
        // 默认无实现
    }

    @Override
    public void onQueryRecommendVideoData(VideoResult result) {
        // 默认无实现
    }

    @Override
    public void onQuerySubscribeCPVideoData(VideoResult result) {
        // 默认无实现
    }

    @Override
    public void onVideoDataBySubscribeCP(VideoResult result) {
        // 默认无实现
    }

    @Override
    public void onQueryVideoDataByItemId(VideoResult result) {
        // 默认无实现
    }

    /**
     * The favorite and history callbacks carry only the video's uniqueId string, not a
     * VideoResult.
     */
    @Override
    public void onFavoriteVideo(String uniqueId) {
        // 默认无实现
    }

    @Override
    public void onUnFavoriteVideo(String uniqueId) {
        // 默认无实现
    }

    @Override
    public void onAddHistoryVideo(String uniqueId) {
        // 默认无实现
    }

    @Override
    public void onDeleteHistoryVideo(String uniqueId) {
        // 默认无实现
    }
}
