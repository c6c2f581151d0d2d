/*
 * Serves web resources for the YouTube video section from a private on-disk cache and fills that
 * cache in the background. interceptRequest hashes each requested URL with Md5Utils to get a file
 * name. It answers stylesheet, script, font and image URLs from that file through
 * loadCachedResponse, and otherwise enqueues a DownloadTask so a later request can hit. Lookups
 * run only after checkCacheValidity has set cacheReady, so that check must be called first. The
 * cache date and failure count persist in AppConfig and are shared by these methods.
 */
package com.uc.tudoo.mediaplayer.iframe;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.uc.tudoo.common.AppConfig;
import com.uc.tudoo.common.BaseApplication;
import com.uc.tudoo.download.DownloadManager;
import com.uc.tudoo.download.DownloadTask;
import com.uc.tudoo.util.Md5Utils;
import com.uc.webview.export.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;

/**
 * youtube视频专区缓存管理的类
 */
public class VideoCacheManager {
    private final static String TAG = VideoCacheManager.class.getSimpleName();
    /**
     * Created eagerly, so the constructor reads the app context and config when the class loads.
     */
    private static VideoCacheManager INSTANCE = new VideoCacheManager();

    /**
     * Stays false until checkCacheValidity finishes; while false, interceptRequest neither serves
     * nor downloads, apart from the default.jpg case.
     */
    private boolean cacheReady = false;
    /**
     * Read once from the "video_yt_intercept_request" flag, defaulting to true; when false,
     * neither interception nor the validity check runs.
     */
    private boolean interceptEnabled = true;
    private String cachePath = "";
    private static final String KEY_VIDEO_YT_CACHE_DATE = "VIDEO_YT_CACHE_DATE";
    private static final String KEY_VIDEO_YT_CONTINUOUS_FAILED_COUNT =
            "VIDEO_YT_CONTINUOUS_FAILED_COUNT";

    private VideoCacheManager() {
        cachePath = BaseApplication.getAppContext().getDir("ytb_cache", Context.MODE_PRIVATE).getAbsolutePath() + "/";
        interceptEnabled = AppConfig.getBoolean("video_yt_intercept_request",true);
    }

    public static VideoCacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * 拦截url请求，判断是否在本地缓存，是则拦截请求，读取本地的资源缓存，否则开始下载
     */
    public WebResourceResponse interceptRequest(String loadingUrl) {
        if (TextUtils.isEmpty(loadingUrl)) {
            return null;
        }
        // Any URL ending in default.jpg gets an image/png response with no charset and no data
        // stream, regardless of the cache state.
        if (loadingUrl.endsWith("default.jpg")) {
            Log.i(TAG, "load video cover image from local: " + loadingUrl);
            return new WebResourceResponse("image/png", null, null);
        } else if (cacheReady && interceptEnabled) {
            // The MD5 of the full URL is the file name, so one URL always maps to one file, and
            // URLs differing only in their query map to different files.
            String fileName = Md5Utils.md5(loadingUrl);
            String cacheDir = cachePath;
            if (loadingUrl.endsWith(".css") || loadingUrl.endsWith(".js")
                        || loadingUrl.endsWith(".ttf")) {
                if (hasCache(fileName)) {
                    Log.i(TAG, "hit cache... : " + loadingUrl);
                    // The MIME type follows the extension: .css gives text/css, .js gives
                    // application/javascript, and .ttf gives font/ttf, each with a utf-8 charset.
                    return loadCachedResponse(fileName, loadingUrl.endsWith(".css") ? "text/css"
                            : loadingUrl.endsWith(".js") ? "application/javascript" : "font/ttf", true);
                } else {
                    // A miss returns null, so the web view fetches from the network while the
                    // download fills the cache for later requests.
                    startDownload(loadingUrl, cacheDir, fileName);
                }
            } else if (loadingUrl.endsWith(".png") || loadingUrl.endsWith(".jpg")
                               || loadingUrl.endsWith(".jpeg")) {
                if (hasCache(fileName)) {
                    Log.i(TAG, "hit cache... :" + loadingUrl);
                    // Images carry no charset, and both .jpg and .jpeg map to image/jpeg.
                    if (loadingUrl.endsWith(".png")) {
                        return loadCachedResponse(fileName, "image/png", false);
                    } else {
                        return loadCachedResponse(fileName, "image/jpeg", false);
                    }
                } else {
                    startDownload(loadingUrl, cacheDir, fileName);
                }
            }
        }

        return null;
    }

    /**
     * 判断缓存文件是否存在
     */
    private boolean hasCache(String key) {
        boolean isHit = false;
        if (!TextUtils.isEmpty(key)) {
            try {
                File dir = BaseApplication.getAppContext().getDir("ytb_cache",
                                                                  Context.MODE_PRIVATE);
                if (dir.exists()) {
                    // A plain file sitting at the cache directory's path is deleted, and the
                    // lookup counts as a miss.
                    if (!dir.isDirectory()) {
                        dir.delete();
                    } else {
                        File cacheFile = new File(dir.getAbsolutePath(), key);
                        if (cacheFile != null && cacheFile.exists()) {
                            isHit = true;
                        }
                    }
                }
            } catch (Exception ignored) {
                //do nothing
            }
        }
        return isHit;
    }

