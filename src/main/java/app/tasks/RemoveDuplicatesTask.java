/*
 * Removes repeated songs from the library in the background, treating two songs as the same when
 * their title followed by their artist gives the same string. execute takes an Activity and an
 * ArrayList of AudioItem. The activity is also used to show progress in the AudioSwipeActivity
 * subtitle, through publishProgress and onProgressUpdate on the UI thread. mRemCount counts
 * successful removals and is used for the progress text and the logs. At the end, the subtitle is
 * cleared with null and the ToggleListener receives whether the pass completed.
 */
package app.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import app.callbacks.ToggleListener;
import com.welretor.audioswipe.R;
import com.welretor.audioswipe.activities.AudioSwipeActivity;
import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.audioswipe.audio_player.AudioLibrary;
import com.welretor.audioswipe.models.AudioItem;

import java.util.ArrayList;
import java.util.HashMap;

public class RemoveDuplicatesTask extends AsyncTask<Object, String, Boolean> {

    private ToggleListener mOnCompletionListener;
    /**
     * Counts only items whose removal succeeded; failed removals are logged but not counted.
     */
    private int mRemCount = 0;
    private ArrayList<AudioItem> mSongsList = null;
    private Activity mActivity = null;


    private void updateProgress(String text)
    {
        try
        {
            // The cast requires an AudioSwipeActivity; any other activity throws
            // ClassCastException, which is caught and logged, so no progress is shown.
            if (mActivity != null)
            {
                ((AudioSwipeActivity) mActivity).setScreenSubtitle(text);
            }
        }
        catch (Exception e)
        {
            AppLogger.logError("RemoveDuplicatesTask", "Could not update scan progress. " + e);
        }
    }


    @Override
    protected Boolean doInBackground(Object... args)
    {
        String errorMessage = "";

        try
        {
            // Missing or wrongly typed arguments are logged and leave the fields null, and the
            // checks below then turn a null field into a false result.
            mActivity = (Activity)args[0];
            mSongsList = (ArrayList<AudioItem>)args[1];
        }
        catch (Exception e)
        {
            AppLogger.logError("RemoveDuplicatesTask", "Could not retrieve passed values.");
        }


        if (mActivity == null)
        {
            errorMessage = "Context is null.";
        }
        else
        {
            // Published before the size check, so the subtitle changes even when the list is too
            // short to scan.
            publishProgress(mActivity.getString(R.string.removing_duplicates));

            // Fewer than two songs cannot hold a duplicate, so an empty list or a one-song list
            // takes the error path and returns false.
            if (mSongsList != null && mSongsList.size() > 1)
            {
                HashMap<String, AudioItem> itemsMap = new HashMap(mSongsList.size());
                try
                {
                    for (AudioItem item : mSongsList)
                    {
                        // The first item seen with a key is kept, later ones are removed.
                        String key = item.getTitle() + item.getArtist();
                        // A null title or artist becomes the text "null" inside the key, so two
                        // items that both lack them are treated as the same song.
                        AudioItem savedItem = itemsMap.get(key);
                        if(savedItem == null)
                        {
                            itemsMap.put(key, item);
                        }
                        else
                        {
                            // A false return is logged and the loop moves on to the next song. For
                            // example, three songs with the same key lead to two removal attempts,
                            // and mRemCount ends at 2 only if both succeed.
                            if (AudioLibrary.getInstance().removeFromLibrary(mActivity, item))
                            {
                                mRemCount++;
                                AppLogger.logInfo("RemoveDuplicatesTask", "Removed: " + item.getTitle() + " count:" + mRemCount);
                                publishProgress(mActivity.getString(R.string.removed_param, mRemCount));
                            }
                            else
                            {
                                AppLogger.logError("RemoveDuplicatesTask", "Could not remove: " + item.getTitle());
                            }
                        }
                    }
                    AppLogger.logInfo("RemoveDuplicatesTask", "Items removed: " + mRemCount);
                    // True means the loop finished, even if some removals failed or no duplicates
                    // were found.
                    return true;
                }
                catch (Exception e)
                {
                    // An exception stops the pass. Songs removed before it stay removed, and
                    // mRemCount keeps their count, but the result is false.
                    errorMessage = "Could not remove duplicates: " + e;
                }
            }
            else
            {
                errorMessage = "No songs to remove duplicates.";
            }
        }
        AppLogger.logError("RemoveDuplicatesTask", errorMessage);
        return false;
    }


    public void setListener(ToggleListener listener)
    {
        mOnCompletionListener = listener;
    }


    @Override
    protected void onPostExecute(Boolean result)
    {
        if (result)
        {
            AppLogger.logInfo("RemoveDuplicatesTask", "Duplicates removed: " + mRemCount);
        }
        else
        {
            AppLogger.logError("RemoveDuplicatesTask", "Could not remove duplicates.");
        }


        if (mOnCompletionListener != null)
        {
            // The subtitle is cleared only when a listener is set; without one, the last progress
            // text stays on screen.
            updateProgress(null);
            mOnCompletionListener.onToggle(result);
        }
        else
        {
            AppLogger.logError("RemoveDuplicatesTask", "mOnCompletionListener is null.");
        }
    }


    @Override
    protected void onProgressUpdate(String... values)
    {
        // publishProgress is always called here with one string, so values[0] exists.
        updateProgress((values != null) ? values[0] : "");
    }
}
