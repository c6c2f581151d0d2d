/*
 * Stores incoming push messages through a PushMessageDao and turns them into Android
 * notifications. Each stored record is keyed by msgId and has a notified value: 2 when saved, 1
 * once a notification has been posted or markAsNotified has run. processPushMessage reads that
 * record, so savePushMessage must have stored the message first. It then checks the message, takes
 * an image path or a launcher-icon path, builds the notification with click and delete intents and
 * sets notified to 1 only if posting succeeds. savePushMessage and processPushMessage are
 * synchronized on the instance.
 */
package com.uc.base.push.event;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.widget.RemoteViews;

import com.uc.base.params.NotificationBuilder;
import com.uc.base.params.RandomUtil;
import com.uc.base.push.PushMessage;
import com.uc.base.push.PushService;
import com.uc.base.push.PushStatistics;
import com.uc.base.push.TitleNotificationViews;
import com.uc.base.push.VideoNotificationViews;
import com.uc.base.push.store.PushMessageDao;
import com.uc.base.push.store.PushMessageDaoImpl;
import com.uc.tudoo.R;
import com.uc.tudoo.common.BaseApplication;
import com.uc.tudoo.db.DbManager;
import com.uc.tudoo.mediaplayer.util.SystemUtil;
import com.uc.tudoo.ui.MainActivity;
import com.uc.tudoo.util.EmptyUtils;
import com.uc.tudoo.util.ImageLoaderHelper;
import com.uc.tudoo.util.log.Logger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The default implements for PushMessageHandler
 */
public class PushMessageHandlerImpl implements PushMessageHandler {

    /**
     * One DAO from DbManager, shared by every method here.
     */
    private PushMessageDao messageDao = (PushMessageDao) DbManager.getMapper(PushMessageDaoImpl.class);

    @Override
    public synchronized boolean savePushMessage(PushMessage pushMessage) {

        // Returns false both for a msgId that is already stored and for a failed insert, so true
        // means a new record was written. The check and the insert run under the instance lock, so
        // two saves of the same msgId on this object cannot both pass the check.
        boolean isSuccess = false;
        // 过滤重复消息
        if (messageDao.isMessageExist(pushMessage.msgId)) {
            Logger.debug(this, "savePushMessage failed for repeat msgId=" + pushMessage.msgId);
        } else {
            com.uc.base.push.store.PushMessage tmp = new com.uc.base.push.store.PushMessage();
            tmp.messageId = pushMessage.msgId;
            // New records start at 2, which markAsNotified and processPushMessage treat as not yet
            // shown. The full message is kept as JSON so toEntity can rebuild it later.
            tmp.notified = 2;
            tmp.showTime = pushMessage.data.showTime;
            tmp.type = 1;
            tmp.jsonDatas = pushMessage.toJson().toString();
            isSuccess = messageDao.insert(tmp);

            Logger.debug(this, "savePushMessage msgId=" + pushMessage.msgId + ", result=" + isSuccess);
        }
        return isSuccess;
    }

    @Override
    public boolean isMessageSaved(PushMessage pushMessage) {
        return messageDao.isMessageExist(pushMessage.msgId);
    }

    @Override
    public void markAsNotified(PushMessage pushMessage) {
        com.uc.base.push.store.PushMessage tmp = messageDao.queryByMessageId(pushMessage.msgId);
        // Missing records and records already at 1 are left alone, so repeated calls cause no
        // extra update.
        if (tmp != null && tmp.notified != 1) {
            tmp.notified = 1;
            messageDao.update(tmp);
        }
    }

    @Override
    public List<PushMessage> getUnnotifiedMessages() {
        List<PushMessage> items = new ArrayList<PushMessage>();
        // The current time is the cutoff passed to the DAO query. An empty or missing result still
        // gives an empty list, never null.
        List<com.uc.base.push.store.PushMessage> tmps = messageDao.queryUnNotifiedByShowTime(System.currentTimeMillis());
        if (!EmptyUtils.isEmpty(tmps)) {
            for (com.uc.base.push.store.PushMessage tmp : tmps) {
                items.add(tmp.toEntity());
            }
        }

        return items;
    }

