/*
 * Draws an overlay for a mask view, either a color filling a rectangle with separately rounded
 * corners or a bitmap resource rounded and stretched to the view. init reads the styled attributes
 * and builds the reused paint, rects and path. onSizeChanged loads the bitmap through a cache
 * shared by all instances and prepares its rounded copy. draw paints whichever kind maskType
 * selects, so init must come first, and a bitmap mask shows nothing until a non-zero size has been
 * reported.
 */
package com.uc.tudoo.widgets.maskview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.uc.tudoo.ResourceIds;
import com.uc.tudoo.util.BitmapRounder;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class DefaultMaskRenderer implements MaskRenderer {

    private Paint paint;
    private float topLeftRadius;
    private float bottomLeftRadius;
    private float topRightRadius;
    private float bottomRightRadius;
    private float radius;
    private int maskResId;
    private int maskColor;
    private int maskType; // 0:color; 1:resId
    private float alpha;
    private int viewWidth;
    private int viewHeight;

    private Rect srcRect;
    private RectF dstRect;
    private Path path;
    private Bitmap sourceBitmap;
    private Bitmap maskedBitmap;
    /**
     * Shared by all renderers and keyed by the resource id as a decimal string; weak references
     * let a decoded bitmap be collected once no renderer holds it, after which it is decoded
     * again.
     */
    private static Map<String, WeakReference<Bitmap>> bitmapCache = new HashMap<>();

    public DefaultMaskRenderer() {
        alpha = 100f;
        // Defaults used when attributes are absent; draw skips the color path only when maskColor
        // is 0, so this non-zero default still draws.
        maskColor = Integer.MIN_VALUE;
    }

    @Override
    public void init(Context context, AttributeSet attrs, int defStyleAttr) {
        try {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.MaskView);

            if (typedArray != null) {
                // MaskView attributes, read by index
                topLeftRadius = typedArray.getDimensionPixelSize(0, 0);
                bottomLeftRadius = typedArray.getDimensionPixelSize(1, 0);
                topRightRadius = typedArray.getDimensionPixelSize(2, 0);
                bottomRightRadius = typedArray.getDimensionPixelSize(3, 0);

                // A uniform radius replaces all four corner values, e.g. corners 4, 4, 4, 4 with
                // radius 8 become 8 each; it is also the only radius used for bitmap rounding.
                if (typedArray.hasValue(4)) {
                    radius = typedArray.getDimensionPixelSize(4, 0);
                    topLeftRadius = radius;
                    bottomLeftRadius = radius;
                    topRightRadius = radius;
                    bottomRightRadius = radius;
                }

                // The type picks which attribute is read; the color or resource id of the other
                // type keeps its default.
                maskType = typedArray.getInt(8, 0);
                if (maskType == 0) {
                    maskColor = typedArray.getColor(5, maskColor);
                } else {
                    maskResId = typedArray.getResourceId(6, 0);
                }

                alpha = typedArray.getFloat(7, alpha);

                typedArray.recycle();
            }
        } catch (Exception e) {}

        paint = new Paint();
        paint.setAntiAlias(true);

        // Alpha changes the paint only from 0 up to but not including 100, e.g. 0.5 sets paint
        // alpha (int)(255 * 0.5) = 127.
        if (alpha < 100f && alpha >= 0) {
            paint.setAlpha((int)(255 * alpha));
        }

        // Created once and reused by every resize and draw, so no allocation happens per frame.
        srcRect = new Rect();
        dstRect = new RectF();
        path = new Path();
    }

    @Override
    public void onSizeChanged(Resources resources, int w, int h, int oldw, int oldh) {
        // Work is done only on a real size change; the stored size starts at 0 x 0, so a first
        // report of 0 x 0 does nothing.
        if (viewWidth != w || viewHeight != h) {
            viewWidth = w;
            viewHeight = h;

            if (maskType == 1) {
                int resId = maskResId;
                try {
                    if (resId != 0) {
                        // The source bitmap is fetched once per renderer and kept, so later
                        // resizes only re-round it.
                        if (sourceBitmap == null) {
                            String imageKey = String.valueOf(maskResId);
                            WeakReference<Bitmap> weakReference = bitmapCache.get(imageKey);
                            if (weakReference != null) {
                                sourceBitmap = weakReference.get();
                            }
                            // A cache miss, a cleared reference or a recycled bitmap forces a
                            // fresh decode; running out of memory leaves sourceBitmap null.
                            if (sourceBitmap == null || sourceBitmap.isRecycled()) {
                                try {
                                    sourceBitmap = BitmapFactory.decodeResource(resources, maskResId);
                                    weakReference = new WeakReference<Bitmap>(sourceBitmap);
                                    bitmapCache.put(imageKey, weakReference);
                                } catch (OutOfMemoryError e) {

                                }
                            }
                        }

                        // Without a source there is no masked bitmap, and draw then paints
                        // nothing.
                        if(sourceBitmap == null) {
                            maskedBitmap = null;
                        }
                        else {
                            Bitmap b = BitmapRounder.roundCorners(sourceBitmap, w, h, (int)radius, 15);
                            // The whole rounded bitmap is the source and the whole view is the
                            // target, so it is stretched to w by h.
                            srcRect.set(0, 0, b.getWidth(), b.getHeight());

                            dstRect.set(0, 0, w, h);

                            // The previous rounded bitmap is recycled before being replaced, so
                            // only the one for the current size is kept.
                            if (maskedBitmap != null && !maskedBitmap.isRecycled()) {
                                try {
                                    maskedBitmap.recycle();
                                    maskedBitmap = null;
                                } catch (Exception e) {

                                }
                            }

                            maskedBitmap = b;
                        }
                    }
                } catch (Exception e) {}
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (maskType == 1) {
            if (maskedBitmap != null && !maskedBitmap.isRecycled()) {
                canvas.drawBitmap(maskedBitmap, srcRect, dstRect, paint);
            }
        }
        else if (maskColor != 0) {
            paint.setColor(maskColor);
            // The path runs clockwise from the top middle. Each corner with a positive radius gets
            // an edge up to it and a quarter arc in a square twice the radius wide; otherwise the
            // edge runs to the corner point. Example: in a 100 x 40 view with top-right radius 10,
            // the edge goes (50,0) to (90,0), then the arc inside (80,0,100,20) sweeps from -90 to
            // 0 degrees, ending at (100,10).
            path.reset();
            path.moveTo(viewWidth / 2, 0);
            if (topRightRadius > 0) {
                path.lineTo(viewWidth - topRightRadius, 0);
                path.arcTo(new RectF(viewWidth - topRightRadius * 2, 0, viewWidth, topRightRadius * 2), -90, 90);
            }
            else {
                path.lineTo(viewWidth, 0);
            }

            if (bottomRightRadius > 0) {
                path.lineTo(viewWidth, viewHeight - bottomRightRadius);
                path.arcTo(new RectF(viewWidth - bottomRightRadius * 2, viewHeight - bottomRightRadius * 2, viewWidth, viewHeight), 0, 90);
            }
            else {
                path.lineTo(viewWidth, viewHeight);
            }

            if (bottomLeftRadius > 0) {
                path.lineTo(bottomLeftRadius, viewHeight);
                path.arcTo(new RectF(0, viewHeight - bottomLeftRadius * 2, bottomLeftRadius * 2, viewHeight), 90, 90);
            }
            else {
                path.lineTo(0, viewHeight);
            }

            if (topLeftRadius > 0) {
                path.lineTo(0, topLeftRadius * 2);
                path.arcTo(new RectF(0, 0, topLeftRadius * 2, topLeftRadius * 2), 180, 90);
            }
            else {
                path.lineTo(0, 0);
            }
            path.close();

            canvas.drawPath(path, paint);
        }
    }
}
