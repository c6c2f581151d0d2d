/*
 * Stand-in for rebound's Spring: setSpringConfig, a(SpringListener) = addListener,
 * b(double) = setEndValue, with c() = getCurrentValue and a() = destroy from e. A damped harmonic
 * spring (tension and friction from its config), integrated in 1 ms steps over each frame's time;
 * it tells its listeners when it leaves rest, on each frame it moves, and when it settles.
 */
package com.facebook.rebound;

import java.util.ArrayList;
import java.util.List;

public class Spring extends e {

    private static final double STEP = 0.001;
    private static final double MAX_FRAME = 0.064;
    private static final double REST_SPEED = 0.005;
    private static final double REST_DISPLACEMENT = 0.005;

    private final SpringSystem system;
    private final List<SpringListener> listeners = new ArrayList<SpringListener>();
    private SpringConfig config = SpringConfig.a(40, 7);
    private double position;
    private double velocity;
    private double endValue;
    private boolean resting = true;

    Spring(SpringSystem system) {
        this.system = system;
    }

    public Spring setSpringConfig(SpringConfig springConfig) {
        config = springConfig;
        return this;
    }

    /** addListener */
    public Spring a(SpringListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
        return this;
    }

    /** setEndValue */
    public Spring b(double value) {
        endValue = value;
        if (resting && !isAtRest()) {
            resting = false;
            for (SpringListener listener : new ArrayList<SpringListener>(listeners)) {
                listener.c(this);
            }
            system.activate(this);
        }
        return this;
    }

    @Override
    public double c() {
        return position;
    }

    @Override
    public void a() {
        listeners.clear();
        system.deactivate(this);
        resting = true;
    }

    private boolean isAtRest() {
        return Math.abs(velocity) <= REST_SPEED && Math.abs(endValue - position) <= REST_DISPLACEMENT;
    }

    /** Moves the spring on by the given time; returns true once it has come to rest. */
    boolean advance(double seconds) {
        if (resting) {
            return true;
        }
        double left = Math.min(seconds, MAX_FRAME);
        while (left > 0) {
            double dt = Math.min(STEP, left);
            double acceleration = config.tension * (endValue - position) - config.friction * velocity;
            velocity += acceleration * dt;
            position += velocity * dt;
            left -= dt;
        }
        boolean rest = isAtRest();
        if (rest) {
            position = endValue;
            velocity = 0;
            resting = true;
        }
        for (SpringListener listener : new ArrayList<SpringListener>(listeners)) {
            listener.a(this);
        }
        if (rest) {
            for (SpringListener listener : new ArrayList<SpringListener>(listeners)) {
                listener.b(this);
            }
        }
        return rest;
    }
}
