package com.uc.tudoo.mediaplayer.activity.b;

/**
 * Implemented by PlaybackHandler; PlayerScreen relays player core callbacks through it.
 * PlayerScreen sends exit reason 1 from back, stop and error paths and 2 from a core player event;
 * completion is logged as 3.
 */
public interface PlaybackListener {
    /**
     * 退出播放
     * @param reason 退出原因
     */
    public void onExit(int reason);

    /**
     * 播放回调
     * @param mesc  播放的位置
     * @param status 状态
     * @param complete 是否是拖动完毕
     */
    public void onSeekTo(int mesc, boolean status, boolean complete);

    /**
     * 播放错误回调
     * @param what what
     * @param extra extra
     * @return 是否已经处理了错误
     */
    public boolean onError(int what, int extra);

    /**
     * 播放结束回调
     * @param curTimeMS 播放位置
     */
    public void onCompletion(long curTimeMS);

    /**
     * 播放器准备完毕回调
     */
    public void onPrepared();

    /**
     * 设置播放器内核类型
     * @param kind 播放器内核类型
     */
    public void setPlayerKind(int kind);

    /**
     * 视频开始播放回调
     */
    public void onVideoPlay();

    /**
     * 记录播放位置
     * @param seekPosition 播放位置
     */
    public void setSeekPosition(int seekPosition);

    /**
     * 视频暂停回调
     */
    public void onVideoPause();

    /**
     * onPlayerRestart开始回调时候打点
     */
    public void onPlayerRestart();

    /**
     * onPlayerStart开始回调时候打点
     */
    public void onPlayerStart();

    /**
     * 开始缓存回调的时候打缓存打点
     */
    public void onBufferingStart();

    /**
     * 结束缓存回调的时候关闭缓存打点
     */
    public void onBufferingEnd();
}