    private void startDownload(String url, String folder, String fileName) {
        try {
            // The download target is the hashed name inside the cache folder, which is the name
            // hasCache and loadCachedResponse look up.
            DownloadTask task = new DownloadTask(url, folder + File.separator + fileName, null);
            DownloadManager.getInstance().enqueue(task);
            Log.w(TAG, "no cache, start download: " + url);
        } catch (Exception e) {
            Log.e(TAG, "download error:" + e.toString());
        }
    }

    /**
     * 加载缓存的web资源
     */
    private WebResourceResponse loadCachedResponse(String key, String mimeType, boolean hasCharset) {
        WebResourceResponse response = null;
        if (!TextUtils.isEmpty(key)) {
            try {
                File dir = BaseApplication.getAppContext().getDir("ytb_cache",
                                                                  Context.MODE_PRIVATE);
                File file = new File(dir, key);
                if (file != null && file.exists() && file.isFile()) {
                    String charset = hasCharset ? "utf-8" : null;
                    // The response takes the opened FileInputStream; if opening it throws, null is
                    // returned and the request goes to the network.
                    response = new WebResourceResponse(mimeType, charset, new FileInputStream(file));
                }
            } catch (Exception e) {
                //do nothing
            }
        }
        return response;
    }

    /**
     * 检查缓存有效时间，大小，失败次数
     * 缓存超过3天、连续播放失败次数达到5次或缓存大小超过限制时，清除缓存
     */
    public void checkCacheValidity() {
        if (interceptEnabled) {
            Log.d(TAG, "check cache validity start....");
            // Cleared first so that interceptRequest stays idle while the directory may be
            // deleted.
            cacheReady = false;
            long cacheDate = AppConfig.getLong(KEY_VIDEO_YT_CACHE_DATE);
            if (cacheDate < 0) {
                cacheDate = 0;
            }
            File dir = BaseApplication.getAppContext().getDir("ytb_cache", Context.MODE_PRIVATE);

            // Whole days of absolute difference, so a future date also counts. A stored date of 0
            // gives thousands of days, so the first check clears and stamps the current time. An
            // age of 3 days 23 hours gives 3 and is kept.
            long days = Math.abs(cacheDate - System.currentTimeMillis()) / (1000 * 60 * 60 * 24);
            if (days > 3) {
                Log.e(TAG, "缓存过期！！！");
                clearCache(dir);
            } else if (getFailedCount() >= 5) {
                Log.e(TAG, "连续播放失败次数超过5次！！！");
                clearCache(dir);
            } else {
                long cacheSize = getCacheSize(dir);
                Log.d(TAG, "check cache validity cacheSize = " + cacheSize);
                // The limit is 8 * 1024 * 1024 = 8,388,608 bytes, and files in subdirectories
                // count toward it.
                if (cacheSize > 8 * 1024 * 1024L) {
                    Log.e(TAG, "缓存size超过大小限制！！！");
                    clearCache(dir);
                }
            }
            Log.d(TAG, "check cache validity finish....");
            // Set whether or not a clear happened; getDir recreates the directory that clearCache
            // removed.
            cacheReady = true;
        }
    }

    /**
     * 连续播放失败次数+1
     */
    public void increaseFailedCount() {
        int count = AppConfig.getInt(KEY_VIDEO_YT_CONTINUOUS_FAILED_COUNT);
        // A negative stored count restarts from 0, so the first failure stores at least 1.
        if (count < 0)
            count = 0;

        count = count + 1;
        AppConfig.setInt(KEY_VIDEO_YT_CONTINUOUS_FAILED_COUNT, count);
    }

    /**
     * 重置连续播放失败次数为0
     */
    public void resetFailedCount() {
        AppConfig.setInt(KEY_VIDEO_YT_CONTINUOUS_FAILED_COUNT, 0);
    }

    /**
     * 返回连续播放失败次数
     */
    public int getFailedCount() {
        int count = AppConfig.getInt(KEY_VIDEO_YT_CONTINUOUS_FAILED_COUNT);

        return count;
    }

    /**
     * 清除已有缓存，更新缓存时间，并重置连续播放失败次数
     */
    private void clearCache(File dir) {
        deleteRecursively(dir);
        // Restamping the date starts a new three-day window, and zeroing the count stops the
        // failure rule from firing again at once.
        AppConfig.setLong(KEY_VIDEO_YT_CACHE_DATE, System.currentTimeMillis());
        AppConfig.setInt(KEY_VIDEO_YT_CONTINUOUS_FAILED_COUNT, 0);
        Log.d(TAG, "clear Cache!!!!");
    }

    /**
     * 返回缓存文件大小
     */
    private long getCacheSize(File file) {
        long size = 0;
        try {
            // For a missing directory, listFiles gives null; the resulting exception is swallowed
            // and 0 is returned.
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    size = size + getCacheSize(files[i]);
                } else {
                    size = size + files[i].length();
                }
            }
        } catch (Exception e) {
            //do nothing
        }
        return size;
    }

    private void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory != null) {
            File[] files = fileOrDirectory.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; ++i) {
                    if (files[i].isDirectory()) {
                        deleteRecursively(files[i]);
                        // Each subdirectory is emptied first, since File.delete removes only empty
                        // directories.
                        files[i].delete();
                    } else {
                        files[i].delete();
                    }
                }
            }
            fileOrDirectory.delete();
        }
    }
}
