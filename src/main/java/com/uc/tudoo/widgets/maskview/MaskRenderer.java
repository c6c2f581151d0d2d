/*
 * Contract for mask overlay drawers: configured once from view attributes, updated on each resize,
 * then asked to paint each frame.
 */
package com.uc.tudoo.widgets.maskview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.AttributeSet;

public interface MaskRenderer {
    void init(Context context, AttributeSet attrs, int defStyleAttr);
    void onSizeChanged(Resources resources, int w, int h, int oldw, int oldh);
    void draw(Canvas canvas);
}
