/*
 * Image view that paints a mask overlay after its image, using a DefaultMaskRenderer set up from
 * the same layout attributes in the constructor. Each size change and draw is then passed on to
 * the renderer.
 */
package com.uc.tudoo.widgets.maskview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MaskImageView extends ImageView {

    private MaskRenderer maskRenderer;

    public MaskImageView(Context context) {
        this(context, null);
    }

    public MaskImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maskRenderer = new DefaultMaskRenderer();
        maskRenderer.init(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        maskRenderer.onSizeChanged(getResources(), w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first so the mask lands on top of it.
        super.onDraw(canvas);
        maskRenderer.draw(canvas);
    }
}
