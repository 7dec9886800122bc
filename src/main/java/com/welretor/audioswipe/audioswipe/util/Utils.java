package com.welretor.audioswipe.audioswipe.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.activities.DashboardActivity;
import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.audioswipe.audio_player.AudioLibrary;
import com.welretor.audioswipe.models.AudioItem;
import com.welretor.audioswipe.models.ListItem;
import com.welretor.audioswipe.views.custom_views.adapters.SimpleArrayAdapter;

import app.mediastore.MediaStoreHelper;
import app.ui.helpers.AnalyticsHelper;

import java.util.Calendar;
import java.util.List;
import java.util.Random;

/**
 * Utility class for shared functions
 *
 */
public final class Utils {

    private static boolean isFullScreen;
    private static TextView seekbarText;
    private static Toast seekbarToast;
    private static Toast volumeToast;
    private static ProgressBar volumeBar;

    public static void showEditTextDialog(Context context, String title, String message, String
            text, String positiveButton, final EditTextDialogCallback callback) {
        if (context == null) {
            AppLogger.logError("Utils", "Context is null.");
            return;
        }

        if (callback == null) {
            AppLogger.logError("Utils", "EditTextDialog callback is null.");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style
                .MyCustomDialogTheme);

        final EditText input = new EditText(context);

        input.setTextColor(Color.BLACK);
        input.setText(text);
        input.requestFocus();

        // A null or empty message leaves out the message area instead of showing a blank line.
        if (message != null && !message.isEmpty()) {
            builder.setMessage(message);
        }

        builder.setTitle(title);
        builder.setView(input);
        // The current text is read when the button is pressed, not when the dialog is built.
        builder.setPositiveButton(positiveButton, (dialog, which) -> callback.onConfirm(input.getText().toString()));
        builder.setNegativeButton(context.getString(R.string.cancel), (dialog, which) -> callback.onCancel());

        builder.show();
    }

    public static void showNumericInputDialog(Context context, String title, String message,
                                              String text, String positiveButton,
                                              final EditTextDialogCallback callback) {
        if (context == null) {
            AppLogger.logError("Utils", "Context is null.");
            return;
        }

        if (callback == null) {
            AppLogger.logError("Utils", "EditTextDialog callback is null.");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyCustomDialogTheme);
        final EditText input = new EditText(context);

        // Restricts the keyboard to digits, but the result still comes back as a String for the
        // caller to parse.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setTextColor(Color.BLACK);
        input.setText(text);

        if (message != null && !message.isEmpty()) {
            builder.setMessage(message);
        }

        builder.setTitle(title);
        builder.setView(input);
        builder.setPositiveButton(positiveButton, (dialog, which) -> callback.onConfirm(input.getText().toString()));
        builder.setNegativeButton(context.getString(R.string.cancel), (dialog, which) -> callback.onCancel());

        builder.show();
    }

    /**
     * Shows a list dialog with the given list and callback
     *
     * @param context  context.
     * @param title    title of the dialog.
     * @param items    to show in the dialog.
     * @param callback to return the selected item.
     */
    public static void showListDialog(Context context, String title, final List<ListItem> items,
                                      final ListDialogCallback callback) {
        if (callback == null) {
            AppLogger.logError("Utils", "Context is null.");
            return;
        }

        if (items == null) {
            AppLogger.logError("Utils", "ListDialogCallback is null.");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style
                .MyCustomDialogTheme);

        ListAdapter adapter = new SimpleArrayAdapter(context, items);

        builder.setTitle(title);
        // The click index maps straight into items, which also back the adapter, so both must stay
        // the same list.
        builder.setAdapter(adapter, (dialog, index) -> callback.onItemSelected(items.get(index)));
        builder.setNegativeButton(context.getString(R.string.cancel), (dialog, which) -> AppLogger.logInfo("Utils", "User canceled the list dialog."));

        builder.show();
    }