    @Override
    public synchronized void processPushMessage(Context context, PushMessage pushMessage) {
        com.uc.base.push.store.PushMessage storePushMsg = messageDao.queryByMessageId(pushMessage.msgId);
        // The guards run in this order: already notified, then openWith not 1 or 2, then an empty
        // title or text. Each of them only logs, posting nothing and leaving the record unchanged.
        if (storePushMsg.notified == 1) {
            Logger.debug(this, "processPushMessage, this push message has been notified.");
        } else if (pushMessage.openWith != 1 && pushMessage.openWith != 2) {
            Logger.debug(this, "processPushMessage, this push message's openWith is not support, openWith=" + pushMessage.openWith);
        } else if (EmptyUtils.isEmpty(pushMessage.title) || EmptyUtils.isEmpty(pushMessage.text)) {
            Logger.warn(this, "processPushMessage, content title is empty or content text is empty");
        } else {
            boolean funcEnable = false;

            // Only the value 1 enables display. State 1 reads foregroundColor, state 2 reads
            // backgroundColor, and any other state, 0 included, reads unactiveColor. For example,
            // a message handled while the app is in the background with backgroundColor 0 is not
            // shown, and its record stays unnotified.
            switch (SystemUtil.getForegroundState(context)) {
                case 1://前台
                    funcEnable = pushMessage.notification.foregroundColor == 1;
                    break;
                case 2://后台
                    funcEnable = pushMessage.notification.backgroundColor == 1;
                    break;
                default://非激活状态
                    funcEnable = pushMessage.notification.unactiveColor == 1;
                    break;
            }

            if (funcEnable) {
                boolean isSuccess;
                // Any icon, second icon or poster URL selects the image path. Otherwise the
                // launcher drawable becomes the large icon, and if it fails to decode the
                // notification is shown without one.
                if (hasDisplayableContent(pushMessage)) {
                    isSuccess = showStyledNotification(context, pushMessage);
                } else {
                    Bitmap largeIcon = loadBitmapResource(R.drawable.ic_launcher);
                    isSuccess = showNotification(context, pushMessage, largeIcon, null, null);
                }

                // Marking only after a successful post means a failed notify leaves the record
                // unnotified.
                if (isSuccess) {
                    storePushMsg.notified = 1;
                    messageDao.update(storePushMsg);
                }
            }
        }
    }

    private boolean hasDisplayableContent(PushMessage pushMessage) {
        // data must also be non-null, so a message with image URLs but no data takes the
        // launcher-icon path.
        return pushMessage != null && pushMessage.data != null &&
                (!EmptyUtils.isEmpty(pushMessage.iconUrl) || !EmptyUtils.isEmpty(pushMessage.icon2Url) || !EmptyUtils.isEmpty(pushMessage.poster));
    }

