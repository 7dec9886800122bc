/*
 * Shows the device's audio items in a scrolling list with a loading spinner, and keeps the row of
 * the current item highlighted. onAttach injects dependencies, and onCreate reads the sort and
 * shuffle flags and builds the adapter. onCreateView wires the RecyclerView, starts a
 * LoadAllSongsTask whose callback fills the adapter, and subscribes to audio item changes that
 * move the highlight. Sort, shuffle and asc/desc menu choices are saved in the AudioLibrary
 * singleton, which then supplies a re-sorted list for the adapter, and the menu check marks are
 * rebuilt from that saved state. Row popups add an item to the queue or a playlist or remove it,
 * and a row tap pushes the adapter's items into AudioLibrary before playing by index.
 */
package com.welretor.audioswipe.views.fragments.standard.library;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.activities.BaseActivity;
import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.audioswipe.audio_player.AudioLibrary;
import com.welretor.audioswipe.audioswipe.audio_service.AudioServiceController;
import com.welretor.audioswipe.audioswipe.audio_service.events.AudioEvents;
import com.welretor.audioswipe.audioswipe.util.Utils;
import com.welretor.audioswipe.models.AudioItem;
import com.welretor.audioswipe.models.ListItem;
import com.welretor.audioswipe.views.custom_views.FastScroller;
import com.welretor.audioswipe.views.custom_views.adapters.AudioListAdapter;
import com.welretor.audioswipe.views.fragments.BaseFragment;

import app.callbacks.ViewEventListener;
import fragment.control.FragmentControl;
import app.settings.prefs.SortPreferences;
import app.tasks.LoadAllSongsTask;

import dagger.android.support.AndroidSupportInjection;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

/**
 * The adapter calls back into this fragment through ViewEventListener, with the row position, for
 * both taps and popup clicks.
 */
