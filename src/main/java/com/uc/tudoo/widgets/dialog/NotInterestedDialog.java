/*
 * Lets the user pick reasons for disliking a video from four check boxes, then reports them and
 * removes the video when the tail button is pressed. inflateContent captures the check boxes, and
 * they are read only at click time. setVideoId and setVideoData must be called before that click,
 * because the handler uses whatever values the fields hold then. The listener is stored after the
 * superclass constructor returns, which is early enough because only the click handler reads it.
 */
package com.uc.tudoo.widgets.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.uc.tudoo.R;
import com.uc.tudoo.core.CoreManager;
import com.uc.tudoo.core.log.LogReporter;
import com.uc.tudoo.core.video.VideoStore;
import com.uc.tudoo.entity.VideoData;
import com.uc.tudoo.mediaplayer.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotInterestedDialog extends BottomPopupDialog {

    private long videoId;
    private MoreActionsDialog.OnSubmitListener listener;
    private VideoData videoData;

    private CheckBox noReasonBox;
    private CheckBox notMyTypeBox;
    private CheckBox watchedBox;
    private CheckBox authorBox;

    public NotInterestedDialog(Context context, String title, int resourceId, String tail, MoreActionsDialog.OnSubmitListener listener) {
        super(context, title, resourceId, tail);
        this.listener=listener;
    }

    public void setVideoData(VideoData videoData){
        this.videoData=videoData;
    }

    public void setVideoId(long id) {
        videoId = id;
    }

    @Override
    protected void inflateContent(int resId) {
        View view = LayoutInflater.from(getContext()).inflate(resId, contentList, false);
        noReasonBox = (CheckBox) view.findViewById(R.id.video_more_not_interested_checkbox_noreason);
        notMyTypeBox = (CheckBox) view.findViewById(R.id.video_more_not_interested_checkbox_notmytype);
        watchedBox = (CheckBox) view.findViewById(R.id.video_more_not_interested_checkbox_watched);
        authorBox = (CheckBox) view.findViewById(R.id.video_more_not_interested_checkbox_author);
        contentList.addView(view);
        // Hidden here, after the base constructor has already handled the title, so the divider
        // stays gone whether or not a title was given.
        titleDivider.setVisibility(View.GONE);
    }


    @Override
    protected void bindActions() {
        tailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Builds one JSON object for each checked box, with type and code both set to the
                // box's number from 0 to 3 plus a localized message. Checking the second and
                // fourth boxes yields two entries, with type 1 and type 3. Checking none yields an
                // empty array.
                JSONArray array=new JSONArray();
                if(noReasonBox.isChecked()){

                    // A failure while building one entry is swallowed, so that reason is left out
                    // and the other reasons are still sent.
                    try {
                        JSONObject obj=new JSONObject();
                        obj.put("type", 0);
                        obj.put("code", 0);
                        obj.put("msg", context.getResources().getString(R.string.video_more_not_interested_reason1));
                        array.put(obj);
                    }catch (Exception e){}
                }
                if(notMyTypeBox.isChecked()){
                    try {
                        JSONObject obj=new JSONObject();
                        obj.put("type", 1);
                        obj.put("code", 1);
                        obj.put("msg", context.getResources().getString(R.string.video_more_not_interested_reason2));
                        array.put(obj);
                    }catch (Exception e){}
                }
                if(watchedBox.isChecked()){
                    try {
                        JSONObject obj=new JSONObject();
                        obj.put("type", 2);
                        obj.put("code", 2);
                        obj.put("msg", context.getResources().getString(R.string.video_more_not_interested_reason3));
                        array.put(obj);
                    }catch (Exception e){}
                }
                if(authorBox.isChecked()){
                    try {
                        JSONObject obj=new JSONObject();
                        obj.put("type", 3);
                        obj.put("code", 3);
                        obj.put("msg", context.getResources().getString(R.string.video_more_not_interested_reason4));
                        array.put(obj);
                    }catch (Exception e){}
                }
                // The report is sent even when the array is empty. The video is then removed from
                // the store, using videoId together with its data.
                CoreManager.getCore(LogReporter.class).onUnlike(videoData, array);
                CoreManager.getCore(VideoStore.class).removeVideoDataByChannelId(videoId, videoData);
                ToastUtil.showLongMessage(context, context.getString(R.string.g_opt_succ));
                // Dismissal happens before the listener callback, and a null listener is skipped.
                dismiss();

                if(listener != null){
                    listener.onSubmitted();
                }

            }
        });
    }
}
