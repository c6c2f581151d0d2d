/*
 * Static helpers for the video feed. They collapse a list row with an animation and report its
 * position when done, and turn an Article into a VideoInfo built from its first video, first
 * thumbnail and creator info. They queue preload tasks with PreloadManager, fetch a fresh play URL
 * for a play id over HTTP, and find an article's index within a window of the feed.
 * preloadVisibleVideos and preloadYoutubeVideo do nothing when AppConfig "config_preload" is 0,
 * while preloadVideo queues its task without checking it. The class holds no state.
 */
package com.uc.tudoo.ui.home;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Transformation;

import com.uc.tudoo.boot.WirelessSecurity;
import com.uc.tudoo.common.AppConfig;
import com.uc.tudoo.entity.Article;
import com.uc.tudoo.entity.CPInfos;
import com.uc.tudoo.entity.ExchangeUrl;
import com.uc.tudoo.entity.Thumbnail;
import com.uc.tudoo.entity.Video;
import com.uc.tudoo.entity.VideoData;
import com.uc.tudoo.http.ApiUrls;
import com.uc.tudoo.http.HttpClient;
import com.uc.tudoo.http.HttpException;
import com.uc.tudoo.http.RequestParams;
import com.uc.tudoo.mediaplayer.mode.VideoInfo;
import com.uc.tudoo.mediaplayer.preload.PreloadManager;
import com.uc.tudoo.mediaplayer.preload.PreloadManager.PreloadTask;
import com.uc.tudoo.mediaplayer.util.LogUtil;

import java.util.List;

import org.json.JSONObject;

public class VideoHelper {

    public interface AnimationEndCallback {
        void onAnimationEnd(int index);
    }

    public interface ExchangeCallback {
        void onFailure();

        void onSuccess(ExchangeUrl url);
    }

