/*
 * Shows the play queue as a reorderable list and keeps it in step with the shared AudioLibrary
 * singleton. Arguments from newInstance supply the first list, the highlight, and whether the sort
 * and shuffle menu entries appear; onResume then replaces the list with the library's queue.
 * Drags, swipes, taps and long presses come back from EnhancedRecyclerView through
 * ItemActionListener and become library or audio-service calls, after which the list is redrawn
 * and the current index is re-highlighted. Options items sort, shuffle or clear the queue, and the
 * injected AudioEvents stream moves the highlight whenever the playing item changes.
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

import androidx.appcompat.widget.PopupMenu;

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
import com.welretor.audioswipe.views.custom_views.EnhancedRecyclerView;
import com.welretor.audioswipe.views.custom_views.FastScroller;
import com.welretor.audioswipe.views.fragments.BaseFragment;

import dagger.android.support.AndroidSupportInjection;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import javax.inject.Inject;

import fragment.control.FragmentControl;

public class QueueFragment extends BaseFragment implements EnhancedRecyclerView.ItemActionListener {

    /**
     * Both views are assigned by QueueFragment_ViewBinding and set back to null by its unbind, so
     * they are only usable while the view is bound.
     */
    @BindView(R.id.rvList)
    public EnhancedRecyclerView enhancedRecyclerView;
    @BindView(R.id.fastScroller)
    public FastScroller fastScroller;
    /**
     * Holds the player-state subscription; onDestroyView clears it and onDestroy disposes the container.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Copied from the arguments in setupListFromArguments and read by onPrepareOptionsMenu to show
     * or hide the sort submenu; it stays false when there are no arguments.
     */
    private boolean sortEnabled = false;

    /**
     * These stay null until onPrepareOptionsMenu looks them up in the menu. updateSortMenuItems does nothing while
     * any of them is null.
     */
    private MenuItem sortByAlbumItem;
    private MenuItem sortByArtistItem;
    private MenuItem sortByDurationItem;
    private MenuItem sortByTitleItem;
    private MenuItem sortAscDescItem;

    /**
     * Set from the shuffle-enabled argument and used only to show or hide the shuffle menu item.
     */
    private boolean shuffleEnabled = false;

    /**
     * Field-injected in onAttach; only subscribeToPlayerState reads it.
     */
    @Inject
    AudioEvents audioEvents;

    /**
     * Runs after a drag. The library swaps the two queue entries, and the highlight is then read
     * back from the library rather than computed here, so it follows whatever index swapQueueItems
     * leaves.
     */
    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        AudioLibrary.getInstance().swapQueueItems(fromPosition, toPosition);
        enhancedRecyclerView.setHighlightedItem(AudioLibrary.getInstance().getAudioIndex());
    }

    /**
     * Inflated with attachToRoot false, so the returned view is not yet added to container.
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_audio_list, container, false);
    }

    @Override
    public void onAttach(Context context) {
        // Injection runs before super.onAttach, so audioEvents is already set when
        // onCreateView subscribes to it.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, the framework would not invoke onCreateOptionsMenu,
        // onPrepareOptionsMenu or onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.queue_fragment_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Everything below uses enhancedRecyclerView, so it runs only after the inherited
        // onCreateView has returned the view.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // setupListFromArguments reads everything from getArguments(). When getArguments() is null, the list gets no
        // data, no listener and no movable flag, and sort and shuffle stay hidden.
        if (getArguments() != null) {
            setupListFromArguments();
        }

        // Runs after the argument setup, so the library's current index replaces the
        // highlight-position argument as the highlighted row.
        updateAdapter();

        // A new subscription is made on each view creation and added to disposables; onDestroyView
        // clears it.
        subscribeToPlayerState();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear disposes the current subscription but keeps the container usable for the next
        // onCreateView.
        disposables.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After dispose, the container disposes anything added to it at once, so no subscription
        // outlives the fragment.
        disposables.dispose();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppLogger.logInfo("QueueFragment", "Options item selected: " + item.toString());

        // Each sort case redraws the list and check marks only when the library's sort call
        // returns true; a false result leaves the screen unchanged. Every handled case returns
        // true to mark the item as consumed.
        switch (item.getItemId()) {
            case R.id.menu_sort_by_album: {
                AppLogger.logInfo("QueueFragment", "Sorting audio queue by album.");
                if (AudioLibrary.getInstance().sortByAlbum()) {
                    updateList(AudioLibrary.getInstance().getAudioList());
                    updateSortMenuItems();
                }

                return true;
            }
            case R.id.menu_sort_by_artist: {
                AppLogger.logInfo("QueueFragment", "Sorting audio queue by artist.");
                if (AudioLibrary.getInstance().sortByArtist()) {
                    updateList(AudioLibrary.getInstance().getAudioList());
                    updateSortMenuItems();
                }

                return true;
            }
            case R.id.menu_sort_by_duration: {
                AppLogger.logInfo("QueueFragment", "Sorting audio queue by duration.");
                if (AudioLibrary.getInstance().sortByDuration()) {
                    updateList(AudioLibrary.getInstance().getAudioList());
                    updateSortMenuItems();
                }

                return true;
            }
            case R.id.menu_sort_by_title: {
                AppLogger.logInfo("QueueFragment", "Sorting audio queue by title.");
                if (AudioLibrary.getInstance().sortByTitle()) {
                    updateList(AudioLibrary.getInstance().getAudioList());
                    updateSortMenuItems();
                }

                return true;
            }
            case R.id.menu_sort_asc_desc: {
                AppLogger.logInfo("QueueFragment", "Sorting audio queue by ASC/DESC.");
                // The new direction is the inverse of the item's current check mark. It is read
                // before updateSortMenuItems rewrites the mark, and relies on onPrepareOptionsMenu having found the
                // item.
                AudioLibrary.getInstance().setSortAscending(!sortAscDescItem.isChecked());
                // Re-apply the current sort type with the new direction.
                boolean sorted = false;
                // RANDOM has no case here, so sorted stays false and the list is not redrawn, but
                // the check marks below are still rewritten.
                switch (AudioLibrary.getInstance().getSortType()) {
                    case ALBUM:
                        sorted = AudioLibrary.getInstance().sortByAlbum();
                        break;
                    case ARTIST:
                        sorted = AudioLibrary.getInstance().sortByArtist();
                        break;
                    case LENGTH:
                        sorted = AudioLibrary.getInstance().sortByDuration();
                        break;
                    case TITLE:
                        sorted = AudioLibrary.getInstance().sortByTitle();
                }

                if (sorted) {
                    updateList(AudioLibrary.getInstance().getAudioList());
                }

                updateSortMenuItems();

                return true;
            }
            case R.id.menu_shuffle: {
                AppLogger.logInfo("QueueFragment", "Shuffling the current audio queue.");
                if (AudioLibrary.getInstance().shuffleQueue()) {
                    AppLogger.logInfo("QueueFragment", "Updating the list view.");
                    // Shuffle redraws from getQueue, while the sort cases redraw from
                    // getAudioList.
                    updateList(AudioLibrary.getInstance().getQueue());
                    updateSortMenuItems();
                } else {
                    AppLogger.logInfo("QueueFragment", "List update is not needed.");
                }
                return true;
            }
            case R.id.menu_clear: {
                AppLogger.logInfo("QueueFragment", "User chose to clear their current queue.");
                // The queue is cleared only after the user confirms. The rows are cleared before
                // the library call; an exception from either step is logged and reported, and no
                // toast is shown.
                Utils.showConfirmDialog(getActivity(), getString(R.string.clear_queue), getString(R.string.clear_queue_message), new Utils.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        try {
                            enhancedRecyclerView.clearItems();
                            AudioLibrary.getInstance().clearQueue();
                            Utils.showToast(getActivity(), getString(R.string.queue_cleared), false);
                        } catch (Exception e) {
                            AppLogger.logError("QueueFragment", "Could not clear the audio queue: " + e);
                            AppLogger.reportNonFatal(e);
                        }
                    }

                    // Cancelling leaves both the queue and the list untouched.
                    @Override
                    public void onCancel() {

                    }
                });
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        try {
            // The lookups run in order; if one throws, the remaining fields keep their earlier
            // values and the error is only logged and reported.
            menu.findItem(R.id.menu_sort_by).setVisible(sortEnabled);
            menu.findItem(R.id.menu_shuffle).setVisible(shuffleEnabled);
            sortByAlbumItem = menu.findItem(R.id.menu_sort_by_album);
            sortByArtistItem = menu.findItem(R.id.menu_sort_by_artist);
            sortByDurationItem = menu.findItem(R.id.menu_sort_by_duration);
            sortByTitleItem = menu.findItem(R.id.menu_sort_by_title);
            sortAscDescItem = menu.findItem(R.id.menu_sort_asc_desc);
            // Check marks are set as soon as the items are known, so the menu opens showing the
            // library's current sort type and direction.
            updateSortMenuItems();
        } catch (Exception e) {
            AppLogger.logError("QueueFragment", "Could not hide menu buttons. " + e);
            AppLogger.reportNonFatal(e);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        // On every resume the list is replaced with the library's queue, so changes made while the
        // fragment was paused show up here.
        setTitle(getString(R.string.queue));
        ((BaseActivity) getActivity()).setActionBarVisible(true);
        updateList(AudioLibrary.getInstance().getQueue());
        super.onResume();
    }

    /**
     * A tap opens a popup menu for the row; the item and position are captured now and passed to
     * onPopupMenuItemClick when the user picks an entry.
     */
    @Override
    public void onItemClicked(View v, int position) {
        try {
            AudioItem audioItem = enhancedRecyclerView.getItem(position);
            PopupMenu popupMenu = new PopupMenu(getActivity(), v);
            popupMenu.inflate(R.menu.queue_pup_menu);
            popupMenu.setOnMenuItemClickListener(item -> onPopupMenuItemClick(audioItem, position, item));
            popupMenu.show();
        } catch (Exception e) {
            AppLogger.logError("QueueFragment", "Could not handle long interaction: " + e);
            AppLogger.reportNonFatal(e);
        }
    }

    @Override
    public void onItemLongPressed(int position) {
        try {
            AppLogger.logInfo("QueueFragment", "Song selected at position: " + position);
            if (!AudioLibrary.getInstance().getAudioList().get(position).isUnplayable()) {
                AudioLibrary.getInstance().setAudioPosition(position);
                // Play then pause loads the chosen item, so the player shows it, paused.
                AudioServiceController.getInstance().play(getActivity());
                AudioServiceController.getInstance().pauseTransport(getActivity(), false);
                // With a toolbar host, its placeholder is updated in place. Otherwise
                // FragmentControl closes all fragments.
                if (hasPlaceholder()) {
                    showPlaceholder(getString(R.string.queue), "");
                } else {
                    FragmentControl.closeAllFragments(getActivity().getSupportFragmentManager());
                }
            } else {
                AppLogger.logInfo("QueueFragment", "User tried to select a bad audio item.");
                Utils.showToast(getActivity(), getString(R.string.cannot_play_audio), false);
            }
        } catch (Exception e) {
            AppLogger.logError("QueueFragment", "Unable to playRequest audio. " + e);
            Utils.showToast(getActivity(), getString(R.string.cannot_play_audio), false);
            AppLogger.reportNonFatal(e);
        }
    }

    /**
     * Replaces the adapter data entirely, redraws, and re-highlights the library's current index;
     * callers pass either getQueue or getAudioList.
     */
    public void updateList(final ArrayList<AudioItem> audioItems) {
        enhancedRecyclerView.setListData(audioItems);
        enhancedRecyclerView.refreshAdapter();
        enhancedRecyclerView.setHighlightedItem(AudioLibrary.getInstance().getAudioIndex());
    }

    @Override
    public void onItemSwiped(int position) {
        removeFromQueue(position);
    }

    /**
     * Lists the library's playlists; picking one adds this single item to it through
     * addItemToPlaylist.
     */
    private void showAddToPlaylistDialog(final AudioItem audioItem) {
        Utils.showCreatePlaylistDialog(getActivity(), getString(R.string.add_to_playlist), AudioLibrary.getInstance().getPlaylists(getActivity()), listItem -> addItemToPlaylist(audioItem, listItem));
    }

    private void addItemToPlaylist(AudioItem audioItem, ListItem listItem) {
        AudioLibrary.getInstance().addSongToPlaylist(getActivity(), listItem, audioItem);
    }

    /**
     * Unknown ids do nothing, and every choice returns true, so the popup treats the click as
     * handled.
     */
    private boolean onPopupMenuItemClick(final AudioItem audioItem, final int position, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_remove_from_library:
                removeFromLibrary(position, audioItem);
                break;
            case R.id.menu_remove_from_queue:
                removeFromQueue(position);
                break;
            case R.id.menu_add_to_playlist:
                showAddToPlaylistDialog(audioItem);
                break;
        }
        return true;
    }

    private void onRemoveFromLibraryResult(int position, AudioItem audioItem, boolean result) {
        if (result) {
            // On success the row leaves the queue as a remove-from-queue does, so the current
            // index follows it. Both outcomes show a toast that names the title.
            removeFromQueue(position);
            Utils.showToast(getActivity(), getString(R.string.removed, audioItem.getTitle()), true);
            AppLogger.logInfo("QueueFragment", "Removed: " + audioItem.getTitle());
        } else {
            AppLogger.logError("QueueFragment", "Could not remove the album.");
            Utils.showToast(getActivity(), getString(R.string.could_not_remove, audioItem.getTitle()), true);
        }
    }

    /**
     * Packs the list, the highlight index and the flags under the keys that setupListFromArguments
     * reads back; movable, shuffle and sort are always true here. Arguments survive fragment
     * recreation, unlike values held in plain fields.
     */
    public static QueueFragment newInstance(ArrayList<AudioItem> audioItems, int selectedListPosition) {
        QueueFragment queueFragment = new QueueFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("list-data", audioItems);
        args.putBoolean("movable-items", true);
        args.putInt("highlight-position", selectedListPosition);
        args.putBoolean("shuffle-enabled", true);
        args.putBoolean("sort-enabled", true);
        queueFragment.setArguments(args);
        return queueFragment;
    }

    /**
     * Needs non-null arguments, which onCreateView checks first. Missing keys read as null, false
     * or 0.
     */
    private void setupListFromArguments() {
        enhancedRecyclerView.setListData(getArguments().getParcelableArrayList("list-data"));
        enhancedRecyclerView.setMovableItems(getArguments().getBoolean("movable-items"));
        enhancedRecyclerView.setHighlightedItem(getArguments().getInt("highlight-position"));
        enhancedRecyclerView.setItemActionListener(this);
        shuffleEnabled = getArguments().getBoolean("shuffle-enabled");
        sortEnabled = getArguments().getBoolean("sort-enabled");
    }

    /**
     * The item is wrapped in a one-element list for confirmRemoveFromLibrary, which asks the user
     * and reports the outcome through the lambda together with the captured position.
     */
    private void removeFromLibrary(int position, AudioItem audioItem) {
        AppLogger.logInfo("QueueFragment", "User has selected the remove song from library action. ID:" + position);
        ArrayList<AudioItem> audioItems = new ArrayList<>();
        audioItems.add(audioItem);
        AudioLibrary.getInstance().confirmRemoveFromLibrary(getActivity(), audioItem.getTitle(), audioItems, result -> onRemoveFromLibraryResult(position, audioItem, result));
    }

    private void removeFromQueue(int position) {
        try {
            // Removal goes through the audio service controller, then the list drops the row and
            // highlights the library's current index. Errors are logged only.
            AudioServiceController.getInstance().removeFromQueue(getActivity(), position);
            enhancedRecyclerView.notifyItemRemoved(position, AudioLibrary.getInstance().getAudioIndex());
        } catch (Exception e) {
            AppLogger.logError("QueueFragment", "Could not remove the item from the queue: " + e);
            AppLogger.reportNonFatal(e);
        }
    }

    /**
     * Each emitted item only triggers a re-highlight; the item itself is ignored, and the index
     * comes from the library.
     */
    private void subscribeToPlayerState() {
        Disposable disposable = audioEvents.getAudioItemObservable().subscribe(audioItem -> updateHighlightedPosition(audioItem));

        disposables.add(disposable);
    }

    /**
     * Errors are logged and reported, so view creation continues without the fast scroller or the
     * highlight.
     */
    private void updateAdapter() {
        try {
            enhancedRecyclerView.attachFastScroller(fastScroller);
            enhancedRecyclerView.setHighlightedItem(AudioLibrary.getInstance().getAudioIndex());
        } catch (Exception e) {
            AppLogger.logError("QueueFragment", "Could not update the adapter: " + e);
            AppLogger.reportNonFatal(e);
        }
    }

    /**
     * The null check covers events that arrive while the view field is unbound; isAdded is passed
     * along as the second argument.
     */
    private void updateHighlightedPosition(AudioItem audioItem) {
        try {
            AppLogger.logInfo("QueueFragment", "Updating the highlighted list position.");
            if (enhancedRecyclerView != null) {
                enhancedRecyclerView.setItemHighlighted(AudioLibrary.getInstance().getAudioIndex(), isAdded());
            }
        } catch (Exception e) {
            AppLogger.logError("QueueFragment", "Could not update the audio list position. " + e);
            AppLogger.reportNonFatal(e);
        }
    }

    /**
     * Mirrors the library's sort type into the four check marks: exactly one is checked for ALBUM,
     * ARTIST, LENGTH or TITLE, and all are cleared for RANDOM. The direction item then follows
     * isSortAscending. For example, after sorting by artist descending, only the artist item and
     * no direction mark are checked.
     */
    private void updateSortMenuItems() {
        if (sortByAlbumItem == null || sortByArtistItem == null || sortByDurationItem == null || sortByTitleItem == null || sortAscDescItem == null) {
            AppLogger.logError("QueueFragment", "Sort menu items are null.");
            return;
        }

        switch (AudioLibrary.getInstance().getSortType()) {
            case ALBUM:
                AppLogger.logInfo("QueueFragment", "Checking the sort album menu item.");
                sortByAlbumItem.setChecked(true);
                sortByArtistItem.setChecked(false);
                sortByDurationItem.setChecked(false);
                sortByTitleItem.setChecked(false);
                break;
            case ARTIST:
                AppLogger.logInfo("QueueFragment", "Checking the sort artist menu item.");
                sortByArtistItem.setChecked(true);
                sortByAlbumItem.setChecked(false);
                sortByDurationItem.setChecked(false);
                sortByTitleItem.setChecked(false);
                break;
            case LENGTH:
                AppLogger.logInfo("QueueFragment", "Checking the sort duration menu item.");
                sortByDurationItem.setChecked(true);
                sortByAlbumItem.setChecked(false);
                sortByArtistItem.setChecked(false);
                sortByTitleItem.setChecked(false);
                break;
            case TITLE:
                AppLogger.logInfo("QueueFragment", "Checking the sort title menu item.");
                sortByTitleItem.setChecked(true);
                sortByAlbumItem.setChecked(false);
                sortByArtistItem.setChecked(false);
                sortByDurationItem.setChecked(false);
                break;
            case RANDOM:
                AppLogger.logInfo("QueueFragment", "Un-checking all sort menu items.");
                sortByAlbumItem.setChecked(false);
                sortByArtistItem.setChecked(false);
                sortByDurationItem.setChecked(false);
                sortByTitleItem.setChecked(false);
        }

        sortAscDescItem.setChecked(AudioLibrary.getInstance().isSortAscending());
    }
}
