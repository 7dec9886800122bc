/*
 * Exercises the DatabaseHelper singleton on Robolectric's database. It covers play-count and
 * last-played statistics and the rankings built from them, plus the track and media-route
 * blacklists. The ranking tests keep only the ids they wrote, so rows written elsewhere cannot
 * change the checks.
 */
package app.audio.db;

import com.welretor.audioswipe.models.AudioItem;
import com.welretor.audioswipe.models.AudioItemFactory;
import com.welretor.audioswipe.models.media_route.MediaRouteRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private final DatabaseHelper db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());

    private static AudioItem track(long id, String title) {
        // Only the id and title vary between tracks. getAudioBlacklist is looked up by these ids,
        // so get(10) gives track 10's title.
        return AudioItemFactory.createAudioItem(1, id, 1, title, "Artist", "Album", "1:00", "2020", "/music/" + title + ".wav");
    }

    @Test
    public void mostPlayedRanksByPlayCountAndLeavesOutTracksOnlyTimed() throws Exception {
        for (int i = 0; i < 3; i++) {
            db.updatePlayCount(1, "One");
        }
        db.updatePlayCount(2, "Two");
        db.updateLastPlayed(3, "Three");
        assertFalse("a negative media-store id is refused", db.updatePlayCount(-1, "None"));

        List<Long> mostPlayed = db.getMostPlayedAudioIds(10);
        // retainAll keeps the helper's order, so ranking is still checked: track 1 with three
        // plays comes before track 2 with one, and track 3, which was only timed, is absent.
        mostPlayed.retainAll(Arrays.asList(1L, 2L, 3L));
        assertEquals(Arrays.asList(1L, 2L), mostPlayed);
        // A limit of 1 keeps only the top-ranked id.
        assertEquals(Arrays.asList(1L), db.getMostPlayedAudioIds(1));
    }

    @Test
    public void recentlyPlayedPutsTheLatestFirstAndUntimedRowsLast() throws Exception {
        db.updatePlayCount(5, "Counted");
        db.updateLastPlayed(6, "Earlier");
        // The pause gives the two timestamps different values, so Later sorts strictly before
        // Earlier.
        Thread.sleep(5);
        db.updateLastPlayed(7, "Later");

        List<Long> recent = db.getRecentlyPlayedAudioIds(10);
        recent.retainAll(Arrays.asList(5L, 6L, 7L));
        // Track 5 has a play count but no last-played time, so it comes after every timed row.
        assertEquals(Arrays.asList(7L, 6L, 5L), recent);
        assertTrue(db.removeAudioStats(7L));
        // Once 7 is removed, 6 is the newest timed row left, so a limit of 1 returns it.
        assertEquals(Arrays.asList(6L), db.getRecentlyPlayedAudioIds(1));
    }

    @Test
    public void blacklistKeepsEachTrackOnceUntilCleared() {
        assertTrue(db.addAudioToBlacklist(track(10, "Gone")));
        assertTrue("an item already listed counts as added", db.addAudioToBlacklist(track(10, "Gone")));
        assertTrue(db.addAudioToBlacklist(track(11, "Also gone")));
        // Track 10 was added twice but holds one entry, so two distinct ids give a size of two.
        assertEquals(2, db.getAudioBlacklist().size());
        assertEquals("Gone", db.getAudioBlacklist().get(10));

        db.clearAudioBlacklist();
        assertTrue(db.getAudioBlacklist().isEmpty());
    }

    @Test
    public void hiddenMediaRoutesAreKeptByPackageName() {
        MediaRouteRecord record = new MediaRouteRecord();
        record.setName("org.example.player");
        assertTrue(db.addMediaRouteToBlacklist(record));
        MediaRouteRecord again = new MediaRouteRecord();
        again.setName("org.example.player");
        // A second record with the same name also reports success, yet the size check below shows
        // no row was added.
        assertTrue(db.addMediaRouteToBlacklist(again));

        assertEquals(1, db.getMediaRouteBlacklist().size());
        assertEquals("org.example.player", db.getMediaRouteBlacklist().get(0).getName());
    }
}
