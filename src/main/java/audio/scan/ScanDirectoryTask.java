/*
 * Scans a directory tree on a background thread for audio files the media store does not list yet,
 * hands them to the system media scanner, and reports progress in the host activity's subtitle.
 * doInBackground walks the tree through the recursive scanDirectory. Its listener calls
 * addIfNewFile, which keeps a path only when MediaStoreHelper finds no row for it. The collected
 * paths go to MediaScannerConnection.scanFile, whose completion callback counts finished files,
 * shows a completion message after the last one and clears it about a second later. Progress text
 * reaches showProgress through publishProgress and onProgressUpdate, or straight from that
 * callback, and showProgress expects the activity to be a BaseActivity.
 */
package audio.scan;

import android.app.Activity;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.annotation.Nullable;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.activities.BaseActivity;
import com.welretor.audioswipe.audioswipe.AppLogger;

import app.mediastore.MediaStoreHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

@SuppressWarnings("WeakerAccess")
public class ScanDirectoryTask extends AsyncTask<Void, String, Void> {
    public static String TAG = "ScanDirTask";
    private final String directory;
    private final boolean ignoreNoMedia;
    /**
     * Used for the media store queries, the scanner connection, the completion string and subtitle
     * updates; only showProgress checks it for null.
     */
    private Activity activity;

    public ScanDirectoryTask(Activity activity, String directory, boolean ignoreNoMediaFile) {
        this.activity = activity;
        this.directory = directory;
        this.ignoreNoMedia = ignoreNoMediaFile;
    }

    /**
     * A path counts as new when the cursor from queryByPath yields a row count of zero or less.
     */
    private boolean isNotInLibrary(Activity activity, File file) {
        Cursor cursor = MediaStoreHelper.getInstance(activity)
                .queryByPath(file.getAbsolutePath());
        return MediaStoreHelper.getInstance(activity).countRows(cursor) <= 0;
    }

    /**
     * A thrown exception or a failed listing (null) is turned into an empty array, so the caller's
     * loop then runs zero times.
     */
    private static String[] listFileNames(File scanDir) {
        String[] fileList;
        try {
            fileList = Objects.requireNonNull(scanDir.list());
        } catch (Exception e) {
            AppLogger.logError(TAG, "Failed to read the files from the directory: " + scanDir.getName());
            fileList = new String[0];
        }
        return fileList;
    }

    /**
     * Null files are skipped. scanDirectory calls this for every audio file it finds, all on the
     * background thread, so the list has one writer until doInBackground reads its size.
     */
    private void addIfNewFile(ArrayList<String> audioFiles, File file) {
        if (file == null)
            return;
        if (isNotInLibrary(activity, file)) {
            AppLogger.logInfo(TAG, "New file found: " + file.getAbsolutePath());
            audioFiles.add(file.getAbsolutePath());
        }
    }

    /**
     * Depth-first walk: the .nomedia pass reads the whole listing first, then files are reported
     * and subdirectories entered in list() order. A missing path, a non-directory or an unreadable
     * directory ends only this branch with a log line, and the parent goes on with its next entry.
     * A null listener still walks the whole tree but reports nothing.
     */
    private static void scanDirectory(String directory,
                                      FileFoundListener fileFoundListener,
                                      boolean ignoreNoMediaFiles) {
        File scanDir = new File(directory);
        if (scanDir.exists() && scanDir.isDirectory()) {
            if (!scanDir.canRead()) {
                AppLogger.logError(TAG, "Cannot read: " + directory);
                return;
            }
            String[] fileList = listFileNames(scanDir);
            for (int i = 0; i < fileList.length; i++) {
                // With the flag set, a .nomedia file skips this directory and its subdirectories
                // before any entry is reported, wherever list() puts it.
                if (ignoreNoMediaFiles && NoMediaFilter.isNoMediaFile(fileList[i])
                        && new File(directory + "/" + fileList[i]).isFile()) {
                    AppLogger.logInfo(TAG, "No media file detected. " + i + "/" + fileList.length);
                    return;
                }
            }
            for (int i = 0; i < fileList.length; i++) {
                File file = new File(directory + "/" + fileList[i]);
                if (file.isFile()) {
                    // The whole absolute path is tested, so only its ending matters: a file named
                    // a.MP3 passes because AudioFileFilter lowercases first.
                    if (AudioFileFilter.isAudioFile(file.getAbsolutePath()) && fileFoundListener != null) {
                        fileFoundListener.accept(file);
                    }
                } else if (file.isDirectory()) {
                    scanDirectory(file.getAbsolutePath(), fileFoundListener, ignoreNoMediaFiles);
                }
            }
        } else {
            AppLogger.logError(TAG, "Directory does not exist.");
        }
    }

