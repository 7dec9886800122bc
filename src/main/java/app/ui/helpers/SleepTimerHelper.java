package app.ui.helpers;

import android.app.TimePickerDialog;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.activities.BaseActivity;
import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.audioswipe.PlaybackIntents;
import com.welretor.audioswipe.audioswipe.util.Utils;
import com.welretor.audioswipe.models.CountdownTimer;
import com.welretor.audioswipe.views.fragments.TimePickerFragment;

/**
 * One static countdown timer is shared across the app, with one listener at a time.
 */
public class SleepTimerHelper {

    private static CountdownTimer timer = new CountdownTimer();
    private static SleepTimerListener listener;
    /**
     * The application context of the activity that set the timer; the pause at the finish goes
     * through it to the audio service.
     */
    private static Context context;

    /**
     * Clears the SleepTimerListener.
     */
    public static void clearListener() {
        listener = null;
    }

    /**
     * Creates the OnTimeSetListener.
     * @param activity the BaseActivity
     * @return a TimePickerDialog.OnTimeSetListener
     */
    private static TimePickerDialog.OnTimeSetListener createTimeSetListener(BaseActivity activity) {
        return (view, hourOfDay, minute) -> {
            try {
                AppLogger.logInfo("SleepTimerH", " Chosen Hour: " + hourOfDay + " Chosen Minute: " + minute);
                // Computed before the old timer is stopped, so an invalid choice throws and leaves
                // any running timer untouched.
                long millisUntilTime = chosenTimeMillis(activity, hourOfDay, minute);
                // Stopped first so that only one countdown is ever active.
                stopExistingTimer();
                context = activity.getApplicationContext();
                startTimer(millisUntilTime);
                // Reported only after the new countdown has started.
                if (listener != null) listener.onTimerSet();
            } catch (Exception e) {
                AppLogger.logError("SleepTimerH", "Could not get the time set listener: " + e);
            }
        };
    }

    /**
     * Gets the time in millis for how long to wait.
     * @param activity the BaseActivity
     * @param hourOfDay the chosen hour of the day.
     * @param minute a minute in the hour.
     * @return the number of millis until the specified time.
     * @throws Exception when the user chooses an invalid time.
     */
    private static long chosenTimeMillis(AppCompatActivity activity, int hourOfDay, int minute) throws Exception {
        long millisUntilTime = Utils.millisUntilTime(hourOfDay, minute);
        // Zero is treated as an invalid choice. The toast is shown before the throw, which the
        // time-set listener catches and logs.
        if (millisUntilTime == 0) {
            Utils.showToast(activity, activity.getString(R.string.please_choose_valid_time), true);
            throw new Exception("User did not choose a valid time.");
        }
        return millisUntilTime;
    }

    /**
     * Determines if the sleep timer is running.
     * @return true if the SleepTimer is running, false otherwise.
     */
    public static boolean isRunning() {
        return timer != null && timer.isRunning();
    }

    /**
     * Stops a timer that may already be running.
     */
    private static void stopExistingTimer() {
        if (timer.isRunning()) {
            AppLogger.logInfo("SleepTimerH", "A Timer already running. Ensuring that it has been stopped.");
            timer.stop();
        }
    }

    /**
     * Sets the listener for the sleep timer.
     *
     * @param newListener the SleepTimerListener.
     */
    public static void setListener(SleepTimerListener newListener) {
        // Replaces any earlier listener; only one is held at a time.
        listener = newListener;
        // Each callback reads listener when it fires, so clearListener silences them without
        // detaching from the timer.
        timer.setListener(new CountdownTimer.TimerListener() {
            @Override
            public void onStopped() {
                if (listener != null) listener.onTimerStopped();
            }

            @Override
            public void onFinished() {
                // Playback pauses wherever the user is; the screen's own reactions follow.
                context.startService(PlaybackIntents.createPauseIntent(context));
                if (listener != null) listener.onTimerFinished();
            }

            @Override
            public void onTick(long millis) {
                if (listener != null) listener.onTimerTick(millis);
            }
        });
    }

    /**
     * Shows the TimePickerDialog.
     *
     * @param activity the BaseActivity.
     */
    public static void showTimePicker(BaseActivity activity) {
        TimePickerFragment newFragment = new TimePickerFragment();
        newFragment.setOnTimeSetListener(createTimeSetListener(activity));
        newFragment.show(activity.getSupportFragmentManager(), "TimePickerDialog");
    }

    /**
     * Starts the sleep timer.
     * @param timeUntilTime the time for the timer to wait for.
     */
    private static void startTimer(long timeUntilTime) {
        timer.start(timeUntilTime);
    }

    /**
     * Stops the sleep timer.
     */
    public static void stopTimer() {
        try {
            // Exceptions from stopping are only logged.
            timer.stop();
        } catch (Exception e) {
            AppLogger.logError("SleepTimerH", "Could not stopRequest the sleep timer: " + e);
        }
    }

    /**
     * Listener used to maintain ticks.
     */
    public interface SleepTimerListener {
        void onTimerStopped();
        void onTimerTick(long currentMillis);
        void onTimerFinished();
        void onTimerSet();
    }
}
