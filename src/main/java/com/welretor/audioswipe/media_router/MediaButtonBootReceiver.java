package com.welretor.audioswipe.media_router;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welretor.audioswipe.audioswipe.AudioUtils;
import com.welretor.audioswipe.audioswipe.Logger;
import com.welretor.audioswipe.audioswipe.Preferences;

public class MediaButtonBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent){
        // On API levels at or below 14 the monitor service is never started from here.
        if (!AudioUtils.isAboveIceCreamSandwich()) {
            Logger.info("MBBootReceiver", "Media button monitor service has not been started since API version is <= ICS (14).");
        } else {
            // Defaults to true, so the service starts unless the user has turned media routing
            // off.
            if (Preferences.getBoolean(context, "checkbox_enable_media_routing", true)) {
                Logger.debug("MBBootReceiver", "Starting media button monitor service through boot listener");
                context.startService(new Intent(context, MediaButtonMonitorService.class));
            }
        }
    }
}
