/*
 * Builds the RemoteViews for a title-only custom notification: a two-line title layout with an
 * icon and optional title text.
 */
package com.uc.base.push;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.uc.tudoo.R;
import com.uc.tudoo.util.EmptyUtils;

public class TitleNotificationViews {
    /**
     * 标题类型Push的样式
     * @param context ctx
     * @param bitmap icon
     * @param title 标题
     * @return RemoteViews
     */
    public static RemoteViews createTitleNotification(Context context, Bitmap bitmap, String title) {
        // Returns null without a context, since the package name and colour come from it.
        if (context == null) return null;
        RemoteViews custom_title = new RemoteViews(context.getPackageName(), R.layout.notification_title_double_line);
        if (bitmap != null) {
            custom_title.setImageViewBitmap(R.id.icon, bitmap);
        } else {
            // Without a bitmap, the launcher icon is shown.
            custom_title.setImageViewResource(R.id.icon, R.drawable.ic_launcher);
        }
        // Only a non-empty title sets text and its black colour. Otherwise the layout's own title
        // text and colour stay.
        if (!EmptyUtils.isEmpty(title)) {
            custom_title.setTextViewText(R.id.title, title);
            custom_title.setTextColor(R.id.title, context.getResources().getColor(R.color.app_black));
        }
        return custom_title;
    }
}
