/*
 * Shows a bottom-sheet list of share targets and sends a link to the chosen app. Each constructor
 * stores its arguments and then calls initShareUrl, which builds shareUrl from the configured
 * domain and the share type. show wires every button to share, which closes the dialog, logs the
 * choice, and calls dispatch. dispatch adds a per-platform ref parameter and hands off to the
 * Facebook, package-specific or system-chooser sender. share can also be called directly without
 * show.
 */
package com.uc.tudoo.boot;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.uc.tudoo.R;
import com.uc.tudoo.common.Analytics;
import com.uc.tudoo.common.AppConfig;
import com.uc.tudoo.core.CoreManager;
import com.uc.tudoo.core.log.LogReporter;
import com.uc.tudoo.entity.VideoData;
import com.uc.tudoo.util.AppUtils;

import java.net.URLEncoder;
import java.util.Date;

/**
 * 分享
 */
public class ShareDialog {

    /*分享类型*/
    public enum ShareType {
        app, video, cp
    }

    /*分享平台*/
    public enum SharePlatform {
        system, Facebook, WhatsApp, Line, Instagram
    }

    private static String facebookShareUrl = "https://www.facebook.com/sharer/sharer.php?u=";

    public static String apkPath = "/share_apk";
    public static String videoDetailPath = "/video_detail";
    public static String cpDetailPath = "/cp_detail";

    /**
     * Selects the URL path in initShareUrl and the message in getShareText.
     */
    private ShareType type;

    private String title;
    private String targetId;
    private String scene;
    private String tabId;
    private String tabName;
    private VideoData videoData;

    private Context context;
    private Dialog dialog;

    private SharePlatform selectedPlatform;

    /**
     * Built once in the constructor; dispatch derives per-platform variants without changing it.
     */
    private String shareUrl;

    private String shareDomain = "http://share.example";


    /*分享app*/
    public ShareDialog(Context context, ShareType type, String scene) {
        this.context = context;
        this.type = type;
        this.scene = scene;
        initShareUrl();
    }

    /*分享video、cp*/
    public ShareDialog(Context context, ShareType type, String scene, String id, String title) {
        this.context = context;
        this.type = type;
        this.scene = scene;
        this.targetId = id;
        this.title = title;
        initShareUrl();
    }

    /*视频日志*/
    public ShareDialog(Context context, ShareType type, String scene, String id, String title, VideoData videoData) {
        this.context = context;
        this.type = type;
        this.scene = scene;
        this.targetId = id;
        this.title = title;
        this.videoData = videoData;
        initShareUrl();
    }

    public ShareDialog(Context context, ShareType type, String scene, String id, String title, String tabId, String tabName, VideoData videoData) {
        this.context = context;
        this.type = type;
        this.scene = scene;
        this.targetId = id;
        this.title = title;
        this.tabId = tabId;
        this.tabName = tabName;
        this.videoData = videoData;
        initShareUrl();
    }

    /**
     * A non-empty "config_domain_share" value replaces the default domain. Example: type video
     * with id "42" gives domain + "/video_detail?id=42". Type app gives domain + "/share_apk" with
     * no query string.
     */
    private void initShareUrl() {
        String shareDoamin = AppConfig.getConfig("config_domain_share");
        if (!TextUtils.isEmpty(shareDoamin)) {
            shareDomain = shareDoamin;
        }
        switch (type) {
            case video:
                shareUrl = shareDomain + videoDetailPath + "?id=" + targetId;
                break;
            case cp:
                shareUrl = shareDomain + cpDetailPath + "?id=" + targetId;
                break;
            case app:
                shareUrl = shareDomain + apkPath;
                break;
        }
    }

    /**
     * Works even if show() never ran, because share() calls this directly. Any exception from
     * dismissing is printed and swallowed.
     */
    private void dismiss() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示分享列表
     */
    public void show() {
        dialog = new Dialog(context, R.style.DialogTransparent);
        dialog.setContentView(R.layout.share_dialog);

        // When uc_lang matches LocaleHelper.Language.in, the Facebook button is hidden; otherwise
        // the Line button is hidden. Only one of the two is ever visible.
        String lang = AppConfig.getConfig("uc_lang");
        if (LocaleHelper.Language.in.getCode().equals(lang)) {
            dialog.findViewById(R.id.shareFacebook).setVisibility(View.GONE);
        } else {
            dialog.findViewById(R.id.shareLine).setVisibility(View.GONE);
        }

        dialog.findViewById(R.id.shareCancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        dialog.findViewById(R.id.shareFacebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(SharePlatform.Facebook);
            }
        });

