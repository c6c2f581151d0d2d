/*
 * Starts the app's screens and a few outside destinations. Most methods build an explicit Intent
 * for one activity and start it from the given Context. For CP and video detail pages they also
 * log an analytics event with the opened id and the caller's referer. Video detail has two forms:
 * key_data_type 1 carries a full VideoData, whose article must be non-null for the log call, and 2
 * carries only an item id. The Facebook, market and push-service helpers catch exceptions from
 * starting their target, so a missing handler does not crash the caller.
 */
package com.uc.tudoo.boot;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.uc.base.push.PushService;
import com.uc.tudoo.common.Analytics;
import com.uc.tudoo.entity.CPInfos;
import com.uc.tudoo.entity.VideoData;
import com.uc.tudoo.ui.follow.CPCategoryActivity;
import com.uc.tudoo.ui.follow.CPDetailActivity;
import com.uc.tudoo.ui.follow.CPSubscribedActivity;
import com.uc.tudoo.ui.home.VideoDetailActivity;
import com.uc.tudoo.ui.me.AboutUsActivity;
import com.uc.tudoo.ui.me.FeedbackActivity;
import com.uc.tudoo.ui.me.MyVideoListActivity;
import com.uc.tudoo.ui.me.SettingsActivity;
import com.uc.tudoo.util.AppUtils;
import com.uc.tudoo.util.log.Logger;

public class Navigator {
    /**
     * Sends only the id under cp_id, while openCpDetailWithInfo sends the whole CPInfos under
     * cpinfo. Both log cp_detail with the given referer.
     */
    public static void openCpDetail(Context context, String cpId, String refer) {
        Intent intent = new Intent(context, CPDetailActivity.class);
        intent.putExtra("cp_id", cpId);
        context.startActivity(intent);
        Analytics.getInstance().log("cp_detail", "id", cpId, "referer", refer);
    }
    public static void openCpDetailWithInfo(Context context, CPInfos cp, String refer) {
        Intent intent = new Intent(context, CPDetailActivity.class);
        intent.putExtra("cpinfo", cp);
        context.startActivity(intent);
        Analytics.getInstance().log("cp_detail", "id", cp.cpId, "referer", refer);
    }

    public static void openMyVideoList(Context context, int index) {
        Intent intent = new Intent(context, MyVideoListActivity.class);
        intent.putExtra("key_tab_index", index);
        context.startActivity(intent);
    }

    public static void openSettings(Context context) {
        final Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    /**
     * Same as openVideoDetailWithRefer, plus the channel id. The playing value goes only into the
     * log and is not passed to the activity.
     */
    public static void openVideoDetail(Context context, VideoData videoData, long channelId, String refer, String playing) {
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra("key_data_type", 1);
        intent.putExtra("key_video_data", videoData);
        intent.putExtra("key_channel_id", channelId);
        intent.putExtra("key_refer", refer);
        context.startActivity(intent);
        Analytics.getInstance().log("video_detail", "id", videoData.article.id, "referer", refer, "playing", playing);
    }

    public static void openVideoDetailWithRefer(Context mContext, VideoData videoData, String refer, String playing) {
        Intent intent = new Intent(mContext, VideoDetailActivity.class);
        intent.putExtra("key_data_type", 1);
        intent.putExtra("key_video_data", videoData);
        intent.putExtra("key_refer", refer);
        mContext.startActivity(intent);
        Analytics.getInstance().log("video_detail", "id", videoData.article.id, "referer", refer, "playing", playing);
    }

    /**
     * Only the item id travels in the Intent, and the logged playing value is fixed to no.
     */
    public static void openVideoDetailByItemId(Context context, String itemId, String refer) {
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra("key_data_type", 2);
        intent.putExtra("key_video_data_itemid", itemId);
        intent.putExtra("key_refer", refer);
        context.startActivity(intent);
        Analytics.getInstance().log("video_detail", "id", itemId, "referer", refer, "playing", "no");
    }

    /**
     * Sends the full VideoData together with a position under key_video_curr_pos.
     */
    public static void openVideoDetailAtPos(Context context, VideoData videoData, int pos, String refer, String playing) {
        Intent intent = new Intent(context, VideoDetailActivity.class);
        intent.putExtra("key_data_type", 1);
        intent.putExtra("key_video_data", videoData);
        intent.putExtra("key_video_curr_pos", pos);
        intent.putExtra("key_refer", refer);
        context.startActivity(intent);
        Analytics.getInstance().log("video_detail", "id", videoData.article.id, "referer", refer, "playing", playing);
    }

    /**
     * Returns app when the Facebook app package is installed and browser otherwise. The value is
     * set before startActivity, so it stays set even if the launch fails. It is empty only when
     * the package check itself throws.
     */
    public static String openFacebookPage(Context mActivity) {
        String referer = "";
        try {
            if (AppUtils.isPackageExists(mActivity, "com.facebook.katana")) {
                referer = "app";
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/1000000000000001")));
            } else {
                referer = "browser";
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage")));
            }
        } catch (Exception e) {
            Logger.exception("NavigationUtils", e, "");
        }
        return referer;
    }

    /**
     * Same pattern as openFacebookPage, opening the group instead of the page.
     */
    public static String openFacebookGroup(Context mActivity) {
        String referer = "";
        try {
            if (AppUtils.isPackageExists(mActivity, "com.facebook.katana")) {
                referer = "app";
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://group/1000000000000002")));
            } else {
                referer = "browser";
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/groups/1000000000000002/")));
            }
        } catch (Exception e) {
            Logger.exception("NavigationUtils", e, "");
        }
        return referer;
    }

    public static void openFeedback(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

    public static void openCpSubscribed(Context context) {
        Intent intent = new Intent(context, CPSubscribedActivity.class);
        context.startActivity(intent);
    }

    public static void openCpCategory(Context context) {
        Intent intent = new Intent(context, CPCategoryActivity.class);
        context.startActivity(intent);
    }

    public static void openAboutUs(Context context) {
        Intent intent = new Intent(context, AboutUsActivity.class);
        context.startActivity(intent);
    }

    /**
     * Opens the store listing for this app's own package name. When no activity handles the market
     * scheme, the exception is printed instead of thrown.
     */
    public static void openMarket(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The source is passed to the service as an extra. Failures to start the service are logged,
     * not thrown.
     */
    public static void startPushService(Context context, String source) {
        try {
            Intent intent = new Intent(context, PushService.class);
            intent.putExtra("source", source);
            context.startService(intent);
        } catch (Exception e) {
            Logger.e("PushService", "startPushService error", e);
        }
    }
}
