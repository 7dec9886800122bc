/*
 * Loads the albums for one folder list item. The first argument only needs to be an Activity and
 * the second a ListItem. An exception, including a null list reaching size(), is logged and yields
 * null.
 */
package app.tasks;

import android.app.Activity;

import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.audioswipe.audio_player.AudioLibrary;
import com.welretor.audioswipe.models.Album;
import com.welretor.audioswipe.models.ListItem;

import java.util.ArrayList;

public class LoadFolderTask extends AlbumAsyncTask {

    @Override
    protected ArrayList<Album> doInBackground(Object... objects) {
        ArrayList<Album> selectedAlbums = null;
        Activity activity = (Activity) objects[0];
        ListItem listItem = (ListItem) objects[1];
        try {
            selectedAlbums = AudioLibrary.getInstance().getFolderAlbums(activity, listItem);
            // Only a two-entry result changes: its first entry is removed, so one album remains.
            if(selectedAlbums.size() == 2) {
                selectedAlbums.remove(0);
            }

        } catch (Exception e) {
            AppLogger.logError("LoadFolderTask", "Error: " + e);
        }
        return selectedAlbums;
    }
}
