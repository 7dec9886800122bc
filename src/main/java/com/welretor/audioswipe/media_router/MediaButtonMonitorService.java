/*
 * Started, not bound, service that keeps this package's media button receiver registered with the
 * audio manager. onCreate builds the receiver component and audio manager once, every start
 * command registers the receiver again, and onDestroy unregisters it.
 */
package com.welretor.audioswipe.media_router;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;

import com.welretor.audioswipe.audioswipe.AppLogger;

public class MediaButtonMonitorService extends Service {
    ComponentName receiverComponent;
    private AudioManager audioManager;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only through startService.
        return null;
    }

    @Override
    public void onCreate() {
        AppLogger.logDebug("MediaBMonitorService", "onCreate()");
        receiverComponent = new ComponentName(getPackageName(), MediaButtonReceiver.class.getName());
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int id) {
        AppLogger.logDebug("MediaBMonitorService", "onStartCommand(" + intent + ", " + flags + ", " + id);
        registerMediaButtonReceiver();
        return START_STICKY; // Can be restarted or service consciously stopped.
    }

    @Override
    public void onDestroy(){
        AppLogger.logDebug("MediaBMonitorService", "onFragmentDestroy() called. Unregistering media button receiver.");
        // Relies on onCreate having set audioManager and receiverComponent, which the system runs
        // before any onDestroy.
        audioManager.unregisterMediaButtonEventReceiver(receiverComponent);
    }

    public void registerMediaButtonReceiver() {
        AppLogger.logDebug("MediaBMonitorService", "registerMediaButtonReceiver()");
        audioManager.registerMediaButtonEventReceiver(receiverComponent);
    }
}