public class AllAudioFragment
        extends BaseFragment
        implements ViewEventListener {

    private final static String TAG = "AllSongsFragment";

    /**
     * Its item observable feeds onAudioItemChanged, which moves the highlighted row.
     */
    AudioEvents audioEvents;

    @BindView(R.id.pbLoadingSpinner)
    public ProgressBar pbLoadingSpinner;

    @BindView(R.id.rvList)
    public RecyclerView recyclerView;

    @BindView(R.id.fastScroller)
    public FastScroller fastScroller;

    /**
     * Holds the rows shown on screen and is the source that saveQueue hands to AudioLibrary, so
     * adapter positions and library indexes line up after a tap.
     */
    private AudioListAdapter adapter;

    /**
     * These five references are looked up again on every onPrepareOptionsMenu and are null before
     * the first call.
     */
    private MenuItem sortByAlbumItem;
    private MenuItem sortByArtistItem;
    private MenuItem sortByDurationItem;
    private MenuItem sortByTitleItem;
    private MenuItem sortAscDescItem;

    /**
     * Overwritten with a new task by each startLoading call, so only the latest task is held here.
     */
    private LoadAllSongsTask audioLoader;

    /**
     * The one container is shared by every subscription this fragment makes across view
     * recreations.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Both default to false and are set only by readArguments, so a fragment built without
     * arguments hides the sort and shuffle entries.
     */
    private boolean sortEnabled = false;
    private boolean shuffleEnabled = false;

    // Constructors.

    /**
     * Default constructor.
     */
    public AllAudioFragment() {
    }

    /**
     * newInstance sets both flags to true, so fragments made here always show the sort and shuffle
     * menu entries.
     */
    public static AllAudioFragment newInstance() {
        AllAudioFragment fragment = new AllAudioFragment();
        Bundle args = new Bundle();
        args.putBoolean("shuffle-enabled", true);
        args.putBoolean("sort-enabled", true);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Bundle.getBoolean returns false for a missing key, so an argument bundle without these keys
     * disables both entries.
     */
    private void readArguments() {
        shuffleEnabled = getArguments().getBoolean("shuffle-enabled");
        sortEnabled = getArguments().getBoolean("sort-enabled");
    }

    // Loading methods.

    private void startLoading() {
        audioLoader = new LoadAllSongsTask();
        // Results come back through onAudioListLoaded, which checks isAdded before touching the
        // views.
        audioLoader.setListener(this::onAudioListLoaded);
        executeLoader();
    }

    private void executeLoader() {
        // The host activity is the task's only argument.
        audioLoader.execute(getActivity());
    }

    // Audio methods & listeners.

    private void subscribeToAudioItems() {
        Disposable disposable = audioEvents.getAudioItemObservable()
                .subscribe(this::onAudioItemChanged);
        // The subscription is kept in disposables, which onDestroyView clears and onDestroy disposes.
        disposables.add(disposable);
    }

    /**
     * Saves the items of the list as the current audio list.
     */
    private void saveQueue() {
        // Passes the adapter's current item list to AudioLibrary, so position N in the list is
        // index N in AudioLibrary's audio list when onItemSelected looks it up.
        AudioLibrary.getInstance().updateAudioList(adapter.getItems());
    }

    /**
     * Set up the RecyclerView to receive data.
     */
    private void setupRecyclerView(Context context) {
        // The layout manager is set before the adapter, and the fast scroller is attached only
        // once the list is fully configured.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        fastScroller.setRecyclerView(recyclerView);
    }

    private void createAdapter() {
        // Starts with no items; the list is filled later by onAudioListLoaded or setAudioList.
        adapter = new AudioListAdapter(null, this);
    }

    //  Callback methods.

    /**
     * Called when the audio list has been loaded from the device.
     *
     * @param audioItems the loaded audio items.
     */
    private void onAudioListLoaded(ArrayList<AudioItem> audioItems) {
        // Items are applied only when isAdded() holds. Otherwise they are dropped with only a log
        // entry, and the spinner is left as it was.
        if (isAdded()) {
            // Hide the loading view.
            if (pbLoadingSpinner != null) {
                pbLoadingSpinner.setVisibility(View.GONE);
            }
            // Update the audio list.
            if (adapter != null && recyclerView != null) {
                // notifyDataSetChanged redraws every row, since the whole item list is replaced.
                adapter.setItems(audioItems);
                adapter.notifyDataSetChanged();
            } else {
                AppLogger.logError(TAG, "recyclerView is null: " + (recyclerView == null));
                AppLogger.logError(TAG, "recyclerViewAdapter is null: " + (adapter == null));
            }
        } else {
            AppLogger.logError(TAG, "Fragment is not currently added to an activity.");
        }
    }

    private void onAudioItemChanged(AudioItem audioItem) {
        updateHighlightedItem(audioItem);
    }

    /**
     * On success, the row at the position captured when the popup opened is removed and a toast
     * names the item; on failure, the list is left as it is and an error toast is shown.
     */
    private void onSongRemoveResult(int position, AudioItem audioItem, boolean result) {
        if (result) {
            adapter.removeItem(position);

            Utils.showToast(getActivity(), getString(R.string.removed, audioItem.getTitle()), true);

            AppLogger.logInfo(TAG, "Removed: " + audioItem.getTitle());
        } else {
            AppLogger.logError(TAG, "Could not remove the album.");

            Utils.showToast(getActivity(), getString(R.string.could_not_remove, audioItem.getTitle()), true);
        }
    }

    // User action methods.

    private boolean handleItemMenuClick(int position, AudioItem audioItem, MenuItem menuItem) {
        // handleItemMenuClick returns true for every id, including ids not listed here, so the
        // popup treats each click as handled.
        switch (menuItem.getItemId()) {
            case R.id.menu_add_to_playlist:
                // The dialog lists AudioLibrary's playlists for this activity; the ListItem the
                // user picks is the playlist the song is added to.
                Utils.showCreatePlaylistDialog(
                        getActivity(),
                        getString(R.string.add_to_playlist),
                        AudioLibrary.getInstance().getPlaylists(getActivity()),
                        new Utils.ListDialogCallback() {
                            @Override
                            public void onItemSelected(ListItem listItem) {
                                AudioLibrary.getInstance().addSongToPlaylist(getActivity(), listItem, audioItem);
                            }
                        });
                break;
            case R.id.menu_remove_from_library:
                AppLogger.logInfo(TAG, "User has selected the remove song from library action. ID:" + position);

                // The item is wrapped in a one-element list because confirmRemoveFromLibrary takes
                // a list of items.
                ArrayList<AudioItem> audioItems = new ArrayList<>();
                audioItems.add(audioItem);
                // The confirm call reports a boolean result later, and onSongRemoveResult receives
                // the position and item captured here.
                AudioLibrary.getInstance().confirmRemoveFromLibrary(
                        getActivity(),
                        audioItem.getTitle(),
                        audioItems,
                        result -> onSongRemoveResult(position, audioItem, result));
                break;
            case R.id.menu_add_to_queue:
                // The item is read from the adapter again at this position when the menu entry is
                // clicked.
                AudioLibrary.getInstance().addToQueue(adapter.getItem(position));
                Utils.showToast(getActivity(), getString(R.string.added_to_queue_param, audioItem.getTitle()), false);
                break;
            case R.id.menu_add_to_next_in_queue:
                AudioLibrary.getInstance().addToQueueNext(adapter.getItem(position));
                Utils.showToast(getActivity(), getString(R.string.added_to_next_in_queue_param, audioItem.getTitle()), false);
                break;
        }

        return true;
    }

    /**
     * Public entry that highlights the row matching AudioLibrary's current index; isAdded tells
     * the adapter whether the fragment is attached, and any exception is logged and swallowed.
     */
    public void updateListPosition() {
        try {
            AppLogger.logInfo(TAG, "Updating the highlighted list position.");

            if (adapter != null) {
                int position = AudioLibrary.getInstance().getAudioIndex();
                adapter.setHighlightedPosition(position, isAdded());
            }
        } catch (Exception e) {
            AppLogger.logError(TAG, "Could not update the audio list position. " + e);
        }
    }

    /**
     * Works like updateListPosition but also passes the item's title to the adapter; it runs for
     * every item the audioEvents observable emits.
     */
    private void updateHighlightedItem(AudioItem audioItem) {
        try {
            AppLogger.logInfo(TAG, "Updating the highlighted list position.");

            if (adapter != null) {
                int position = AudioLibrary.getInstance().getAudioIndex();
                adapter.setHighlightedItem(position, audioItem.getTitle(), isAdded());
            }
        } catch (Exception e) {
            AppLogger.logError(TAG, "Could not update the audio list position. " + e);
        }
    }

    private void resetPlaybackState() {
    }

    /**
     * Update the sort menu items to alert the user as to what the current sort type is.
     */
    private void updateSortMenuItems() {
        // These items stay null until onPrepareOptionsMenu has looked them up. Before that, only an error is logged.
        if (sortByAlbumItem != null && sortByArtistItem != null && sortByDurationItem != null
                && sortByTitleItem != null && sortAscDescItem != null) {
            // The sort type is read back from saved preferences, so the check marks follow what
            // was last stored, not what the list currently shows.
            SortPreferences.SortOrder sortType = AudioLibrary.getInstance().loadSortType(getActivity());

            // Each named sort type checks its own item and clears the other three; RANDOM clears
            // all four, so shuffle shows as no sort checked.
            switch (sortType) {
                case ALBUM:
                    AppLogger.logInfo(TAG, "Checking the sort album menu item.");
                    sortByAlbumItem.setChecked(true);
                    sortByArtistItem.setChecked(false);
                    sortByDurationItem.setChecked(false);
                    sortByTitleItem.setChecked(false);
                    break;
                case ARTIST:
                    AppLogger.logInfo(TAG, "Checking the sort artist menu item.");
                    sortByArtistItem.setChecked(true);
                    sortByAlbumItem.setChecked(false);
                    sortByDurationItem.setChecked(false);
                    sortByTitleItem.setChecked(false);
                    break;
                case LENGTH:
                    AppLogger.logInfo(TAG, "Checking the sort duration menu item.");
                    sortByDurationItem.setChecked(true);
                    sortByAlbumItem.setChecked(false);
                    sortByArtistItem.setChecked(false);
                    sortByTitleItem.setChecked(false);
                    break;
                case TITLE:
                    AppLogger.logInfo(TAG, "Checking the sort title menu item.");
                    sortByTitleItem.setChecked(true);
                    sortByAlbumItem.setChecked(false);
                    sortByArtistItem.setChecked(false);
                    sortByDurationItem.setChecked(false);
                    break;
                case RANDOM:
                    AppLogger.logInfo(TAG, "Un-checking all sort menu items.");
                    sortByAlbumItem.setChecked(false);
                    sortByArtistItem.setChecked(false);
                    sortByDurationItem.setChecked(false);
                    sortByTitleItem.setChecked(false);
                    break;
            }
            // Set the sort asc/desc checkbox.
            sortAscDescItem.setChecked(AudioLibrary.getInstance().isQueryAscending());
        } else {
            AppLogger.logError(TAG, "Sort menu items are null.");
        }
    }

    // Lifecycle methods.

    @Override
    public View createView(LayoutInflater inflater, ViewGroup viewGroup) {
        // attachToRoot is false, so the fragment framework, not the inflater, adds the view to the
        // container.
        return inflater.inflate(
                R.layout.fragment_audio_list,
                viewGroup,
                false);
    }

    @Override
    public void onAttach(Context context) {
        // Injection runs before the superclass call, so audioEvents is set before anything
        // else can use it. subscribeToAudioItems dereferences it with no null check.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, Android would not call onCreateOptionsMenu, onPrepareOptionsMenu or
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);

        // With no arguments, both flags stay false, and onPrepareOptionsMenu hides the sort and shuffle menu
        // entries.
        if (getArguments() != null) {
            readArguments();
        }

        // The adapter is built here, before onCreateView, because setupRecyclerView attaches it to the list.
        createAdapter();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Menu item references are taken later in onPrepareOptionsMenu, not here.
        inflater.inflate(R.menu.all_songs_fragment_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // recyclerView, fastScroller and pbLoadingSpinner are used below without null checks, so
        // they must be bound by the time super.onCreateView returns.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        setupRecyclerView(view.getContext());

        // The spinner stays visible until onAudioListLoaded hides it while the fragment is added.
        pbLoadingSpinner.setVisibility(View.VISIBLE);

        // Loading starts after the adapter is attached, so the result callback can fill the list
        // at once.
        startLoading();

        // A new subscription is added each time the view is created. onDestroyView clears it again.
        subscribeToAudioItems();

        AppLogger.logInfo(TAG, "onCreateView();");

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear, unlike dispose, leaves the container open, so the subscription made when the view
        // is created again can still be added.
        disposables.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After dispose, the container is closed for good; RxJava disposes anything added to it
        // later straight away.
        disposables.dispose();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppLogger.logInfo(TAG, "Options item selected: " + item.toString());

        switch (item.getItemId()) {
            // Each sort choice follows the same order: save the type, fetch the list AudioLibrary
            // sorts by it, show that list, then refresh the check marks. For example, picking
            // artist saves ARTIST, reorders the rows, and leaves only the artist item checked.
            case R.id.menu_sort_by_album:
                AppLogger.logInfo(TAG, "Sorting audio queue by album.");
                AudioLibrary.getInstance().saveSortType(getActivity(), SortPreferences.SortOrder.ALBUM);
                setAudioList(AudioLibrary.getInstance().getSortedAudioList(getActivity(), false));
                updateSortMenuItems();
                return true;
            case R.id.menu_sort_by_artist:
                AppLogger.logInfo(TAG, "Sorting audio queue by artist.");
                AudioLibrary.getInstance().saveSortType(getActivity(), SortPreferences.SortOrder.ARTIST);
                setAudioList(AudioLibrary.getInstance().getSortedAudioList(getActivity(), false));
                updateSortMenuItems();
                return true;
            case R.id.menu_sort_by_duration:
                AppLogger.logInfo(TAG, "Sorting audio queue by duration.");
                AudioLibrary.getInstance().saveSortType(getActivity(), SortPreferences.SortOrder.LENGTH);
                setAudioList(AudioLibrary.getInstance().getSortedAudioList(getActivity(), false));
                updateSortMenuItems();
                return true;
            case R.id.menu_sort_by_title:
                AppLogger.logInfo(TAG, "Sorting audio queue by title.");
                AudioLibrary.getInstance().saveSortType(getActivity(), SortPreferences.SortOrder.TITLE);
                setAudioList(AudioLibrary.getInstance().getSortedAudioList(getActivity(), false));
                updateSortMenuItems();
                return true;
            case R.id.menu_shuffle:
                AppLogger.logInfo(TAG, "Shuffling the current audio queue.");
                AudioLibrary.getInstance().saveSortType(getActivity(), SortPreferences.SortOrder.RANDOM);
                AppLogger.logInfo(TAG, "Updating the list view.");
                // A new seed is generated before the list is fetched, so each shuffle gives a new
                // random order rather than repeating the last one.
                AudioLibrary.getInstance().generateSeed();
                setAudioList(AudioLibrary.getInstance().getSortedAudioList(getActivity(), false));
                updateSortMenuItems();
                return true;
            case R.id.menu_sort_asc_desc:
                AppLogger.logInfo(TAG, "Sorting audio queue by ASC/DESC.");

                // The new direction is the inverse of the check mark as it is now: if the item
                // shows checked (ascending), false is stored, and updateSortMenuItems below
                // unchecks it from isQueryAscending.
                AudioLibrary.getInstance().setQueryAscending(!sortAscDescItem.isChecked());

                boolean playlistChanged = true;
                // For album, artist, length and title, the same sort type is saved again and the
                // list is re-fetched in the new direction. For RANDOM, or any other type, the rows
                // are left in place and only the check marks are refreshed.
                switch (AudioLibrary.getInstance().loadSortType(getActivity())) {
                    case ALBUM:
                        AudioLibrary.getInstance().saveSortType(getActivity(), SortPreferences.SortOrder.ALBUM);
                        break;
                    case ARTIST:
                        AudioLibrary.getInstance().saveSortType(getActivity(), SortPreferences.SortOrder.ARTIST);
                        break;
                    case LENGTH:
                        AudioLibrary.getInstance().saveSortType(getActivity(), SortPreferences.SortOrder.LENGTH);
                        break;
                    case TITLE:
                        AudioLibrary.getInstance().saveSortType(getActivity(), SortPreferences.SortOrder.TITLE);
                        break;
                    default:
                        playlistChanged = false;
                }
                if (playlistChanged) {
                    setAudioList(AudioLibrary.getInstance().getSortedAudioList(getActivity(), false));
                }
                updateSortMenuItems();
                return true;
        }

        // Ids not handled above go to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        try {
            // If any lookup or visibility call throws, the rest of this block is skipped and the
            // error is logged, so later menu fields keep their previous values.
            menu.findItem(R.id.menu_sort_by).setVisible(sortEnabled);
            menu.findItem(R.id.menu_shuffle).setVisible(shuffleEnabled);
            sortByAlbumItem = menu.findItem(R.id.menu_sort_by_album);
            sortByArtistItem = menu.findItem(R.id.menu_sort_by_artist);
            sortByDurationItem = menu.findItem(R.id.menu_sort_by_duration);
            sortByTitleItem = menu.findItem(R.id.menu_sort_by_title);
            sortAscDescItem = menu.findItem(R.id.menu_sort_asc_desc);
            // Runs each time the menu is prepared, so the check marks always follow the saved sort
            // type and direction.
            updateSortMenuItems();
        } catch (Exception e) {
            AppLogger.logError(TAG, "Could not hide menu buttons. " + e);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        // The title and action bar are set before super.onResume; the cast requires the host
        // activity to be a BaseActivity.
        setTitle(getString(R.string.all_audio));
        ((BaseActivity) getActivity()).setActionBarVisible(true);
        super.onResume();
    }

    /**
     * Public setter used by the sort handlers; a null list is logged and the current rows are
     * kept.
     */
    public void setAudioList(ArrayList<AudioItem> audioItems) {
        if (audioItems != null) {
            adapter.setItems(audioItems);
            adapter.notifyDataSetChanged();
        } else {
            AppLogger.logError(TAG, "listData is null.");
        }
    }

    // interface implementations.

    @Override
    public void onViewClicked(View view, int position) {
        // The popup is built before the null check, but it is shown only when the tapped position
        // has an item.
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        popupMenu.inflate(R.menu.all_songs_pup_menu);
        AudioItem audioItem = adapter.getItem(position);
        if (audioItem == null) {
            AppLogger.logError(TAG, "The selected item is null.");
            return;
        }
        // Position and item are captured now, so the menu handler acts on the row that was tapped.
        popupMenu.setOnMenuItemClickListener(menuItem -> handleItemMenuClick(position, audioItem, menuItem));
        popupMenu.show();
    }

    @Override
    public void onItemSelected(int position) {
        AppLogger.logInfo(TAG, "Song selected at position: " + position);
        // saveQueue runs first, so get(position) on AudioLibrary's list returns the same item the
        // user tapped.
        saveQueue();
        try {
            // A position outside the library list throws here; the catch logs it and shows the
            // cannot-play toast.
            AudioItem item = AudioLibrary.getInstance().getAudioList().get(position);
            if (!item.isUnplayable()) {
                // The library index is set first, so play starts the chosen item.
                AudioLibrary.getInstance().setAudioPosition(position);
                // Play then pause loads the chosen item, so the player shows it, paused.
                AudioServiceController.getInstance().play(getActivity());
                AudioServiceController.getInstance().pauseTransport(getActivity(), false);
                // With a placeholder, this fragment stays open: the highlight moves and the
                // placeholder is shown with the all-audio title. Without one, every fragment in
                // the activity's support fragment manager is closed through FragmentControl.
                if (hasPlaceholder()) {
                    updateListPosition();
                    resetPlaybackState();
                    showPlaceholder(getString(R.string.all_audio), "");
                } else {
                    FragmentControl.closeAllFragments(getActivity().getSupportFragmentManager());
                }
            } else {
                AppLogger.logInfo(TAG, "User tried to select a bad audio item.");
                Utils.showToast(
                        getActivity(), getString(R.string.cannot_play_audio), false);
            }
        } catch (Exception e) {
            AppLogger.logError(TAG, "Unable to playRequest audio. " + e);
            Utils.showToast(
                    getActivity(), getString(R.string.cannot_play_audio), false);
        }
    }
}