    /**
     * Shows a list dialog with an option to create a new playlist.
     *
     * @param context  context.
     * @param title    title of the dialog.
     * @param items    to show in the dialog.
     * @param callback to return the selected item.
     */
    public static void showCreatePlaylistDialog(final Activity context, String title, final
    List<ListItem> items, final ListDialogCallback callback) {
        if (callback == null) {
            AppLogger.logError("Utils", "Context is null.");
            return;
        }

        if (items == null) {
            AppLogger.logError("Utils", "ListDialogCallback is null.");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style
                .MyCustomDialogTheme);

        ListAdapter adapter = new SimpleArrayAdapter(context, items);

        builder.setTitle(title);
        builder.setAdapter(adapter, (dialog, index) -> callback.onItemSelected(items.get(index)));
        // The positive button opens a second text dialog for a new playlist name instead of
        // returning an item directly.
        builder.setPositiveButton(context.getString(R.string.create), (dialog, which) -> {
            Utils.showEditTextDialog(context, context.getString(R.string.add_new_playlist), "", "", context.getString(R.string.add),
                    new EditTextDialogCallback() {
                        @Override
                        public void onCancel() {
                            AppLogger.logInfo("Utils", "User chose to cancel the rename dialog.");
                        }

                        @Override
                        public void onConfirm(String newName) {
                            if (newName != null && !newName.isEmpty()) {
                                // The callback is only invoked when createPlaylist returns a key.
                                // A blank name or a null key is logged and the list dialog's
                                // callback never fires.
                                String createdPlaylist = AudioLibrary.getInstance().createPlaylist(context, newName);

                                if (createdPlaylist != null) {
                                    // The new entry gets id -1 and carries the MediaStore playlist
                                    // id as text in its primary label.
                                    ListItem item = new ListItem(-1, createdPlaylist);
                                    long newId = MediaStoreHelper.getInstance(context).getPlaylistId(createdPlaylist);
                                    item.setPrimaryLabel("" + newId);
                                    Utils.showToast(context, "Created: " + createdPlaylist, true);
                                    AppLogger.logInfo("Utils", "Created new playlist: " + createdPlaylist);
                                    callback.onItemSelected(item);

                                    return;
                                }

                                AppLogger.logError("Utils", "Playlist was not created. Already a playlist with that name?");
                            } else {
                                AppLogger.logError("Utils", "Could not create new playlist as the name field is blank.");
                            }
                        }
                    });
        });
        builder.setNegativeButton(context.getString(R.string.cancel), (dialog, which) -> AppLogger.logInfo("Utils", "User canceled the list dialog."));

        builder.show();
    }

    /**
     * Shows a Toast with the give text.
     *
     * @param context       context.
     * @param text          to show in the Toast.
     * @param showForAWhile show toast for long.
     */
    public static synchronized void showToast(Context context, String text,
                                              boolean showForAWhile) {

        // All plain toasts from this helper are dropped while full screen is set through
        // setFullScreen.
        if (!isFullScreen) {
            Toast toast = showForAWhile
                    ? Toast.makeText(context, text, Toast.LENGTH_LONG) :
                    Toast.makeText(context, text, Toast.LENGTH_SHORT);
            toast.show();
        } else {
            AppLogger.logDebug("Utils", "Skipping the toast as the device is in full screen.");
        }
    }

    /**
     * Shows a custom Toast with the given seek bar text.
     *
     * @param activity context.
     * @param progress of the seek bar.
     */
    public static void showSeekBarToast(Activity activity, String progress) {

        // The seek bar toast is built once from the first activity's layout and reused after that.
        // Later calls only update its text.
        if (seekbarToast == null) {

            // Custom Toast
            View layout = activity.getLayoutInflater().inflate(R.layout.seekbar_toast,
                    activity.findViewById(R.id.toast_layout_root));

            seekbarText = layout.findViewById(R.id.tvSeekbar);
            seekbarToast = new Toast(activity.getApplicationContext());
            seekbarToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            seekbarToast.setDuration(Toast.LENGTH_SHORT);
            seekbarToast.setView(layout);
        }

        // Only one of the two custom toasts is on screen at a time: the volume toast is cancelled
        // before the seek bar toast shows.
        if (volumeToast != null) {
            volumeToast.cancel();
        }

        seekbarText.setText(progress);
        seekbarToast.show();
    }

    /**
     * Shows a Custom Toast for the Volume SeekBar.
     *
     * @param activity  context.
     * @param maxVolume max volume.
     * @param progress  of the seek bar.
     */
    public static void showVolumeToast(Activity activity, int maxVolume, int progress) {

        try {
            // The volume toast is cached the same way as the seek bar toast. Any failure, such as
            // a null activity, is caught and logged instead of thrown.
            if (volumeToast == null) {

                // Custom Toast
                View layout = activity.getLayoutInflater().inflate(R.layout.volume_toast,
                        activity.findViewById(R.id.toast_layout_root));

                volumeBar = layout.findViewById(R.id.pbVolumeLevel);
                volumeToast = new Toast(activity.getApplicationContext());
                volumeToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                volumeToast.setDuration(Toast.LENGTH_SHORT);

                volumeToast.setView(layout);
            }

            // Cancels the seek bar toast so it does not overlap the volume bar.
            if (seekbarToast != null) {
                seekbarToast.cancel();
            }

            // The max is set before the progress, so the progress is measured against the new
            // range.
            volumeBar.setMax(maxVolume);
            volumeBar.setProgress(progress);
            volumeToast.show();

        } catch (Exception e) {
            AppLogger.logError("Utils", "Volume toast could not be shown. " + e);
        }
    }

