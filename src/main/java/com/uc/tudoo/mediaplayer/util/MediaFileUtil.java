/*
 * Helpers for the player's display and file handling: the current clock time, a 16:9 height fitted
 * to the screen's short side using SystemUtil's screen size, and conversion of file URLs and
 * content URIs into plain paths or file URIs. getFileName builds on getDecodedPath, and
 * resolveContentUri reads the media data column through the content resolver.
 */
package com.uc.tudoo.mediaplayer.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MediaFileUtil {

    /**
     * 24-hour hour and minute, e.g. 14:05.
     */
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private static final String[] dataColumns = new String[]{MediaStore.MediaColumns.DATA};

    public static String getCurrentTime() {
        Date date = Calendar.getInstance().getTime();
        return timeFormat.format(date);
    }

    public static int getScreenShortSide(Context context) {
        int width = SystemUtil.getScreenWidth(context);
        int height = SystemUtil.getScreenHeight(context);
        // Smaller of the two screen dimensions, e.g. 1080 for 1080x1920; it is 0 if the context is
        // null.
        return (width >= height) ? height : width;
    }

    public static int getSixteenNineHeight(Context context) {
        // Multiplying before dividing keeps precision: 9 * 1080 / 16 = 9720 / 16 = 607 after
        // integer truncation.
        int height = 9 * getScreenShortSide(context) / 16;
        return height;
    }

    public static String getDecodedPath(String url) {
        String path = null;

        if (TextUtils.isEmpty(url)) {
            return null;
        }

        if (url.startsWith("file://") && url.length() > 7) {
            path = Uri.decode(url.substring(7));
        } else {
            path = Uri.decode(url);
        }
        return path;
    }

    public static String getFileName(String path) {
        String file = getDecodedPath(path);
        if (file == null) {
            return null;
        }
        return new File(file).getName();
    }

    public static Uri resolveContentUri(final Context context, final Uri uri) {
        Uri data = null;

        try {
            if (context != null && uri != null) {

                Cursor cursor = context.getContentResolver().query(uri, dataColumns, null, null, null);
                if (cursor == null) {
                    data = null;
                } else {
                    try {
                        // An empty cursor makes the read below throw, and the outer catch turns
                        // that into a null result.
                        cursor.moveToFirst();
                        final String file = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                        File f = new File(file);
                        data = Uri.fromFile(f);
                    } finally {
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }
}
