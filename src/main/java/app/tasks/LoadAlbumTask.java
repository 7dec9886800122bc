/*
 * Loads the albums for one list item on a background thread. execute must receive the
 * AppCompatActivity first and the ListItem second. If the lookup throws, the result is null, and
 * the base class passes that null to its listener.
 */
package app.tasks;

import androidx.appcompat.app.AppCompatActivity;

import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.audioswipe.audio_player.AudioLibrary;
import com.welretor.audioswipe.models.Album;
import com.welretor.audioswipe.models.ListItem;

import java.util.ArrayList;

public class LoadAlbumTask extends AlbumAsyncTask {

    @Override
    protected ArrayList<Album> doInBackground(Object... objects) {
        ArrayList<Album> selectedAlbums = null;
        AppCompatActivity activity = (AppCompatActivity) objects[0];
        ListItem listItem = (ListItem) objects[1];
        try {
            selectedAlbums = AudioLibrary.getInstance().getAlbumSongs(activity, listItem);
        } catch (Exception e) {
            AppLogger.logError("LoadAlbumTask", "Error: " + e);
        }
        return selectedAlbums;
    }
}