        dialog.findViewById(R.id.shareWhatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(SharePlatform.WhatsApp);
            }
        });

        dialog.findViewById(R.id.shareLine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(SharePlatform.Line);
            }
        });

        dialog.findViewById(R.id.shareInstagram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(SharePlatform.Instagram);
            }
        });

        dialog.findViewById(R.id.shareMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(SharePlatform.system);
            }
        });
        dialog.setCancelable(true);
        Window window = dialog.getWindow();

        // The stored width is parsed as whole pixels. A non-numeric value throws inside the try,
        // and the default width is kept.
        String width = AppConfig.getConfig("screen_width");
        if (width != null && !width.equals("")) {
            try {

                WindowManager.LayoutParams params = window.getAttributes();
                params.width = Integer.valueOf(width);
                window.setAttributes(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.DialogBottomAnim);
        dialog.show();
    }

    /**
     * 执行分享
     */
    public void share(SharePlatform sharePlatform) {
        // Closing the dialog before launching the target keeps it from staying on screen behind
        // the share app.
        dismiss();
        selectedPlatform = sharePlatform;
        Analytics.getInstance().log("share", "type", type.toString(), "platform", selectedPlatform.toString(), "scene", scene, "value", targetId, "tab_id", tabId, "tab_name", tabName);
        // Comparing names is equivalent to type == ShareType.video. The extra report is made only
        // when video data was supplied, which only the last two constructors do.
        if (ShareType.video.toString().equals(type.toString()) && videoData != null) {
            CoreManager.getCore(LogReporter.class).onShare(videoData, "widget", selectedPlatform.toString());
        }
        dispatch();
    }

    /**
     * The "?" check picks the right separator. The app URL has no query, so it gets "?ref=fb".
     * Video and cp URLs already carry "?id=", so they get "&ref=fb".
     */
    private void dispatch() {
        switch (selectedPlatform) {
            case system: {
                shareViaChooser(shareUrl, context);
                break;
            }
            case Facebook: {
                String tmpUrl = shareUrl + (shareUrl.contains("?") ? "&ref=fb" : "?ref=fb");
                if (type == ShareType.app) {
                    // Only app shares get the current millisecond timestamp, which makes each
                    // shared app link a different URL.
                    tmpUrl += "&time=" + new Date().getTime();
                }
                shareToFacebook(context, tmpUrl);
                break;
            }
            case WhatsApp: {
                String tmpUrl = shareUrl + (shareUrl.contains("?") ? "&ref=wa" : "?ref=wa");
                if (shareToPackage(context, tmpUrl, "com.whatsapp")) {
                    Analytics.getInstance().log("share_whatsapp", "type", "success");
                } else {
                    Analytics.getInstance().log("share_whatsapp", "type", "fail");
                }
                break;
            }
            case Line: {
                String tmpUrl = shareUrl + (shareUrl.contains("?") ? "&ref=li" : "?ref=li");
                if (shareToPackage(context, tmpUrl, "jp.naver.line.android")) {
                    Analytics.getInstance().log("share_line", "type", "success");
                } else {
                    Analytics.getInstance().log("share_line", "type", "fail");
                }
                break;
            }
            case Instagram: {
                String tmpUrl = shareUrl + (shareUrl.contains("?") ? "&ref=in" : "?ref=in");
                if (shareToPackage(context, tmpUrl, "com.instagram.android")) {
                    Analytics.getInstance().log("share_instagram", "type", "success");
                } else {
                    Analytics.getInstance().log("share_instagram", "type", "fail");
                }
                break;
            }
        }
    }


    /**
     * intent 拉起facebook客户端或者webview 打开facebook 分享
     */
    private void shareToFacebook(Context context, String url) {
        // When the Facebook app is installed, a text intent is sent to it through a chooser.
        // Otherwise the link is URL-encoded into the Facebook sharer page and opened with
        // ACTION_VIEW. The app-path log is written even if starting the activity threw.
        if (AppUtils.isPackageInstalled(context, "com.facebook.katana")) {
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.setPackage("com.facebook.katana");
                intent.putExtra(Intent.EXTRA_TEXT, url);
                context.startActivity(Intent.createChooser(intent, "Share to Facebook"));
            } catch (Exception e) {
                Toast.makeText(context, "Share fail", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
            Analytics.getInstance().log("share_facebook", "type", "app");
        } else {
            try {
                String fb = facebookShareUrl + URLEncoder.encode(url);
                Uri uri = Uri.parse(fb);
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                Analytics.getInstance().log("share_facebook", "type", "webview");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 分享到用户安装的app
     *
     * @param name    app包名
     */
    private boolean shareToPackage(Context context, String url, String name) {
        // The result reflects only whether the package was found. A failed launch shows a toast
        // but still returns true, which dispatch logs as success.
        boolean isShare = false;
        boolean isInstalled = AppUtils.isPackageExists(context, name);
        if (isInstalled) {
            try {
                String text = getShareText();
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.setPackage(name);
                // Here the URL comes before the text; shareViaChooser uses the reverse order.
                intent.putExtra(Intent.EXTRA_TEXT, url + " " + text);
                context.startActivity(Intent.createChooser(intent, "Share"));
            } catch (Exception e) {
                Toast.makeText(context, "Share fail", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
            isShare = true;
        } else {
            Toast.makeText(context, "Sorry, you have not installed this App", Toast.LENGTH_SHORT).show();
        }
        return isShare;
    }

    /**
     * 系统分享窗口
     */
    private void shareViaChooser(String url, Context context) {
        try {
            String text = getShareText();
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text + " " + url);
            context.startActivity(Intent.createChooser(intent, "Choose to share"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * For video the raw title is used, which is null when no title was given. For cp the title is
     * inserted into the share_msg_cp format string. For app a fixed string resource is used.
     */
    private String getShareText() {
        String text = "";
        switch (type) {
            case video:
                text = title;
                break;
            case cp:
                text = String.format(context.getString(R.string.share_msg_cp), title);
                break;
            case app:
                text = context.getString(R.string.share_msg_app);
                break;
        }
        return text;
    }


}