    private boolean showStyledNotification(Context context, PushMessage pushMessage) {
        // Slot 0 is the icon for every style. Slot 1 is the poster, only for style 3 when posters
        // are supported. Slot 2 is the second icon, only for styles 7 and 8. Each image is loaded
        // synchronously through ImageLoaderHelper first and downloaded directly if that yields
        // null. Slots that stay empty are passed on as null.
        Bitmap[] bitmapArray = new Bitmap[3];
        bitmapArray[0] = ImageLoaderHelper.loadBitmapSync(pushMessage.iconUrl, ImageLoaderHelper.createDefaultOptions(R.drawable.ic_launcher));
        if (bitmapArray[0] == null) {
            bitmapArray[0] = loadBitmapFromUrl(pushMessage.iconUrl);
        }
        if (3 == pushMessage.style && NotificationBuilder.isPosterSupported()) {
            bitmapArray[1] = ImageLoaderHelper.loadBitmapSync(pushMessage.poster, ImageLoaderHelper.createDefaultOptions(R.drawable.ic_launcher));
            if (bitmapArray[1] == null) {
                bitmapArray[1] = loadBitmapFromUrl(pushMessage.poster);
            }
        }
        if (8 == pushMessage.style || 7 == pushMessage.style) {
            bitmapArray[2] = ImageLoaderHelper.loadBitmapSync(pushMessage.icon2Url, ImageLoaderHelper.createDefaultOptions(R.drawable.ic_launcher));
            if (bitmapArray[2] == null) {
                bitmapArray[2] = loadBitmapFromUrl(pushMessage.icon2Url);
            }
        }
        return showNotification(context, pushMessage, bitmapArray[0], bitmapArray[1], bitmapArray[2]);
    }

    private boolean showNotification(Context context, PushMessage pushMessage, Bitmap bitmap1, Bitmap bitmap2, Bitmap bitmap3) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String ticker = pushMessage.ticker;
        String contentTitle = pushMessage.title;
        String contentText = pushMessage.text;
        // The same random id serves as the notify id and as the request code of both
        // PendingIntents, so FLAG_UPDATE_CURRENT does not replace another notification's extras
        // unless the ids match.
        int notificationId = RandomUtil.nextInt(11001, 15000);

        Intent clickIntent = buildOpenIntent(pushMessage, context);
        Intent delIntent = buildDeleteIntent(pushMessage, context);

        PendingIntent pending = PendingIntent.getActivity(context, notificationId, clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendIntent = PendingIntent.getService(context, notificationId, delIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationBuilder builder = new NotificationBuilder(context.getApplicationContext());
        builder.setWhen(0L).setTicker(toHtmlText(ticker)).setAutoCancel(true)
                .setContentTitle(toHtmlText(contentTitle))
                .setContentText(toHtmlText(contentText))
                .setContentIntent(pending)
                .setDeleteIntent(pendIntent)
                .setDefaults(buildNotificationFlags(pushMessage));
        // An icon wider than the maximum is scaled to a square of that size: a 300-pixel-wide icon
        // with a maximum of 192 becomes 192 by 192. If the size lookup returns null, the bitmap is
        // used as loaded.
        if (bitmap1 != null) {
            float[] maxSize = NotificationBuilder.getLargeIconSize(BaseApplication.getInstance().getApplicationContext());
            if (maxSize != null) {
                int iconMaxSize = (int) maxSize[0];
                if (bitmap1.getWidth() > iconMaxSize) {
                    bitmap1 = Bitmap.createScaledBitmap(bitmap1, iconMaxSize, iconMaxSize, true);
                }
            }
            builder.setLargeIcon(bitmap1);
        }
        if (1 == pushMessage.style) {
            // A newline makes style 1 multi-line: "Line one\nLine two" splits into 2 parts.
            boolean twoLine = contentText != null && contentText.split("\\n").length > 1;
            builder.setMultiLine(twoLine);
            builder.setTruncateMode(NotificationBuilder.TruncateMode.ellipsis);
        } else if (7 == pushMessage.style) {
            int duration = pushMessage.data.duration;
            Bitmap video_play = null;
            if (1 == pushMessage.data.showPlayIcon) {
                video_play = BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_custom_video_play);
            }
            // The duration row appears only when the duration is above 0, and the play icon only
            // when showPlayIcon is 1.
            CharSequence content_second_row = duration > 0 ? toHtmlText(String.valueOf(duration)) : null;
            RemoteViews views = VideoNotificationViews.createVideoNotification(context,
                    toHtmlText(contentTitle), toHtmlText(contentText),
                    content_second_row, video_play, bitmap1, null);
            builder.setContentView(views);
        } else {
            // Every style other than 1 and 7 uses this title-only view, which gets the raw title
            // rather than the HTML-parsed one.
            RemoteViews views = TitleNotificationViews.createTitleNotification(context, bitmap1, contentTitle);
            builder.setContentView(views);
        }
        Notification notify = builder.build();
        try {
            mNotificationManager.notify(notificationId, notify);
            // The show event is sent only if notify does not throw. img_stat is 2 with no icon
            // URL, otherwise 1 if the bitmap exists and 0 if it does not.
            PushStatistics.reportPushShow(context, pushMessage, !EmptyUtils.isEmpty(pushMessage.iconUrl) ? ((bitmap1 != null) ? 1 : 0) : 2);
            return true;
        } catch (Exception e) {
            Logger.error(this, "showTudooStyleNotification error", e);
            return false;
        }
    }

