/*
 * Bezier easing curve whose y2 above one makes the output overshoot one near the end.
 */
package com.uc.tudoo.widgets.easing;

public class BackOut extends BezierEasing {

    public BackOut() {
        setControlPoints(0.175, 0.885, 0.32, 1.275);
    }
}
