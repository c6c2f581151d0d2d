/*
 * Darkens an image with a half-transparent black rounded rectangle, drawn over the whole view
 * after the image itself.
 */
package com.uc.tudoo.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.uc.tudoo.R;

/**
 * <p>视频PK封面,在图片上绘制半透明圆角遮罩</p>
 *
 */
public class VideoPkImageView extends ImageView {

    private Paint overlayPaint;
    private float cornerRadius;

    public VideoPkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initOverlay();
    }

    private void initOverlay() {
        cornerRadius = getResources().getDimension(R.dimen.general_radius_6dp);

        overlayPaint = new Paint();
        overlayPaint.setAntiAlias(true);
        overlayPaint.setColor(getResources().getColor(R.color.black_30_p));
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Skips the overlay until the view has a width, so no empty rectangle is drawn before
        // layout.
        if (getWidth() > 0) {
            canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), cornerRadius, cornerRadius, overlayPaint);
        }

    }
}
