/*
 * Builds the list of storage locations a scan can start from and shows it as a list dialog whose
 * choice goes to the caller's callback. buildStorageList adds the primary external storage
 * directory first. Next comes the first removable volume found through reflection on
 * StorageManager, then any of four paths given by environment variables, each as a ListItem whose
 * primary label is the path. Entries whose path is null are left out, so the list holds between
 * zero and six items, and the same path can appear more than once.
 */
package audio.scan;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.audioswipe.util.Utils;
import com.welretor.audioswipe.models.ListItem;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class StorageSourceDialog {
    /**
     * Read once per instance when it is built; an unset variable gives null, which
     * addExternalStorage skips.
     */
    private final String secondaryStorage = System.getenv("SECONDARY_STORAGE");
    private final String externalStorageDocomo = System.getenv("EXTERNAL_STORAGE_DOCOMO");
    private final String sdCardStorage = System.getenv("EXTERNAL_SDCARD_STORAGE");
    private final String sdStorage = System.getenv("EXTERNAL_SD_STORAGE");

    public StorageSourceDialog() {
        // The emulated storage location is read but not used.
        System.getenv("EXTERNAL_STORAGE");
    }

    /**
     * Any exception from Environment.getExternalStorageDirectory() or from building the ListItem
     * is logged and the entry left out, so the list may start empty.
     */
    private void addInternalStorage(List<ListItem> storageOptions, String storageLabel) {
        try {
            ListItem internalStorage = new ListItem(-1, storageLabel);
            internalStorage.setPrimaryLabel(Environment.getExternalStorageDirectory().getAbsolutePath());
            if (internalStorage.getPrimaryLabel() != null) {
                storageOptions.add(internalStorage);
            } else {
                AppLogger.logError("StorageListDialog", "Internal storage path is null.");
            }
        } catch (Exception e) {
            AppLogger.logError("StorageListDialog", "Could not get the internal storage path.");
        }
    }

    /**
     * The label is the display text and the path goes into the primary label, which ScanLauncher
     * passes to the scan task as the directory to walk.
     */
    private static void addExternalStorage(List<ListItem> storageOptions, String path, String label) {
        if (path == null) {
            AppLogger.logDebug("StorageListDialog", "Location does not exist, skipping.");
            return;
        }
        try {
            ListItem externalStorageLocation = new ListItem(-1, label);
            externalStorageLocation.setPrimaryLabel(path);
            storageOptions.add(externalStorageLocation);
        } catch (Exception e) {
            AppLogger.logError("StorageListDialog", "Could not get the external storage path." + e);
        }
    }

    /**
     * Calls StorageManager.getVolumeList, StorageVolume.getPath and StorageVolume.isRemovable
     * through reflection and returns the path of the first volume that reports removable. Returns
     * null when no volume is removable or when any reflective step throws, for example a method
     * missing on the running platform; null then makes addExternalStorage skip the entry.
     */
    private static String findRemovableVolumePath(Context context) {
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        Class<?> storageVolumeClazz;
        Method getVolumeList;
        Method getPath;
        Method isRemovable;
        try {
            storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            getVolumeList = sm.getClass().getMethod("getVolumeList");
            getPath = storageVolumeClazz.getMethod("getPath");
            isRemovable = storageVolumeClazz.getMethod("isRemovable");
            final Object[] results = (Object[]) getVolumeList.invoke(sm);
            for (final Object storageVolumeElement : results) {
                String path = (String) getPath.invoke(storageVolumeElement);
                boolean removable = (Boolean) isRemovable.invoke(storageVolumeElement);
                if (removable == true) {
                    return path;
                }
            }
        } catch (Exception e) {
            AppLogger.logError("StorageListDialog", "Failed to search for external SD cards.");
        }
        return null;
    }

    private List<ListItem> buildStorageList(Activity activity) {
        List<ListItem> storageOptions = new ArrayList<>();
        addInternalStorage(storageOptions, activity.getString(R.string.internal_storage));
        // The removable volume's path doubles as its label, and the reflective lookup runs once
        // for each argument.
        addExternalStorage(storageOptions,
                findRemovableVolumePath(activity),
                findRemovableVolumePath(activity));
        addExternalStorage(storageOptions,
                secondaryStorage,
                activity.getString(R.string.secondary_storage));
        addExternalStorage(storageOptions,
                externalStorageDocomo,
                activity.getString(R.string.external_storage_docomo));
        addExternalStorage(storageOptions,
                sdCardStorage,
                activity.getString(R.string.external_storage_sd_card));
        addExternalStorage(storageOptions,
                sdStorage,
                activity.getString(R.string.external_sd_storage));
        return storageOptions;
    }

    /**
     * The removable volume lookup runs again on every call, while the environment-based paths are
     * the ones read when this instance was made.
     */
    public void showStorageDialog(Activity activity, Utils.ListDialogCallback callback) {
        Utils.showListDialog(activity,
                activity.getString(R.string.scan_device),
                buildStorageList(activity),
                callback);
    }
}
