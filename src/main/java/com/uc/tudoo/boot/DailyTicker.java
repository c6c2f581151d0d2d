/*
 * Fires one callback per day on the main thread, three hours after the start of the current day as
 * given by DurationFormatter.getTodayStart. start posts tickTask with the delay from nextDelay.
 * Each run notifies every listener and then reposts itself, so the chain continues until stop
 * clears the running flag and removes the pending post. Listener changes made off the main thread
 * are posted to the main looper, so the list is read and changed only on that thread.
 */
package com.uc.tudoo.boot;

import android.os.Handler;
import android.os.Looper;

import com.uc.tudoo.util.DurationFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * 每天执行一次tick,时间为当天起点后三小时
 */
public class DailyTicker {
    private boolean running = false;

    private Handler handler;

    private List<TickListener> listeners;

    /**
     * Checking running first means a run that was already queued when stop was called does nothing
     * and does not reschedule.
     */
    private Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            if (running) {
                for (TickListener l : listeners) {
                    l.onTick();
                }
                // The delay is recomputed from the clock on each run instead of being a fixed 24
                // hours, so every tick aims at the next three-hour mark.
                handler.postDelayed(tickTask, nextDelay());
            }
        }
    };

    private DailyTicker() {
        handler = new Handler(Looper.getMainLooper());
        listeners = new ArrayList<>();
    }

    /**
     * INSTANCE is created when getInstance first touches this holder class. The Handler is bound
     * to the main looper, so creation works from any thread.
     */
    public static class InstanceHolder {
        static DailyTicker INSTANCE = new DailyTicker();
    }

    public static DailyTicker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Calling start while already running posts nothing, so no second tick chain appears.
     */
    public DailyTicker start() {
        if (!running) {
            running = true;
            handler.postDelayed(tickTask, nextDelay());
        }
        return this;
    }

    public DailyTicker stop() {
        running = false;
        handler.removeCallbacks(tickTask);
        return this;
    }

    /**
     * offset is 86,400,000 / 8 = 10,800,000 ms (three hours). If today starts at T and now is
     * T+1h, the result is 2h. At T+5h the mark has passed, so the result is T+3h+24h−(T+5h) = 22h.
     * At exactly T+3h, ct < ts1 is false, so the result is a full 24h.
     */
    private long nextDelay() {
        long ct = System.currentTimeMillis();

        long offset = 60 * 60 * 24 * 1000 / 8;
        long ts1 = DurationFormatter.getTodayStart() + offset;
        if (ct < ts1) {
            return ts1 - ct;
        } else {
            return ts1 + 60 * 60 * 24 * 1000 - ct;
        }
    }

    public void addListener(final TickListener listener) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listeners.add(listener);
                }
            });
        } else {
            listeners.add(listener);
        }
    }

    public void removeListener(final TickListener listener) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listeners.remove(listener);
                }
            });
        } else {
            listeners.remove(listener);
        }
    }


    public interface TickListener {
        void onTick();
    }
}