    /**
     * Shuffle the list of Objects.
     *
     * @param audioList      to shuffle.
     * @param seed           for the shuffle or null if not provided.
     * @param currentSetItem the index of the current set item in list to shuffle.
     * @return new index of the current set item.
     */
    @SuppressWarnings("all")
    public static int shuffleList(final List<AudioItem> audioList, final Long seed, final int currentSetItem) {
        AppLogger.logInfo("Utils", "List Shuffling started.");

        // A null list or any other exception is caught below, and the index is returned as it
        // stood when the shuffle stopped.
        int trackIndex = currentSetItem;

        try {
            Random rnd = new Random();

            if (seed != null) {
                rnd.setSeed(seed);
            }

            // Fisher-Yates shuffle run from the end: each slot i swaps with a random slot in 0..i.
            // A list of 0 or 1 items never enters the loop and returns currentSetItem unchanged. A
            // non-null seed makes the order repeatable for the same list size.
            for (int i = audioList.size() - 1; i > 0; i--) {

                int index = rnd.nextInt(i + 1);
                AudioItem audioItem = audioList.get(index);

                audioList.set(index, audioList.get(i));
                audioList.set(i, audioItem);

                // Keeps trackIndex on the same item as it moves. Example with trackIndex 0: at i =
                // 2 with index 0, the item moves to slot 2 and trackIndex becomes 2. Checking
                // index first also covers index == i, where nothing moves.
                if (trackIndex == index) {
                    AppLogger.logInfo("Utils", "Moving active position: " + i);
                    trackIndex = i;
                } else if (i == trackIndex) {
                    AppLogger.logInfo("Utils", "Moving active position: " + index);
                    trackIndex = index;
                }
            }

            AppLogger.logInfo("Utils", "List Shuffling complete.");
        } catch (Exception e) {
            AppLogger.logError("Utils", "Could not shuffle the list. " + e);
        }

        return trackIndex;
    }

    /**
     * Checks for Lucky Patcher and asks the user to uninstall it.
     *
     * @param activity context.
     */
    public static void checkLuckyPatcher(final AppCompatActivity activity) {
        if (activity == null) {
            AppLogger.logError("Utils", "Activity is null.");
            return;
        }

        try {
            PackageManager packageManager = activity.getPackageManager();
            try {
                String lpPackage = "com.che" + "lpus.l" + "acky" + "patch";
                // The assembled package name is used both for this lookup and for the uninstall
                // URI below.
                PackageInfo packageInfo = packageManager.getPackageInfo(lpPackage, 0);
                if (packageInfo != null) {
                    AppLogger.logError("Utils", "Detected :(");
                    AnalyticsHelper.getInstance(activity).logPirate("Lazy Pirate");

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
                    // The dialog cannot be dismissed. Its only button starts the uninstall screen
                    // and finishes the calling activity.
                    alertDialog.setCancelable(false);
                    alertDialog.setTitle(activity.getString(R.string.lucky_patcher));
                    alertDialog.setMessage(activity.getString(R.string.lucky_patcher_comment));
                    alertDialog.setPositiveButton(activity.getString(R.string.ok), (dialog, which) -> {
                        Uri packageUri = Uri.parse("package:" + lpPackage);
                        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
                        activity.startActivity(uninstallIntent);
                        activity.finish();
                    });
                    alertDialog.create().show();
                }

            } catch (PackageManager.NameNotFoundException ignore) {
                // Package is not installed, no need to worry
            }
        } catch (RuntimeException ex) {
            AppLogger.logError("Utils", "Error checking for LP.");
        }
    }

