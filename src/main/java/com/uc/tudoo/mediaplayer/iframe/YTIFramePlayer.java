/*
 * Plays videos through an embedded player page in the inherited web view. The page is built once
 * from a raw HTML template filled with PlayerOptions values and loaded with loadDataWithBaseURL.
 * After that, video ids and commands go to the page as javascript: URLs calling page functions
 * such as loadVideo, onVideoPlay and onSeekTo. The page answers through JSBridge, registered as
 * "JsBridge": onReady marks the page usable, onStateChange sets prepared and playerState and fans
 * out to listeners, and currentSeconds and duration fill BasePlayer's fields. The flags
 * iframeReady, prepared, loadRequested and preloaded decide which commands reach the page, and
 * YTWebViewClient feeds load failures into the same error path.
 */
package com.uc.tudoo.mediaplayer.iframe;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.uc.tudoo.R;
import com.uc.tudoo.mediaplayer.util.LogUtil;
import com.uc.tudoo.mediaplayer.webview.PlayerWebView;
import com.uc.webview.export.WebResourceResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.Locale;

public class YTIFramePlayer extends AbsWebPlayer {
    private static final String TAG = YTIFramePlayer.class.getSimpleName();

    private final String backgroundColor = "#000000";

    private final int mode = 1;
    private volatile VideoPlayer.PlayerState playerState = VideoPlayer.PlayerState.NONE;
    /**
     * Set by the first state report after each loadPage. start only sends play while both this and
     * iframeReady are true.
     */
    private volatile boolean prepared = false;
    /**
     * Becomes true when the page calls onReady and stays true until release. While it is false,
     * commands are not sent to the page.
     */
    private volatile boolean iframeReady = false;

    /**
     * Latest requested video id. The deferred loads in loadPage and onReady read this field when
     * they run, not when they are posted.
     */
    private String url;
    private boolean loadRequested = false;
    private PlayerOptions playerOptions;
    private JSBridge jsBridge;
    private boolean preloaded = false;

    public YTIFramePlayer(Context context) {
        super(context);

        // Runs before any page is loaded, so shouldInterceptRequest consults the cache only after
        // this check.
        VideoCacheManager.getInstance().checkCacheValidity();

        webView.setClientCallback(new YTWebViewClient(this));

        // The bridge is created before registration because addJavascriptInterface is given this
        // instance. release later nulls the field, and YTWebViewClient checks it before forwarding
        // errors.
        this.jsBridge = new JSBridge();
        this.playerOptions = new PlayerOptions();
        webView.addJavascriptInterface(jsBridge, "JsBridge");
    }

    public PlayerState getState() {
        return playerState;
    }

    /**
     * Builds the page with an empty url, so no video is requested. preloaded is set after reset
     * because loadPage clears it. While it is set, onError does not notify listeners.
     */
    public void preLoad() {
        Log.d(TAG, "preLoad");
        reset("", 0);
        preloaded = true;
    }

    public void start() {
        LogUtil.logInfo(TAG, "start");
        if (iframeReady && prepared) {
            // Without a ready and prepared page the play command is dropped, yet onStart is still
            // reported below.
            webView.loadUrl("javascript:onVideoPlay()");
        }

        if (stateListener != null) {
            stateListener.onStart(YTIFramePlayer.this);
        }
    }

    public void pause() {
        LogUtil.logInfo(TAG, "pause");
        if (iframeReady) {
            webView.loadUrl("javascript:onVideoPause()");
        }
        if (stateListener != null) {
            stateListener.onPause(YTIFramePlayer.this);
        }
    }

    /**
     * The seekTo argument is ignored. Every reset goes through loadPage, which passes 0 to
     * loadVideo.
     */
    public void reset(String url, int seekTo) {
        Log.d(TAG, "reset(): url=" + url);

        loadPage(url);
    }

