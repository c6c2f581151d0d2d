package com.uc.tudoo.mediaplayer.mode;

/**
 *
 * 视频信息封装
 */

public class VideoInfo {

    /** 
     * 标题
     */
    public String title;
    
    /**
     * 缩略图
     */
    public String thumbnail;
    
    /**
     * 播放地址
     */
    public String url;
    
    /**
     * 文件时长
     */
    public long duration;
    
    /**
     * 视频画质
     */
    public int quality;
    
    /**
     * 画质描述
     */
    public String qualityStr;
    
    /**
     * 播放类型
     */
    public String playType;
    
    /**
     * 向上数量
     */
    public int videoUpCount;
        
    /**
     * 观看数量
     */
    public int videoWatchCount;
    
    
    /**
     * 从哪里播放视频
     */
    public String source;
    
    /**
     * 视频的aid
     */
    public String aid;
    
    /**
     * 视频上传者的头像地址
     */
    public String headUrl;

    /**
     * 内容提供方标识符
     */
    public String cpId;

    /**
     * 内容提供方名字
     */
    public String cpName;

    /**
     * 跳转场景
     */
    public String scene;

    /**
     * 视频播放id
     */
    public String playId;

    /**
     * 过期时间戳毫秒
     */
    public long overtime;

    /**
     * 所属的tab
     */
    public long tabId;

    /**
     * 所属的tab名字
     */
    public String tabName;
}
