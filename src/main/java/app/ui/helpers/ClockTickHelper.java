package app.ui.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ClockTickHelper {

    private final ClockTickListener listener;
    private final SimpleDateFormat timeFormat;
    private BroadcastReceiver timeReceiver;

    /**
     * Constructor.
     *
     * @param listener the ClockTickListener
     */
    public ClockTickHelper(ClockTickListener listener) {
        this.listener = listener;
        // 24-hour time in the default locale, such as 14:05.
        this.timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    }

    /**
     * Notifies the listener of the current time.
     */
    private void notifyTime() {
        listener.onTimeChanged(timeFormat.format(new Date()));
    }

    /**
     * Starts notifying the listener of the current time every time the 'android.intent.action.TIME_TICK'
     * broadcast signal is received.
     *
     * @param context the Context to register with.
     */
    public void startTicking(Context context) {
        // With no listener nothing is registered, so stopTicking then does nothing.
        if (listener == null) {
            return;
        }
        // Sent once now because the tick broadcast only arrives at the next minute change.
        notifyTime();
        timeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A compareTo result of zero means the action equals the tick action.
                if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0) {
                    notifyTime();
                }
            }
        };
        context.registerReceiver(timeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    /**
     * Stops notifying the listener from the time signal.
     */
    public void stopTicking(Context context) {
        if (timeReceiver != null) {
            // Use the same Context that was passed to startTicking.
            context.unregisterReceiver(timeReceiver);
            timeReceiver = null;
        }
    }

    /**
     * Listens for the current time.
     */
    public interface ClockTickListener {
        /**
         * Indicates that the time has changed - so the time needs to be updated.
         *
         * @param time the current time.
         */
        void onTimeChanged(String time);
    }
}
