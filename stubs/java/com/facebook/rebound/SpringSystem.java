/*
 * Stand-in for rebound's SpringSystem: create() and createSpring(). It steps its springs once per
 * display frame (android.view.Choreographer on the main looper) while any of them moves.
 */
package com.facebook.rebound;

import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import java.util.ArrayList;
import java.util.List;

public class SpringSystem {

    private final List<Spring> active = new ArrayList<Spring>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private long lastFrameNanos = -1;
    private boolean scheduled;

    private final Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            scheduled = false;
            double seconds = lastFrameNanos < 0 ? 0 : (frameTimeNanos - lastFrameNanos) / 1e9;
            lastFrameNanos = frameTimeNanos;
            for (Spring spring : new ArrayList<Spring>(active)) {
                if (spring.advance(seconds)) {
                    active.remove(spring);
                }
            }
            if (active.isEmpty()) {
                lastFrameNanos = -1;
            } else {
                scheduleFrame();
            }
        }
    };

    public static SpringSystem create() {
        return new SpringSystem();
    }

    public Spring createSpring() {
        return new Spring(this);
    }

    /** Called by a spring that has left rest; runs on the main thread. */
    void activate(final Spring spring) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    activate(spring);
                }
            });
            return;
        }
        if (!active.contains(spring)) {
            active.add(spring);
        }
        scheduleFrame();
    }

    void deactivate(Spring spring) {
        active.remove(spring);
    }

    private void scheduleFrame() {
        if (!scheduled) {
            scheduled = true;
            Choreographer.getInstance().postFrameCallback(frameCallback);
        }
    }
}
