/*
 * Read-only view of the media being played: its location, title, saved seek position, duration,
 * source kind and video type.
 */
package com.uc.tudoo.mediaplayer.activity.a;

public interface MediaInfo {
    // 获取本地文件路径或者网络地址
    public String getUrl();

    // 获取媒体文件的标题
    public String getTitle();

    // 获取文件的进度
    public int getSeekPosition();

    // 获取媒体文件的播放时间
    public int getDurationMs();

    // 获取媒体文件的类别，是内部调用还是外部调用
    public String getSourceType();

    // 获取媒体文件的视频类别
    public int getVideoType();
}
