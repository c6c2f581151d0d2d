/*
 * Turns an integer tween code into an Android Interpolator backed by a Bezier curve. Codes 0 to 3
 * pick BackIn, BackOut, BackInOut and StrongInOut, and 4 or any other value gets Linear.
 * getInterpolation passes the animation fraction straight to the curve.
 */
package com.uc.tudoo.widgets.easing;

import android.view.animation.Interpolator;

public class EasingFactory {

    public static EasingInterpolator create(int tween) {
        return new EasingInterpolator(tween);
    }

    public static class EasingInterpolator implements Interpolator {
        private BezierEasing easing;

        /**
         * Each interpolator builds its own curve, so the scratch coefficients are not shared
         * between interpolators.
         */
        public EasingInterpolator(int tween) {
            switch (tween) {
                case 0:
                    easing = new BackIn();
                    break;
                case 1:
                    easing = new BackOut();
                    break;
                case 2:
                    easing = new BackInOut();
                    break;
                case 3:
                    easing = new StrongInOut();
                    break;
                case 4:
                    easing = new Linear();
                    break;
                default:
                    easing = new Linear();
                    break;
            }
        }

        @Override
        public float getInterpolation(float input) {
            return easing.interpolate(input);
        }
    }
}
