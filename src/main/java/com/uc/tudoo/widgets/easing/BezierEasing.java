/*
 * Treats the input progress as the x of a cubic Bezier from (0,0) to (1,1) with control points p1
 * and p2, solves for the parameter t at that x, and returns y at t. setControlPoints must run
 * before interpolate, since p1 and p2 start null.
 */
package com.uc.tudoo.widgets.easing;

import android.graphics.PointF;

public abstract class BezierEasing {
    private PointF p1;
    private PointF p2;

    /**
     * Scratch coefficients, rewritten by every sampleX or sampleY call on this instance.
     */
    private PointF cubic = new PointF();
    private PointF quadratic = new PointF();
    private PointF linear = new PointF();

    public void setControlPoints(float x1, float y1, float x2, float y2) {
        setP1(new PointF(x1, y1));
        setP2(new PointF(x2, y2));
    }

    public void setControlPoints(double x1, double y1, double x2, double y2) {
        // Narrows to float, so the extra precision of the doubles is dropped.
        setControlPoints((float) x1, (float) y1, (float) x2, (float) y2);
    }

    public float interpolate(float x) {
        return sampleY(solveT(x));
    }

    private float sampleY(float t) {
        //polynomial coefficients of the cubic bezier (y axis)
        linear.y = 3 * p1.y;
        quadratic.y = 3 * (p2.y - p1.y) - linear.y;
        cubic.y = 1 - linear.y - quadratic.y;
        // Horner form of c*t^3 + b*t^2 + a*t. For Linear the y coefficients are 0, 3 and -2, so t
        // = 0.5 gives 0.5.
        return ((cubic.y * t + quadratic.y) * t + linear.y) * t;
    }

    private float solveT(float t) {
        //Use newton's method: use derivative to converge quickly
        float proposedT = t;
        //up to 13 iterations
        for (int i = 1; i < 14; i++) {
            // sampleX must run before sampleDerivativeX, because it refreshes the x coefficients
            // that the derivative reads.
            float value = sampleX(proposedT) - t;
            if (Math.abs(value) < 0.001) {
                break;
            }
            proposedT -= value / sampleDerivativeX(proposedT);
        }
        // If 13 steps pass without reaching the 0.001 tolerance, the last estimate is returned as
        // it is.
        return proposedT;
    }

    private float sampleDerivativeX(float t) {
        return linear.x + (2 * quadratic.x + 3 * cubic.x * t) * t;
    }

    private float sampleX(float t) {
        linear.x = 3 * p1.x;
        quadratic.x = 3 * (p2.x - p1.x) - linear.x;
        cubic.x = 1 - linear.x - quadratic.x;
        return ((cubic.x * t + quadratic.x) * t + linear.x) * t;
    }

    public void setP1(PointF p1) {
        this.p1 = p1;
    }

    public void setP2(PointF p2) {
        this.p2 = p2;
    }
}
