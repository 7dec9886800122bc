/*
 * Shows the library's albums in an auto-fitting grid, loads them in the background, and lets the
 * user open an album or queue it, add it to a playlist or remove it. onCreate builds the adapter,
 * and onCreateView attaches it to the RecyclerView and starts a LoadAlbumsTask, whose result goes
 * to onAlbumsLoaded to hide the spinner and fill the adapter. A tap opens the album through
 * FragmentControl. A click on an item's view opens a popup menu whose choices fetch the album's
 * songs from AudioLibrary and act on the first Album returned. The fragment registers itself with
 * the hosting BaseActivity through addCloseFragmentListener, and isEnabled pops its back stack.
 */
package com.welretor.audioswipe.views.fragments.standard.library;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.activities.BaseActivity;
import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.audioswipe.audio_player.AudioLibrary;
import com.welretor.audioswipe.audioswipe.util.Utils;
import com.welretor.audioswipe.models.Album;
import com.welretor.audioswipe.models.ListItem;
import com.welretor.audioswipe.views.custom_views.FastScroller;
import com.welretor.audioswipe.views.custom_views.adapters.GridAutoFitLayoutManager;
import com.welretor.audioswipe.views.custom_views.adapters.RecyclerViewAdapter;
import com.welretor.audioswipe.views.fragments.BaseFragment;

import app.callbacks.ViewEventListener;
import fragment.control.FragmentControl;
import app.tasks.LoadAlbumsTask;

import java.util.ArrayList;

public class AlbumsFragment extends BaseFragment implements ViewEventListener {
    @BindView(R.id.rvList)
    public RecyclerView recyclerView;

    @BindView(R.id.pbLoadingSpinner)
    public ProgressBar pbLoadingSpinner;

    @BindView(R.id.fastScroller)
    public FastScroller fastScroller;

    private RecyclerViewAdapter adapter;
    private GridAutoFitLayoutManager layoutManager;
    private LoadAlbumsTask albumLoadTask;

