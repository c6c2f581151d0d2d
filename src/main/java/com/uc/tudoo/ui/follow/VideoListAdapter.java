/*
 * Feeds a list view with video rows, one per VideoData entry. Each row reads its entry's article
 * for the title, publish time and first thumbnail, and the article's first video for duration and
 * view count. Row views are recycled through a ViewHolder stored as the view's tag. The thumbnail
 * size and corner radius are computed once in the constructor and reused for every image load.
 */
package com.uc.tudoo.ui.follow;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.tudoo.R;
import com.uc.tudoo.entity.Article;
import com.uc.tudoo.entity.Thumbnail;
import com.uc.tudoo.entity.Video;
import com.uc.tudoo.entity.VideoData;
import com.uc.tudoo.util.AppUtils;
import com.uc.tudoo.util.DurationFormatter;
import com.uc.tudoo.util.FormatUtils;
import com.uc.tudoo.util.ImageLoaderHelper;

import java.util.List;

public class VideoListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private int thumbWidth;
    private int thumbHeight;
    private int cornerRadius;
    /**
     * Kept by reference, so the adapter shows whatever the caller's list holds. Every entry needs
     * a non-null article, since getView reads it without a check.
     */
    private List<VideoData> videos;

    public VideoListAdapter(Activity context, List<VideoData> data) {
        this.inflater = LayoutInflater.from(context);
        this.videos = data;
        // 112 by 63 dp is a 16:9 box, so every thumbnail is requested at that fixed aspect ratio.
        thumbWidth = AppUtils.dipToPx(112.0F, context);
        thumbHeight = AppUtils.dipToPx(63.0F, context);
        cornerRadius = (int) context.getResources().getDimension(R.dimen.general_radius_6dp);
    }

    @Override
    public int getCount() {
        return this.videos.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the VideoData entry, so a caller that needs the
        // data must index the list directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view. The holder is tagged before
        // the lookups, so the else branch can always cast the tag back.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.cp_video_list_item, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.video_thumbnail);
            holder.duration = (TextView) convertView.findViewById(R.id.video_duration);
            holder.title = (TextView) convertView.findViewById(R.id.video_title);
            holder.viewCount = (TextView) convertView.findViewById(R.id.video_viewcount);
            holder.time = (TextView) convertView.findViewById(R.id.video_time);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        VideoData videoData = this.videos.get(position);
        Article articleData = videoData.article;

        // Every widget is set on each call, including in the empty branches below, so a recycled
        // row never keeps text or an image from the item it showed before.
        holder.title.setText(articleData.title);
        holder.time.setText(articleData.publishTimeStr);

        List<Thumbnail> thumbnailList = articleData.thumbnails;
        // Only the first thumbnail is loaded, and a null or empty list shows the default image.
        if (thumbnailList != null && !thumbnailList.isEmpty()) {
            Thumbnail thumbnail = thumbnailList.get(0);
            ImageLoaderHelper.getInstance().displayThumbnail(thumbnail.originalSaveUrl, holder.thumbnail, ImageLoaderHelper.createRoundedOptions(R.drawable.image_default_video, cornerRadius), thumbWidth, thumbHeight);
        } else {
            // A null url cancels the row's pending load and shows the default image.
            ImageLoaderHelper.getInstance().displayThumbnail(null, holder.thumbnail, ImageLoaderHelper.createRoundedOptions(R.drawable.image_default_video, cornerRadius), thumbWidth, thumbHeight);
        }

        List<Video> videoList = articleData.newsVideos;
        // Duration and view count come only from the first video and are cleared when there is
        // none.
        if (videoList != null && !videoList.isEmpty()) {
            Video video = videoList.get(0);
            holder.duration.setText(DurationFormatter.format(video.duration));
            // Whatever formatCount returns is followed by the fixed suffix " views".
            holder.viewCount.setText(FormatUtils.formatCount(video.videoWatchCount) + " views");
        } else {
            holder.duration.setText("");
            holder.viewCount.setText("");
        }

        return convertView;
    }

    /**
     * Caches the five child views of one row, so findViewById runs only when the row is first
     * inflated.
     */
    private static class ViewHolder {
        ImageView thumbnail;
        TextView duration;
        TextView title;
        TextView viewCount;
        TextView time;
    }
}
