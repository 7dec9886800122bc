/*
 * Shows the storage picker and, once the user picks an entry, starts a background scan of the path
 * held in that entry's primary label. A new task is made for each pick, since an AsyncTask
 * instance can execute only once.
 */
package audio.scan;

import android.app.Activity;

import com.welretor.audioswipe.audioswipe.AppLogger;

public class ScanLauncher {
    public static void showScanDialog(Activity activity, boolean ignoreNoMediaFile) {
        StorageSourceDialog storageSourceDialog = new StorageSourceDialog();
        storageSourceDialog.showStorageDialog(activity,
                listItem -> {
                    AppLogger.logInfo("AudioScanner", "User chose to scan: " + listItem.getTitle()
                            + " (" + listItem.getPrimaryLabel() + ")");
                    // The primary label carries the storage path, as StorageSourceDialog fills it;
                    // the title is only logged.
                    startScan(activity, listItem.getPrimaryLabel(), ignoreNoMediaFile);
                });
    }

    private static void startScan(Activity activity, String path, boolean ignoreNoMediaFile) {
        ScanDirectoryTask scanInDirTask = new ScanDirectoryTask(activity, path, ignoreNoMediaFile);
        scanInDirTask.execute();
    }
}
