/*
 * Shows short or long toast messages, from a string or a string resource, through one lazily
 * created Toast that every call reuses. Each show method works only on the main thread, skips
 * blank text or a zero resource id, and swallows any exception. It returns the shared Toast when
 * it was shown, or null otherwise.
 */
package com.uc.tudoo.mediaplayer.util;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtil {
    /**
     * Created once from the application context and kept for the life of the process; each show
     * call overwrites its text and duration.
     */
    private static Toast toast;

    /**
     * Ensure global toast.
     */
    private static boolean ensureToast(Context context) {

        if (toast == null && context != null) {
            toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
        }

        // False only when no toast exists yet and the context is null.
        return (toast != null);
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * short toast.
     */
    public static Toast showShortMessage(Context context, String msg) {
        Toast t = null;

        try {
            if (isMainThread()) {
                if (ensureToast(context) && !isBlank(msg)) {
                    toast.setText(msg);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.show();

                    // Callers receive the shared instance, so a later show call changes the Toast
                    // they hold.
                    t = toast;
                }
            }
        } catch (Exception e) {
        }

        return t;
    }

    public static Toast showShortMessageRes(Context context, int resId) {
        Toast t = null;

        try {
            if (isMainThread()) {
                // A resource id of 0 is treated as no message.
                if (ensureToast(context) && resId != 0) {
                    ensureToast(context);
                    toast.setText(resId);
                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.show();

                    t = toast;
                }
            }
        } catch (Exception e) {
        }

        return t;
    }

    /**
     * long toast.
     */
    public static Toast showLongMessage(Context context, String msg) {
        Toast t = null;

        try {
            if (isMainThread()) {
                if (ensureToast(context) && !isBlank(msg)) {
                    ensureToast(context);
                    toast.setText(msg);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.show();

                    t = toast;
                }
            }
        } catch (Exception e) {
        }

        return t;
    }

    public static Toast showLongMessageRes(Context context, int resId) {
        Toast t = null;

        try {
            if (isMainThread()) {
                if (ensureToast(context) && resId != 0) {
                    ensureToast(context);
                    toast.setText(resId);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.show();

                    t = toast;
                }
            }
        } catch (Exception e) {
        }

        return t;
    }

    private static boolean isBlank(String s) {
        // null counts as not blank; only strings that are empty after trimming, such as three
        // spaces, are blank.
        return s != null ? TextUtils.isEmpty(s.trim()) : false;
    }

}
