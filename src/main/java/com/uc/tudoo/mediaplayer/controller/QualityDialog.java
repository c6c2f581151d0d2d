/*
 * Shows the available video qualities in a dialog with bottom-left gravity, sized and offset from
 * dimension resources. showQualityList pulls the list from the QualityProvider, builds a ListView
 * whose adapter marks the entry matching the given quality, fits the window and shows it. Tapping
 * an item removes the caller's dismiss listener before closing, so that listener is not called for
 * item taps, only for cancels and other dismissals.
 */
package com.uc.tudoo.mediaplayer.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.uc.tudoo.R;
import com.uc.tudoo.mediaplayer.mode.VideoInfo;
import com.uc.tudoo.mediaplayer.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 清晰度选择列表。
 */
public class QualityDialog {
    /**
     * Set in createQualityList and reused by the adapter's getView, so rows can only be built
     * after a list has been created.
     */
    private LayoutInflater inflater;
    private QualityAdapter adapter;
    /**
     * Quality passed to showQualityList; rows whose VideoInfo.quality equals it get the highlight
     * color.
     */
    private int quality;
    private Context context;

    private Dialog dialog;

    /**用于取清晰度数据*/
    public QualityProvider qualityProvider = null;

    /**
     * Creates a new instance of QualityDialog.
     */
    public QualityDialog(Context context) {
        this.context = context;
    }

    public void setQualityProvider(QualityProvider qualityProvider) {
        this.qualityProvider = qualityProvider;
    }

    public void dismiss() {
        // The reference is cleared only when the dialog was showing, so a later call does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Returns false without showing anything when no provider is set or it returns null; an empty
     * list still produces a dialog.
     */
    public boolean showQualityList(int quality, DialogInterface.OnDismissListener dismissListener) {
        this.quality = quality;
        View view = createQualityList();
        if (view == null) {
            return false;
        }

        dialog = new Dialog(context, R.style.DialogQualityListStyle);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.setOnDismissListener(dismissListener);

        Window dlgwin = dialog.getWindow();
        dlgwin.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams lp = dlgwin.getAttributes();
        lp.width = context.getResources().getDimensionPixelSize(R.dimen.player_quality_win_width);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // The window is limited only when the rows would not fit: listHeight is the measured
        // screen span less twice the top inset, e.g. 5 rows of 48 px need 240, so with listHeight
        // 200 the height becomes 200, otherwise WRAP_CONTENT stays.
        if (adapter != null && adapter.getCount() > 0) {
            int screenHeight = SystemUtil.getScreenWidth(context);
            int topPadding = context.getResources().getDimensionPixelSize(R.dimen.player_quality_top);
            int listHeight = screenHeight - topPadding * 2;
            int itemHeight = adapter.getCount() * context.getResources().getDimensionPixelSize(R.dimen.player_quality_height);

            if (itemHeight > listHeight) {
                lp.height = listHeight;
            }
        }
        int screenWidth = SystemUtil.getScreenHeight(context);
        // With left gravity, x is measured from the left, so this puts the window's right edge
        // player_quality_right pixels from the far edge of the measured span.
        lp.x = screenWidth - lp.width - context.getResources().getDimensionPixelSize(R.dimen.player_quality_right);
        lp.y = context.getResources().getDimensionPixelSize(R.dimen.player_quality_top);
        dlgwin.setAttributes(lp);

        dialog.show();

        return true;
    }

    private View createQualityList() {
        if (qualityProvider == null) {
            return null;
        }

        if (qualityProvider.getQualities() == null) {
            return null;
        }

        // Copied into a new list, so later changes to the provider's list do not reach the
        // adapter.
        ArrayList<VideoInfo> items = new ArrayList<VideoInfo>(qualityProvider.getQualities());
        inflater = LayoutInflater.from(context);
        ListView listView = (ListView) inflater.inflate(R.layout.player_quality_list, null);
        adapter = new QualityAdapter(items);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The caller's dismiss listener is removed first, so closing after a tap does not
                // report it as a dismissal.
                if (dialog != null) {
                    dialog.setOnDismissListener(null);
                }
                dismiss();
            }
        });

        return listView;
    }

    /**
     * Builds a fresh row for each position and ignores convertView; it relies on the outer
     * inflater and quality fields.
     */
    private class QualityAdapter extends BaseAdapter {

        private List<VideoInfo> items;

        /**
         * Creates a new instance of QualityAdapter.
         */
        public QualityAdapter(List<VideoInfo> items) {
            this.items = items;
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getCount()
         */
        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getItem(int)
         */
        @Override
        public Object getItem(int position) {
            return items != null ? items.get(position) : null;
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getItemId(int)
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View listItem = inflater.inflate(R.layout.player_quality_list_item, null);

            TextView titleText = (TextView) listItem.findViewById(R.id.vf_title);
            VideoInfo videoInfo = (VideoInfo) getItem(position);
            if (videoInfo != null) {
                titleText.setText(videoInfo.qualityStr);
                // The current quality gets a distinct color and every other row is white.
                if (videoInfo.quality == quality) {
                    titleText.setTextColor(0xffea3f40);
                } else {
                    titleText.setTextColor(0xffffffff);
                }
            }
            return listItem;
        }
    }

    /**
     * 提供播放列表数据的接口
     */
    public interface QualityProvider {
        /**
         * May return null, in which case showQualityList shows no dialog and returns false.
         */
        ArrayList<VideoInfo> getQualities();
    }
}
