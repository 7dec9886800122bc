/*
 * Chooses how to build a playlist's album list from the labels of a ListItem. A secondary label of
 * "S" marks a smart playlist: the tertiary label "MP" or "RP" selects most-played or
 * recently-played ids from DatabaseHelper, capped by the matching PlaylistPreferences limit, and
 * AudioLibrary turns those ids into albums. Any other item goes through getPlaylistAlbums. Each
 * branch drops the first entry of a two-entry result. The result is null for a null item, an
 * unknown smart tag or an exception, and AlbumAsyncTask hands it to the listener.
 */
package app.tasks;

import androidx.appcompat.app.AppCompatActivity;

import app.audio.db.DatabaseHelper;
import app.settings.prefs.PlaylistPreferences;
import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.audioswipe.audio_player.AudioLibrary;
import com.welretor.audioswipe.models.Album;
import com.welretor.audioswipe.models.ListItem;

import java.util.ArrayList;

public class LoadPlaylistTask extends AlbumAsyncTask {

    @Override
    protected ArrayList<Album> doInBackground(Object... objects) {
        AppCompatActivity activity = (AppCompatActivity) objects[0];
        ListItem listItem = (ListItem) objects[1];
        ArrayList<Album> selectedAlbums = null;
        if (listItem == null)
        {
            AppLogger.logError("LoadPlaylistTask", "Playlist item is null.");
            return null;
        }

        // Only the secondary label is null-checked. A null tertiary label throws inside the try
        // below, where it is logged and leaves the result null.
        if (listItem.getSecondaryLabel() != null && listItem.getSecondaryLabel().equals("S"))
        {
            AppLogger.logInfo("LoadPlaylistTask", "Loading Most played playlist.");
            try
            {
                if (listItem.getTertiaryLabel().equals("MP"))
                {
                    selectedAlbums = AudioLibrary.getInstance().getAudioItemsByIds(activity,
                            DatabaseHelper.getInstance(activity).getMostPlayedAudioIds(
                                    PlaylistPreferences.getMostPlayedLimit(activity)));
                }
                else if (listItem.getTertiaryLabel().equals("RP"))
                {
                    selectedAlbums = AudioLibrary.getInstance().getAudioItemsByIds(activity,
                            DatabaseHelper.getInstance(activity).getRecentlyPlayedAudioIds(
                                    PlaylistPreferences.getRecentlyPlayedLimit(activity)));
                }

                // A null check is needed here because a tertiary label other than "MP" or "RP"
                // skips both lookups.
                if (selectedAlbums != null && selectedAlbums.size() == 2)
                {
                    selectedAlbums.remove(0);
                }
            }
            catch (Exception e)
            {
                AppLogger.logError("LoadPlaylistTask", "Failed to read the smart playlist. " + e);
            }
        }
        else
        {
            AppLogger.logInfo("LoadPlaylistTask", "Loading normal playlist.");
            try
            {
                selectedAlbums = AudioLibrary.getInstance().getPlaylistAlbums(activity, listItem);
                if (selectedAlbums.size() == 2)
                {
                    selectedAlbums.remove(0);
                }
            }
            catch (Exception e)
            {
                AppLogger.logError("LoadPlaylistTask", "Error: " + e);
            }
        }
        return selectedAlbums;
    }
}
