/*
 * Draws a bitmap clipped to a circle centred in the drawable's bounds, filling the circle through
 * a BitmapShader. Whenever the bounds change, the shader is rescaled to cover them and the radius
 * is recomputed, so draw only reads those cached values. The bordered constructor adds a white
 * disc drawn underneath, leaving a ring around the image.
 */
package com.uc.tudoo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class RoundedDrawable extends Drawable{
	protected float radius;
	protected final int margin;
	protected final Paint paint;
	protected final BitmapShader shader;
	protected Bitmap bitmap;
	private boolean bordered = false;
	private Paint borderPaint;
    private int borderWidth = 0;
	
	public RoundedDrawable(Bitmap bitmap, int margin) {
		this.margin = margin;
		this.bitmap = bitmap;

        this.shader =new BitmapShader(bitmap, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);

        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setShader(shader);
	}
	
	public RoundedDrawable(Bitmap bitmap){
		this(bitmap , 0);
	}

    /**
     * Chains through the one-argument constructor, so margin is 0 in bordered mode.
     */
    public RoundedDrawable(Bitmap bitmap,boolean isBorder,int borderWidth) {
        this(bitmap);
        if (isBorder) {
            this.bordered = true;
            this.borderWidth = borderWidth;
            this.borderPaint = new Paint();
            this.borderPaint.setAntiAlias(true);
            this.borderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            this.borderPaint.setStrokeWidth(0.75f);
            this.borderPaint.setColor(Color.WHITE);
        }
    }

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		updateShaderMatrix();
		updateRadius();
	}

	@Override
	public void draw(Canvas canvas) {
	    Rect rect = getBounds();
        if(bordered){
            canvas.drawCircle(rect.width() / 2f, rect.height() / 2f, radius, borderPaint);
        }
		// The image circle uses radius minus borderWidth, which stays 0 when not bordered; for
		// example, radius 40 and borderWidth 3 leave a 3 pixel white ring.
		canvas.drawCircle(rect.width() / 2f, rect.height() / 2f, radius-borderWidth, paint);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	/**
	 * Only the image paint takes alpha, so the border keeps full opacity.
	 */
	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}
	
	public void updateShaderMatrix() {
        Rect rect = getBounds();
        if (rect == null) return;

        Matrix shaderMatrix = new Matrix();

        // The larger factor, applied to both axes, makes the bitmap cover the bounds: 100x100
        // bounds over a 200x100 bitmap give scaleX 0.5 and scaleY 1, so the scale is 1.
        float scaleX = (float) rect.width() / (float) bitmap.getWidth();
        float scaleY = (float) rect.height() / (float) bitmap.getHeight();
        float scale;

        // 图片不能被拉伸
        if (scaleX > scaleY) {
            scale = scaleX;
        } else {
            scale = scaleY;
        }

        shaderMatrix.postScale(scale, scale);
        shader.setLocalMatrix(shaderMatrix);
    }

    public void updateRadius() {
        Rect rect = getBounds();

        // Radius is half the shorter side minus margin: 100x80 bounds with margin 5 give 40 - 5 =
        // 35.
        if (rect.width() < rect.height()) {
            radius = rect.width() / 2f - margin;
        } else {
            radius = rect.height() / 2f - margin;
        }
    }
}