    /**
     * Formats time provided in milliseconds to string format.
     *
     * @param inputMillis the time in milliseconds to format.
     * @return the formatted time.
     */
    public static String formatTime(long inputMillis) {
        try {
            long totalSecs;

            // Negative input is treated as zero and yields "00:00".
            if (inputMillis < 0) {
                totalSecs = 0;
            } else {
                totalSecs = inputMillis / 1000;
            }

            // The input is milliseconds. For 3723000 ms, totalSecs is 3723, mins 62, hours 1,
            // minutes 2, seconds 3, giving "1:02:03". Hours are only shown when non-zero and are
            // not zero-padded, so 59000 gives "00:59".
            long mins = totalSecs / 60;
            long hours = mins / 60;
            long seconds = totalSecs % 60;
            long minutes = mins % 60;

            StringBuilder formattedTime = new StringBuilder();

            if (hours > 0) {
                formattedTime.append(hours).append(":");
            }

            if (minutes < 10) {
                formattedTime.append("0");
            }

            formattedTime.append(minutes).append(":");

            if (seconds < 10) {
                formattedTime.append("0");
            }

            formattedTime.append(seconds);

            return formattedTime.toString();
        } catch (Exception e) {
            AppLogger.logError("Utils", "Could not format the seconds.");
            return "00:00";
        }
    }

    /**
     * Sets whether the device is in full screen mode; toasts are skipped while it is.
     */
    public static void setFullScreen(boolean setFullScreen) {
        isFullScreen = setFullScreen;
    }

