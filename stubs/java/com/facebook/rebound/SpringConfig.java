/*
 * Stand-in for rebound's SpringConfig: a(tension, friction) = fromOrigamiTensionAndFriction, which
 * maps Origami's slider values onto the spring's tension and friction.
 */
package com.facebook.rebound;

public class SpringConfig {

    final double tension;
    final double friction;

    SpringConfig(double tension, double friction) {
        this.tension = tension;
        this.friction = friction;
    }

    /** fromOrigamiTensionAndFriction */
    public static SpringConfig a(double origamiTension, double origamiFriction) {
        return new SpringConfig((origamiTension - 30.0) * 3.62 + 194.0, (origamiFriction - 8.0) * 3.0 + 25.0);
    }
}