    private Intent buildOpenIntent(PushMessage pushMessage, Context context) {
        Intent clickIntent = new Intent(context, MainActivity.class);
        Bundle pushData = new Bundle();
        // The whole message travels as JSON under "key_push_message", so MainActivity receives it
        // on click. setPackage keeps the intent inside this app.
        pushData.putString("key_push_message", pushMessage.toJson().toString());
        clickIntent.putExtras(pushData);
        clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        clickIntent.setPackage(context.getPackageName());
        return clickIntent;
    }

    private Intent buildDeleteIntent(PushMessage pushMessage, Context context) {
        Intent delIntent = new Intent(context, PushService.class);
        // Dismissal goes to PushService under this action, with the same JSON payload as the click
        // intent.
        delIntent.setAction("action_delete_notification");
        Bundle pushData = new Bundle();
        pushData.putString("key_push_message", pushMessage.toJson().toString());
        delIntent.putExtras(pushData);
        delIntent.setPackage(context.getPackageName());
        return delIntent;
    }

    /**
     * 通知默认效果：声音、震动、呼吸灯
     */
    private int buildNotificationFlags(PushMessage pushMessage) {
        boolean isSound = 1 == pushMessage.sound;
        boolean isVibrate = 1 == pushMessage.vibrate;
        boolean isLight = 1 == pushMessage.light;
        int defaultNotifyFlags = isSound ? Notification.DEFAULT_SOUND : 0;
        // Vibration is also added when sound is off and the message has a custom style. For
        // example, sound 0, vibrate 0 and light 1 with a custom style give DEFAULT_VIBRATE |
        // DEFAULT_LIGHTS; without a custom style they give DEFAULT_LIGHTS only.
        if (isVibrate || (!isSound && pushMessage.isCustomStyle())) {
            defaultNotifyFlags |= Notification.DEFAULT_VIBRATE;
        }
        if (isLight) {
            defaultNotifyFlags |= Notification.DEFAULT_LIGHTS;
        }
        return defaultNotifyFlags;
    }

    private Bitmap loadBitmapFromUrl(String imageUrl) {
        // Any failure, including a null or malformed URL or a failed connection, is logged and
        // returns null. decodeStream also returns null for data it cannot decode. The stream is
        // closed before the connection is disconnected, and errors from closing it are ignored.
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        InputStream input = null;
        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
        } catch (Exception e) {
            Logger.error(this, "load bitmap error", e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return bitmap;
    }

    private Bitmap loadBitmapResource(int resource) {
        Bitmap largeIcon = null;
        try {
            // Any Throwable, including OutOfMemoryError, is swallowed and yields null.
            largeIcon = BitmapFactory.decodeResource(BaseApplication.getAppContext().getResources(), resource);
        } catch (Throwable t) {
        }
        return largeIcon;
    }

    private CharSequence toHtmlText(String text) {
        // Null or empty text becomes null. Other text is parsed as HTML, so "<b>Hi</b>" shows as a
        // bold Hi.
        return EmptyUtils.isEmpty(text) ? null : Html.fromHtml(text);
    }
}
