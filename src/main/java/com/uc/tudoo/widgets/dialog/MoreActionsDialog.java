/*
 * A bottom popup that offers a not-interested action for a video. Choosing it opens the follow-up
 * reason dialog through DialogManager, passing along the video id, the data and the submit
 * callback, and then closes this popup. show() does nothing while no video data is held.
 */
package com.uc.tudoo.widgets.dialog;

import android.view.LayoutInflater;
import android.view.View;

import com.uc.tudoo.R;
import com.uc.tudoo.boot.DialogManager;
import com.uc.tudoo.entity.VideoData;

public class MoreActionsDialog extends BottomPopupDialog {

    private OnSubmitListener callback;

    private View rootView;
    private long videoId;
    private VideoData videoData;

    @Override
    protected void inflateContent(int resId) {
        rootView = LayoutInflater.from(getContext()).inflate(resId, contentList, false);
        // The follow-up dialog is requested first and this one dismissed afterwards. The reason
        // dialog receives the callback, which is what later fires onSubmitted.
        rootView.findViewById(R.id.video_more_not_interested_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogManager dialogManager = new DialogManager(context);
                dialogManager.showNotInterestedDialog(videoId, videoData, callback);
                dismiss();
            }
        });
        contentList.addView(rootView);
    }

    @Override
    protected void bindActions() {
        tailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        if (null != videoData) {
            super.show();
        }
    }

    protected MoreActionsDialog() {
        super(null, null, 0, null);
    }

    /**
     * Fired after the not-interested reasons have been submitted. NotInterestedDialog calls it
     * right after dismissing itself, and only when a listener was given.
     */
    public interface OnSubmitListener {
        void onSubmitted();
    }
}
