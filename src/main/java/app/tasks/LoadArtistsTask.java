/*
 * Reads the artist list items from AudioLibrary on a background thread, using the first Activity
 * passed to execute, and hands them to the listener from setListener() on the UI thread. If the
 * lookup throws, the listener gets null. If no listener was set before the task finished, the
 * items are discarded and an error is logged.
 */
package app.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.audioswipe.audio_player.AudioLibrary;
import com.welretor.audioswipe.models.ListItem;

import java.util.ArrayList;

public class LoadArtistsTask extends AsyncTask<Activity,Void, ArrayList<ListItem>> {

    private OnArtistsLoadListener mListener;

    @Override
    protected ArrayList<ListItem> doInBackground(Activity... activities) {
        ArrayList<ListItem> listItems = null;
        try {
            listItems =  AudioLibrary.getInstance().getArtistItems(activities[0]);
        } catch (Exception e) {
            AppLogger.logError("LoadArtistsTask", "Error: " + e);
        }
        return listItems;
    }

    @Override
    protected void onPostExecute(ArrayList<ListItem> listItems) {
        if(mListener != null) {
            mListener.onLoaded(listItems);
        } else {
            AppLogger.logError("LoadArtistsTask", "mOnArtistsLoad is null.");
        }
    }

    public void setListener(OnArtistsLoadListener listener) {
        this.mListener = listener;
    }


    public interface OnArtistsLoadListener {
        void onLoaded(ArrayList<ListItem> items);
    }
}
