/*
 * Routes an incoming launch Intent to the matching screen. handleIntent first picks a branch by
 * the target component's class name. A name ending in JUMP reads the type and info query
 * parameters and opens a video or CP detail page. A name ending in PlayerActivity re-launches the
 * player on a local or content URI. App-link data and a push message extra are then checked every
 * time, so one Intent can start several screens. A push with an item id is resolved
 * asynchronously: the handler registers with NotifyManager, asks VideoStore for the item, and the
 * subscribed callback opens the detail page.
 */
package com.uc.tudoo.boot;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.uc.base.push.PushMessage;
import com.uc.base.push.PushStatistics;
import com.uc.tudoo.common.Analytics;
import com.uc.tudoo.common.PageTypes;
import com.uc.tudoo.core.CoreManager;
import com.uc.tudoo.core.NotifyManager;
import com.uc.tudoo.core.Subscribe;
import com.uc.tudoo.core.video.IVideoClient;
import com.uc.tudoo.core.video.VideoResult;
import com.uc.tudoo.core.video.VideoStore;
import com.uc.tudoo.entity.VideoData;
import com.uc.tudoo.mediaplayer.activity.PlayerActivity;
import com.uc.tudoo.mediaplayer.util.MediaFileUtil;
import com.uc.tudoo.util.EmptyUtils;
import com.uc.tudoo.util.log.Logger;

import java.io.File;
import java.net.URLDecoder;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DeepLinkHandler {
    private Intent intent;
    private Context context;
    public DeepLinkHandler(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }
    /**
     * Returns at once for a null Intent. Otherwise the class-name branch runs first, and app-link
     * and push handling follow whichever branch matched, including when neither did.
     */
    public void handleIntent() {
        if (intent == null) {
            return;
        }
        String className = intent.getComponent().getClassName();
        if (className != null && className.endsWith("JUMP")) {
            handleJumpUri();
        } else if (className != null && className.endsWith("PlayerActivity")) {
            openPlayerFromIntent();
        }
        handleAppLink();
        handlePushMessage();
    }
    /**
     * Both query parameters must be non-empty. An unknown type is still logged as share_jump but
     * opens nothing. For example, data whose query is type=video&info=123 opens the video detail
     * page for item id 123 with private_jump as the referer.
     */
    private void handleJumpUri() {
        String data = intent.getDataString();
        if (!TextUtils.isEmpty(data)) {
            Uri uri = Uri.parse(data);
            String type = uri.getQueryParameter("type");
            String value = uri.getQueryParameter("info");
            if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(value)) {
                if (type.equals("video")) {
                    Navigator.openVideoDetailByItemId(context, value, PageTypes.Page.private_jump.toString());
                } else if (type.equals("cp")) {
                    Navigator.openCpDetail(context, value, PageTypes.Page.private_jump.toString());
                }
                Analytics.getInstance().log("share_jump", "type", type, "info", value);
            }
        }
    }
    /**
     * Reads target_url from the al_applink_data bundle and compares its path exactly with the two
     * share paths on ShareDialog. The id query parameter becomes the item or CP id, and fb_applink
     * is the referer. A path matching neither, or a missing id, opens nothing.
     */
    private void handleAppLink() {
        Bundle arg = intent.getBundleExtra("al_applink_data");
        if (arg != null) {
            String target = arg.getString("target_url");
            Uri uri = Uri.parse(target);
            String path = uri.getPath();
            String id = uri.getQueryParameter("id");
            if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(id)) {
                if (ShareDialog.videoDetailPath.equals(path)) {
                    Navigator.openVideoDetailByItemId(context, id, PageTypes.Page.fb_applink.toString());
                } else if (ShareDialog.cpDetailPath.equals(path)) {
                    Navigator.openCpDetail(context, id, PageTypes.Page.fb_applink.toString());
                }
            }
        }
    }
    private void openPlayerFromIntent() {
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                String string = uri.toString();
                String title = intent.getStringExtra("displayName");
                // Title fallback order: the displayName extra, then the last path segment for
                // non-file schemes or MediaFileUtil's file name for file URIs, then the current
                // time in milliseconds as text so the player never gets an empty title.
                if (TextUtils.isEmpty(title)) {
                    if (uri.getScheme() != null && !uri.getScheme().equals("file")) {
                        title = uri.getLastPathSegment();
                    } else {
                        title = MediaFileUtil.getFileName(uri.toString());
                    }
                    if (TextUtils.isEmpty(title)) {
                        title = String.valueOf(new Date().getTime());
                    }
                }
                if (uri.getScheme() != null && uri.getScheme().equalsIgnoreCase("file")) {
                    string = Uri.decode(uri.toString());
                    int start = string.indexOf("/");
                    if (start != -1) {
                        string = string.substring(start + 2);
                    }
                } else if (uri.getScheme() != null && uri.getScheme().equalsIgnoreCase("content")) {
                    // For content URIs the resolved URI is turned into an absolute path, and
                    // everything up to and including the first colon is dropped. If resolution
                    // returns null or throws, the original URI string is kept and the player is
                    // still started. An empty path ends the method without launching.
                    try {
                        Uri resolveUri = MediaFileUtil.resolveContentUri(context, uri);
                        if (resolveUri != null) {
                            String strUri = new File(resolveUri.toString()).getAbsolutePath();
                            if (TextUtils.isEmpty(strUri)) {
                                return;
                            }
                            int start = strUri.indexOf(":");
                            string = strUri.substring(start + 1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Intent tmpIntent = new Intent(context, PlayerActivity.class);
                tmpIntent.putExtra("videoType", 6);
                tmpIntent.setData(Uri.parse(string));
                tmpIntent.putExtra("displayName", title);
                context.startActivity(tmpIntent);
            }
        }
    }
    /**
     * Malformed JSON is logged and dropped. A push that parses is reported as clicked even when it
     * has no item id and so opens nothing.
     */
    private void handlePushMessage() {
        if (intent.getExtras() != null) {
            String pushData = intent.getExtras().getString("key_push_message");
            if (!EmptyUtils.isEmpty(pushData)) {
                try {
                    PushMessage pushMessage = PushMessage.fromJson(new JSONObject(pushData));
                    PushStatistics.reportPushClick(context, pushMessage);
                    if (pushMessage.data != null && !EmptyUtils.isEmpty(pushMessage.data.itemId)) {
                        // Registration comes before the query so that the result event can reach
                        // onQueryVideoDataByItemId, which unregisters again.
                        NotifyManager.register(this);
                        CoreManager.getCore(VideoStore.class).queryVideoDataByItemId(this, pushMessage.data.itemId);
                    }
                } catch (JSONException e) {
                    Logger.e(this, "parse push json error", e);
                }
            }
        }
    }
    /**
     * Receives the VideoStore answer. It unregisters first, so later IVideoClient events are
     * ignored. It then opens only the first returned video, and only when that video is an article
     * with styleType 20, using the push referer with playing set to no. A failed or empty result
     * opens nothing.
     */
    @Subscribe(eventClass = IVideoClient.class)
    public void onQueryVideoDataByItemId(VideoResult videoResult) {
        Logger.d(this, "query video data by item id from push, videoresult=" + videoResult);
        NotifyManager.unregister(this);
        if (videoResult.isSuccess()) {
            if (videoResult.videos != null && videoResult.videos.size() > 0) {
                VideoData videoData = videoResult.videos.get(0);
                if (videoData.isArticle() && videoData.getArticle().styleType == 20) {
                    Navigator.openVideoDetailWithRefer(context, videoData, PageTypes.Page.push.toString(), "no");
                }
            }
        }
    }
}
