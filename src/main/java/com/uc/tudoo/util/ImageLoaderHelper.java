package com.uc.tudoo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * The app's image loading, over Universal Image Loader. The create*Options builders give the
 * display options the screens pass in: a placeholder shown while loading, on failure and for an
 * empty URL, memory and disk caching, and the look (rounded, circle, fade-in).
 */
public class ImageLoaderHelper {

    private static final ImageLoaderHelper instance = new ImageLoaderHelper();

    public static ImageLoaderHelper getInstance() {
        return instance;
    }

    /** Sets up the loader once; later calls (one per process start path) do nothing. */
    public synchronized void init(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .denyCacheImageMultipleSizesInMemory()
                    .build());
        }
    }

    /** Loads the image decoded for a width x height target into the view. */
    public void displayThumbnail(String url, ImageView view, DisplayImageOptions options, int width, int height) {
        displayImage(url, view, options, width, height);
    }

    public void displayImage(String url, ImageView view, DisplayImageOptions options, int width, int height) {
        ImageLoader.getInstance().displayImage(url, new ImageViewAware(view), options,
                new ImageSize(width, height), null, null);
    }

    /** Loads the image decoded for the view's own size. */
    public void displayImage(String url, ImageView view, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(url, view, options);
    }

    /** Loads the image without a view; the listener receives the bitmap. */
    public void loadImage(String url, ImageSize size, DisplayImageOptions options, ImageLoadingListener listener) {
        ImageLoader.getInstance().loadImage(url, size, options, listener);
    }

    /** Loads on the calling thread; null when the loader is not set up or loading fails. */
    public static Bitmap loadBitmapSync(String url, DisplayImageOptions options) {
        try {
            return ImageLoader.getInstance().loadImageSync(url, options);
        } catch (Exception e) {
            return null;
        }
    }

    private static DisplayImageOptions.Builder builder(int placeholderRes) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderRes)
                .showImageForEmptyUri(placeholderRes)
                .showImageOnFail(placeholderRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true);
    }

    public static DisplayImageOptions createDefaultOptions(int placeholderRes) {
        return builder(placeholderRes).build();
    }

    public static DisplayImageOptions createRoundedOptions(int placeholderRes, int radiusPx) {
        return builder(placeholderRes).displayer(new RoundedBitmapDisplayer(radiusPx)).build();
    }

    public static DisplayImageOptions createCircleOptions(int placeholderRes) {
        return builder(placeholderRes).displayer(new RoundedBitmapDisplayer2()).build();
    }

    public static DisplayImageOptions createFadeInOptions(int placeholderRes) {
        return builder(placeholderRes).displayer(new FadeInBitmapDisplayer(300)).build();
    }

    /** Caching only: no placeholder, no special display. */
    public static DisplayImageOptions createPlainOptions() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    }
}
