/*
 * Dumps the process's logcat output into a scrollable, selectable monospace dialog, and keeps that
 * text in a static field so the dialog's copy button can put the same text on the clipboard.
 * show() must run first, because copyAppLogs only reads what the last show() stored.
 */
package com.welretor.audioswipe.audioswipe.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.welretor.audioswipe.audioswipe.AppLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Shows the app's log. AppLogger writes to the system log only, so the log is read back from
 * logcat, which gives an app its own lines. The copy button (DialogClickListener) puts the text
 * that was shown on the clipboard.
 */
public final class LogViewer {
    private static final String TAG = "LogViewer";

    /**
     * The log text the last dialog showed; copyAppLogs copies this text.
     */
    private static String shownLogs = "";

    /**
     * No instances are made; every member is static.
     */
    private LogViewer() {
    }

    public static void show(Activity activity) {
        // The log is read once and stored before the view is built, so the text copied later
        // matches what the dialog shows even if more lines are logged meanwhile.
        shownLogs = readAppLogs();

        TextView logView = new TextView(activity);
        logView.setText(shownLogs);
        // Selectable text also lets the user copy part of the log by hand.
        logView.setTextIsSelectable(true);
        logView.setTypeface(Typeface.MONOSPACE);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(logView);

        // The cancel button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle("Logs")
                .setView(scrollView)
                .setPositiveButton(android.R.string.copy, DialogClickListener.INSTANCE)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        // The newest lines are at the bottom.
        scrollView.post(() -> scrollView.fullScroll(View.FOCUS_DOWN));
    }

    /**
     * Copies the shown log to the clipboard.
     */
    static void copyAppLogs(DialogInterface dialog, int which) {
        // The listener receives the dialog as a DialogInterface; casting it to Dialog gives a
        // Context to look up the clipboard service with.
        Context context = ((Dialog) dialog).getContext();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("logs", shownLogs));
        } else {
            AppLogger.logError(TAG, "The clipboard is not available.");
        }
    }

    private static String readAppLogs() {
        StringBuilder logs = new StringBuilder();
        try {
            // "-d" dumps the current buffer and exits, so the read loop below reaches its end; "-v
            // time" puts a timestamp at the start of each line.
            Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time"});
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                logs.append(line).append('\n');
            }
            reader.close();
        } catch (IOException e) {
            // Lines read before a failure stay in the builder, so the caller gets partial text, or
            // an empty string if nothing was read.
            AppLogger.logError(TAG, "Could not read the logs. " + e);
        }
        return logs.toString();
    }
}
