/*
 * Gets the folder list items from AudioLibrary's getFolderNames on a background thread, using the
 * first Activity given to execute. On the UI thread they are passed to the listener set by
 * setListener(). A thrown exception is logged and the listener receives null; a missing listener
 * means the items are dropped with only a log entry.
 */
package app.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.audioswipe.audio_player.AudioLibrary;
import com.welretor.audioswipe.models.ListItem;

import java.util.ArrayList;

public class LoadFoldersTask extends AsyncTask<Activity,Void, ArrayList<ListItem>> {

    private OnFoldersLoadListener mListener;

    @Override
    protected ArrayList<ListItem> doInBackground(Activity... activities) {
        ArrayList<ListItem> listItems = null;
        try {
            listItems = AudioLibrary.getInstance().getFolderNames(activities[0]);
        } catch (Exception e) {
            AppLogger.logError("LoadFoldersTask", "Error: " + e);
        }
        return listItems;
    }

    @Override
    protected void onPostExecute(ArrayList<ListItem> listItems) {
        if(mListener != null) {
            mListener.onLoaded(listItems);
        } else {
            AppLogger.logError("LoadFoldersTask", "mOnFoldersLoad is null.");
        }
    }

    public void setListener(OnFoldersLoadListener listener) {
        this.mListener = listener;
    }


    public interface OnFoldersLoadListener {
        void onLoaded(ArrayList<ListItem> items);
    }
}
