/*
 * Holds one push message and converts it to and from org.json objects, with three nested holders
 * for notification colours, item data and stats. fromJson reads each field with opt getters, so
 * missing keys give 0 or "", and a null object gives an all-default instance. Nested holders are
 * always created, even when their JSON object is absent. toJson writes back under the same short
 * keys, so fromJson(toJson()) restores the fields. PushService reads busType, cmd and data.silent
 * to decide whether a message is shown.
 */
package com.uc.base.push;

import com.uc.tudoo.util.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage {
    public long msgId;       // 消息Id
    /**
     * Read from and written to "pushMsgId", separately from msgId.
     */
    public long pushMsgId;
    public int bizType;      // 业务码
    public String busType;   // 业务消息码
    public String title;     // title
    public String ticker;    // ticker
    public String url;       // url
    public int deliveryType; // 投递方式
    public String cmd;       // 命令字
    public int forceShow;
    public int style;        // 样式[4:custom, 5:custom_video]

    public String text;      // text
    public String iconUrl;   // icon地址
    public String icon2Url;
    public String contentId;
    public int openWith;
    public String poster;

    /**
     * fromJson sets these even when the JSON lacks the object. toJson calls all three without null
     * checks, so a message built with new must have them assigned first.
     */
    public PushNotification notification;
    public PushData data;
    public PushStats stats;

    // 通知设置
    public int light;
    /**
     * Like light, sound, vibrate, deletable and replace are ints read from keys of the same name,
     * left at 0 when a key is absent.
     */
    public int sound;
    public int vibrate;
    public int deletable;
    public int replace;

    /**
     * Item details carried in the "data" object. silent == 1 together with cmd "ntf" makes
     * PushService mark the message notified instead of processing it.
     */
    public static class PushData {
        public int silent;
        public int realtime;
        public int mark;
        public int markIconType;
        public String itemId;
        public String seedName;
        public String seedSite;
        public String seedIconUrl;
        public String seedIconDesc;
        public String category;
        public String extra;
        /**
         * Read with optLong, so values beyond int range survive.
         */
        public long showTime;
        public int duration;
        public int showPlayIcon;

        /**
         * A null object yields an instance with zero numbers and null strings. With a present
         * object, absent string keys become "", since optString falls back to empty.
         */
        public static PushData fromJson(JSONObject rootJson) {
            PushData pushData = new PushData();
            if (rootJson != null) {
                pushData.silent = rootJson.optInt("silent");
                pushData.realtime = rootJson.optInt("realtime");
                pushData.itemId = rootJson.optString("item_id");
                pushData.seedName = rootJson.optString("seed_name");
                pushData.seedSite = rootJson.optString("seed_site");
                pushData.seedIconUrl = rootJson.optString("seed_icon_url");
                pushData.seedIconDesc = rootJson.optString("seed_icon_desc");
                pushData.category = rootJson.optString("category");
                pushData.extra = rootJson.optString("extra");
                pushData.mark = rootJson.optInt("mark");
                pushData.markIconType = rootJson.optInt("mark_icon_type");
                pushData.showTime = rootJson.optLong("show_time");
                pushData.duration = rootJson.optInt("duration");
                pushData.showPlayIcon = rootJson.optInt("show_play_icon");
            }
            return pushData;
        }

        /**
         * Writes under the same keys fromJson reads. Any JSONException is logged and the object
         * filled so far is returned.
         */
        public JSONObject toJson() {
            JSONObject rootJson = new JSONObject();
            try {
                rootJson.put("silent", silent);
                rootJson.put("realtime", realtime);
                rootJson.put("item_id", itemId);
                rootJson.put("seed_name", seedName);
                rootJson.put("seed_site", seedSite);
                rootJson.put("seed_icon_url", seedIconUrl);
                rootJson.put("seed_icon_desc", seedIconDesc);
                rootJson.put("category", category);
                rootJson.put("extra", extra);
                rootJson.put("mark", mark);
                rootJson.put("mark_icon_type", markIconType);
                rootJson.put("show_time", showTime);
                rootJson.put("duration", duration);
                rootJson.put("show_play_icon", showPlayIcon);
            } catch (JSONException e) {
                Logger.log(this, "toJsonString error", e);
            }
            return rootJson;
        }
    }

    /**
     * Three colour ints read from "fg", "bg" and "unactive".
     */
    public static class PushNotification {
        public int foregroundColor;
        public int backgroundColor;
        public int unactiveColor;

        public static PushNotification fromJson(JSONObject rootJson) {
            PushNotification pushNotification = new PushNotification();
            if (rootJson != null) {
                pushNotification.foregroundColor = rootJson.optInt("fg");
                pushNotification.backgroundColor = rootJson.optInt("bg");
                pushNotification.unactiveColor = rootJson.optInt("unactive");
            }
            return pushNotification;
        }

        public JSONObject toJson() {
            JSONObject rootJson = new JSONObject();
            try {
                rootJson.put("fg", foregroundColor);
                rootJson.put("bg", backgroundColor);
                rootJson.put("unactive", unactiveColor);
            } catch (JSONException e) {
                Logger.log(this, "toJsonString error", e);
            }
            return rootJson;
        }
    }

    /**
     * Only a start time, stored under "st".
     */
    public static class PushStats {
        public long startTime;

        public static PushStats fromJson(JSONObject rootJson) {
            PushStats pushStats = new PushStats();
            if (rootJson != null) {
                pushStats.startTime = rootJson.optLong("st");
            }
            return pushStats;
        }

        public JSONObject toJson() {
            JSONObject rootJson = new JSONObject();
            try {
                rootJson.put("st", startTime);
            } catch (JSONException e) {
                Logger.log(this, "toJsonString error", e);
            }
            return rootJson;
        }
    }

    /**
     * JSON keys differ from field names in places: bizType is "bt", busType "bus", deliveryType
     * "der", contentId "cid", and iconUrl "icon".
     */
    public static PushMessage fromJson(JSONObject rootJson) {
        PushMessage message = new PushMessage();
        if (rootJson != null) {
            message.msgId = rootJson.optLong("msgId");
            message.pushMsgId = rootJson.optLong("pushMsgId");
            message.bizType = rootJson.optInt("bt");
            message.busType = rootJson.optString("bus");
            message.title = rootJson.optString("title");
            message.ticker = rootJson.optString("ticker");
            message.url = rootJson.optString("url");
            message.deliveryType = rootJson.optInt("der");
            message.cmd = rootJson.optString("cmd");
            message.forceShow = rootJson.optInt("forceShow");
            message.style = rootJson.optInt("style");

            message.text = rootJson.optString("text");
            message.iconUrl = rootJson.optString("icon");
            message.icon2Url = rootJson.optString("icon2");
            message.contentId = rootJson.optString("cid");
            message.openWith = rootJson.optInt("openWith");
            message.poster = rootJson.optString("poster");

            message.light = rootJson.optInt("light");
            message.sound = rootJson.optInt("sound");
            message.vibrate = rootJson.optInt("vibrate");
            message.deletable = rootJson.optInt("deletable");
            message.replace = rootJson.optInt("replace");

            // optJSONObject gives null for a missing or non-object value, and each nested fromJson
            // turns that into a default instance.
            message.notification = PushNotification.fromJson(rootJson.optJSONObject("notification"));
            message.data = PushData.fromJson(rootJson.optJSONObject("data"));
            message.stats = PushStats.fromJson(rootJson.optJSONObject("stats"));
        }
        return message;
    }

    /**
     * Mirror of fromJson. A JSONException stops writing at the failing key, and the object built
     * so far is still returned.
     */
    public JSONObject toJson() {
        JSONObject rootJson = new JSONObject();
        try {
            rootJson.put("msgId", msgId);
            rootJson.put("pushMsgId", pushMsgId);
            rootJson.put("bt", bizType);
            rootJson.put("bus", busType);
            rootJson.put("title", title);
            rootJson.put("ticker", ticker);
            rootJson.put("url", url);
            rootJson.put("der", deliveryType);
            rootJson.put("cmd", cmd);
            rootJson.put("forceShow", forceShow);
            rootJson.put("style", style);

            rootJson.put("text", text);
            rootJson.put("icon", iconUrl);
            rootJson.put("icon2", icon2Url);
            rootJson.put("cid", contentId);
            rootJson.put("openWith", openWith);
            rootJson.put("poster", poster);

            rootJson.put("light", light);
            rootJson.put("sound", sound);
            rootJson.put("vibrate", vibrate);
            rootJson.put("deletable", deletable);
            rootJson.put("replace", replace);

            // Throws NullPointerException if notification, data or stats is null.
            rootJson.put("notification", notification.toJson());
            rootJson.put("data", data.toJson());
            rootJson.put("stats", stats.toJson());
        } catch (JSONException e) {
            Logger.log(this, "toJsonString error", e);
        }
        return rootJson;
    }

    /**
     * True only for the two custom styles, 4 and 5.
     */
    public boolean isCustomStyle() {
        return 4 == style || 5 == style;
    }
}
