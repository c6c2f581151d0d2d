/*
 * Declares the event callbacks a log reporter receives: items shown, clicked, disliked with
 * reasons, shared or favorited, a failed video with its cost time and result code, and an
 * interface error.
 */
package com.uc.tudoo.core.log;

import com.uc.tudoo.core.ICore;
import com.uc.tudoo.entity.VideoData;

import java.util.List;

import org.json.JSONArray;

public interface LogReporter extends ICore {

    void onShow(List<VideoData> datas);

    void onClick(VideoData data);

    void onUnlike(VideoData data, JSONArray unlikeReasons);

    void onShare(VideoData data, String pos, String sharePosition);

    void onFavorite(VideoData data, String favorite);

    void onVideoError(VideoData videoData, long costTime, int ret);

    void onIfError(int errorCode, String errorMsg, long chId);

}
