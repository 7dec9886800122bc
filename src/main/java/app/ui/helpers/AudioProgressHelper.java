package app.ui.helpers;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.audioswipe.util.Utils;

/**
 * Ties playback position to a SeekBar scaled 0 to 100 and to two time labels, and reports user
 * seeks to a listener.
 */
public class AudioProgressHelper {

    private boolean seeking = false;
    private int duration = 0;
    private Context context;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView durationView;
    private AudioProgressListener listener;

    /**
     * Constructor.
     *
     * @param seekBar         the SeekBar that displays the progress.
     * @param currentTimeView the current time.
     * @param durationView    the duration.
     */
    public AudioProgressHelper(Context context, SeekBar seekBar, TextView currentTimeView, TextView durationView) {
        this.context = context;
        this.seekBar = seekBar;
        this.currentTimeView = currentTimeView;
        this.durationView = durationView;
    }

    /**
     * Calculates the progress to set instead of the current time.
     *
     * @param current the current progress.
     * @return the number representing the current progress.
     */
    private int progressFor(float current) {
        int progress;
        try {
            // Percent of duration: 30000 ms of 120000 ms gives 25.
            progress = (int) (current / duration * 100);
        } catch (Exception e) {
            progress = 0;
            AppLogger.logError("AudioProgBHelper", "Could not calculate the audio progress. " + e);
        }
        return progress;
    }

    /**
     * Creates the OnSeekBarChangeListener.
     *
     * @return the SeekBar listener.
     */
    private SeekBar.OnSeekBarChangeListener createSeekListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            // Set from the bar when a touch starts, then from each preview, in milliseconds.
            private double seekPosition = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags between start and stop tracking produce previews. Programmatic
                // setProgress calls are ignored.
                if (seeking && fromUser) {
                    // Converts percent back to milliseconds: 40 on a 200000 ms track gives 80000.
                    seekPosition = duration * (((double) progress) / 100);
                    // listener must be set before interactions are enabled, because it is called
                    // without a null check.
                    listener.onSeekPreview(Utils.formatTime((long) seekPosition));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
                seekPosition = duration * (((double) seekBar.getProgress()) / 100);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Cleared before notifying so that progress updates resume as soon as the seek is
                // reported.
                seeking = false;
                // Reports milliseconds, not the 0 to 100 bar value.
                listener.onSeekFinished((int) seekPosition);
            }
        };
    }

    /**
     * Callback invoked when user interacts with the progress bar.
     *
     * @param view  The view.
     * @param event The MotionEvent.
     * @return always false, so the SeekBar still handles the event.
     */
    private boolean onSeekBarTouch(View view, MotionEvent event) {
        boolean allowInteraction;
        switch (event.getAction()) {
            // Swaps in the pressed thumb drawable. Returning false lets the SeekBar still handle
            // the touch.
            case MotionEvent.ACTION_DOWN:
                seekBar.setThumb(ResourcesCompat.getDrawable(context.getResources(), R.drawable.seekbar_thumb_pressed, null));
                allowInteraction = false;
                break;
            // Falls through to default, so every action returns false.
            case MotionEvent.ACTION_UP:
                seekBar.setThumb(ResourcesCompat.getDrawable(context.getResources(), R.drawable.seekbar_thumb_normal, null));
            default:
                allowInteraction = false;
        }
        return allowInteraction;
    }

    /**
     * Disables any user interaction with the 'SeekBar'.
     */
    public void disableInteractions() {
        try {
            // Consuming every touch keeps the SeekBar from ever receiving one. enableInteractions
            // replaces this listener.
            seekBar.setOnTouchListener((v, e) -> true);
            seekBar.setThumb(null);
            seekBar.setClickable(false);
        } catch (Exception e) {
            AppLogger.logError("AudioProgBHelper", "Could not disable audio progress bar interactions.");
        }
    }

    /**
     * Enables user interaction to control the playback.
     */
    public void enableInteractions() {
        try {
            seekBar.setClickable(true);
            seekBar.setThumb(ResourcesCompat.getDrawable(context.getResources(), R.drawable.seekbar_thumb_normal, null));
            seekBar.setOnTouchListener((view, event) -> onSeekBarTouch(view, event));
            // A new listener is created on each call.
            seekBar.setOnSeekBarChangeListener(createSeekListener());
        } catch (Exception e) {
            AppLogger.logError("AudioProgBHelper", "Could not enable audio progress bar interactions.");
        }
    }

    /**
     * Hides the audio progress.
     */
    public void hideProgress() {
        try {
            durationView.setVisibility(View.GONE);
            currentTimeView.setVisibility(View.GONE);
            seekBar.setVisibility(View.GONE);
        } catch (Exception e) {
            AppLogger.logError("AudioProgBHelper", "Could not hide the audio progress bar: " + e);
        }
    }

    /**
     * Sets the AudioProgressListener for the instance.
     *
     * @param listener the AudioProgressListener
     */
    public void setListener(AudioProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the audio progress.
     */
    public void showProgress() {
        try {
            durationView.setVisibility(View.VISIBLE);
            currentTimeView.setVisibility(View.VISIBLE);
            seekBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            AppLogger.logError("AudioProgBHelper", "Could not show the audio progress bar: " + e);
        }
    }

    public void setDuration(int durationInMillis) {
        // Must be set before updateProgress or seeking, since both scale by it.
        this.duration = durationInMillis;
    }

    /**
     * Updates the audio playback progress.
     *
     * @param milliSecond the millisecond progress.
     */
    public void updateProgress(int milliSecond) {
        try {
            // Skipped while the user drags, so the thumb and labels are not pulled back to the
            // playing position.
            if (!seeking) {
                showProgress();
                durationView.setText(Utils.formatTime(duration));
                currentTimeView.setText(Utils.formatTime(milliSecond));
                seekBar.setProgress(progressFor(milliSecond));
            } else {
                AppLogger.logDebug("AudioProgBHelper", "User is currently blocking progress updates.");
            }
        } catch (Exception e) {
            AppLogger.logError("AudioProgBHelper", "Could not update the audio progress: " + e);
        }
    }

    /**
     * Used to listen for when the user has finished seeking a time
     */
    public interface AudioProgressListener {
        void onSeekPreview(String time);
        void onSeekFinished(int progress);
    }
}
