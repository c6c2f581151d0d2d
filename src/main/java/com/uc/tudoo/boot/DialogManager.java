/*
 * Shows app dialogs over a given Context. The auto-play and not-interested dialogs are built fresh
 * on every call. The confirm dialog instead reuses one Dialog created in the constructor from an
 * AlertDialog.Builder, with a fullscreen style on API 11 and up. The confirm button calls
 * dismissDialog on that shared dialog, which lets the caller's dismiss listener run.
 */
package com.uc.tudoo.boot;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.uc.tudoo.R;
import com.uc.tudoo.entity.VideoData;
import com.uc.tudoo.util.log.Logger;
import com.uc.tudoo.widgets.dialog.AutoPlayDialog;
import com.uc.tudoo.widgets.dialog.MoreActionsDialog;
import com.uc.tudoo.widgets.dialog.NotInterestedDialog;

public class DialogManager {

    private Context context;
    /**
     * A single dialog is reused by every showConfirmDialog call. Each call replaces its content
     * view and its dismiss listener.
     */
    private Dialog dialog;
    private AlertDialog.Builder builder;

    @SuppressLint("NewApi")
    public DialogManager(Context context) {
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            builder = new AlertDialog.Builder(context, R.style.DialogFullscreen);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        dialog = builder.create();
    }

    /**
     * Does nothing without a context, dialog or window. It also skips the dismiss when the context
     * is an Activity that is already finishing.
     */
    public void dismissDialog() {
        if (context == null) return;
        if (dialog == null) return;
        if (dialog.getWindow() == null) return;
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                dialog.dismiss();
            }
        } else {
            dialog.dismiss();
        }
    }

    public void showAutoPlayDialog() {
        AutoPlayDialog autoPlayDialog = new AutoPlayDialog(
                context,
                null,
                R.layout.layout_auto_play_dialog,
                context.getString(R.string.video_detail_cancel));
        autoPlayDialog.setCanceledOnTouchOutside(true);
        autoPlayDialog.show();
    }

    public void showNotInterestedDialog(long id, VideoData data, MoreActionsDialog.OnSubmitListener onSubmitListener) {
        NotInterestedDialog notInterestedDialog = new NotInterestedDialog(
                context,
                context.getString(R.string.video_more_not_interested_title),
                R.layout.layout_not_interest_dialog,
                context.getString(R.string.video_more_not_interested_confirm),
                onSubmitListener);
        notInterestedDialog.setCanceledOnTouchOutside(true);
        notInterestedDialog.setVideoId(id);
        notInterestedDialog.setVideoData(data);
        notInterestedDialog.show();
    }

    /**
     * @param title             标题
     * @param content           内容
     * @param confirm           确定文字
     * @param dismissListener   对话框关闭时的回调
     */
    public void showConfirmDialog(String title, String content, String confirm, DialogInterface.OnDismissListener dismissListener) {

        // A dialog that is already showing is hidden first, so the same instance can be shown
        // again with new text.
        if (dialog.isShowing()) {
            dialog.hide();
        }
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        if (context != null) {
            // show() runs before setContentView because an AlertDialog installs its own layout
            // when first shown, which would replace a content view set earlier.
            dialog.show();
        }
        dialog.setContentView(R.layout.layout_confirm_dialog);
        TextView titleView = (TextView) dialog.findViewById(R.id.dialog_title);
        TextView contentTv = (TextView) dialog.findViewById(R.id.dialog_content);
        TextView confirmTv = (TextView) dialog.findViewById(R.id.dialog_confirm);
        titleView.setText(title);
        contentTv.setText(content);
        confirmTv.setText(confirm);

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d(this, "ConfirmDialog dismiss");
                dismissDialog();
            }
        });

        // Replaces any listener from an earlier call. Because the dialog is cancelable, the
        // listener also runs on a back press or an outside touch, not only on confirm.
        dialog.setOnDismissListener(dismissListener);
    }
}
