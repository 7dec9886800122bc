/*
 * Robolectric tests of the library screens, driven through LibraryUser by the visible text of
 * rows, menu items and dialogs. startThePlayer builds a small library from LibraryUser.MUSIC in a
 * fresh folder and starts the player on it. Each test then opens a category through the player's
 * Music library menu and checks the shown titles, the queue, the current track, the playback state
 * or saved preferences. Some tests add more folders through MediaStoreProvider. The drag and swipe
 * tests reach the queue's touch helper callback by field name.
 */
package com.welretor.audioswipe.views.fragments.standard.library;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.audioswipe.audio_player.AudioLibrary;
import com.welretor.audioswipe.models.AudioItem;
import com.welretor.audioswipe.views.custom_views.adapters.AudioListAdapter;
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
import java.util.List;

import app.audio.db.DatabaseHelper;
import app.settings.prefs.PlaylistPreferences;
import app.settings.prefs.SortPreferences;
import host.AppHost;
import host.HostMediaSessions;
import host.TestMusic;
import host.media.MediaStoreProvider;

import static com.welretor.audioswipe.views.fragments.standard.library.LibraryUser.TITLES;
import static com.welretor.audioswipe.views.fragments.standard.library.LibraryUser.current;
import static com.welretor.audioswipe.views.fragments.standard.library.LibraryUser.only;
import static com.welretor.audioswipe.views.fragments.standard.library.LibraryUser.queue;
import static com.welretor.audioswipe.views.fragments.standard.library.LibraryUser.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The library screens, opened from the player's "Music library" menu or the dashboard grid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class LibraryScreensTest {

    /**
     * Gives each test a fresh folder for its generated library.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost(app);
    /**
     * The library root, kept so tests can build expected folder paths and add more music under it.
     */
    private File music;
    private LibraryUser user;

    @Before
    public void startThePlayer() throws Exception {
        music = TestMusic.library(folder.newFolder(), LibraryUser.MUSIC);
        user = LibraryUser.start(host, music);
    }

    /**
     * Every category is reached the same way: the player's menu first, then the category's row.
     */
    private void open(String category) {
        user.menu(R.id.menu_music_library);
        user.tap(category);
    }

    @Test
    public void thePlayersMenuOpensTheLibraryCategoriesOrTheSearchScreen() {
        user.menu(R.id.menu_music_library);
        String[] categories = {"Control media player", "Queue", "All audio", "Albums", "Artists", "Playlists", "Folders"};
        // only keeps just the given texts, so other text on screen is ignored but the order must
        // match.
        assertEquals(List.of(categories), only(user.texts(LibraryFragment.class), categories));
        user.back();
        user.menu(R.id.menu_search);
        assertTrue(user.fragments().contains("SearchFragment"));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void onATabletTheChosenSectionShowsBesideTheCategories() {
        user.menu(R.id.menu_music_library);
        assertTrue(user.texts(LibraryFragment.class).contains("Albums"));
        // Before any choice, the section beside the categories shows the queue, which starts with
        // all six titles.
        assertEquals("the default section", List.of(TITLES), user.tracks(QueueFragment.class));
        user.tap("Albums");
        assertTrue(user.texts(LibraryFragment.class).contains("Albums"));
        assertEquals(List.of("First Light", "Night Songs", "Second Wind"), user.texts(AlbumsFragment.class));
        user.tap("Second Wind");
        // The album screen lists Gale before Breeze, which is track order rather than title order.
        assertEquals(List.of("Gale", "Breeze"), user.tracks(AlbumFragment.class));
    }

    @Test
    public void albumsOpenOneAlbumWithItsTracksInTrackOrder() {
        open("Albums");
        assertEquals(List.of("First Light", "Night Songs", "Second Wind"), user.texts(AlbumsFragment.class));
        user.tap("Second Wind");
        assertTrue(user.texts(AlbumFragment.class).containsAll(List.of("Second Wind", "Alpha Band - 2 items")));
        assertEquals(List.of("Gale", "Breeze"), user.tracks(AlbumFragment.class));
    }

    @Test
    public void artistsOpenOneArtistsAlbumsPageByPage() {
        open("Artists");
        assertEquals(List.of("Alpha Band", "Beta Duo"), only(user.texts(ArtistsFragment.class), "Alpha Band", "Beta Duo"));
        user.tap("Alpha Band");
        // The first page covers all of the artist's albums and lists their tracks by title.
        assertTrue(user.texts(ArtistFragment.class).contains("All albums - 4 items"));
        assertEquals(List.of("Breeze", "Gale", "Morning", "Noon"), user.tracks(ArtistFragment.class));

        ((ViewPager) user.main.findViewById(R.id.viewPager)).setCurrentItem(1);
        AppHost.idle();
        assertTrue(user.texts(ArtistFragment.class).contains("Second Wind - 2 items"));
        assertEquals(List.of("Breeze", "Gale"), user.tracks(ArtistFragment.class));
    }

    @Test
    public void foldersOpenOneFolderAndOfferAFileManager() {
        open("Folders");
        assertEquals(List.of("First Light", "Night Songs", "Second Wind"),
                only(user.texts(FoldersFragment.class), "First Light", "Night Songs", "Second Wind"));
        user.tap("Night Songs");
        assertEquals(List.of("Evening", "Midnight"), user.tracks(FolderFragment.class));

        user.back();
        user.longPress("Night Songs");
        user.tap("Open in file manager");
        // The started intent carries the folder's view intent in EXTRA_INTENT, so that inner
        // intent is the one checked.
        Intent view = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("resource/folder", view.getType());
        assertEquals(new File(music, "Beta Duo/Night Songs").getPath(), view.getData().getPath());
    }

    @Test
    public void allAudioSortsAsChosenKeepsTheChoiceAndPlaysFromTheSortedList() {
        open("All audio");
        assertEquals(List.of(TITLES), user.tracks(AllAudioFragment.class));
        user.menu(R.id.menu_sort_by_duration);
        // Sorting by duration is ascending at first. The next action reverses it to longest first.
        assertEquals(List.of("Breeze", "Morning", "Noon", "Evening", "Gale", "Midnight"), user.tracks(AllAudioFragment.class));
        user.menu(R.id.menu_sort_asc_desc);
        List<String> longestFirst = List.of("Midnight", "Gale", "Evening", "Noon", "Morning", "Breeze");
        assertEquals(longestFirst, user.tracks(AllAudioFragment.class));

        // Leaving and reopening All audio shows whether the sort was saved, which the preference
        // check confirms.
        user.back();
        user.tap("All audio");
        assertEquals("the choice is kept", longestFirst, user.tracks(AllAudioFragment.class));
        assertEquals(SortPreferences.SortOrder.LENGTH, SortPreferences.getSortOrder(app));

        // Tapping a row replaces the queue with the list as sorted and makes that row's track
        // current.
        user.tap("Noon");
        assertEquals(longestFirst, queue());
        assertEquals("Noon", current());
    }

    @Test
    public void allAudioSortsByAlbumOrArtistAndShufflesEveryTrack() {
        open("All audio");
        user.menu(R.id.menu_sort_by_album);
        List<String> albums = new ArrayList<>();
        for (AudioItem item : allAudio()) albums.add(item.getAlbumName());
        assertEquals(List.of("First Light", "First Light", "Night Songs", "Night Songs", "Second Wind", "Second Wind"), albums);
        user.menu(R.id.menu_sort_by_artist);
        // After choosing artist order, reversing it puts Beta Duo before Alpha Band.
        user.menu(R.id.menu_sort_asc_desc);
        List<String> artists = new ArrayList<>();
        for (AudioItem item : allAudio()) artists.add(item.getArtist());
        assertEquals(List.of("Beta Duo", "Beta Duo", "Alpha Band", "Alpha Band", "Alpha Band", "Alpha Band"), artists);

        user.menu(R.id.menu_shuffle);
        // A shuffle's order is random, so only the size, the set of titles and the saved order are
        // checked.
        List<String> shuffled = LibraryUser.titles(allAudio());
        assertEquals(6, shuffled.size());
        assertTrue(shuffled.containsAll(List.of(TITLES)));
        assertEquals(SortPreferences.SortOrder.RANDOM, SortPreferences.getSortOrder(app));
    }

    private List<AudioItem> allAudio() {
        // Reads the adapter's items directly, so album and artist names can be checked without
        // showing them.
        return ((AudioListAdapter) user.shown(AllAudioFragment.class).recyclerView.getAdapter()).getItems();
    }

    @Test
    public void aChosenTrackBecomesCurrentUnderTheMiniPlayerThatBackCloses() {
        open("Albums");
        user.tap("Night Songs");
        user.tap("Midnight");
        assertEquals(List.of("Evening", "Midnight"), queue());
        assertEquals("Midnight", current());
        // Choosing a track opens the mini player as an overlay, whose arguments carry the album
        // title.
        Bundle miniPlayer = user.shown(AudioControlFragment.class).getArguments();
        assertTrue(miniPlayer.getBoolean("OVERLAY"));
        assertEquals("Night Songs", miniPlayer.getString("TITLE"));

        user.back();
        // One back press leaves only the library categories.
        assertEquals(List.of("LibraryFragment"), user.fragments());
    }

    @Test
    public void backClosesTheTopScreenAndTwoQuickPressesOnThePlayerExit() {
        open("Albums");
        user.back();
        assertEquals(List.of("LibraryFragment"), user.fragments());
        user.back();
        // The third press reaches the player, where one press only warns with a toast. A second
        // press right after it stops the service.
        assertEquals(List.of("AudioControlFragment"), user.fragments());
        user.back();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(host.service()).isStoppedBySelf());
        user.back();
        assertTrue("the app exits", shadowOf(host.service()).isStoppedBySelf());
    }

    @Test
    public void queueReordersByDragRemovesSortsAndClearsAfterConfirming() throws Exception {
        open("Queue");
        assertEquals(List.of(TITLES), queue());
        assertEquals("Breeze", current());
        RecyclerView list = queueList();
        // Calls the callback's move directly to stand in for a drag of row 0 onto row 1. This
        // swaps Breeze and Evening.
        dragAndSwipe().onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1));
        assertEquals(List.of("Evening", "Breeze", "Gale", "Midnight", "Morning", "Noon"), queue());
        assertEquals("the current track moves with its row", "Breeze", current());

        user.longPress("Midnight");
        user.tap("Remove from queue");
        assertEquals(List.of("Evening", "Breeze", "Gale", "Morning", "Noon"), queue());
        assertEquals(queue(), user.tracks(QueueFragment.class));

        // Sorting the queue reorders the queue itself, and the current track stays Breeze wherever
        // it lands.
        user.menu(R.id.menu_sort_by_duration);
        assertEquals(List.of("Breeze", "Morning", "Noon", "Evening", "Gale"), queue());
        assertEquals("Breeze", current());
        user.menu(R.id.menu_clear);
        assertTrue(user.texts().contains("Remove every track from the queue?"));
        // Clearing happens only after the confirmation dialog is accepted.
        user.confirm();
        assertTrue(queue().isEmpty());
    }

    @Test
    public void removingTheCurrentTrackFromTheQueueSkipsOnToTheNext() throws Exception {
        open("Queue");
        // Tapping Gale makes it current. Back and a fresh Queue then show the list at its default
        // order.
        user.tap("Gale");
        user.back();
        user.tap("Queue");
        RecyclerView list = queueList();
        // Position 2 is Gale, the current track. Swiping it away makes the next row, Midnight,
        // current.
        dragAndSwipe().onSwiped(list.findViewHolderForAdapterPosition(2), ItemTouchHelper.START);
        AppHost.idle();
        assertEquals(List.of("Breeze", "Evening", "Midnight", "Morning", "Noon"), queue());
        assertEquals("Midnight", current());

        user.longPress("Breeze");
        user.tap("Remove from queue");
        assertEquals("removing an earlier track keeps the current one", "Midnight", current());
    }

    /** Chooses the track in the Queue, presses play and opens the Queue again. */
    private void playFromTheQueue(String title) {
        open("Queue");
        user.tap(title);
        MediaControllerCompat.getMediaController(user.main).getTransportControls().play();
        AppHost.idle();
        user.back();
        user.tap("Queue");
    }

    @Test
    public void removingARowBeforeThePlayingTrackPlaysOn() {
        playFromTheQueue("Evening");
        // Breeze sits in row 0, before the playing Evening, so removing it must not disturb
        // playback.
        user.longPress("Breeze");
        user.tap("Remove from queue");
        assertEquals("Evening", current());
        assertEquals(PlaybackState.STATE_PLAYING, state());
    }

    @Test
    public void removingARowBeforeThePlayingTrackFromTheLibraryKeepsItCurrent() {
        playFromTheQueue("Midnight");
        user.longPress("Breeze");
        user.tap("Remove from library");
        user.confirm();
        // Removing from the library, after confirming, also drops the track from the queue.
        assertEquals(List.of("Evening", "Gale", "Midnight", "Morning", "Noon"), user.tracks(QueueFragment.class));
        assertEquals("Midnight", current());
    }

    @Test
    public void removingThePlayingTrackAtTheSecondRowPlaysTheNextOne() {
        playFromTheQueue("Evening");
        // Evening is in row 1 and playing. Removing it moves playback on to Gale, which follows
        // it.
        user.longPress("Evening");
        user.tap("Remove from queue");
        assertEquals("Gale", current());
        assertEquals(PlaybackState.STATE_PLAYING, state());
    }

    @Test
    public void aTrackChosenInAllAudioIsTheOneThePlayerShowsPaused() {
        open("All audio");
        user.tap("Noon");
        assertTrue(user.texts(AudioControlFragment.class).contains("Noon"));
        // The first media session's metadata must name the same track the player screen shows.
        assertEquals("Noon", HostMediaSessions.sessions().get(0).metadata.getString(MediaMetadata.METADATA_KEY_TITLE));
        assertEquals(PlaybackState.STATE_PAUSED, state());
    }

    private RecyclerView queueList() {
        return user.shown(QueueFragment.class).enhancedRecyclerView;
    }

    /** The queue list's touch helper callback, which a drag or a swipe of a row reaches. */
    private ItemTouchHelper.Callback dragAndSwipe() throws Exception {
        return (ItemTouchHelper.Callback) LibraryUser.field(LibraryUser.field(queueList(), "itemTouchHelper"), "mCallback");
    }

    @Test
    public void playlistsAreMadeFilledByMultiSelectRenamedAndDeleted() {
        open("Playlists");
        // The two smart playlists are always listed first, and new playlists follow them.
        assertEquals(List.of("Most played", "Recently played"), user.texts(PlaylistsFragment.class));
        user.menu(R.id.menu_add);
        user.type("Road Trip");
        assertEquals(List.of("Most played", "Recently played", "Road Trip"), user.texts(PlaylistsFragment.class));

        user.tap("Road Trip");
        assertTrue(user.texts(PlaylistFragment.class).contains("Nothing here yet"));
        user.menu(R.id.menu_add_to_playlist);
        // Rows are ticked in multi-select, and saving returns to the playlist, which lists its
        // tracks by title.
        user.tap("Gale");
        user.tap("Evening");
        user.menu(R.id.menu_save);
        assertEquals("saving goes back to the playlist", List.of("Evening", "Gale"), user.tracks(PlaylistFragment.class));
        user.menu(R.id.menu_add_to_playlist);
        user.tap("Breeze");
        user.menu(R.id.menu_save);
        assertEquals(List.of("Breeze", "Evening", "Gale"), user.tracks(PlaylistFragment.class));
        user.tap("Gale");
        assertEquals("Gale", current());

        user.back();
        // Two back presses leave the playlist and return to the playlist list, where the long
        // press menu is offered.
        user.back();
        user.longPress("Road Trip");
        user.tap("Rename");
        user.type("Trip");
        assertEquals(List.of("Most played", "Recently played", "Trip"), user.texts(PlaylistsFragment.class));
        user.longPress("Trip");
        user.tap("Delete");
        user.confirm();
        assertEquals(List.of("Most played", "Recently played"), user.texts(PlaylistsFragment.class));
        // The smart playlists are not counted among the library's playlists, so after the delete
        // none are left.
        assertTrue(AudioLibrary.getInstance().getPlaylists(user.main).isEmpty());
    }

    @Test
    public void aPlaylistNeedsANameToBeMadeOrRenamed() {
        open("Playlists");
        user.menu(R.id.menu_add);
        // An empty name makes no playlist.
        user.type("");
        assertTrue(AudioLibrary.getInstance().getPlaylists(user.main).isEmpty());
        user.menu(R.id.menu_add);
        user.type("Mix");
        user.longPress("Mix");
        user.tap("Rename");
        user.type("");
        assertEquals(List.of("Most played", "Recently played", "Mix"), user.texts(PlaylistsFragment.class));
        // The rename to an empty name is ignored, so the playlist keeps its name Mix.
        assertEquals("Mix", AudioLibrary.getInstance().getPlaylists(user.main).get(0).getTitle());
    }

    @Test
    public void smartPlaylistsListTheMostAndLatestPlayedWithinTheirLimitsAndHide() throws Exception {
        DatabaseHelper stats = DatabaseHelper.getInstance(app);
        // Sets play counts of Evening 3, Gale 2 and Noon 1. A limit of 2 should leave Evening then
        // Gale.
        for (String title : new String[]{"Evening", "Evening", "Evening", "Gale", "Gale", "Noon"}) {
            stats.updatePlayCount(track(title).getId(), title);
        }
        stats.updateLastPlayed(track("Breeze").getId(), "Breeze");
        // The short sleep gives Morning a later last-played time than Breeze, so Morning comes
        // first.
        Thread.sleep(5);
        stats.updateLastPlayed(track("Morning").getId(), "Morning");

        open("Playlists");
        user.longPress("Most played");
        user.tap("Limit to (number of tracks)");
        user.type("2");
        assertEquals(2, PlaylistPreferences.getMostPlayedLimit(app));
        user.tap("Most played");
        assertEquals(List.of("Evening", "Gale"), user.tracks(PlaylistFragment.class));
        user.back();
        user.tap("Recently played");
        // Only the first two rows are checked, the two tracks given last-played times here.
        assertEquals(List.of("Morning", "Breeze"), user.tracks(PlaylistFragment.class).subList(0, 2));
        user.back();

        user.longPress("Most played");
        // Hiding the most played list is saved in the preferences, and the Playlists menu can show
        // it again.
        user.tap("Hide");
        assertEquals(List.of("Recently played"), user.texts(PlaylistsFragment.class));
        assertFalse(PlaylistPreferences.isMostPlayedShown(app));
        user.menu(R.id.menu_show_most_played);
        assertEquals(List.of("Most played", "Recently played"), user.texts(PlaylistsFragment.class));
    }

    @Test
    public void aTrackRemovedFromTheLibraryIsMostPlayedAgainOnceRestored() {
        // Midnight is given one play, so it belongs in most played until it is removed from the
        // library.
        DatabaseHelper.getInstance(app).updatePlayCount(track("Midnight").getId(), "Midnight");
        open("All audio");
        user.longPress("Midnight");
        user.tap("Remove from library");
        user.confirm();
        user.back();
        user.tap("Playlists");
        user.tap("Most played");
        assertFalse(user.tracks(PlaylistFragment.class).contains("Midnight"));
        DatabaseHelper.getInstance(app).clearAudioBlacklist(); // the library settings' "Restore removed audio"
        user.back();
        user.tap("Most played");
        assertTrue(user.tracks(PlaylistFragment.class).contains("Midnight"));
    }

    private static AudioItem track(String title) {
        // Looks through the queue, which starts with every track. An unknown title fails the test
        // with that title.
        for (AudioItem item : AudioLibrary.getInstance().getQueue()) {
            if (item.getTitle().equals(title)) return item;
        }
        throw new AssertionError(title);
    }

    @Test
    public void aFolderLeavesOutASiblingFolderWhoseNameStartsTheSame() throws Exception {
        // Adds a sibling folder First Light Live whose name starts like First Light. Listing
        // Encore among the kept texts proves its track stays out of First Light.
        MediaStoreProvider.addFolder(app, TestMusic.library(music, "Alpha Band/First Light Live/01 Encore/2"));
        open("Folders");
        user.tap("First Light");
        assertEquals(List.of("Morning", "Noon"), only(user.texts(FolderFragment.class), "Morning", "Noon", "Encore"));
    }

    @Test
    public void theQueueSortsTracksOfAnHourOrMoreByLength() throws Exception {
        MediaStoreProvider.addFolder(app, TestMusic.library(music, "Gamma/Takes/01 Twenty/1200", "Gamma/Takes/02 Hour/3600"));
        open("Albums");
        user.longPress("Takes");
        user.tap("Add all to queue");
        user.back();
        user.tap("Queue");
        user.menu(R.id.menu_sort_by_duration);
        // The queue now holds the original six tracks plus the two added ones. Ascending by length
        // puts Twenty and Hour last, at positions 6 and 7. Descending puts them first.
        assertEquals(List.of("Twenty", "Hour"), queue().subList(6, 8));
        user.menu(R.id.menu_sort_asc_desc);
        assertEquals(List.of("Hour", "Twenty"), queue().subList(0, 2));
    }

    @Test
    public void multiSelectKeepsTwoTracksOfOneTitleAndLengthApart() throws Exception {
        // Two tracks share the title Intro and the same length but come from different artists.
        MediaStoreProvider.addFolder(app, TestMusic.library(music, "Alpha Band/Extra/01 Intro/5", "Beta Group/Extra/01 Intro/5"));
        open("Playlists");
        user.menu(R.id.menu_add);
        user.type("Mix");
        user.tap("Mix");
        user.menu(R.id.menu_add_to_playlist);
        // In title order the rows run Breeze, Evening, Gale, Intro, Intro, so positions 3 and 4
        // are the two Intro tracks.
        tickRows(3, 4);
        assertEquals(List.of("Intro", "Intro"), only(user.texts(PlaylistFragment.class), "Intro"));
        user.menu(R.id.menu_add_to_playlist);
        // The second pass taps only row 3, and the playlist then holds one Intro, so the two rows
        // are not treated as one track.
        tickRows(3);
        assertEquals(List.of("Intro"), only(user.texts(PlaylistFragment.class), "Intro"));
    }

    /** Taps the multi-select rows at the positions (in title order) and saves. */
    private void tickRows(int... positions) {
        // Positions count in the multi-select list's title order, and each row must already be
        // laid out to be found.
        RecyclerView list = user.shown(MultiSelectFragment.class).mRecyclerView;
        for (int position : positions) list.findViewHolderForAdapterPosition(position).itemView.performClick();
        user.menu(R.id.menu_save);
    }

    @Test
    public void anAlbumByMoreThanOneArtistIsCreditedToVariousArtists() throws Exception {
        // Four tracks by three artists in one album make the album's credit read Various artists.
        MediaStoreProvider.addFolder(app, TestMusic.library(music, "Alpha Band/Mixed/01 One/2",
                "Alpha Band/Mixed/02 Two/2", "Beta Group/Mixed/03 Three/2", "Gamma Trio/Mixed/04 Four/2"));
        open("Albums");
        user.tap("Mixed");
        assertTrue(user.texts(AlbumFragment.class).contains("Various artists - 4 items"));
    }
}
