/*
 * Reads the playlist items from AudioLibrary on a background thread, using the first Activity
 * given to execute, and passes them on the UI thread to the listener set with setListener().
 */
package app.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.audioswipe.audio_player.AudioLibrary;
import com.welretor.audioswipe.models.ListItem;

import java.util.ArrayList;

public class LoadPlaylistsTask extends AsyncTask<Activity, Void, ArrayList<ListItem>> {

    private OnPlaylistsLoadListener mListener;

    @Override
    protected ArrayList<ListItem> doInBackground(Activity... activities) {

        // Starts as an empty list, so a lookup that throws gives the listener an empty list rather
        // than null; a null returned by getPlaylists still replaces it.
        ArrayList<ListItem> playlists = new ArrayList<>();
        try {
            playlists = AudioLibrary.getInstance().getPlaylists(activities[0]);
        } catch (Exception e) {
            AppLogger.logError("LoadPlaylistsTask", "Could not load the mediastore playlists: " + e);
        }

        return playlists;
    }


    @Override
    protected void onPostExecute(ArrayList<ListItem> list) {
        if(mListener != null) {
            mListener.onLoaded(list);
        } else {
            AppLogger.logError("LoadPlaylistsTask", "mOnPlaylistsLoad is null.");
        }
    }

    public void setListener(OnPlaylistsLoadListener listener) {
        this.mListener = listener;
    }


    public interface OnPlaylistsLoadListener {
        void onLoaded(ArrayList<ListItem> playlists);
    }
}
