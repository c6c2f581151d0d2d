/*
 * Bezier easing curve that dips below zero early and overshoots one near the end.
 */
package com.uc.tudoo.widgets.easing;

public class BackInOut extends BezierEasing {

    public BackInOut() {
        setControlPoints(0.68, -0.55, 0.265, 1.55);
    }
}
