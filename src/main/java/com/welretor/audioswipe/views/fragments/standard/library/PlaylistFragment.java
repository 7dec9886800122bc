/*
 * Shows the songs of one playlist on top of the album pager and edits that playlist. The playlist
 * is given by parentListItem, set through newInstance. Its songs are loaded with LoadPlaylistTask
 * when the view is created and again after songs are added. A secondary label of "S" on the parent
 * item hides both the toolbar button for adding songs and the popup entry for removing a song.
 * Tapping a song opens a popup that queues it or removes it, and the add button opens a
 * multi-select list whose result is written to the playlist.
 */
package com.welretor.audioswipe.views.fragments.standard.library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.audioswipe.audio_player.AudioLibrary;
import com.welretor.audioswipe.audioswipe.util.Utils;
import com.welretor.audioswipe.models.AudioItem;
import com.welretor.audioswipe.models.ListItem;

import fragment.control.FragmentControl;
import app.tasks.LoadPlaylistTask;

import java.util.ArrayList;

/**
 * Populates the playlist fragment with songs and displays them.
 */
public class PlaylistFragment extends AlbumPagerFragment {

    private static final String TAG = "PlaylistFragment";
    /**
     * Kept from onPrepareOptionsMenu so that setParentListItem can update its visibility later;
     * null until the menu has been prepared.
     */
    private MenuItem addToPlaylistItem;
    /**
     * Controls both the add button and the remove-from-playlist popup entry; true unless the
     * parent item is labelled "S".
     */
    private boolean showAddToPlaylistButton = true;

    private void addItemsToPlaylist(ArrayList<AudioItem> items) {
        try {
            AppLogger.logInfo(TAG, "Items passed to playlist fragment: " + items.size());
            // Adds the chosen songs to the playlist, then closes the multi-select screen and
            // reloads the songs so the list shows the additions.
            AudioLibrary.getInstance().addSongsToPlaylist(getActivity(), parentListItem, items, true);
            FragmentControl.popBackStack(getFragmentManager());
            loadAlbums(new LoadPlaylistTask());
        } catch (Exception e) {
            AppLogger.logError(TAG, "Could not add the multiselect items to the playlist: " + e);
            Utils.showToast(getActivity(), getString(R.string.could_not_add_to_playlist), false);
        }
    }

    private boolean onPopupItemSelected(AudioItem audioItem, int position, MenuItem menuItem) {
        FragmentActivity activity;
        String message;
        // The queue actions set an activity and a message and share the toast after the switch.
        // The removal actions and unknown ids return early, and every branch reports the click as
        // handled.
        switch (menuItem.getItemId()) {
            case R.id.menu_add_to_next_in_queue:
                AudioLibrary.getInstance().addToQueueNext(audioItem);
                activity = getActivity();
                message = getString(R.string.added_to_next_in_queue_param, audioItem.getTitle());
                break;
            case R.id.menu_add_to_queue:
                AudioLibrary.getInstance().addToQueue(audioItem);
                activity = getActivity();
                message = getString(R.string.added_to_queue_param, audioItem.getTitle());
                break;
            case R.id.menu_remove_from_library:
                confirmRemoveFromLibrary(position, audioItem, true);
                return true;
            case R.id.menu_remove_from_playlist:
                removeFromPlaylist(audioItem, position);
                return true;
            default:
                return true;
        }
        Utils.showToast(activity, message, false);
        return true;
    }

    private void removeFromPlaylist(AudioItem audioItem, int position) {
        try {
            AppLogger.logInfo(TAG, "Removing song from the playlist.");
            // The song is removed from the album data before notifyItemRemoved, so the adapter's
            // count already matches when it removes the row.
            if (AudioLibrary.getInstance().removeFromPlaylist(getActivity(), parentListItem, audioItem)) {
                Utils.showToast(getActivity(), getString(R.string.removed, audioItem.getTitle()), false);
                removeFromAlbums(audioItem);
                mRecyclerView.getAdapter().notifyItemRemoved(position);
                AppLogger.logInfo(TAG, "Successfully removed from playlist: " + audioItem.getTitle());
                Utils.showToast(getActivity(), getString(R.string.removed, audioItem.getTitle()), true);
            } else {
                AppLogger.logError(TAG, "Could not remove the item from the playlist.");
                Utils.showToast(getActivity(), getString(R.string.could_not_remove, audioItem.getTitle()), false);
            }
        } catch (Exception e) {
            AppLogger.logError(TAG, "Could not remove the audio from the playlist: " + e);
        }
    }

