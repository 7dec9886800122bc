/*
 * Base class for tasks whose subclasses build an album list in doInBackground. The list is handed
 * unchanged to the listener from setListener() on the UI thread, and it may be null; with no
 * listener set, the list is dropped and only logged.
 */
package app.tasks;

import android.os.AsyncTask;

import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.models.Album;

import java.util.ArrayList;

public abstract class AlbumAsyncTask extends AsyncTask<Object, Void, ArrayList<Album>>
{

    protected OnAlbumLoadListener listener;

    @Override
    protected void onPostExecute(ArrayList<Album> selectedAlbums) {
        if(listener != null) {
            listener.onLoaded(selectedAlbums);
        } else {
            AppLogger.logError("AlbumAsyncTask", "mOnAlbumLoad listener is null.");
        }
    }

    public void setListener(OnAlbumLoadListener listener) {
        this.listener = listener;
    }


    public interface OnAlbumLoadListener {
        void onLoaded(ArrayList<Album> albums);
    }
}
