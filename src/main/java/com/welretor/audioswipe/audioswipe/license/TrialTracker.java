/*
 * Records and checks whether this device has already used up its trial, using a hidden file in the
 * public music directory that holds the device's ANDROID_ID. writeTrackerFile creates the file
 * once, checkTrialExpired reads it and caches the answer in static fields, and resetTracker
 * deletes it. Unavailable storage or read errors count as not expired, so trial checks then allow
 * access.
 */
package com.welretor.audioswipe.audioswipe.license;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.audioswipe.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

// Remembers an expired trial in a hidden file holding the device id in the public music directory.
class TrialTracker {

    /**
     * Last computed answer, meaningful only while cacheValid is true.
     */
    private static boolean trialExpired;
    /**
     * Set after a successful read, and cleared on a write or a read error so that the next check
     * rereads the file.
     */
    private static boolean cacheValid;

    static synchronized void writeTrackerFile(Context context) {
        try {
            // Invalidated before writing so the next checkTrialExpired reads the new file instead
            // of returning a stale false.
            cacheValid = false;

            if (Utils.isExternalStorageMounted()) {
                createTrackerFile(context);
            } else {
                AppLogger.logError("TTracker", "External Storage is not currently writable.");
            }
        } catch (Exception e) {
            AppLogger.logError("TTracker", "Could not write the tracker file: " + e);
        }
    }

    private static File trackerFile() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), ".as_tf");
    }

    private static String getDeviceId(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceId == null) {
            // Fallback when no ANDROID_ID is available, so every such device writes and matches
            // this same text.
            deviceId = "tmp_id_as";
        }
        return deviceId;
    }

    static synchronized boolean checkTrialExpired(Context context) {

        try {
            // Use the cached result if known.
            if (cacheValid) {
                // A cached answer lasts until a write or an error. resetTracker changes only
                // trialExpired, so after a reset a valid cache reports not expired without reading
                // storage.
                return trialExpired;
            }

            if (!Utils.isExternalStorageReadable()) {
                // An unreadable-storage result is not cached, so the file is tried again on the
                // next call.
                trialExpired = false;
                return false;
            }

            File trackerFile = trackerFile();
            trialExpired = matchesTracker(context, trackerFile);
            cacheValid = true;

        } catch (Exception e) {
            AppLogger.logDebug("TTracker", "Could not read the tracker file: " + e);
            // Read errors count as not expired.
            trialExpired = false;
            cacheValid = false;
        }

        return trialExpired;
    }

    private static boolean matchesTracker(Context context, File trackerFile) throws IOException {
        boolean matched = false;

        if (!trackerFile.exists()) {
            return matched;
        }

        // Reads the whole file and matches it with contains, so extra bytes around this device's
        // id still count as expired.
        String storedId = readTrackerFile(trackerFile);

        if (storedId == null) {
            AppLogger.logInfo("TTracker", "TT Id is null. User can proceed with a trial.");
        } else if (storedId.contains(getDeviceId(context))) {
            // User had a trial. It is therefore expired.
            AppLogger.sendToCrashlytics("TTracker", "The user's trial has expired previously.");
            matched = true;
        } else {
            AppLogger.logDebug("TTracker", "Tracking file does not match this user. Allow trial to proceed.");
        }

        return matched;
    }

    private static String readTrackerFile(File trackerFile) throws IOException {
        String id;

        RandomAccessFile f = new RandomAccessFile(trackerFile, "r");
        // Sizes one array by the file length and decodes it with the platform default charset, the
        // same one createTrackerFile encodes with.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        id = new String(bytes);
        return id;
    }

    static void resetTracker() {
        try {
            if (Utils.isExternalStorageMounted()) {
                File trackerFile = trackerFile();

                if (trackerFile.exists()) {
                    // A failed delete is silent apart from the missing log line, and the file then
                    // still marks the device.
                    boolean didDelete = trackerFile.delete();

                    if (didDelete) {
                        AppLogger.logDebug("TTracker", "Tracker file removed.");
                    }
                }
                // Set only when storage is mounted, whether or not a file existed.
                trialExpired = false;
            } else {
                AppLogger.logError("TTracker", "External Storage is not currently writable.");
            }
        } catch (Exception e) {
            AppLogger.logError("TTracker", "Could not reset the trial status: " + e);
        }
    }

    private static void createTrackerFile(Context context) throws IOException {
        File trackerFile = trackerFile();

        // An existing file is never overwritten, so the first id written stays in it.
        if (!trackerFile.exists()) {
            FileOutputStream stream = new FileOutputStream(trackerFile);
            String deviceId = getDeviceId(context);
            AppLogger.logInfo("TTracker", "Writing the tracking file. (" + deviceId + ")");
            stream.write(deviceId.getBytes());
            stream.close();
        } else {
            AppLogger.logInfo("TTracker", "Unknown tracking file state. exists: " + trackerFile.exists());
        }
    }
}
