/*
 * Builds analytics events for push messages at four points: receipt, display, click and dismissal.
 * Each event is sent through Analytics.getInstance().log as an event name followed by key/value
 * pairs. getAppState and getStyleName turn numeric codes into the short labels these events share,
 * and every event also records the current network class from NetworkUtil.
 */
package com.uc.base.push;

import android.content.Context;

import com.uc.tudoo.core.CoreManager;
import com.uc.tudoo.common.Analytics;
import com.uc.tudoo.mediaplayer.util.NetworkUtil;
import com.uc.tudoo.mediaplayer.util.SystemUtil;
import com.uc.tudoo.util.EmptyUtils;
import com.uc.base.push.event.PushMessageHandler;

public class PushStatistics {

    // 1-前台，2-后台，0-非激活状态
    public static String getAppState(Context context) {
        // Any state other than 0, 1 or 2 leaves the label empty, so the event then carries an
        // empty app_stat.
        String appStat = "";
        switch (SystemUtil.getForegroundState(context)) {
            case 0:
                appStat = "unactive";
                break;
            case 1:
                appStat = "fg";
                break;
            case 2:
                appStat = "bg";
                break;
            default:
                break;
        }
        return appStat;
    }

    /**
     * 客户端推送明细
     */
    public static void reportPushDetail(Context context, PushMessage pushMessage, String pushType) {
        // duplicate is 0 when the handler already holds a record with this msgId and 1 when it
        // does not, so its value depends on whether this runs before or after the message is
        // saved. recv_t is the wall-clock time of this call.
        int duplicate = CoreManager.getCore(PushMessageHandler.class).isMessageSaved(pushMessage) ? 0 : 1;
        Analytics.getInstance().log(
                "push_detail",
                "msgid", pushMessage.msgId,
                "app_stat", getAppState(context),
                "ap", NetworkUtil.getNetworkClass(),
                "duplicate", duplicate,
                "channel", pushType,
                "recv_t", System.currentTimeMillis(),
                "push_type", "");
    }

    /**
     * 消息推送统计-客户端展示
     */
    public static void reportPushShow(Context context, PushMessage pushMessage, int isCustomNetwork) {
        // img_stat comes from the caller: showNotification passes 2 when there is no icon URL, 1
        // when the icon bitmap loaded and 0 when it did not. real is read from pushMessage.data,
        // so data must be non-null.
        Analytics.getInstance().log(
                "push_show",
                "msgid", pushMessage.msgId,
                "bus", pushMessage.busType,
                "app_stat", getAppState(context),
                "net_stat", NetworkUtil.getNetworkClass(),
                "style", getStyleName(pushMessage),
                "img_stat", isCustomNetwork,
                "real", pushMessage.data.realtime,
                "push_type", "");
    }

    /**
     * 消息推送统计-客户端点击
     */
    public static void reportPushClick(Context context, PushMessage pushMessage) {
        // Here img_stat only reflects whether an icon URL is present, 1 or 0, never 2, whether or
        // not the image loaded.
        int isCustomNetwork = !EmptyUtils.isEmpty(pushMessage.iconUrl) ? 1 : 0;
        Analytics.getInstance().log(
                "click_push",
                "msgid", pushMessage.msgId,
                "bus", pushMessage.busType,
                "app_stat", getAppState(context),
                "net_stat", NetworkUtil.getNetworkClass(),
                "style", getStyleName(pushMessage),
                "img_stat", isCustomNetwork,
                "real", pushMessage.data.realtime,
                "push_type", "");
    }

    /**
     * 消息推送统计-客户端删除
     */
    public static void reportPushDelete(PushMessage pushMessage) {
        // Takes no Context, so the deletion event has no app_stat field.
        Analytics.getInstance().log(
                "del_push",
                "msgid", pushMessage.msgId,
                "bus", pushMessage.busType,
                "net_stat", NetworkUtil.getNetworkClass(),
                "style", getStyleName(pushMessage),
                "push_type", "");
    }

    /**
     * 消息推送统计-通知样式名称
     */
    public static String getStyleName(PushMessage pushMessage) {
        // Codes 1 to 8 map to fixed labels, for example style 3 gives "poster"; any other code
        // gives an empty label.
        String styleName = "";
        int style = pushMessage.style;
        if (1 == style) {
            styleName = "normal";
        } else if (2 == style) {
            styleName = "multiline";
        } else if (3 == style) {
            styleName = "poster";
        } else if (4 == style) {
            styleName = "overtop";
        } else if (5 == style) {
            styleName = "banner";
        } else if (6 == style) {
            styleName = "twoline";
        } else if (7 == style) {
            styleName = "video";
        } else if (8 == style) {
            styleName = "fillicon";
        }
        return styleName;
    }
}
