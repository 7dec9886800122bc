/*
 * Loads the albums of one artist list item in the background; execute takes the AppCompatActivity
 * and then the ListItem. A null list makes size() throw inside the try, so it is logged and null
 * still reaches the base class's listener.
 */
package app.tasks;

import androidx.appcompat.app.AppCompatActivity;

import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.audioswipe.audio_player.AudioLibrary;
import com.welretor.audioswipe.models.Album;
import com.welretor.audioswipe.models.ListItem;

import java.util.ArrayList;

public class LoadArtistTask extends AlbumAsyncTask {

    @Override
    protected ArrayList<Album> doInBackground(Object... objects) {
        ArrayList<Album> selectedAlbums = null;
        AppCompatActivity activity = (AppCompatActivity) objects[0];
        ListItem listItem = (ListItem) objects[1];
        try {
            selectedAlbums = AudioLibrary.getInstance().getArtistAlbums(activity, listItem);
            // Exactly two entries are reduced to one by dropping the first, so [a, b] becomes [b];
            // lists of one or three entries pass through unchanged.
            if(selectedAlbums.size() == 2) {
                selectedAlbums.remove(0);
            }
        } catch (Exception e) {
            AppLogger.logError("LoadArtistTask", "Error: " + e);
        }
        return selectedAlbums;
    }
}
