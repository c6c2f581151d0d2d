/*
 * Builds the player's web view and picks the URL a video plays from. createWebView asks
 * getWebCoreType which core is active and builds a UCWebView unless the system core is reported on
 * API 17 or later. If the UC view's constructor throws, the stack trace is sent to Analytics and a
 * SystemWebView is used instead. resolvePlayUrl also sets the video's playType as a side effect.
 */
package com.uc.tudoo.mediaplayer.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.uc.tudoo.common.Analytics;
import com.uc.tudoo.mediaplayer.mode.VideoInfo;
import com.uc.tudoo.mediaplayer.preload.PreloadManager;
import com.uc.tudoo.mediaplayer.webview.CoreLoadNotifier;
import com.uc.tudoo.mediaplayer.webview.PlayerWebView;
import com.uc.tudoo.mediaplayer.webview.SystemWebView;
import com.uc.tudoo.mediaplayer.webview.UCWebView;
import com.uc.webview.export.WebView;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class WebViewFactory {
    public static final String TAG = WebViewFactory.class.getSimpleName();

    private static List<String> supportedSources = new ArrayList<>();

    static {
        supportedSources.add("youtube");
        supportedSources.add("storage");
    }

    public static PlayerWebView createWebView(final Context context) {
        PlayerWebView view;
        // core type 2 is the system (Android) core
        if (getWebCoreType() != 2
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Below API 17, the UC view is tried even when core type 2 is reported.
            try {
                LogUtil.logInfo(TAG, "buildWebView coretype = CORE_TYPE_U3");

                view = new UCWebView(context);

            } catch (Exception ex) {
                try {
                    StringWriter sw = new StringWriter();
                    PrintWriter writer = new PrintWriter(sw);
                    ex.printStackTrace(writer);
                    // The trace, followed by the trace of each cause in the chain, is collected
                    // into one string.
                    for (Throwable t = ex.getCause(); t != null; t = t.getCause()) {
                        t.printStackTrace(writer);
                    }

                    writer.close();
                    String crashInfo = sw.toString();

                    // Failures while reporting are ignored, so the system-view fallback still
                    // runs.
                    Analytics.getInstance().log("uc_webview_crash", "crash", crashInfo);
                } catch (Throwable t) {

                }
                LogUtil.logInfo(TAG, "buildWebView coretype = CORE_TYPE_ANDROID");
                view = new SystemWebView(context);
            }
        } else {
            LogUtil.logInfo(TAG, "buildWebView coretype = CORE_TYPE_ANDROID");
            view = new SystemWebView(context);
        }

        return view;
    }

    public static int getWebCoreType() {
        // Until the UC core has finished loading, type 2 is reported, so createWebView builds a
        // system view on API 17 and later.
        if (CoreLoadNotifier.getInstance().isUCCoreLoadFinished()) {
            return WebView.getCoreType();
        }

        return 2;
    }


    public static String resolvePlayUrl(VideoInfo info) {
        // Every branch sets playType: youtube with a cached source plays natively from it, youtube
        // without one plays the playId in an iframe, and any other source plays info.url natively.
        String url;
        if ("youtube".equals(info.source)) {
            // youtube: use the cached source if any, otherwise play in an iframe
            String cached = PreloadManager.getInstance().getCachedSource(info.playId);
            if (!TextUtils.isEmpty(cached)) {
                info.playType = "native";
                url = cached;
            } else {
                info.playType = "iframe";
                url = info.playId;
            }
        } else {
            info.playType = "native";
            url = info.url;
        }
        return url;
    }

}
