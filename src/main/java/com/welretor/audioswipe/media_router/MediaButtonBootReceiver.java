/*
 * Starts the media button monitor service whenever any broadcast arrives, without checking the
 * intent's action, as long as the device runs above API 14 and media routing is enabled in the
 * general preferences.
 */
package com.welretor.audioswipe.media_router;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.welretor.audioswipe.audioswipe.AppLogger;

import app.settings.prefs.GeneralPreferences;

public class MediaButtonBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent){
        // On API 14 and below only an info message is logged and nothing is started.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            AppLogger.logInfo("MBBootReceiver", "Media button monitor service has not been started since API version is <= ICS (14).");
        } else {
            if (GeneralPreferences.isMediaRoutingEnabled(context)) {
                AppLogger.logDebug("MBBootReceiver", "Starting media button monitor service through boot listener");
                context.startService(new Intent(context, MediaButtonMonitorService.class));
            }
        }
    }
}
