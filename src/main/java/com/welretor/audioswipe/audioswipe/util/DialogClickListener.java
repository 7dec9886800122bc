/*
 * Shared dialog click handler that passes the dialog and the clicked button to
 * LogViewer.copyAppLogs, so callers can reuse INSTANCE.
 */
package com.welretor.audioswipe.audioswipe.util;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public static final DialogClickListener INSTANCE = new DialogClickListener();

    private DialogClickListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        LogViewer.copyAppLogs(dialog, which);
    }
}
