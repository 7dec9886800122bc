/*
 * Calls a tick listener once at once and then about every second until stop is called. start runs
 * the runnable synchronously for the first tick, and each run reposts itself with a 1000 ms delay.
 * stop sets a flag checked at the top of each run and removes pending posts.
 */
package com.welretor.audioswipe.audioswipe.audio_player;

import android.os.Handler;

import com.welretor.audioswipe.audioswipe.AppLogger;

public class ProgressTimer {

    public interface TickListener {
        void onTick();
    }

    private boolean stopped;
    /**
     * A Handler built with no arguments uses the looper of the thread that constructs the timer,
     * so later ticks run on that thread.
     */
    private Handler handler = new Handler();

    public void start(TickListener publishProgress) {
        stopped = false;

        new Runnable() {

            @Override
            public void run() {

                try {

                    if (stopped) {
                        return;
                    }

                    publishProgress.onTick();
                    handler.postDelayed(this, 1000);

                } catch (Exception e) {

                    // An exception from the listener ends the chain here, because the repost is
                    // skipped.
                    AppLogger.logError("ProgressTimer",
                            "Could not run the progress timer: " + e);

                }
            }

        }.run();
    }

    public void stop() {
        try {
            this.stopped = true;
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {

            AppLogger.logError("ProgressTimer",
                    "Could not stop the progress timer: " + e);

        }
    }
}
