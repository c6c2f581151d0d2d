/*
 * Lists video records given to VideoAdapter.setData, keeping only article and top-card records,
 * and lets the user share or open each one. A host turns on edit mode with setEditMode, which
 * shows checkboxes, the shadow and the delete bar, and each checked row updates the bar through
 * updateDeleteButton. The batch delete walks the adapter's entries and, depending on mode, asks
 * VideoStore to delete history data or remove a favorite. It drops the entries that succeed,
 * leaves edit mode and shows an in-view toast that hides after 2000 ms. The fragment reads and
 * edits the adapter's entry list directly, and viewCreated guards view updates made before
 * onCreateView or after onDestroyView.
 */
package com.uc.tudoo.ui.me;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.uc.tudoo.R;
import com.uc.tudoo.boot.Navigator;
import com.uc.tudoo.boot.ShareDialog;
import com.uc.tudoo.common.Analytics;
import com.uc.tudoo.common.BaseFragment;
import com.uc.tudoo.core.CoreManager;
import com.uc.tudoo.core.video.VideoStore;
import com.uc.tudoo.entity.Article;
import com.uc.tudoo.entity.VideoData;
import com.uc.tudoo.mediaplayer.util.SystemUtil;
import com.uc.tudoo.mediaplayer.util.ToastUtil;
import com.uc.tudoo.util.AppUtils;
import com.uc.tudoo.util.DurationFormatter;
import com.uc.tudoo.util.EmptyUtils;
import com.uc.tudoo.util.FormatUtils;
import com.uc.tudoo.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class MyVideoListFragment extends BaseFragment {
    protected View rootView;
    protected ListView listView;
    protected VideoAdapter adapter;
    protected ImageView listShadow;
    protected View deleteContainer;
    protected TextView selectAllView;
    protected View deleteSelectedContainer;
    protected TextView deleteSelectedCount;
    protected View toastContainer;
    protected ImageView toastIcon;
    protected TextView toastText;
    protected View blankContainer;
    protected TextView blankText;
    protected ImageView blankBg;
    protected ImageView deleteIcon;

    /**
     * Fragment-level edit flag; the adapter keeps its own copy in inEditMode, and setEditMode sets
     * both together.
     */
    protected boolean editMode = false;
    /**
     * True only between onCreateView and onDestroyView or onDestroy; setEditMode checks it before
     * touching any view.
     */
    protected boolean viewCreated = false;
    private String from;
    /**
     * 0 makes the batch action call deleteHistoryVideoData and 1 calls removeFavorite; with any other
     * value no store call is made and no entry is removed.
     */
    private int mode;
    /**
     * Passed unchanged to the delete analytics event, to ShareDialog and to
     * Navigator.openVideoDetailWithRefer.
     */
    private String scene;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewCreated = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.me_my_video_list_fragment, container, false);
        // initViews runs before viewCreated becomes true because it fills the view fields that
        // updateEditVisibility and updateDeleteButton read.
        initViews();
        viewCreated = true;
        return rootView;
    }

    protected void initViews() {
        listView = (ListView) rootView.findViewById(R.id.my_video_list);
        // The adapter only exists from here on, so before onCreateView adapter is null, and
        // setEditMode, hasSelection and updateDeleteButton check for that.
        adapter = new VideoAdapter(getContext());
        listView.setAdapter(adapter);
        listShadow = (ImageView) rootView.findViewById(R.id.my_video_list_shadow);
        deleteContainer = rootView.findViewById(R.id.my_video_list_delete_container);
        deleteIcon = (ImageView) rootView.findViewById(R.id.my_video_delete_icon);
        selectAllView = (TextView) rootView.findViewById(R.id.my_video_list_select_all);
        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.selectAll();
                // selectAll redraws the rows but does not refresh the delete bar, so the count is
                // updated here.
                updateDeleteButton();
            }
        });
        deleteSelectedContainer = rootView.findViewById(R.id.my_video_delete_selected_container);
        deleteSelectedCount = (TextView) rootView.findViewById(R.id.my_video_delete_selected_count);
        deleteSelectedContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int count = adapter.getSelectedCount();
                // With nothing checked, no store call is made and edit mode stays on.
                if (count <= 0) {
                    ToastUtil.showLongMessage(getContext(), "Please select one video at least.");
                } else {
                    // iterate backwards so removals keep the remaining indices valid
                    for (int i = adapter.items.size() - 1; i >= 0; i--) {
                        boolean ret = false;
                        if (adapter.items.get(i).selected) {
                            if (mode == 0) {
                                ret = CoreManager.getCore(VideoStore.class).deleteHistoryVideoData(adapter.items.get(i).video);
                            } else if (mode == 1) {
                                ret = CoreManager.getCore(VideoStore.class).removeFavorite(adapter.items.get(i).video);
                            }
                            // An entry whose store call returns false stays in the list and stays
                            // selected.
                            if (ret)
                                adapter.items.remove(i);
                        }
                    }
                    // This must run before setEditMode(false), which clears every selected flag.
                    // Example: 3 checked, one removeFavorite returns false, so count becomes 3 - 1
                    // = 2.
                    count -= adapter.getSelectedCount();
                    // Clears the adapter's selections and, while viewCreated is true, hides the
                    // shadow and delete bar.
                    setEditMode(false);
                    // The cast requires the host to be MyVideoListActivity; while the fragment is
                    // detached the reset is skipped.
                    if (getActivity() != null) {
                        ((MyVideoListActivity) getActivity()).resetDeleteButton();
                    }
                    // Checked after the removals, so onListEmpty runs only when no entry is left.
                    if (EmptyUtils.isEmpty(adapter.items)) {
                        onListEmpty();
                    }

                    Analytics.getInstance().log("delete_video", "scene", scene, "type", "batch");
                    // count has the entries still checked taken off, so it is the number removed.
                    showToast(count + " " + getString(R.string.settings_delete_video_done), R.drawable.me_my_video_icon_delete_white);
                }
            }
        });
        toastContainer = rootView.findViewById(R.id.me_settings_toast_container);
        toastIcon = (ImageView) rootView.findViewById(R.id.me_settings_toast_icon);
        toastText = (TextView) rootView.findViewById(R.id.me_settings_toast_text);
        blankContainer = rootView.findViewById(R.id.me_my_video_list_blank_container);
        blankText = (TextView) rootView.findViewById(R.id.me_my_video_list_blank_text);
        blankBg = (ImageView) rootView.findViewById(R.id.me_my_video_list_blank_bg);
        // Runs last because it reads listShadow and deleteContainer, and through
        // updateDeleteButton also deleteSelectedCount and deleteIcon.
        updateEditVisibility();
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Read at each batch delete, so a later change alters which store call the next delete makes.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Owns the entry list that the fragment reads and changes directly; inEditMode decides whether
     * rows show checkboxes or share buttons.
     */
    public class VideoAdapter extends BaseAdapter {
        private List<VideoEntry> items;
        private boolean inEditMode;
        private LayoutInflater inflater;
        /**
         * Pixel sizes converted once from 112 x 63 dp and passed to the image loader for every
         * row.
         */
        private int thumbWidth;
        private int thumbHeight;

        public VideoAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            items = new ArrayList<>();

            thumbWidth = AppUtils.dipToPx(112.0F, context);
            thumbHeight = AppUtils.dipToPx(63.0F, context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they shift when entries are removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            VideoItemHolder holder;
            if (convertView == null) {
                // VideoItemHolder's constructor stores itself as the view's tag, which the
                // recycled branch below reads back.
                convertView = inflater.inflate(R.layout.me_my_video_list_item, null);
                holder = new VideoItemHolder(convertView);
            } else {
                holder = (VideoItemHolder) convertView.getTag();
            }

            // The listeners below capture this entry, so they act on the record for this position
            // even after the row view is reused.
            final VideoEntry entry = items.get(position);
            if (inEditMode) {
                // drop the listener of a recycled row before restoring this entry's state
                holder.checkBox.setOnCheckedChangeListener(null);
                holder.checkBox.setChecked(entry.selected);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.shareButton.setVisibility(View.GONE);
                // Keeps entry.selected in step with the box and refreshes the delete bar on each
                // change.
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        entry.selected = isChecked;
                        updateDeleteButton();
                    }
                });
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        entry.selected = !entry.selected;
                        // Flipping the box fires the listener above, which sets entry.selected to
                        // the new box state and refreshes the delete bar once more.
                        holder.checkBox.setChecked(!holder.checkBox.isChecked());
                        updateDeleteButton();
                    }
                });
            } else {
                holder.checkBox.setChecked(false);
                holder.checkBox.setVisibility(View.GONE);
                holder.shareButton.setVisibility(View.VISIBLE);
                holder.shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new ShareDialog(getActivity(), ShareDialog.ShareType.video, scene, entry.video.getItemId(), entry.video.getArticle().title, entry.video).show();
                    }
                });

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Other record types do nothing on tap, though setData only admits these
                        // two.
                        if (entry.video.isTopCards() || entry.video.isArticle()) {
                            Navigator.openVideoDetailWithRefer(getContext(), entry.video, scene, "no");
                        }
                    }
                });
            }

            String title;
            String thumbUrl;
            long duration;
            int viewCount;

            // An article takes duration and view count from its first news video and the thumbnail
            // URL from its first thumbnail; without news videos every field is zero or empty.
            if (entry.video.isArticle()) {
                Article article = entry.video.article;
                if (!EmptyUtils.isEmpty(article.newsVideos) && article.newsVideos.size() > 0) {
                    duration = !EmptyUtils.isEmpty(article.newsVideos) ? article.newsVideos.get(0).duration : 0;
                    viewCount = !EmptyUtils.isEmpty(article.newsVideos) ? article.newsVideos.get(0).videoWatchCount : 0;
                    title = article.title;
                    thumbUrl = !EmptyUtils.isEmpty(article.thumbnails) ? article.thumbnails.get(0).originalSaveUrl : "";
                } else {
                    duration = 0;
                    viewCount = 0;
                    title = "";
                    thumbUrl = "";
                }
            } else if (entry.video.isTopCards()) {
                // Top cards are scanned for the article whose id equals articleId and that has
                // news videos; the first such article fills the fields and ends the loop, and with
                // no match the zero and empty values set before the loop remain.
                List<Article> articleList = entry.video.topicCards.items;
                if (!EmptyUtils.isEmpty(articleList)) {
                    duration = 0;
                    viewCount = 0;
                    title = "";
                    thumbUrl = "";
                    for (int i = 0; i < articleList.size(); i++) {
                        Article article = articleList.get(i);
                        if (article.id.equals(entry.video.articleId)) {
                            if (!EmptyUtils.isEmpty(article.newsVideos) && article.newsVideos.size() > 0) {
                                duration = article.newsVideos.get(0).duration;
                                title = article.title;
                                viewCount = article.newsVideos.get(0).videoWatchCount;
                                thumbUrl = !EmptyUtils.isEmpty(article.thumbnails) ? article.thumbnails.get(0).originalSaveUrl : "";
                                break;
                            }
                        }
                    }
                } else {
                    duration = 0;
                    viewCount = 0;
                    title = "";
                    thumbUrl = "";
                }
            } else {
                // Only records that are neither article nor top card reach here, and setData
                // filters those out.
                duration = 0;
                viewCount = 0;
                title = "";
                thumbUrl = "";
            }

            holder.durationView.setText(DurationFormatter.formatDuration(duration));
            holder.titleView.setText(title);
            holder.viewCountView.setText(FormatUtils.formatCount(viewCount) + " views");

            // Loaded at the fixed pixel size from the constructor, with options built from the
            // default video drawable and a 6 dp value; an empty URL is passed on as it is.
            ImageLoaderHelper.getInstance().displayThumbnail(thumbUrl, holder.thumbnail,
                    ImageLoaderHelper.createRoundedOptions(
                            R.drawable.image_default_video,
                            SystemUtil.dpToPx(getContext(), 6.0F)),
                    thumbWidth, thumbHeight);

            return convertView;
        }

        /**
         * Marks every entry, then notifyDataSetChanged redraws the visible rows with their boxes
         * checked.
         */
        public void selectAll() {
            for (int i = 0; i < items.size(); i++) {
                items.get(i).selected = true;
            }
            notifyDataSetChanged();
        }

        /**
         * Replaces every entry, which also drops any selection; null yields an empty list, and
         * records that are neither article nor top card are skipped.
         */
        public void setData(List<VideoData> data) {
            items.clear();
            if (data != null) {
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).isArticle() || data.get(i).isTopCards()) {
                        VideoEntry entry = new VideoEntry(data.get(i));
                        items.add(entry);
                    }
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Entering and leaving edit mode both clear every selection, so each edit session starts
         * with nothing checked.
         */
        public void setEditMode(boolean edit) {
            inEditMode = edit;
            for (int i = 0; i < items.size(); i++) {
                items.get(i).selected = false;
            }
            notifyDataSetChanged();
        }

        /**
         * Scans all entries on each call, since no running count is kept.
         */
        public int getSelectedCount() {
            int i = 0;
            for (int j = 0; j < items.size(); j++) {
                if (items.get(j).selected) i++;
            }
            return i;
        }
    }

    /**
     * Pairs a record with its checked state; the flag lives here rather than on the row view, so
     * it survives view recycling.
     */
    private class VideoEntry {
        public VideoData video;
        public boolean selected;

        public VideoEntry(VideoData video) {
            this.video = video;
        }
    }

    /**
     * Caches a row's subviews so a recycled row needs no new findViewById lookups.
     */
    private class VideoItemHolder {
        public ImageView thumbnail;
        public TextView durationView;
        public ImageView shareButton;
        public TextView titleView;
        public TextView viewCountView;
        public CheckBox checkBox;

        public VideoItemHolder(View convertView) {
            checkBox = (CheckBox) convertView.findViewById(R.id.my_video_list_item_checkbox);
            thumbnail = (ImageView) convertView.findViewById(R.id.my_video_thumbnail);
            durationView = (TextView) convertView.findViewById(R.id.my_video_duration);
            titleView = (TextView) convertView.findViewById(R.id.my_video_title);
            viewCountView = (TextView) convertView.findViewById(R.id.my_video_view_count);
            shareButton = (ImageView) convertView.findViewById(R.id.my_video_share);
            convertView.setTag(this);
        }
    }

    /**
     * True when the adapter exists and holds at least one entry, whether or not any entry is
     * checked.
     */
    public boolean hasSelection() {
        return adapter != null && adapter.items.size() > 0;
    }

    public boolean isEditMode() {
        return editMode;
    }

    /**
     * Before onCreateView only the flag is stored; updateEditVisibility, called at the end of
     * initViews, later reads it.
     */
    public void setEditMode(boolean edit) {
        editMode = edit;
        if (adapter != null)
            adapter.setEditMode(edit);
        if (viewCreated)
            updateEditVisibility();
    }

    protected void updateEditVisibility() {
        if (editMode) {
            listShadow.setVisibility(View.VISIBLE);
            deleteContainer.setVisibility(View.VISIBLE);
            updateDeleteButton();
        } else {
            listShadow.setVisibility(View.GONE);
            deleteContainer.setVisibility(View.GONE);
        }
    }

    protected void updateDeleteButton() {
        // With no adapter yet the bar shows its empty state.
        int selectedCount = adapter != null ? adapter.getSelectedCount() : 0;
        // Example: two checked entries show "2" with the selected backgrounds; zero clears the
        // text and uses the unselected backgrounds.
        if (selectedCount > 0) {
            deleteSelectedCount.setText(String.valueOf(selectedCount));
            deleteSelectedContainer.setBackgroundResource(R.drawable.btn_my_video_delete_selector);
            deleteIcon.setBackgroundResource(R.drawable.me_my_video_icon_delete_white_selected);
        } else {
            deleteSelectedCount.setText("");
            deleteSelectedContainer.setBackgroundResource(R.drawable.my_video_delete_select_non);
            deleteIcon.setBackgroundResource(R.drawable.me_my_video_icon_delete_white);
        }
    }

    /**
     * Empty here; it is called after a batch delete leaves no entries, and a subclass can override
     * it.
     */
    protected void onListEmpty() {
    }

    protected void showToast(String text, int resId) {
        toastContainer.setVisibility(View.VISIBLE);
        toastIcon.setBackgroundResource(resId);
        toastText.setText(text);
        // The container is hidden again 2000 ms later through the handler that getHandler returns.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toastContainer.setVisibility(View.GONE);
            }
        }, 2000);
    }
}