    public static AlbumsFragment newInstance(boolean multiPane) {
        AlbumsFragment fragment = new AlbumsFragment();
        fragment.setMultiPane(multiPane);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // The adapter is built here, before onCreateView, so setupRecyclerView has an adapter to
        // attach; it starts with a null item list until the loader delivers albums.
        initAdapter();

        ((BaseActivity) getActivity()).addCloseFragmentListener(this);
        AppLogger.logInfo("AlbumsFragment", "onCreate();");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        setupRecyclerView();

        // The spinner stays visible until onAlbumsLoaded hides it, and a fresh load starts every
        // time the view is recreated.
        pbLoadingSpinner.setVisibility(View.VISIBLE);

        loadAlbums();

        return view;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_audio_list, container, false);
    }

    @Override
    public void onResume() {
        setTitle(getString(R.string.albums));
        ((BaseActivity) getActivity()).setActionBarVisible(true);
        super.onResume();
    }

    // Pops a shown album off the back stack; returns false when there is nothing to pop.
    @Override
    public boolean isEnabled() {
        // The isAdded check comes first because getFragmentManager returns null once the fragment
        // is detached from its activity.
        if(isAdded() && getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    @Override
    public void onItemSelected(int position) {
        AppLogger.logInfo("AlbumsFragment", "Showing album at position: " + position);
        showAlbumAt(position);
    }

    @Override
    public void onViewClicked(View v, int position) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), v);
        popupMenu.inflate(R.menu.albums_artists_folders_pup_menu);

        // A null item means the position no longer matches the adapter's list, so the method
        // returns before the menu is ever shown.
        ListItem listItem = adapter.getItem(position);
        if(listItem == null) {
            AppLogger.logError("AlbumsFragment", "The selected item is null.");
            return;
        }

        // The item and position are captured now, at click time; the remove action later passes
        // this same position to onRemoveAlbumResult to drop the row.
        popupMenu.setOnMenuItemClickListener(menuItem -> onAlbumMenuItemSelected(listItem, position, menuItem));

        popupMenu.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A configuration change can arrive before the view exists, hence the null checks;
        // requestSpanRecalc lets the grid recompute its column count for the new width.
        if(recyclerView != null && layoutManager != null) {
            layoutManager.requestSpanRecalc();
            recyclerView.invalidate();
        }
    }

    private void initAdapter() {
        // Passing this as the listener routes row taps to onItemSelected and view clicks to
        // onViewClicked.
        adapter = new RecyclerViewAdapter(getActivity(), null, RecyclerViewAdapter.ListType.ALBUM, this);
    }

    private boolean onAlbumMenuItemSelected(ListItem listItem, int position, MenuItem item) {
        // The method returns true for every id, including unmatched ones, so any menu click is
        // treated as handled.
        switch (item.getItemId()) {
            case R.id.menu_add_all_to_playlist:
                Utils.showCreatePlaylistDialog(getActivity(), getString(R.string.add_to_playlist), AudioLibrary.getInstance().getPlaylists(getActivity()), playlist -> addAlbumToPlaylist(listItem, playlist));
                break;

            case R.id.menu_add_all_to_queue:
                // getAlbumSongs returns a list of Album, and only the first element's items are
                // queued; a null or empty list shows a toast instead.
                ArrayList<Album> albums = AudioLibrary.getInstance().getAlbumSongs(getActivity(), listItem);
                if(albums != null && albums.size() > 0) {
                    AudioLibrary.getInstance().addAllToQueue(albums.get(0).getItems());
                    Utils.showToast(getActivity(), getString(R.string.added_to_queue), false);
                }
                else {
                    AppLogger.logError("AlbumsFragment", "Album song list is empty.");
                    Utils.showToast(getActivity(), getString(R.string.no_audio_to_add), false);
                }
                break;

            case R.id.menu_remove_all_from_library:
                AppLogger.logInfo("AlbumsFragment", "User has selected to remove all songs from this album from their library action. ID:" + position);

                // This reuses the albums variable declared in the queue case; if the list is null
                // or empty, nothing happens and no toast is shown.
                albums = AudioLibrary.getInstance().getAlbumSongs(getActivity(), listItem);

                // Removal waits on the confirmation dialog, whose result arrives later through the
                // success callback.
                if(albums != null && albums.size() > 0)
                    AudioLibrary.getInstance().confirmRemoveFromLibrary(getActivity(), listItem.getTitle(), albums.get(0).getItems(), success -> onRemoveAlbumResult(position, listItem, success));
                break;
        }

        return true;
    }

    private void addAlbumToPlaylist(ListItem listItem, ListItem playlist) {
        ArrayList<Album> albums = AudioLibrary.getInstance().getAlbumSongs(getActivity(), listItem);

        if(albums != null && albums.size() > 0) {
            AudioLibrary.getInstance().addSongsToPlaylist(getActivity(), playlist, albums.get(0).getItems(), false);
            Utils.showToast(getActivity(), getString(R.string.added_to_playlist), false);
        }
        else {
            AppLogger.logError("AlbumsFragment", "Album song list is empty.");
            Utils.showToast(getActivity(), getString(R.string.no_audio_to_add), false);
        }
    }

    private void onRemoveAlbumResult(int adapterPosition, ListItem listItem, boolean isSuccess) {
        if(isSuccess) {
            // This removes the row at the position captured when the menu opened, not one looked
            // up again by item.
            adapter.removeItem(adapterPosition);
            Utils.showToast(getActivity(), getString(R.string.removed, listItem.getTitle()), true);
            AppLogger.logInfo("AlbumsFragment", "Removed: " + listItem.getTitle());
        }
        else {
            AppLogger.logError("AlbumsFragment", "Could not remove the album.");
            Utils.showToast(getActivity(), getString(R.string.could_not_remove, listItem.getTitle()), true);
        }
    }

    private void onAlbumsLoaded(ArrayList<ListItem> albums) {
        // The task can finish after the fragment has left its activity, and in that case the
        // result is only logged.
        if(isAdded()) {
            if(pbLoadingSpinner != null)
                pbLoadingSpinner.setVisibility(View.GONE);

            // The return skips the second log line. If recyclerView is null, both error lines are
            // logged; if only the adapter is null, only the second one is.
            if(recyclerView != null && adapter != null) {
                adapter.setItems(albums);
                adapter.notifyDataSetChanged();
                return;
            }
            else
                AppLogger.logError("AlbumsFragment", "recyclerView is null: " + (recyclerView == null));

            AppLogger.logError("AlbumsFragment", "mRecyclerViewAdapter is null: " + (adapter == null));
        }
        else
            AppLogger.logError("AlbumsFragment", "Fragment is not currently added to an activity.");
    }

    private void loadAlbums() {
        albumLoadTask = new LoadAlbumsTask();
        // The listener is set before execute, so the result always has a receiver.
        albumLoadTask.setListener(albums -> onAlbumsLoaded(albums));
        runAlbumLoader();
    }

    private void runAlbumLoader() {
        albumLoadTask.execute(getActivity());
    }

    private void setupRecyclerView() {
        // The layout manager is kept in a field so onConfigurationChanged can ask it to
        // recalculate spans.
        layoutManager = new GridAutoFitLayoutManager(getActivity(), 128);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The fast scroller is attached only after the adapter is set on the RecyclerView.
        fastScroller.setRecyclerView(recyclerView);
    }

    private void showAlbumAt(int position) {
        try {
            // Any exception from the item lookup or the fragment transaction is logged and
            // reported, and does not crash the fragment.
            FragmentControl.showAlbumFragment(getFragmentManager(), adapter.getItem(position), isMultiPane(), getToolbarHost());
        }
        catch (Exception e) {
            AppLogger.logError("AlbumsFragment", "Could not show the album: " + e);
            AppLogger.reportNonFatal(e);
        }
    }
}
