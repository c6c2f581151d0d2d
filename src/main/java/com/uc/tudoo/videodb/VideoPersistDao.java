package com.uc.tudoo.videodb;

import com.uc.tudoo.entity.VideoPersistData;

import java.util.List;

/**
 * 说明: 视频持久化接口
 */
public interface VideoPersistDao extends DatabaseAware {

    /**插入视频数据
     *
     * @param data 视频持久化数据
     * @return boolean {@code true} 插入成功
     *                 {@code false} 插入失败
     */
    boolean insert(VideoPersistData data);

    /**更新视频数据
     *
     * @param data 视频持久化数据
     * @return boolean {@code true} 更新成功
     *                 {@code false} 更新失败
     */
    boolean update(VideoPersistData data);

    /**保存视频数据
     *
     * @param data 视频持久化数据
     * @return boolean {@code true} 保存成功
     *                 {@code false} 保存失败
     */
    boolean save(VideoPersistData data);


    /**根据数据库唯一主键删除数据
     *
     * @param id 数据库唯一主键数
     * @return boolean {@code true} 删除成功
     *                 {@code false} 删除失败
     */
    boolean deleteById(long id);

    /**根据数据类型删除数据.
     *
     * @param type 数据类型
     */
    boolean deleteByType(int type);


    /**获取频道下面的最新一条数据
     *
     * @param channelId 频道ID
     */
    VideoPersistData getLatestByChannel(long channelId);

    /**获取所有历史纪录
     *
     * @return List<VideoPersistData> 历史纪录集合
     */
    List<VideoPersistData> getHistoryVideos();

    /**获取历史纪录
     *
     * @return List<VideoPersistData> 历史纪录集合
     */
    List<VideoPersistData> getHistoryPage(int pageIndex, int pageSize);

    /**获取历史纪录总条数
     *
     * @return 历史纪录总条数
     */
    int countHistory();

    /**获取所有收藏列表
     *
     * @return List<VideoPersistData> 收藏列表集合
     */
    List<VideoPersistData> getFavoriteVideos();

    /**获取收藏列表
     *
     * @return List<VideoPersistData> 收藏列表集合
     */
    List<VideoPersistData> getFavoritePage(int pageIndex, int pageSize);

    /**获取收藏总条数
     *
     * @return 收藏总条数
     */
    int countFavorites();

    /**根据文章ArticleId获取视频收藏信息
     *
     * @param articleId 文章Id
     * @return VideoPersistData
     */
    VideoPersistData getFavoriteByArticleId(String articleId);

    /**根据文章ArticleId获取视频历史信息
     *
     * @param articleId 文章Id
     * @return VideoPersistData
     */
    VideoPersistData getHistoryByArticleId(String articleId);

    /**根据文章ArticleId获取视频收藏总条数
     *
     * @param articleId 文章Id
     * @return 收藏总条数
     */
    int countFavoriteByArticleId(String articleId);

    /**删除最旧的历史纪录
     *
     * @param deleteCount 删除条数
     */
    boolean deleteOldestHistory(int deleteCount);

    /**删除最旧的收藏数据
     *
     * @param deleteCount 删除条数
     */
    boolean deleteOldestFavorites(int deleteCount);
}
