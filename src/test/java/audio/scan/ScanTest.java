/*
 * Builds a fake external storage in a temporary folder, with one song already in the library. It
 * then drives the main screen's menus to scan that storage and checks which files appear under
 * "All audio". TestMusic writes the songs and AppHost starts the screen and reads its texts. The
 * scan runs in the background, so the test polls the screen until the expected text appears.
 */
package audio.scan;

import android.os.Environment;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.activities.BaseActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import host.AppHost;
import host.TestMusic;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** "Search for songs" in the library menu and "Scan for audio" in the library settings. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final AppHost host = new AppHost(RuntimeEnvironment.getApplication());
    private File storage;
    private BaseActivity main;

    /**
     * The phone's storage: a song already in the media library, two new songs, a picture, and a folder
     * marked with .nomedia holding a song and a subfolder with another.
     */
    @Before
    public void storageWithNewSongs() throws Exception {
        storage = folder.newFolder("storage");
        // Pointing Environment's external storage here makes the app's storage lookups resolve to
        // this temporary folder.
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        // Only Morning is installed into the library. Noon is written to disk alone, so it can
        // only appear if the scan finds it.
        host.installMusic(TestMusic.library(new File(storage, "Music"), "Alpha Band/First Light/01 Morning/3"));
        TestMusic.library(new File(storage, "Music"), "Alpha Band/First Light/02 Noon/3");
        // song.MP3 is expected to be found despite its upper-case extension, and cover.jpg is
        // expected to be left out.
        write(new File(storage, "Download/song.MP3"));
        write(new File(storage, "Download/cover.jpg"));
        // This marker is expected to keep memo.m4a and memo2.ogg, in the subfolder below it, out
        // of the results.
        write(new File(storage, "Voice/.nomedia"));
        write(new File(storage, "Voice/memo.m4a"));
        write(new File(storage, "Voice/old/memo2.ogg"));
        main = (BaseActivity) host.startMainScreen();
    }

    @Test
    public void searchForSongsAddsTheNewAudioFilesToTheLibrary() throws Exception {
        Menu menu = main.getToolbar().getMenu();
        // Each menu action is followed by idle, so the menu change or dialog it causes exists
        // before the next step.
        assertTrue(menu.performIdentifierAction(R.id.menu_music_library, 0));
        AppHost.idle();
        assertTrue(menu.performIdentifierAction(R.id.menu_search_for_songs, 0));
        AppHost.idle();
        chooseInternalStorage();
        // "Scan complete" shows the background scan has finished, and only then is "All audio"
        // tapped.
        assertTrue(waitFor("Scan complete").contains("Scan complete"));
        assertTrue(AppHost.tapText(main, "All audio"));
        List<String> texts = waitFor("song");
        // Morning and Noon come from the music library and song from Download. The screen's texts
        // are used as the failure message.
        assertTrue(texts.toString(), texts.containsAll(List.of("Morning", "Noon", "song"))
                && !texts.contains("memo") && !texts.contains("memo2") && !texts.contains("cover"));
    }

    /** Lets the app's background work run until the screen shows the text; returns the screen's texts. */
    private List<String> waitFor(String text) throws InterruptedException {
        // This runs at most 250 rounds of 20 ms, about five seconds, idling each time so posted
        // results reach the screen. The texts are returned even if the text never appeared,
        // leaving the check to the caller.
        for (int i = 0; i < 250 && !AppHost.visibleTexts(main).contains(text); i++) {
            Thread.sleep(20);
            AppHost.idle();
        }
        return AppHost.visibleTexts(main);
    }

    /** The storage dialog: the user taps "Internal storage". */
    private void chooseInternalStorage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(AppHost.findText(dialog.getWindow().getDecorView(), "Scan device"));
        ListView list = dialog.getListView();
        View first = list.getChildAt(0);
        assertNotNull(AppHost.findText(first, "Internal storage"));
        // Position 0 and the adapter's item id for it make this act as a tap on the first row.
        list.performItemClick(first, 0, list.getAdapter().getItemId(0));
        AppHost.idle();
    }

    private static void write(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The contents do not matter; only each file's name and extension are checked.
            out.write(new byte[16]);
        }
    }
}