    /**
     * A failed cast to BaseActivity or a failing setScreenSubtitle is caught and logged, so a host
     * of another type just shows no progress. Passing null clears the subtitle.
     */
    private void showProgress(@Nullable String message) {
        try {
            if (activity != null) {
                BaseActivity baseActivity = (BaseActivity) activity;
                baseActivity.setScreenSubtitle(message);
            }
        } catch (Exception e) {
            AppLogger.logError(TAG, "Could not update scan progress. " + e);
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Returns before any progress is published, so the subtitle is left untouched.
        if (directory == null) {
            AppLogger.logError(TAG, "mDirectory is null.");
            return null;
        }
        AppLogger.logInfo(TAG, "Ignore .nomedia directories = " + ignoreNoMedia);
        ArrayList<String> audioFilesFound = new ArrayList<>();
        publishProgress("Searching for audio files..");
        scanDirectory(directory,
                foundFile -> addIfNewFile(audioFilesFound, foundFile),
                ignoreNoMedia);
        AppLogger.logInfo(TAG, "Search complete: " + audioFilesFound.size() + " audio Files have been found.");
        // With nothing new, the subtitle is reset through onProgressUpdate and the media scanner
        // is never called.
        if (audioFilesFound.size() <= 0) {
            AppLogger.logInfo(TAG, "Escaping scan.");
            publishProgress("");
            return null;
        }
        AppLogger.logDebug(TAG, "audioFilesFound: " + audioFilesFound.toString());

        String[] paths = new String[audioFilesFound.size()];
        paths = audioFilesFound.toArray(paths);
        // Held in a local so the callback can compare against it. Example with 3 paths:
        // completions 1 and 2 publish "Processed 1/3" and "Processed 2/3", and the third shows the
        // completion string instead.
        int pathCount = paths.length;

        MediaScannerConnection.scanFile(activity, paths, null, new MediaScannerConnection.OnScanCompletedListener() {
            // Counts completions for this one scanFile call; each task run makes a new listener,
            // so counts never carry over.
            private int scanCount = 0;

            private void hideScanMessage() {
                AppLogger.logInfo(TAG, "Hiding the scan complete message.");
                showProgress(null);
            }

            // The one-second pause runs on its own thread so the scanner callback returns at once;
            // the clearing is then posted back to the UI thread.
            private void waitAndHideMessage() {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    AppLogger.logError(TAG, "Thread failed to sleep.");
                }
                activity.runOnUiThread(this::hideScanMessage);
            }

            @Override
            public void onScanCompleted(String path, Uri uri) {
                AppLogger.logInfo(TAG, "MediaScanner Processed: " + path);
                AppLogger.logInfo(TAG, "URI: " + uri);
                scanCount++;
                if (scanCount >= pathCount) {
                    showProgress(activity.getString(R.string.scan_complete));
                    new Thread(this::waitAndHideMessage).start();
                } else {
                    publishProgress("Processed " + scanCount + "/" + pathCount + " audio files");
                }
            }
        });
        // scanFile returns before the files are scanned, so the callback keeps reporting after
        // doInBackground and onPostExecute have run.
        AppLogger.logInfo(TAG, "Audio files passed to MediaScanner.");
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        AppLogger.logInfo(TAG, "ScanDirectoryForContentTask onPostExecute();");
    }

    /**
     * An empty message stays an empty string, which is what the no-files path sends; only
     * hideScanMessage clears with null.
     */
    @Override
    protected void onProgressUpdate(String... values) {
        // 0 - Message to be displayed.
        String message = "";
        if (!values[0].isEmpty()) {
            message = values[0];
        }
        showProgress(message);
    }
}
