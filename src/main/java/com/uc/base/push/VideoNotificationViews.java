/*
 * Builds the RemoteViews for a video-style custom notification, filling title, text, mark, preview
 * image, seed icon and tip icon. Each null argument leaves its view as the layout defines it,
 * except text, whose view is hidden.
 */
package com.uc.base.push;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RemoteViews;

import com.uc.tudoo.R;

public class VideoNotificationViews {
    /**
     * 视频类型通知的构造
     * @param context context
     * @param title 要显示的标题或空
     * @param text 要显示的文案或空
     * @param bmImg 要显示的图或空
     * @param bmIcon 要显示的提示icon
     * @return RemoteViews
     */
    public static RemoteViews createVideoNotification(Context context,
                                                      CharSequence title,
                                                      CharSequence text,
                                                      CharSequence mark,
                                                      Bitmap bmImg,
                                                      Bitmap bmSeedIcon,
                                                      Bitmap bmIcon) {
        // A null context gives null.
        if (context == null) return null;
        RemoteViews custom_title = new RemoteViews(context.getPackageName(), R.layout.notification_custom_video);
        // bmSeedIcon goes to the video_icon view and bmIcon to the video_tip view.
        if (bmSeedIcon != null) custom_title.setImageViewBitmap(R.id.custom_notification_video_icon, bmSeedIcon);
        if (bmIcon != null) custom_title.setImageViewBitmap(R.id.custom_notification_video_tip, bmIcon);
        if (title != null) custom_title.setTextViewText(R.id.custom_notification_video_title, title);
        // A null text hides its view with GONE so it takes no space, while a null title leaves its
        // view untouched.
        if (text != null) {
            custom_title.setTextViewText(R.id.custom_notification_video_text, text);
        } else {
            custom_title.setViewVisibility(R.id.custom_notification_video_text, View.GONE);
        }
        // mark and bmImg are made VISIBLE when given, so the layout's own visibility applies when
        // they are null.
        if (mark != null) {
            custom_title.setTextViewText(R.id.custom_notification_mark, mark);
            custom_title.setViewVisibility(R.id.custom_notification_mark, View.VISIBLE);
        }
        if (bmImg != null) {
            custom_title.setImageViewBitmap(R.id.custom_notification_video_im, bmImg);
            custom_title.setViewVisibility(R.id.custom_notification_video_im, View.VISIBLE);
        }
        return custom_title;
    }
}
