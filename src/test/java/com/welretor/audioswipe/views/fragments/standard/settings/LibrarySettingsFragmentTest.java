/*
 * Checks the library settings through the library lists they filter and the actions they run:
 * hiding short tracks, single-song albums and single-song artists, removing duplicates, and
 * scanning with or without skipping .nomedia folders. Before each test the media library helper's
 * singleton is cleared and async tasks are made to run in place. That way a scan or a removal has
 * finished by the time the test returns to the player. The list checks go through listed, which
 * opens a library category, waits for a known entry and goes back.
 */
package com.welretor.audioswipe.views.fragments.standard.settings;

import android.app.Activity;
import android.os.Environment;

import app.audio.db.DatabaseHelper;
import app.mediastore.MediaStoreHelper;
import com.welretor.audioswipe.audioswipe.audio_player.AudioLibrary;
import com.welretor.audioswipe.models.AudioItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import host.AppHost;
import host.TestMusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The library settings, each through the library list or the action it governs. */
public class LibrarySettingsFragmentTest extends SettingsScreenTest {

    /**
     * Each test is a fresh start of the app: the media library helper keeps the first context it is given. The app's
     * background tasks run where they are started, so the test sees their end.
     */
    @Before
    public void startFresh() throws Exception {
        // The static field is found by name, so it must keep the name instance. Setting it to null
        // with no receiver, since the field is static, clears the helper kept from an earlier
        // test.
        Field instance = MediaStoreHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Runnable::run executes each task at once on the thread that started it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static LibrarySettingsFragment openLibrarySettings(Activity main) {
        return open(main, "Library", LibrarySettingsFragment.class);
    }

    @Test
    public void opensFromThePlayerMenuWithItsPreferences() throws Exception {
        Activity main = startPlayer();
        openLibrarySettings(main);
        assertTrue(AppHost.visibleTexts(main).containsAll(List.of("Scan for audio", "Skip .nomedia folders")));
    }

    @Test
    public void hideAudioShorterThanLeavesShortTracksOutOfAllAudio() throws Exception {
        Activity main = startPlayer();
        assertTrue(listed(main, "All audio", "Noon").contains("Morning"));
        // Morning must go while Evening stays. The listing still waits for Noon, so the filter has
        // to keep Noon too.
        choose(openLibrarySettings(main), "edittext_hide_audio_less_than_x", "4");
        close(main);
        List<String> texts = listed(main, "All audio", "Noon");
        assertTrue(texts.toString(), texts.contains("Evening") && !texts.contains("Morning"));
    }

    @Test
    public void hideAlbumsWithOneSongLeavesThemOutOfAlbums() throws Exception {
        Activity main = startPlayer();
        // Night Songs is the only album with a single song in the three-track library, so it is
        // the one that must vanish.
        assertTrue(listed(main, "Albums", "First Light").contains("Night Songs"));
        openLibrarySettings(main).findPreference("checkbox_hide_albums_with_one_song").performClick();
        close(main);
        assertFalse(listed(main, "Albums", "First Light").contains("Night Songs"));
    }

    @Test
    public void hideArtistsWithOneSongLeavesThemOutOfArtists() throws Exception {
        Activity main = startPlayer();
        // Beta Duo has a single track while Alpha Band has two, so only Beta Duo is hidden.
        assertTrue(listed(main, "Artists", "Alpha Band").contains("Beta Duo"));
        openLibrarySettings(main).findPreference("checkbox_hide_artists_with_one_song").performClick();
        close(main);
        assertFalse(listed(main, "Artists", "Alpha Band").contains("Beta Duo"));
    }

    @Test
    public void removeDuplicatesKeepsOneOfEachTitleAndArtist() throws Exception {
        // Two tracks share title and artist but sit in different albums, and the action must keep
        // just one Morning.
        host.installMusic(TestMusic.library(folder.newFolder(), "Alpha Band/First Light/01 Morning/3",
                "Alpha Band/Live/01 Morning/3", "Beta Duo/Night Songs/01 Evening/5"));
        Activity main = host.startMainScreen();
        assertEquals(2, Collections.frequency(listed(main, "All audio", "Evening"), "Morning"));
        openLibrarySettings(main).findPreference("REMOVE_DUPLICATES").performClick();
        // The action asks for confirmation before it runs.
        tapInDialog("Yes");
        close(main);
        assertEquals(1, Collections.frequency(listed(main, "All audio", "Evening"), "Morning"));
    }

    /** "Scan for audio", "Internal storage", back to the player; returns what All audio then lists. */
    private static List<String> scan(LibrarySettingsFragment library) throws Exception {
        Activity main = library.getActivity();
        library.findPreference("SCAN_FOR_AUDIO").performClick();
        tapInDialog("Internal storage");
        close(main);
        // Found is the track only a scan can add, so the listing waits until it appears.
        return listed(main, "All audio", "Found");
    }

    @Test
    public void scanSkipsNomediaFoldersOnlyWhileTheSettingIsOn() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        // Both tracks are written under the external storage directory so that the Internal
        // storage choice finds them. Only Hidden gets a .nomedia marker.
        TestMusic.library(storage, "New Band/Plain/01 Found/3", "New Band/Hidden/01 Aside/3");
        new File(storage, "New Band/Hidden/.nomedia").createNewFile();
        Activity main = startPlayer();
        // With the setting at its starting value the scan must skip Hidden, so Aside stays out.
        List<String> texts = scan(openLibrarySettings(main));
        assertFalse(texts.toString(), texts.contains("Aside"));
        LibrarySettingsFragment library = openLibrarySettings(main);
        // The click turns skipping off. scan is given this same screen, so the second scan runs
        // from here.
        library.findPreference("checkbox_ignore_dir_with_nomedia_flag").performClick();
        texts = scan(library);
        assertTrue(texts.toString(), texts.contains("Aside"));
    }
}