    /**
     * Warns the user if the stock MusicFX equaliser is enabled and
     * provides options to disable it.
     *
     * @param context The application context.
     * @return true if MusicFX is enabled.
     */
    public static boolean warnAboutStockEqualiser(final Context context) {
        boolean found = false;

        try {
            PackageManager pm = context.getPackageManager();
            // Returns true only when the package exists and is enabled. The dialog opens
            // asynchronously, so the return value does not reflect the user's choice. A missing
            // package returns false.
            ApplicationInfo musicFX = pm.getApplicationInfo("com.android.musicfx", 0);

            if (musicFX.enabled) {
                found = true;
                AppLogger.logInfo("Utils", "MusicFX is enabled.");
                showConfirmDialog(context, context.getString(R.string.stock_equaliser_enabled),
                        context.getString(R.string.please_disable_stock_equaliser),
                        new ConfirmCallback() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onConfirm() {
                                AppLogger.logInfo("Utils", "Opening the stock equaliser settings.");

                                try {
                                    // Opens the package's system details page, where the user can
                                    // disable it. Failure falls back to a toast.
                                    Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            Uri.fromParts("package", "com.android.musicfx", null));
                                    context.startActivity(settingsIntent);
                                } catch (Exception e) {
                                    AppLogger.logError("Utils", "Could not launch MusicFX. " + e);
                                    Utils.showToast(context, context.getString(R.string.could_not_open_settings), true);
                                }
                            }
                        });
            } else {
                AppLogger.logInfo("Utils", "MusicFX is disabled.");
            }
        } catch (PackageManager.NameNotFoundException ex) {
            AppLogger.logInfo("Utils", "Stock player 'MusicFX' is not installed.");
        } catch (Exception e) {
            AppLogger.logError("Utils", "Could not check if 'MusicFX' is installed. " + e);
        }

        return found;
    }

    /**
     * Launch an application using its component.
     *
     * @param context   the context.
     * @param component of the application.
     */
    public static void launchPackage(final Context context, final ComponentName component) {
        try {
            // Only the package name is used, so the activity class in the component is ignored. A
            // package with no launch intent makes startActivity fail, and that is caught and
            // logged.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(component.getPackageName());
            context.startActivity(launchIntent);
        } catch (Exception e) {
            AppLogger.logError("Utils", "Could not launch the route: " + e);
        }
    }

    /**
     * Given a time in hours and minutes, returns the number of milliseconds
     * from now until the next time it is that time, or 0 if it is that time now.
     *
     * @param hour   the hour, 0-23.
     * @param minute the minute, 0-59.
     * @return the number of milliseconds.
     */
    public static long millisUntilTime(int hour, int minute) {
        Calendar cal = Calendar.getInstance();

        int currentHour = cal.get(Calendar.HOUR_OF_DAY);
        int currentMinute = cal.get(Calendar.MINUTE);

        AppLogger.logInfo("Utils", " Current Hour: " + currentHour + " Current Minute: " + currentMinute);

        // An exact hour and minute match counts as "now" and returns 0, not a full day.
        if (hour == currentHour && minute == currentMinute) {
            return 0;
        }

        Calendar now = Calendar.getInstance();
        long nowMills = now.getTimeInMillis();

        // A target earlier than the current hour and minute means the next occurrence is tomorrow.
        // Example: at 22:30 a target of 07:15 moves the calendar a day ahead.
        if (hour < currentHour || (hour == currentHour && minute < currentMinute)) {
            now.add(Calendar.DAY_OF_MONTH, 1);
        }

        now.set(Calendar.HOUR_OF_DAY, hour);
        now.set(Calendar.MINUTE, minute);
        // Only seconds are zeroed, so the result also carries the current sub-second part of the
        // clock.
        now.set(Calendar.SECOND, 0);

        long millis = (now.getTimeInMillis() - nowMills);

        // The result is clamped so callers never get a negative delay.
        if (millis < 0) {
            return 0;
        }

        return millis;
    }


    /**
     * Sends a simulated key event to allow playback of the media button control to be switched to the current app.
     *
     * @param context    to send the intent from.
     * @param remoteName so android can find the component to start.
     * @param keyCode    to send to Android.
     * @param receiver   to use for the intent.
     */
    public static void sendMediaButton(final Context context, ComponentName remoteName, int keyCode, final BroadcastReceiver receiver) {
        final Intent intentDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intentDown.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), KeyEvent.ACTION_DOWN, keyCode, 0));

        final Intent intentUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
        // The up event is stamped 100 ms after the down event, so the receiver sees a press
        // followed by a release of the same key.
        intentUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(SystemClock.uptimeMillis() + 100,
                SystemClock.uptimeMillis() + 100, KeyEvent.ACTION_UP, keyCode, 0));

        // Set the component name
        intentDown.setComponent(remoteName);
        intentUp.setComponent(remoteName);

        // Dispatch the events.
        context.sendOrderedBroadcast(intentDown, null, receiver, null, Activity.RESULT_OK, null, null);
        context.sendOrderedBroadcast(intentUp, null, receiver, null, Activity.RESULT_OK, null, null);
    }

    /**
     * @param activity The current activity.
     * @return if the app is currently on the dashboard.
     */
    public static boolean isDashboard(Activity activity) {
        return (activity instanceof DashboardActivity);
    }

    /**
     * Checks Whether external storage is available to at least read
     *
     * @return true or false.
     */
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        // A read-only mount counts as readable but not as mounted in isExternalStorageMounted.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * Checks Whether external storage is mounted
     *
     * @return true or false.
     */
    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    public static void showConfirmDialog(final Context context, String title, String message, final ConfirmCallback callback) {
        if (context == null) {
            AppLogger.logError("Utils", "Context is null.");
            return;
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.MyCustomDialogTheme);
        dialog.setMessage(message);
        dialog.setTitle(title);
        dialog.setPositiveButton(context.getString(R.string.yes), (dialogInterface, which) -> {
            AppLogger.logDebug("Utils", "Dialog confirmed.");
            if (callback != null) {
                callback.onConfirm();
            }
        });
        dialog.setNegativeButton(context.getString(R.string.cancel), (dialogInterface, which) -> {
            AppLogger.logDebug("Utils", "Dialog Cancelled.");
            if (callback != null) {
                callback.onCancel();
            }
        });

        // Not cancelable, so the user must choose a button. A null callback is allowed and only
        // the log entry is written.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void showAlertDialog(final Context context, String title, String message, String positiveLabel, String negativeLabel, final ConfirmCallback callback) {
        if (context == null) {
            AppLogger.logError("Utils", "Context is null.");
            return;
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.MyCustomDialogTheme);
        dialog.setMessage(message);
        dialog.setTitle(title);
        dialog.setPositiveButton(positiveLabel, (dialogInterface, which) -> {
            if (callback != null) {
                callback.onConfirm();
            }
        });

        // A null negativeLabel leaves out the negative button entirely, so onCancel can never be
        // called.
        if (negativeLabel != null) {
            dialog.setNegativeButton(negativeLabel, (dialogInterface, which) -> {
                if (callback != null) {
                    callback.onCancel();
                }
            });
        }

        // Showing a dialog after the activity's window is gone throws BadTokenException. It is
        // reported as non-fatal instead of crashing.
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            AppLogger.reportNonFatal(e);
        }
    }

    /**
     * Interface to return the string in a edit text dialog when confirmed.
     */
    public interface EditTextDialogCallback {
        /**
         * Called when the user hits the positive button.
         *
         * @param text to be returned to the listener.
         */
        void onConfirm(String text);

        /**
         * Called when the user hits the negative button.
         */
        void onCancel();
    }

    /**
     * Interface to return the selected object in a dialog.
     */
    public interface ListDialogCallback {
        /**
         * Called when the user selects the item from the list.
         *
         * @param item selected by the user.
         */
        void onItemSelected(ListItem item);
    }

    public interface ConfirmCallback {
        /**
         * Called when the user hits the positive button.
         */
        void onConfirm();

        /**
         * Called when the user hits the negative button.
         */
        void onCancel();
    }
}
