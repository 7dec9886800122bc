/*
 * Keeps a target end time on the elapsed-time clock and a tick that reschedules itself on a
 * Handler bound to the main looper. start sets the end time and ticks at once. Each tick reports
 * the time left and posts the next, and the last tick reports the finish. Posted ticks run on the
 * main thread, but the first one runs on whatever thread called start.
 */
package com.welretor.audioswipe.models;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.welretor.audioswipe.audioswipe.AppLogger;

/**
 * Counts down on the main looper. While running it reports the remaining time once a second, then
 * reports the finish once. stop() cancels a running countdown and reports it as stopped.
 */
public class CountdownTimer {
    private static final String TAG = "CountdownTimer";
    private static final long TICK_INTERVAL = 1000;

    /**
     * Bound to the main looper, so posted ticks run on the main thread whatever thread called
     * start.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as a single instance so that removeCallbacks can find and cancel the posted tick.
     */
    private final Runnable tickRunnable = this::tick;
    private TimerListener listener;
    /**
     * Based on elapsedRealtime, which keeps counting during deep sleep and ignores changes to the
     * wall clock.
     */
    private long endTime;
    private boolean running;

    public void setListener(TimerListener listener) {
        this.listener = listener;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Starts the countdown. A countdown that is already running is replaced without a stop report.
     *
     * @param millisUntil the time in millis until the countdown finishes.
     */
    public void start(long millisUntil) {
        // Drops a pending tick of an earlier countdown, so two tick chains never run at once.
        handler.removeCallbacks(tickRunnable);
        endTime = SystemClock.elapsedRealtime() + millisUntil;
        running = true;
        AppLogger.logInfo(TAG, "Countdown started: " + millisUntil + " ms.");
        // Reports the first tick at once; a zero or negative millisUntil finishes right here.
        tick();
    }

    /**
     * Cancels a running countdown; does nothing when none is running.
     */
    public void stop() {
        if (!running) {
            return;
        }

        handler.removeCallbacks(tickRunnable);
        running = false;
        AppLogger.logInfo(TAG, "Countdown stopped.");

        if (listener != null) listener.onStopped();
    }

    private void tick() {
        long remaining = endTime - SystemClock.elapsedRealtime();

        // Also clears running, so a later stop() does nothing and onStopped never follows
        // onFinished.
        if (remaining <= 0) {
            running = false;
            AppLogger.logInfo(TAG, "Countdown finished.");
            if (listener != null) listener.onFinished();
            return;
        }

        if (listener != null) listener.onTick(remaining);

        // The next tick lands on a whole second of remaining time, and the last one on the finish.
        long delay = remaining % TICK_INTERVAL;
        // Example: start(2500) ticks at 2500 and waits 500. It ticks again near 2000, then waits
        // 1000 per tick until the time left reaches zero and the finish is reported.
        handler.postDelayed(tickRunnable, delay == 0 ? TICK_INTERVAL : delay);
    }

    public interface TimerListener {
        /** Called when a running countdown is cancelled by stop(). */
        void onStopped();

        /** Called once when the countdown reaches zero. */
        void onFinished();

        /** Called on start and then once a second with the millis left. */
        void onTick(long millis);
    }
}
