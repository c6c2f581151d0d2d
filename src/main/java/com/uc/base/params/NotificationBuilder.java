package com.uc.base.params;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.RemoteViews;

/**
 * Builds a push notification on the platform's Notification.Builder. The small icon is the app's
 * icon; from Android 8 the notification goes to one "push" channel.
 */
public class NotificationBuilder {

    public enum TruncateMode {
        ellipsis
    }

    private static final String CHANNEL_ID = "push";

    private final Notification.Builder builder;
    private CharSequence contentText;
    private boolean multiLine;

    public NotificationBuilder(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        int icon = context.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon);
    }

    public NotificationBuilder setWhen(long when) {
        builder.setWhen(when);
        return this;
    }

    public NotificationBuilder setTicker(CharSequence ticker) {
        builder.setTicker(ticker);
        return this;
    }

    public NotificationBuilder setContentTitle(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    public NotificationBuilder setContentText(CharSequence text) {
        contentText = text;
        builder.setContentText(text);
        return this;
    }

    public NotificationBuilder setAutoCancel(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
        return this;
    }

    public NotificationBuilder setContentIntent(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    public NotificationBuilder setDeleteIntent(PendingIntent intent) {
        builder.setDeleteIntent(intent);
        return this;
    }

    public NotificationBuilder setDefaults(int defaults) {
        builder.setDefaults(defaults);
        return this;
    }

    public NotificationBuilder setLargeIcon(Bitmap icon) {
        builder.setLargeIcon(icon);
        return this;
    }

    /**
     * Multi-line shows the whole text when expanded; otherwise the text keeps one line.
     */
    public NotificationBuilder setMultiLine(boolean multiLine) {
        this.multiLine = multiLine;
        return this;
    }

    /**
     * A single-line text that is too long ends in an ellipsis, which is the platform's own way.
     */
    public NotificationBuilder setTruncateMode(TruncateMode mode) {
        return this;
    }

    public NotificationBuilder setContentView(RemoteViews views) {
        builder.setContent(views);
        return this;
    }

    public Notification build() {
        if (multiLine) {
            builder.setStyle(new Notification.BigTextStyle().bigText(contentText));
        }
        return builder.build();
    }

    /**
     * Posters are shown as a big picture, which the platform has had since Android 4.1.
     */
    public static boolean isPosterSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * The platform's largest large-icon size in px: [0] width, [1] height.
     */
    public static float[] getLargeIconSize(Context context) {
        Resources res = context.getResources();
        return new float[]{res.getDimension(android.R.dimen.notification_large_icon_width),
                res.getDimension(android.R.dimen.notification_large_icon_height)};
    }
}
