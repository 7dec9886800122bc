package app.ui.helpers;

import android.content.pm.ActivityInfo;

import androidx.appcompat.app.AppCompatActivity;

import com.welretor.audioswipe.audioswipe.AppLogger;

import app.settings.prefs.BasePreferences;
import app.settings.prefs.RotationPreferences;

public class RotationLockHelper {

    private final AppCompatActivity activity;
    private boolean locked = false;

    /**
     * Constructor.
     * @param activity the Activity.
     */
    public RotationLockHelper(AppCompatActivity activity) {
        this.activity = activity;
        // Applied at once so the activity starts in the stored orientation.
        this.locked = RotationPreferences.isRotationLocked(activity);
        applyLock();
    }

    /**
     * Attempts to apply the rotation lock.
     */
    public void applyLock() {
        try {
            // LOCKED holds the current rotation, while SENSOR follows the device sensor.
            activity.setRequestedOrientation(locked ? ActivityInfo.SCREEN_ORIENTATION_LOCKED : ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } catch (Exception e) {
            AppLogger.logError("RotationLockH", "Could not apply the rotation lock: " + e);
        }
    }

    /**
     * Returns the state of the lock.
     * @return true if the orientation is locked, false otherwise.
     */
    public boolean isLocked() {
        return locked;
    }

    /**
     * Persists the lock state.
     */
    public void saveLock() {
        // Writes the in-memory state, so call it after toggleLock to keep the change.
        BasePreferences.putBoolean(activity, "ROTATION_LOCK", isLocked());
    }

    /**
     * Toggles the locked state.
     */
    public void toggleLock() {
        // Only flips the field; applyLock must be called for the screen to follow.
        locked = !locked;
    }
}
