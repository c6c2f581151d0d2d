/*
 * Bezier easing curve whose negative y1 makes the output dip below zero at first.
 */
package com.uc.tudoo.widgets.easing;

public class BackIn extends BezierEasing {

    public BackIn() {
         setControlPoints(0.6, -0.28, 0.735, 0.045);
    }
}
