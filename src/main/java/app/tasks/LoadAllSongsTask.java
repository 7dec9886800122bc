/*
 * Loads the full song list from AudioLibrary's getSortedAudioList, with false as its second
 * argument, on a background thread. It uses the first Activity given to execute and delivers the
 * list on the UI thread to the listener from setListener(). An exception is logged and turns into
 * a null result for the listener; with no listener set, the list is lost and only logged.
 */
package app.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.audioswipe.audio_player.AudioLibrary;
import com.welretor.audioswipe.models.AudioItem;

import java.util.ArrayList;

public class LoadAllSongsTask extends AsyncTask<Activity,Void, ArrayList<AudioItem>> {

    private OnAllSongsLoadListener mListener;

    @Override
    protected ArrayList<AudioItem> doInBackground(Activity... activities) {

        ArrayList<AudioItem> songs = null;

        try {
            songs = AudioLibrary.getInstance().getSortedAudioList(activities[0], false);

        } catch (Exception e) {
            AppLogger.logError("LoadAllSongsTask", "Error: " + e);
        }

        return songs;
    }

    @Override
    protected void onPostExecute(ArrayList<AudioItem> songs) {
        if(mListener != null) {
            mListener.onLoaded(songs);
        } else {
            AppLogger.logError("LoadAllSongsTask", "mOnAllSongsLoad is null.");
        }
    }

    public void setListener(OnAllSongsLoadListener listener) {
        this.mListener = listener;
    }


    public interface OnAllSongsLoadListener {
        void onLoaded(ArrayList<AudioItem> songs);
    }
}
