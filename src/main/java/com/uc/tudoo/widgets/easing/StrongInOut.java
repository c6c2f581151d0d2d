/*
 * Bezier easing curve that starts slowly, speeds up through the middle and ends slowly.
 */
package com.uc.tudoo.widgets.easing;

public class StrongInOut extends BezierEasing {

    public StrongInOut() {
        setControlPoints(0.785, 0.135, 0.15, 0.86);
    }
}