    /**
     * Collapses the view, then passes the same position back through the callback once the
     * animation ends, so the caller can drop that item afterwards. A null callback still collapses
     * the view.
     */
    public static void hideWithCallback(final View view, final int position, final AnimationEndCallback callback) {
        collapseView(view, new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (callback != null) {
                    callback.onAnimationEnd(position);
                }
            }
        });
    }

    /**
     * The starting height is read once from getMeasuredHeight, so the view must already have been
     * measured. The height then shrinks linearly over 500 ms; for example, with 200 px at
     * interpolatedTime 0.25 it becomes 200 - 50 = 150.
     */
    private static void collapseView(final View view, AnimationListener listener) {
        final int initialHeight = view.getMeasuredHeight();

        Animation anim = new Animation() {

            @Override
            public boolean willChangeBounds() {
                // Returning true tells the animation system that this animation changes the view's
                // bounds, not only how it is drawn.
                return true;
            }

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the view is hidden with GONE instead of being set to height 0.
                // Its layout params keep the last shrunk height, not the original one.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    view.requestLayout();
                }
            }
        };
        if (listener != null) {
            anim.setAnimationListener(listener);
        }
        anim.setDuration(500);
        view.startAnimation(anim);
    }

    /**
     * Never returns null; a null item gives an empty VideoInfo. Only the first video and the first
     * thumbnail are read, and a missing list, empty list or null cpInfos leaves those fields at
     * their defaults.
     */
    public static VideoInfo toVideoInfo(Article item) {
        VideoInfo info = new VideoInfo();
        if (item != null) {
            info.aid = item.id;
            info.title = item.title;
            List<Video> videos = item.newsVideos;
            if (videos != null && !videos.isEmpty()) {
                Video video = videos.get(0);
                info.url = video.url;
                info.duration = video.duration;
                info.videoWatchCount = video.videoWatchCount;
                info.playId = video.playId;
                info.source = video.source;
                info.videoUpCount = video.videoUpCount;
                info.overtime = video.overtime;
            }
            List<Thumbnail> thumbnails = item.thumbnails;
            if (thumbnails != null && !thumbnails.isEmpty()) {
                info.thumbnail = thumbnails.get(0).originalSaveUrl;
            }

            CPInfos cpInfos = item.cpInfos;
            if (cpInfos != null) {
                info.headUrl = cpInfos.headUrl;
                info.cpId = cpInfos.cpId;
                info.cpName = cpInfos.name;
            }
        }
        return info;
    }

    /**
     * Scans forward from firstVisibleIndex, skipping entries whose dataType is not "articles", and
     * queues at most 4 tasks. Example: index 10 is another type and 11 to 15 are articles, so
     * tasks go in for 11, 12, 13 and 14, then it stops.
     */
    public static void preloadVisibleVideos(int firstVisibleIndex, List<VideoData> datas) {
        LogUtil.logInfo("VideoFragment", "preload firstVisibleItem = " + firstVisibleIndex);

        if (datas == null || AppConfig.getInt("config_preload") == 0) {
            return;
        }

        int count = 0;

        for (int i = firstVisibleIndex; i < datas.size(); i++) {
            VideoData data = datas.get(i);
            if (!"articles".equals(data.dataType)) {
                continue;
            }

            VideoInfo videoInfo = toVideoInfo(data.article);
            PreloadManager.getInstance().addTask(new PreloadTask(videoInfo.playId, videoInfo.source));

            count += 1;
            // The cap counts queued tasks, not scanned entries, so skipped entries do not use it
            // up.
            if (count >= 4) {
                break;
            }
        }
    }

    /**
     * Builds a task that skips the source step and preloads the video stream at videoInfo.url
     * directly.
     */
    public static void preloadVideo(VideoInfo videoInfo) {
        PreloadTask task = new PreloadTask(videoInfo.playId, videoInfo.source);
        task.videoSource = videoInfo.source;
        task.needPreloadSource = false;
        task.needPreloadVideo = true;
        task.videoUrl = videoInfo.url;
        PreloadManager.getInstance().addTask(task);
    }

    /**
     * The play id is encrypted to Base64 and sent as "sign" in a GET to the video path with
     * "/playId" appended. onFailure fires only on an HTTP error. An empty body, a non-zero status
     * or a parse error each call onSuccess(null), so callers must null-check the ExchangeUrl.
     */
    public static void exchangeUrl(String playId, final ExchangeCallback callback) {
        RequestParams params = RequestParams.createCommon();
        String encryptId = WirelessSecurity.getInstance().encryptToBase64(playId);
        params.putExtra("sign", encryptId);

        String videoUrlPath = ApiUrls.iflowUrl(ApiUrls.videoUrlPath);
        videoUrlPath = videoUrlPath + "/" + playId;
        HttpClient.getInstance().getRequest(videoUrlPath, params, new HttpClient.ResponseCallback() {

            @Override
            public void onError(HttpException failure) {
                Log.d("VideoHelper", "exchangeNewUrl onFailure");
                if (callback != null) {
                    callback.onFailure();
                }
            }

            @Override
            public boolean onSuccess(String result) {
                Log.d("VideoHelper", "exchangeNewUrl response = " + result);
                if (TextUtils.isEmpty(result)) {
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                    return false;
                }

                try {
                    JSONObject juzi = new JSONObject(result);
                    // getInt throws when "status" is missing, which lands in the catch and reports
                    // onSuccess(null).
                    Integer status = juzi.getInt("status");
                    if (status != 0) {
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                        return false;
                    }

                    ExchangeUrl exchangeUrl = new ExchangeUrl();
                    // The "data" object is required, but url and overtime are read with opt calls,
                    // so when absent they fall back to "" and 0.
                    juzi = juzi.getJSONObject("data");
                    exchangeUrl.url = juzi.optString("url");
                    exchangeUrl.overtime = juzi.optLong("overtime");
                    if (callback != null) {
                        callback.onSuccess(exchangeUrl);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                }
                return false;
            }
        });
    }

    /**
     * The YouTube URL serves as the task's play id, with "youtube" as its source.
     */
    public static void preloadYoutubeVideo(String videoUrl) {
        LogUtil.logInfo("VideoHelper", "preload");
        if (AppConfig.getInt("config_preload") == 0) {
            return;
        }
        PreloadManager.getInstance().addTask(new PreloadTask(videoUrl, "youtube"));
    }

    /**
     * Searches the inclusive range start to end, clipped to the list size, and skips entries
     * without an article; it returns -1 if nothing matches. Example: start 2, end 5 and size 4
     * checks only 2 and 3. articleId must not be null, because equals is called on it.
     */
    public static int indexOfArticle(int start, int end, List<VideoData> datas, String articleId) {
        for (int i = start; i < datas.size(); i++) {
            if (i > end) {
                break;
            }
            VideoData data = datas.get(i);
            Article article = data.article;
            if (article == null) {
                continue;
            }
            if (articleId.equals(article.id)) {
                return i;
            }
        }
        return -1;
    }

}
