/*
 * ListView adapter for recommended video rows. Each row shows the article's first thumbnail, its
 * title, and the first video's duration and view count. The adapter keeps the list given to its
 * constructor, and setData rewrites that same list in place, so the caller's list object changes
 * as well. Row views are reused through a ViewHolder kept in each view's tag.
 */
package com.uc.tudoo.ui.home;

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

public class VideoListAdapter2 extends BaseAdapter {

    private LayoutInflater inflater;
    private List<VideoData> videos;
    /**
     * Pixel size for a 56x32 dp thumbnail, computed once and passed to the image loader as the
     * target size.
     */
    private int thumbWidth;
    private int thumbHeight;
    private int cornerRadius;

    public VideoListAdapter2(Activity context, List<VideoData> videos) {
        this.inflater = LayoutInflater.from(context);
        this.videos = videos;
        this.thumbWidth = AppUtils.dipToPx(56.0F, context);
        this.thumbHeight = AppUtils.dipToPx(32.0F, context);
        this.cornerRadius = (int) context.getResources().getDimension(R.dimen.general_radius_6dp);
    }

    /**
     * Clears and refills the held list instead of swapping in the new one, so that list must be
     * mutable. Passing the held list itself leaves it empty, because clear runs before addAll.
     */
    public void setData(List<VideoData> newVideos) {
        this.videos.clear();
        this.videos.addAll(newVideos);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.videos == null ? 0 : this.videos.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end give null instead of throwing.
        return (this.videos != null && this.videos.size() > position) ? this.videos.get(position) : null;
    }

    @Override
    public long getItemId(int id) {
        // Item ids are just positions, so they do not stay stable when the data changes.
        return id;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            // Inflating with a null parent means the root layout params from the XML are not
            // resolved against the list.
            view = inflater.inflate(R.layout.video_detail_recommend_item, null);

            holder = new ViewHolder();
            view.setTag(holder);

            holder.thumbnail = (ImageView) view.findViewById(R.id.video_thumbnail);
            holder.durationText = (TextView) view.findViewById(R.id.video_duration);
            holder.titleText = (TextView) view.findViewById(R.id.video_title);
            holder.viewCountText = (TextView) view.findViewById(R.id.video_viewcount);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Every entry is expected to carry an article, since item.title is read without a null
        // check.
        VideoData video = this.videos.get(position);
        Article item = video.article;
        holder.titleText.setText(item.title);

        List<Thumbnail> thumbnails = item.thumbnails;
        // Only the first thumbnail is shown, with corners rounded to cornerRadius. With none, a null
        // url cancels the row's pending load and shows the default image.
        if (thumbnails != null && !thumbnails.isEmpty()) {
            Thumbnail thumb = thumbnails.get(0);
            ImageLoaderHelper.getInstance().displayThumbnail(thumb.originalSaveUrl, holder.thumbnail,
                    ImageLoaderHelper.createRoundedOptions(R.drawable.image_default_video, this.cornerRadius),
                    this.thumbWidth, this.thumbHeight);
        } else {
            ImageLoaderHelper.getInstance().displayThumbnail(null, holder.thumbnail,
                    ImageLoaderHelper.createRoundedOptions(R.drawable.image_default_video, this.cornerRadius),
                    this.thumbWidth, this.thumbHeight);
        }

        List<Video> newsVideos = item.newsVideos;
        // Both branches set duration and view count, so a recycled row never shows values from its
        // previous item.
        if (newsVideos != null && !newsVideos.isEmpty()) {
            Video itemVideo = newsVideos.get(0);
            holder.durationText.setText(DurationFormatter.format(itemVideo.duration));
            holder.viewCountText.setText(FormatUtils.formatCount(itemVideo.videoWatchCount) + " views");
        } else {
            holder.durationText.setText("");
            holder.viewCountText.setText("");
        }

        return view;
    }

    private static class ViewHolder {
        ImageView thumbnail;
        TextView durationText;
        TextView titleText;
        TextView viewCountText;
    }
}
