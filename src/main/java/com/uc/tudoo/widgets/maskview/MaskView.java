/*
 * View with no content of its own that paints only a DefaultMaskRenderer overlay, set up from its
 * layout attributes at construction and then resized and drawn through the view callbacks.
 */
package com.uc.tudoo.widgets.maskview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class MaskView extends View {

    private MaskRenderer maskRenderer;

    public MaskView(Context context) {
        this(context, null, 0);
    }

    public MaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaskView(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // super.onDraw is not called, so the mask is all this view draws.
        maskRenderer.draw(canvas);
    }
}