    private void openAddToPlaylistDialog() {
        try {
            // Offers the full sorted audio list with the songs of the first album preselected; an
            // empty albums list makes get(0) throw, and the catch below logs it.
            FragmentControl.showMultiSelectFragment(getFragmentManager(), parentListItem,
                                            AudioLibrary.getInstance().getSortedAudioList(getActivity(), true),
                                            albums.get(0).getItems(), /* Selections */
                                            items -> addItemsToPlaylist(items), isMultiPane());
        } catch (Exception e) {
            AppLogger.logError(TAG, "Could not show the album: " + e);
        }
    }

    @Override
    public void setParentListItem(ListItem listItem) {
        super.setParentListItem(listItem);
        if (parentListItem != null) {
            // Example: a null secondary label or "A" shows the button, and only exactly "S" hides
            // it.
            showAddToPlaylistButton = parentListItem.getSecondaryLabel() == null || !parentListItem.getSecondaryLabel().equals("S");
        } else AppLogger.logError(TAG, "mPlaylistItem is null.");

        // When called from newInstance the menu does not exist yet, so onPrepareOptionsMenu
        // applies the flag later.
        if (addToPlaylistItem != null)
            addToPlaylistItem.setVisible(showAddToPlaylistButton);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        AppLogger.logInfo(TAG, TAG + " onCreate();");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.playlist_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Loads the playlist's songs each time a view is created.
        loadAlbums(new LoadPlaylistTask());
        AppLogger.logInfo(TAG, TAG + " onCreateView();");
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppLogger.logInfo(TAG, "Options item selected: " + item.toString());
        switch (item.getItemId()) {
            case R.id.menu_add_to_playlist:
                openAddToPlaylistDialog();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        try {
            addToPlaylistItem = menu.findItem(R.id.menu_add_to_playlist);
            // If the menu lacks this item, findItem returns null and the catch logs the failure.
            addToPlaylistItem.setVisible(showAddToPlaylistButton);
        } catch (Exception e) {
            AppLogger.logError(TAG, "Could not hide menu buttons. " + e);
        }

        // Options inherited from the pager that do not apply to a playlist are hidden.
        hideMenuItem(menu.findItem(R.id.menu_add));
        hideMenuItem(menu.findItem(R.id.menu_show_most_played));
        hideMenuItem(menu.findItem(R.id.menu_show_recently_played));
        hideMenuItem(menu.findItem(R.id.menu_search_for_songs));

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onViewClicked(View view, int position) {
        // The popup is built before the checks, and any failed check returns without showing it.
        PopupMenu popup = new PopupMenu(getActivity(), view);
        popup.inflate(R.menu.playlist_pup_menu);

        if (activeAlbum == null) {
            AppLogger.logError(TAG, "mActiveAlbum is null.");
            return;
        }

        if (activeAlbum.getItems() == null) {
            AppLogger.logError(TAG, "mListData is null.");
            return;
        }

        // The position indexes the items of the active album, which is the list being shown.
        AudioItem item = activeAlbum.getItems().get(position);

        if (item == null) {
            AppLogger.logError(TAG, "The selected item is null.");
            return;
        }

        if (parentListItem == null) {
            AppLogger.logError(TAG, "mPlaylistItem is null.");
            return;
        }

        if (!showAddToPlaylistButton) {
            try {
                // Where the add button is hidden, the popup also loses the entry for removal from
                // the playlist.
                popup.getMenu().findItem(R.id.menu_remove_from_playlist).setVisible(false);
            } catch (Exception e) {
                AppLogger.logError(TAG, "Could not hide the 'Remove from playlist' item.");
            }
        }

        // The song and position are captured here, so the handler acts on the row that was tapped.
        popup.setOnMenuItemClickListener(menuItem -> onPopupItemSelected(item, position, menuItem));
        popup.show();
    }

    public static PlaylistFragment newInstance(ListItem item) {
        PlaylistFragment fragment = new PlaylistFragment();
        // Setting the parent before the fragment is added sets the button flag and lets
        // onCreateView load that playlist.
        fragment.setParentListItem(item);
        return fragment;
    }
}
