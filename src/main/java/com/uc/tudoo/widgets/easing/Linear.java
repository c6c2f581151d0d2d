/*
 * Bezier easing whose control points lie on the diagonal, so the output tracks the input.
 */
package com.uc.tudoo.widgets.easing;

public class Linear extends BezierEasing{

    public Linear() {
        setControlPoints(0.0F, 0.0F, 1.0F, 1.0F);
    }
}