    private void loadPage(String url) {
        // Both flags are cleared on every load, so the next state report fires onPrepared again
        // and errors are reported again.
        this.prepared = false;
        this.preloaded = false;
        this.url = url;
        if (iframeReady) {
            // When the page is ready only the id changes. After 250 ms loadVideo runs with the url
            // current at that moment, so two resets inside that window both load the later id. An
            // empty url, as from preLoad, sends nothing.
            webView.getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(YTIFramePlayer.this.url)) {
                        webView.loadUrl("javascript:loadVideo('" + toJsString(YTIFramePlayer.this.url) + "',0)");
                    }
                }
            }, 250L);
        } else if (!loadRequested) {
            iframeReady = false;
            // First load: the template page goes in with the youtube.com base URL, and onReady
            // later loads the id from url. While that load is pending, further calls only replace
            // url.
            webView.loadDataWithBaseURL("http://www.youtube.com", buildHtml(url), "text/html", "utf-8", null);
            // Blocks further HTML loads until onError (before ready) or release clears this flag.
            loadRequested = true;
        }
    }

    public void seekTo(int seekTo) {
        LogUtil.logInfo(TAG, "seekTo position = " + seekTo);
        // Ignored until the page is ready; the value is inserted as a plain number into the call.
        if (iframeReady) {
            webView.loadUrl("javascript:onSeekTo(" + seekTo + ")");
        }
    }

    @Override public void release() {
        // Base release runs first, while playerState can still report PLAYING to the state
        // listener.
        super.release();
        LogUtil.logInfo(TAG, "release()");
        playerState = VideoPlayer.PlayerState.NONE;
        prepared = false;
        url = null;
        // With jsBridge null, YTWebViewClient no longer forwards load errors.
        jsBridge = null;
        iframeReady = false;
        loadRequested = false;
    }

    @Override
    public boolean isPlaying() {
        // BUFFERING and every other state count as not playing.
        return VideoPlayer.PlayerState.PLAYING.equals(this.playerState);
    }

    private static String toJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.') {
                sb.append(c);
            } else {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Reads the raw ytplayer template line by line, rejoining lines with a newline, then replaces
     * each bracketed placeholder with backgroundColor or a PlayerOptions value. Exceptions are
     * printed rather than thrown, and a failed read leaves the result empty.
     */
    private String buildHtml(String videoId) {
        InputStream inputStream = null;
        try {
            String content = "";
            if ((inputStream = context.getResources().openRawResource(R.raw.ytplayer)) != null) {
                InputStreamReader inputStreamReader = null;
                try {
                    inputStreamReader = new InputStreamReader(inputStream, "utf-8");
                    BufferedReader reader = new BufferedReader(inputStreamReader);
                    StringBuilder sb = new StringBuilder("");
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    inputStream.close();
                    content = sb.toString();
                    content = content.replace("[BG_COLOR]", backgroundColor)
                            .replace("[AUTO_PLAY]", String.valueOf(playerOptions.getAutoPlay()))
                            .replace("[AUTO_HIDE]", String.valueOf(playerOptions.getAutoHide()))
                            .replace("[REL]", String.valueOf(playerOptions.getRel()))
                            .replace("[SHOW_INFO]", String.valueOf(playerOptions.getShowInfo()))
                            .replace("[ENABLE_JS_API]", String.valueOf(playerOptions.getEnableJsApi()))
                            .replace("[DISABLE_KB]", String.valueOf(playerOptions.getDisableKb()))
                            .replace("[CC_LANG_PREF]", String.valueOf(playerOptions.getCcLangPref()))
                            .replace("[ORIGIN]", String.valueOf(playerOptions.getOrigin()))
                            .replace("[FS]", String.valueOf(playerOptions.getFullscreen()))
                            .replace("[CONTROLS]", String.valueOf(playerOptions.getControls()));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (inputStreamReader != null) {
                        try {
                            inputStreamReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return content;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    private class JSBridge {

        @JavascriptInterface
        @com.uc.webview.export.JavascriptInterface
        public void onReady(final String res) {
            // Only the first ready call schedules a load. The posted task reads url when it runs
            // and skips an empty one, so a reset issued before the page was ready is played here.
            if (!iframeReady && webView != null && webView.getView() != null) {
                webView.getView().post(new Runnable() {
                    @Override
                    public void run() {
                        // webView is checked again because release may run between posting and
                        // running.
                        if (webView != null && !TextUtils.isEmpty(YTIFramePlayer.this.url)) {
                            webView.loadUrl("javascript:loadVideo('" + toJsString(YTIFramePlayer.this.url) + "',0)");
                        }
                    }
                });
            }
            iframeReady = true;
            Log.d(TAG, "onReady: " + res);
        }

        @JavascriptInterface
        @com.uc.webview.export.JavascriptInterface
        public void onStateChange(String state) {
            Log.d(TAG, "onStateChange: " + state);
            if (stateListener != null) {
                // The listener hears every report before playerState changes. Only the exact
                // strings "PLAYING" and "BUFFERING" set its two flags.
                stateListener.onPlayingStateChanged(YTIFramePlayer.this, "PLAYING".equals(state), "BUFFERING".equals(state));
            }

            // The first state report after each loadPage counts as prepared, whatever that state
            // is.
            if (!prepared) {
                Log.d(TAG, "onStateChange: onPrepared");
                prepared = true;
                if (preparedListener != null) {
                    preparedListener.onPrepared(YTIFramePlayer.this);
                }
            }

            // Only UNSTARTED is matched ignoring case. Any unrecognized state sets NONE.
            if ("UNSTARTED".equalsIgnoreCase(state)) {
                playerState = VideoPlayer.PlayerState.UNSTARTED;
            } else if ("PLAYING".equals(state)) {
                playerState = VideoPlayer.PlayerState.PLAYING;
                if (stateListener != null) {
                    stateListener.onPlaying(YTIFramePlayer.this);
                }
            } else if ("BUFFERING".equals(state)) {
                playerState = VideoPlayer.PlayerState.BUFFERING;
                // Position has reached the duration: go back to the start
                if (duration <= position) {
                    // The seek is posted to the view because it calls loadUrl. When both values
                    // are still 0, before the page reports them, 0 <= 0 also triggers it.
                    webView.getView().post(new Runnable() {
                                               @Override
                                               public void run() {
                                                   seekTo(0);
                                               }
                                           });
                }
                if (bufferingListener != null) {
                    bufferingListener.onBuffering(YTIFramePlayer.this, -1);
                }
            } else if ("PAUSED".equals(state)) {
                playerState = VideoPlayer.PlayerState.PAUSED;
                if (stateListener != null) {
                    stateListener.onPause(YTIFramePlayer.this);
                }
            } else if ("ENDED".equals(state)) {
                playerState = VideoPlayer.PlayerState.ENDED;
                if (completionListener != null) {
                    completionListener.onCompletion(YTIFramePlayer.this);
                }
            } else if ("CUED".equals(state)) {
                playerState = VideoPlayer.PlayerState.CUED;
            } else {
                playerState = VideoPlayer.PlayerState.NONE;
            }
        }

        @JavascriptInterface
        @com.uc.webview.export.JavascriptInterface
        public void onPlaybackQualityChange(String quality) {
            LogUtil.logInfo(TAG, "onPlaybackQualityChange: " + quality);
            if (qualityListener != null) {
                qualityListener.onPlaybackQualityChanged(quality);
            }
        }

        @JavascriptInterface
        @com.uc.webview.export.JavascriptInterface
        public void onError(String error) {
            LogUtil.logWarning(TAG, "onError: " + error);
            // An error before readiness clears loadRequested, so the next reset loads the template
            // page again.
            if (!iframeReady) {
                loadRequested = false;
            }
            // After preLoad, errors are only logged. The first reset clears preloaded again.
            if (!preloaded) {
                if (stateListener != null) {
                    stateListener.onPlayingStateChanged(YTIFramePlayer.this, false, false);
                }

                LogUtil.logWarning(TAG, "onError2: " + error);

                if (errorListener != null) {
                    // classifyError maps this pair. Texts other than "2", "5", "100", "101" and
                    // "150" end in its network check.
                    errorListener.onError(YTIFramePlayer.this, 1002, error);
                }
            }
        }

        @JavascriptInterface
        @com.uc.webview.export.JavascriptInterface
        public void currentSeconds(int position) {
            // The stored position is what the BUFFERING branch compares against duration.
            YTIFramePlayer.this.position = position;
            if (progressListener != null) {
                progressListener.onProgress(YTIFramePlayer.this, position);
            }
        }

        @JavascriptInterface
        @com.uc.webview.export.JavascriptInterface
        public void duration(int duration) {
            YTIFramePlayer.this.duration = duration;
            LogUtil.logInfo(TAG, "duration: " + duration);
        }

        @JavascriptInterface
        @com.uc.webview.export.JavascriptInterface
        public void logs(String log) {
            LogUtil.logInfo(TAG, "logs: " + log);
        }
    }

    private class YTWebViewClient extends PlayerWebView.ClientCallback {
        /**
         * Held weakly, so this callback does not keep the player reachable. Every use re-checks
         * get() and jsBridge.
         */
        private WeakReference<YTIFramePlayer> mPlayerReference;

        public YTWebViewClient(YTIFramePlayer player) {
            mPlayerReference = new WeakReference<YTIFramePlayer>(player);
        }

        @Override public boolean shouldOverrideUrlLoading(View view, String s) {
            // Only the page's API-failure URL is acted on; true is returned for every URL.
            if (!TextUtils.isEmpty(s) && "ytplayer://onYouTubeIframeAPIFailedToLoad".equals(s)) {
                LogUtil.logInfo(TAG, "shouldOverrideUrlLoading error s: " + s);
                if (mPlayerReference != null && mPlayerReference.get() != null && mPlayerReference.get().jsBridge != null) {
                    mPlayerReference.get().jsBridge.onError(s);
                }
            }
            return true;
        }

        @Override public void onReceivedError(View view, int errorCode, String description, String failingUrl) {
            LogUtil.logInfo(TAG, "onReceivedError s: " + description);
            if (mPlayerReference != null && mPlayerReference.get() != null && mPlayerReference.get().jsBridge != null) {
                // The description becomes the error text. classifyError will not match it, so it
                // ends in the network check.
                mPlayerReference.get().jsBridge.onError(description);
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(View view, String s) {
            // A cached response from VideoCacheManager wins; null falls back to the default
            // handling.
            WebResourceResponse response = VideoCacheManager.getInstance().interceptRequest(s);
            if (response == null) {
                return super.shouldInterceptRequest(view, s);
            }
            return response;
        }
    }

}
