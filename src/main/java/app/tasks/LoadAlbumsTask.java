/*
 * Fetches album list items from AudioLibrary on a background thread, using the first Activity
 * passed to execute, and delivers them on the UI thread to the listener set by setListener(). If
 * the lookup throws, the error is logged and the listener receives null. If no listener is set
 * when the task ends, the result is dropped and only an error is logged.
 */
package app.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.audioswipe.audio_player.AudioLibrary;
import com.welretor.audioswipe.models.ListItem;

import java.util.ArrayList;

public class LoadAlbumsTask extends AsyncTask<Activity, Void, ArrayList<ListItem>> {

    private OnAlbumsLoadListener mOnAlbumsLoad;

    @Override
    protected ArrayList<ListItem> doInBackground(Activity... activities) {
        ArrayList<ListItem> albums = null;
        try {
            albums = AudioLibrary.getInstance().getAlbumItems(activities[0]);
        } catch (Exception e) {
            AppLogger.logError("LoadAlbumsTask", "Error: " + e);
        }
        return albums;
    }

    @Override
    protected void onPostExecute(ArrayList<ListItem> listItems) {
        if(mOnAlbumsLoad != null) {
            mOnAlbumsLoad.onLoaded(listItems);
        } else {
            AppLogger.logError("LoadAlbumsTask", "mOnAlbumsLoad is null.");
        }
    }

    public void setListener(OnAlbumsLoadListener mOnAlbumsLoad) {
        this.mOnAlbumsLoad = mOnAlbumsLoad;
    }


    public interface OnAlbumsLoadListener {
        void onLoaded(ArrayList<ListItem> items);
    }
}
