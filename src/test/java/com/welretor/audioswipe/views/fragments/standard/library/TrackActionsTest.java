/*
 * Tests the library's popup-menu actions and the opening of a file from another app, through
 * LibraryUser on six generated tracks by two artists across three albums. Each test starts the
 * app, opens the music library, then taps through lists, popups and dialogs, and checks the result
 * in the AudioLibrary singleton (queue, current item, playlists), the database's removed-track
 * list, the media session's state and the visible lists. Most expected lists rest on the starting
 * queue holding all six tracks in title order.
 */
package com.welretor.audioswipe.views.fragments.standard.library;

import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.view.KeyEvent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.audioswipe.audio_player.AudioLibrary;
import com.welretor.audioswipe.models.AudioItem;
import com.welretor.audioswipe.models.ListItem;
import com.welretor.audioswipe.views.fragments.AudioControlFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.audio.db.DatabaseHelper;
import host.AppHost;
import host.HostMediaSessions;
import host.TestMusic;

import static com.welretor.audioswipe.views.fragments.standard.library.LibraryUser.current;
import static com.welretor.audioswipe.views.fragments.standard.library.LibraryUser.queue;
import static com.welretor.audioswipe.views.fragments.standard.library.LibraryUser.state;
import static com.welretor.audioswipe.views.fragments.standard.library.LibraryUser.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The popup menus' actions on a track or a whole album, artist or folder, and opening a file from another app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class TrackActionsTest {

    /**
     * A fresh folder per test for the generated music.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost(app);
    private File music;
    private LibraryUser user;

    @Before
    public void makeTheMusic() throws Exception {
        // Only builds the files; start() launches the app.
        music = TestMusic.library(folder.newFolder(), LibraryUser.MUSIC);
    }

    private void start() {
        user = LibraryUser.start(host, music);
        // Every test begins on the music library screen.
        user.menu(R.id.menu_music_library);
    }

    private List<String> playlist(String name) {
        // Finds the playlist by title and reads its tracks from the first album AudioLibrary
        // returns for it.
        for (ListItem playlist : AudioLibrary.getInstance().getPlaylists(user.main)) {
            if (playlist.getTitle().equals(name)) {
                return titles(AudioLibrary.getInstance().getPlaylistAlbums(user.main, playlist).get(0).getItems());
            }
        }
        // Fails the test when no playlist has the name.
        throw new AssertionError("no playlist " + name);
    }

    @Test
    public void aTrackIsAddedToTheQueueOrToPlayNext() {
        start();
        user.tap("All audio");
        user.longPress("Gale");
        user.tap("Add to queue");
        // The queue starts with all six titles in order; Add to queue appends Gale at the end.
        assertEquals(List.of("Breeze", "Evening", "Gale", "Midnight", "Morning", "Noon", "Gale"), queue());
        user.longPress("Midnight");
        user.tap("Play next");
        // Play next inserts after the current track: Breeze is at index 0, so Midnight goes to
        // index 1 and the rest shift by one.
        assertEquals(List.of("Breeze", "Midnight", "Evening", "Gale", "Midnight", "Morning", "Noon", "Gale"), queue());
        assertEquals("Breeze", current());
        assertEquals("Midnight will play next", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTrackAddedToAClearedQueueIsTheOneThatPlays() {
        start();
        user.tap("Queue");
        // Clears the queue, confirmed in the dialog, so the added track is alone in it.
        user.menu(R.id.menu_clear);
        user.confirm();
        user.back();
        user.tap("All audio");
        user.longPress("Gale");
        user.tap("Add to queue");
        // Play goes through the app's media session.
        HostMediaSessions.pressMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);
        AppHost.idle();
        // The added track is the one that plays.
        assertEquals("Gale", current());
        assertEquals(PlaybackState.STATE_PLAYING, state());
    }

    @Test
    public void anAlbumArtistOrFolderIsAddedToTheQueue() {
        start();
        user.tap("Albums");
        user.longPress("Night Songs");
        user.tap("Add all to queue");
        user.back();
        user.tap("Artists");
        user.longPress("Alpha Band");
        user.tap("Add all to queue");
        user.back();
        user.tap("Folders");
        user.longPress("Second Wind");
        user.tap("Add all to queue");
        // Indexes 0 to 5 hold the starting queue; then come Night Songs' two tracks, Alpha Band's
        // four in title order and the Second Wind folder's two, eight in all, ending at index 13.
        assertEquals(List.of("Evening", "Midnight", "Breeze", "Gale", "Morning", "Noon", "Breeze", "Gale"),
                queue().subList(6, 14));
    }

    @Test
    public void tracksGoToAPlaylistChosenOrMadeInTheDialogButNotWithoutAName() {
        start();
        user.tap("All audio");
        user.longPress("Noon");
        user.tap("Add to playlist");
        // This confirm presses the chooser dialog's positive button, which leads to the name
        // dialog that type() fills.
        user.confirm();
        // An empty name must create nothing.
        user.type("");
        assertTrue("no playlist without a name", AudioLibrary.getInstance().getPlaylists(user.main).isEmpty());
        user.longPress("Noon");
        user.tap("Add to playlist");
        user.confirm();
        user.type("Mix");
        assertEquals(List.of("Noon"), playlist("Mix"));
        user.longPress("Noon");
        user.tap("Add to playlist");
        // Choosing a playlist that already holds the track is refused with a toast.
        user.tap("Mix");
        assertEquals("Noon is already in Mix", ShadowToast.getTextOfLatestToast());

        user.back();
        user.tap("Albums");
        user.longPress("Second Wind");
        user.tap("Add all to playlist");
        user.tap("Mix");
        // The album's Breeze and Gale join Noon; the expected list is in title order, not the
        // order they were added.
        assertEquals(List.of("Breeze", "Gale", "Noon"), playlist("Mix"));
    }

    @Test
    public void aTrackIsRemovedFromAPlaylist() {
        start();
        user.tap("Playlists");
        // The add item opens a name dialog, which type() fills and confirms.
        user.menu(R.id.menu_add);
        user.type("Mix");
        user.tap("Mix");
        // Picks tracks for the open playlist and saves the choice.
        user.menu(R.id.menu_add_to_playlist);
        user.tap("Gale");
        user.tap("Noon");
        user.menu(R.id.menu_save);
        user.longPress("Gale");
        user.tap("Remove from playlist");
        // Both the screen and the stored playlist lose the track.
        assertEquals(List.of("Noon"), user.tracks(PlaylistFragment.class));
        assertEquals(List.of("Noon"), playlist("Mix"));
    }

    @Test
    public void removedTracksAreLeftOutOfEveryListUntilRestored() {
        start();
        user.tap("All audio");
        user.longPress("Midnight");
        user.tap("Remove from library");
        // The removal asks first; the confirm below carries it out.
        assertTrue(user.texts().contains("Midnight will be removed from the library. You can restore it in the library settings."));
        user.confirm();
        assertEquals(List.of("Breeze", "Evening", "Gale", "Morning", "Noon"), user.tracks(AllAudioFragment.class));
        // The database keeps the removed track's title as the entry's value.
        assertEquals("Midnight", DatabaseHelper.getInstance(app).getAudioBlacklist().values().iterator().next());
        user.back();
        user.tap("Albums");
        user.tap("Night Songs");
        // The album now lists only its remaining track.
        assertEquals(List.of("Evening"), user.tracks(AlbumFragment.class));
        user.back();
        user.longPress("First Light");
        user.tap("Remove all from library");
        user.confirm();
        // Removing a whole album drops it from the albums screen.
        assertEquals(List.of("Night Songs", "Second Wind"), user.texts(AlbumsFragment.class));
        user.back();
        user.tap("Folders");
        user.tap("Night Songs");
        assertEquals(List.of("Evening"), user.tracks(FolderFragment.class));

        // Backs out of the folder, the folder list and the library to reach the settings menu.
        user.back();
        user.back();
        user.back();
        user.menu(R.id.menu_settings);
        user.tap("Library");
        user.tap("Restore removed audio");
        user.confirm();
        assertTrue(DatabaseHelper.getInstance(app).getAudioBlacklist().isEmpty());
        // Restoring brings back all six tracks, including the album removed above.
        assertEquals(6, AudioLibrary.getInstance().getSortedAudioList(user.main, true).size());
    }

    private void openFromAnotherApp(File file) {
        // setDataAndType sets the file and its MIME type together.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "audio/wav");
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        // The same pause, new intent, resume order the system uses for an activity that is already
        // running.
        system.callActivityOnPause(user.main);
        system.callActivityOnNewIntent(user.main, view);
        system.callActivityOnResume(user.main);
        AppHost.idle();
    }

    @Test
    public void anAudioFileOpenedFromAnotherAppIsQueuedScanningItInWhenNew() throws Exception {
        start();
        // Leaves the library for the player before the file arrives.
        user.back();
        openFromAnotherApp(new File(music, "Beta Duo/Night Songs/02 Midnight.wav"));
        // A file already in the library is appended to the queue once more and becomes current at
        // its new position, index 6.
        assertEquals(List.of("Breeze", "Evening", "Gale", "Midnight", "Morning", "Noon", "Midnight"), queue());
        assertEquals(6, AudioLibrary.getInstance().getAudioIndex());

        // A file outside the installed music folder.
        File elsewhere = TestMusic.library(folder.newFolder(), "Gamma/Solo/01 Lonely/9");
        openFromAnotherApp(new File(elsewhere, "Gamma/Solo/01 Lonely.wav"));
        assertEquals("Lonely", current());
        assertEquals("Gamma", AudioLibrary.getInstance().getCurrentAudioItem().getArtist());
        // The new file was scanned into the media library, so seven tracks are now listed.
        assertEquals("the file joined the media library", 7, AudioLibrary.getInstance().getSortedAudioList(user.main, true).size());
        HostMediaSessions.pressMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);  // the scanned-in file plays
        AppHost.idle();
        assertEquals("Lonely", current());
        assertEquals(PlaybackState.STATE_PLAYING, state());
        // The player shows the scanned file's own nine-second length.
        assertTrue("its own length", user.texts(AudioControlFragment.class).contains("00:09"));
    }

    @Test
    public void aFileOpenedFromAnotherAppOverTheLibraryShowsInThePlayer() {
        start();
        user.tap("All audio");
        user.tap("Gale");
        openFromAnotherApp(new File(music, "Beta Duo/Night Songs/02 Midnight.wav"));
        // Opening a file over the library closes every library screen, leaving only the player.
        assertEquals("every library screen closed", List.of("AudioControlFragment"), user.fragments());
        assertEquals("Midnight", current());
    }
}
