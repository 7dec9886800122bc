/*
 * Shows the user's playlists in a RecyclerView and lets the user add, open, rename, delete, limit
 * or hide them. Loading runs through LoadPlaylistsTask, whose result goes to onPlaylistsLoaded.
 * That method puts the enabled smart entries (most played, recently played) ahead of the loaded
 * playlists and hands the whole list to the shared adapter. The adapter is created in onCreate,
 * bound to the list in onCreateView, and edited in place by the dialog callbacks. Smart entries
 * carry secondary label "S" and tertiary label "MP" or "RP", and those labels choose the popup
 * menu and the limit and hide branches. The options menu toggles the smart entries through
 * PlaylistPreferences and then reloads the list.
 */
package com.welretor.audioswipe.views.fragments.standard.library;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.activities.BaseActivity;
import com.welretor.audioswipe.audioswipe.audio_player.AudioLibrary;
import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.audioswipe.util.Utils;
import com.welretor.audioswipe.models.ListItem;
import com.welretor.audioswipe.views.custom_views.FastScroller;
import com.welretor.audioswipe.views.custom_views.adapters.RecyclerViewAdapter;
import com.welretor.audioswipe.views.fragments.BaseFragment;

import app.tasks.LoadPlaylistsTask;
import app.mediastore.MediaStoreHelper;
import app.settings.prefs.PlaylistPreferences;
import fragment.control.FragmentControl;
import app.callbacks.StateProvider;
import app.callbacks.ViewEventListener;

import java.util.ArrayList;

/**
 * PlaylistsFragment is a fragment which shows the users playlists.
 */
public class PlaylistsFragment extends BaseFragment
        implements ViewEventListener, StateProvider {

    /**
     * A new task replaces this one on every load, because startLoadingPlaylists builds a fresh
     * instance each time instead of running this one again.
     */
    private LoadPlaylistsTask playlistsLoadTask;
    /**
     * Starts with no items and is filled by onPlaylistsLoaded, then edited in place by the add,
     * rename, remove and hide actions.
     */
    private RecyclerViewAdapter adapter;

    @BindView(R.id.rvList)
    public RecyclerView mRecyclerView;

    @BindView(R.id.pbLoadingSpinner)
    public ProgressBar pbLoadingSpinner;

    @BindView(R.id.fastScroller)
    public FastScroller mFastScroller;

    /**
     * Kept from onCreateOptionsMenu so the popup's hide action can uncheck the matching toggle. It
     * stays null until the menu exists, and the update methods skip a null item.
     */
    private MenuItem mostPlayedItem;
    private MenuItem recentlyPlayedItem;

    @Override
    public void onItemSelected(int position) {
        AppLogger.logInfo("PlaylistsFragment", "Showing playlist at position: " + position);
        // A plain selection opens the playlist, while onViewClicked shows the popup menu for the
        // row instead.
        openPlaylist(position);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false because the fragment machinery attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_audio_list, parent, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu and onOptionsItemSelected would not be called for
        // this fragment.
        setHasOptionsMenu(true);
        // The adapter must exist before onCreateView, because setupRecyclerView attaches it to the
        // list right away.
        initAdapter();
        ((BaseActivity)getActivity()).addCloseFragmentListener(this);
        AppLogger.logInfo("PlaylistsFragment", "PlaylistsFragment onCreate();");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        // The bound view fields used below must already be set when super returns, or
        // setupRecyclerView and the spinner call would hit null fields.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setupRecyclerView(view);
        // The spinner stays visible until onPlaylistsLoaded hides it.
        pbLoadingSpinner.setVisibility(View.VISIBLE);
        // Every new view starts its own load, so the list is rebuilt each time the view is
        // recreated.
        startLoadingPlaylists();
        AppLogger.logInfo("PlaylistsFragment", "PlaylistsFragment onCreateView();");
        return view;
    }

    /**
     * Called when an options menu is created.
     *
     * @param menu - the menu that is created.
     * @param inflater - menu inflater.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.playlists_menu, menu);
        // Each menu item is set up in its own try block, so a failure on one does not stop the
        // other from being set up.
        try {
            mostPlayedItem = menu.findItem(R.id.menu_show_most_played);
            // reload is false because onCreateView has already started a load, and only the check
            // mark has to match the stored preference.
            updateMostPlayedItem(mostPlayedItem, false);
        } catch (Exception e) {
            AppLogger.logError("PlaylistsFragment", "Error could not find the menu lock rotation menu item. " + e);
        }

        try {
            recentlyPlayedItem = menu.findItem(R.id.menu_show_recently_played);
            updateRecentlyPlayedItem(recentlyPlayedItem, false);
        } catch (Exception e) {
            AppLogger.logError("PlaylistsFragment", "Error could not find the menu lock rotation menu item. " + e);
        }
    }

    /**
     * Called when an option menu is selected.
     *
     * @param item - the menu item that is selected.
     * @return - boolean.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppLogger.logInfo("PlaylistsFragment", "Options item selected: " + item.toString());
        switch (item.getItemId()) {
            case R.id.menu_add:
                showAddPlaylistDialog();
                return true;
            case R.id.menu_show_most_played:
                // Flips the stored flag, for example from shown to hidden. updateMostPlayedItem
                // then reads the new false value, clears the check mark and reloads so the smart
                // row disappears.
                PlaylistPreferences.setMostPlayedShown(getActivity(),
                        !PlaylistPreferences.isMostPlayedShown(getActivity()));
                updateMostPlayedItem(item, true);

                return true;
                case R.id.menu_show_recently_played:
                    PlaylistPreferences.setRecentlyPlayedShown(getActivity(),
                            !PlaylistPreferences.isRecentlyPlayedShown(getActivity()));
                    updateRecentlyPlayedItem(item, true);

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sets the title and shows the action bar.
     */
    @Override
    public void onResume() {
        // Runs on every resume, so the title and action bar are restored after another fragment
        // changed them.
        setTitle(getString(R.string.playlists));
        ((BaseActivity)getActivity()).setActionBarVisible(true);
        super.onResume();
    }

    /**
     * A view by position has been clicked.
     *
     * @param view - the view that was clicked.
     * @param position - the position that has been clicked.
     */
    @Override
    public void onViewClicked(View view, int position) {
        // The adapter may return null for the position, and then no popup is shown.
        ListItem selectedItem = adapter.getItem(position);
        if (selectedItem == null) {
            AppLogger.logError("PlaylistsFragment", "selectedItem is null.");
            return;
        }

        final PopupMenu popup = new PopupMenu(getActivity(), view);
        int menuRes = R.menu.playlists_pup_menu;
        // "S" is set only by createMostPlayedItem and createRecentlyPlayedItem, so smart entries
        // get their own popup menu. The null check comes first because normal playlists may carry
        // no secondary label.
        if (selectedItem.getSecondaryLabel() != null && selectedItem.getSecondaryLabel().equals("S")) {
            menuRes = R.menu.playlists_smart_pup_menu;
        }
        popup.inflate(menuRes);
        // The item and position are captured at click time, and every popup action works on these
        // captured values.
        popup.setOnMenuItemClickListener(item -> onPopupItemSelected(selectedItem, position, item));
        popup.show();
    }

    /**
     * Handle when a popup menu item is clicked.
     *
     * @param selectedItem - the initial item that was selected.
     * @param index - the item index.
     * @param menuItem - the menu item that was selected.
     * @return - boolean.
     */
    private boolean onPopupItemSelected(final ListItem selectedItem,
                                        final int index, MenuItem menuItem) {
        // Returns true for every item, including unhandled ones, so the popup treats each click as
        // consumed.
        switch (menuItem.getItemId()) {
            case R.id.menu_remove:

                try {
                    // The outer try covers showing the dialog, and the inner try in onConfirm
                    // covers the deletion itself.
                    Utils.showConfirmDialog(getActivity(), getString(R.string.are_you_sure),
                            getString(R.string.delete_playlist_warning_message, selectedItem.getTitle()), new Utils.ConfirmCallback() {
                                @Override
                                public void onCancel() {
                                    AppLogger.logInfo("PlaylistsFragment", "User chose to cancel the delete playlist action.");
                                }

                                @Override
                                public void onConfirm() {
                                    try {
                                        AppLogger.logInfo("PlaylistsFragment", "User requested normal playlist to be removed.");
                                        // The row is removed only when the library reports
                                        // success, at the position captured when the popup opened.
                                        if (AudioLibrary.getInstance().deletePlaylist(getActivity(), selectedItem)) {
                                            Utils.showToast(getActivity(), "Removed " + selectedItem.getTitle(), true);
                                            AppLogger.logInfo("PlaylistsFragment", "Removed " + selectedItem.getTitle());
                                            adapter.removeItem(index);
                                        } else {
                                            AppLogger.logError("PlaylistsFragment", "Could not remove the playlist.");
                                        }
                                    } catch (Exception e) {
                                        AppLogger.logError("PlaylistsFragment", "Could not remove playlist item. " + e);
                                    }
                                }
                            });
                } catch (Exception e) {
                    AppLogger.logError("PlaylistsFragment", "Could not remove the playlist. " + e);
                }


                break;
            case R.id.menu_rename:
                final Activity activity = getActivity();
                String title = getString(R.string.rename_param, selectedItem.getTitle());
                String description = "";
                String currentName = selectedItem.getTitle();
                String btnText = getString(R.string.rename);
                Utils.showEditTextDialog(activity, title, description, currentName, btnText, new Utils.EditTextDialogCallback() {
                    @Override
                    public void onCancel() {
                        AppLogger.logInfo("PlaylistsFragment", "User chose to cancel the rename dialog.");
                    }

                    @Override
                    public void onConfirm(String result) {
                        // A null or empty name is rejected before the library is called, and the
                        // row keeps its old title.
                        if (result == null || result.isEmpty()) {
                            AppLogger.logError("PlaylistsFragment", "Could not rename as the name field is blank.");
                            return;
                        }
                        if (AudioLibrary.getInstance().renamePlaylistItem(getActivity(), selectedItem, result)) {
                            // Updates the in-memory item so the row shows the new title without a
                            // full reload.
                            selectedItem.setTitle(result);
                            mRecyclerView.getAdapter().notifyItemChanged(index);
                           Utils.showToast(getActivity(), getString(R.string.renamed, selectedItem.getTitle()), true);
                            AppLogger.logInfo("PlaylistsFragment", "Renamed " + selectedItem.getTitle());
                        } else {
                            AppLogger.logError("PlaylistsFragment", "Failed to rename the playlist.");
                        }
                    }
                });
                break;
            case R.id.menu_limit_to:
                // Only smart entries have a tertiary label. "MP" and "RP" choose which limit
                // preference the dialog edits, and the dialog is prefilled with the current limit.
                if (selectedItem.getTertiaryLabel().equals("MP")) {
                    Utils.showNumericInputDialog(getActivity(), getString(R.string.limit_to), null, String.valueOf(PlaylistPreferences.getMostPlayedLimit(getActivity())),
                            getString(R.string.save), new Utils.EditTextDialogCallback() {
                                @Override
                                public void onCancel() {
                                }

                                @Override
                                public void onConfirm(String input) {
                                    try {
                                        // Input such as "" or "abc" makes parseInt throw, which is
                                        // caught and logged, and the stored limit stays as it was.
                                        // The list is not reloaded here.
                                        PlaylistPreferences.setMostPlayedLimit(getActivity(), Integer.parseInt(input));
                                    } catch (Exception e) {
                                        AppLogger.logError("PlaylistsFragment", "Could not parse the int. (Most Played): " + input);
                                    }
                                }
                            });
                } else if (selectedItem.getTertiaryLabel().equals("RP")) {
                    // Same flow as the most played branch, but it reads and writes the recently
                    // played limit.
                    Utils.showNumericInputDialog(getActivity(), getString(R.string.limit_to), null, String.valueOf(PlaylistPreferences.getRecentlyPlayedLimit(getActivity())),
                            getString(R.string.save), new Utils.EditTextDialogCallback() {
                                @Override
                                public void onCancel() {
                                }

                                @Override
                                public void onConfirm(String input) {
                                    try {
                                        PlaylistPreferences.setRecentlyPlayedLimit(getActivity(), Integer.parseInt(input));
                                    } catch (Exception e) {
                                        AppLogger.logError("PlaylistsFragment", "Could not parse the int. (Recently Played): " + input);
                                    }
                                }
                            });
                }
                break;
            case R.id.menu_hide:
                AppLogger.logError("PlaylistsFragment", "User chose to hide the playlist.");
                // Hiding saves false in the preference, unchecks the stored menu toggle and
                // removes the row directly, so no reload is started.
                if (selectedItem.getTertiaryLabel().equals("MP")) {
                    PlaylistPreferences.setMostPlayedShown(getActivity(), false);
                    updateMostPlayedItem(mostPlayedItem, false);
                    adapter.removeItem(index);
                } else if (selectedItem.getTertiaryLabel().equals("RP")) {
                    PlaylistPreferences.setRecentlyPlayedShown(getActivity(), false);
                    updateRecentlyPlayedItem(recentlyPlayedItem, false);
                    adapter.removeItem(index);
                }

                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Update the checked state of the most played menu item, reloading the playlists if requested.
     *
     * @param item - the most played menu item.
     * @param reload - whether the playlists should be reloaded.
     */
    private void updateMostPlayedItem(@Nullable MenuItem item, boolean reload) {
        // The item is null when the menu has not been created yet, for example when hide runs
        // before onCreateOptionsMenu.
        if (item == null) {
            AppLogger.logError("PlaylistsFragment", "Menu item is null.");
            return;
        }
        // The check mark always follows the stored preference, not the item's previous checked
        // state.
        boolean checked = PlaylistPreferences.isMostPlayedShown(getActivity());

        if (reload) {
            startLoadingPlaylists();
        }

        item.setChecked(checked);
    }

    /**
     * Update the checked state of the recently played menu item, reloading the playlists if requested.
     *
     * @param item - the recently played menu item.
     * @param reload - whether the playlists should be reloaded.
     */
    private void updateRecentlyPlayedItem(@Nullable MenuItem item, boolean reload) {
        if (item == null) {
            AppLogger.logError("PlaylistsFragment", "Menu item is null.");
            return;
        }
        boolean checked = PlaylistPreferences.isRecentlyPlayedShown(getActivity());

        if (reload) {
            startLoadingPlaylists();
        }

        item.setChecked(checked);
    }

    /**
     * Initialize the adapter.
     */
    private void initAdapter() {
        // No initial items are given, and this fragment is passed in to receive the row events
        // handled above.
        adapter = new RecyclerViewAdapter(getActivity(), null, RecyclerViewAdapter.ListType.SIMPLE_1, this);
    }

    /**
     * Create the most played playlist item.
     *
     * @return - the most played playlist item.
     */
    private ListItem createMostPlayedItem(){
        ListItem item = new ListItem(R.drawable.ic_most_played, getString(R.string.most_played));
        item.setSecondaryLabel("S"); // smart playlist.
        // "MP" tells this smart entry apart from the recently played one in the limit and hide
        // actions.
        item.setTertiaryLabel("MP");
        return item;
    }

    /**
     * Create the recently played playlist item.
     *
     * @return - the recently played playlist item.
     */
    private ListItem createRecentlyPlayedItem(){
        ListItem item = new ListItem(R.drawable.ic_recently_played, getString(R.string.recently_played));
        item.setSecondaryLabel("S"); // smart playlist.
        // "RP" is the label the limit and hide actions match for recently played.
        item.setTertiaryLabel("RP");
        return item;
    }

    /**
     * Once playlists have finished loading we will have an arraylist of playlists.
     * Here we will add any enabled smart playlists like:
     *  - Most played.
     *  - Recently played.
     *  To the start of the list, followed by all normal playlists, and run it through the adapter.
     *
     * @param playlists - the list of playlists gathered.
     */
    private void onPlaylistsLoaded(ArrayList<ListItem> playlists) {
        // When isAdded() is false the loaded playlists are discarded and only a message is logged.
        if (isAdded()) {
            // The order is most played, then recently played, then the loaded playlists. With both
            // enabled and 3 playlists loaded, there are 5 rows and the smart entries sit at 0 and
            // 1.
            final ArrayList<ListItem> items = new ArrayList<>();

            if (PlaylistPreferences.isMostPlayedShown(getActivity())) {
                items.add(createMostPlayedItem());
            }

            if (PlaylistPreferences.isRecentlyPlayedShown(getActivity())) {
                items.add(createRecentlyPlayedItem());
            }

            items.addAll(playlists);

            // The view fields are checked because unbind sets them to null, which can happen while
            // the fragment is still added.
            if (pbLoadingSpinner != null) {
                pbLoadingSpinner.setVisibility(View.GONE);
            }

            if (mRecyclerView == null || adapter == null) {
                AppLogger.logError("PlaylistsFragment", "recyclerView is null: " + (mRecyclerView == null));
                AppLogger.logError("PlaylistsFragment", "mRecyclerViewAdapter is null: " + (adapter == null));
            } else {
                // The whole list is replaced, so a full data-set notification is used rather than
                // per-item ones.
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
        } else {
            AppLogger.logInfo("PlaylistsFragment", "This fragment is not currently added to the activity.");
        }
    }

    /**
     * Execute the loads playlist task.
     */
    private void executeLoadTask() {
        AppLogger.logInfo("PlaylistsFragment", "Executing Load Playlists Task.");
        // The activity is passed as the task's argument.
        playlistsLoadTask.execute(getActivity());
    }

    /**
     * Start loading all playlist items for the adapter.
     */
    private void startLoadingPlaylists () {
        playlistsLoadTask = new LoadPlaylistsTask();
        // The listener is set before execution so the finished result reaches onPlaylistsLoaded.
        playlistsLoadTask.setListener(this::onPlaylistsLoaded);
        executeLoadTask();
    }

    /**
     * Set up recycler view, the scroll view and the FastScroller.
     *
     * @param view - the view to pass when adding the adapter to the recycler view.
     */
    private void setupRecyclerView(View view) {
        // A default LinearLayoutManager gives a vertical single-column list.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // Icons are turned off, so the drawables on smart items are not shown in this list.
        adapter.setShowIcons(false);
        mRecyclerView.setAdapter(adapter);

        //Set the fastscroller recyclerView
        mFastScroller.setRecyclerView(mRecyclerView);
    }

    /**
     * Pops the fragment back stack if it holds any entries.
     *
     * @return - returns true if a fragment was popped from the back stack,
     * and false if nothing happened.
     */
    @Override
    public boolean isEnabled() {
        // When isAdded() is false, false is returned without touching the back stack.
        if (isAdded()) {
            // Pops only one entry per call, and true signals that something was done.
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack();
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Show an add playlist dialog.
     */
    private void showAddPlaylistDialog() {
        final Activity activity = getActivity();
        String title = getString(R.string.add_new_playlist);
        String description = "";
        String currentName = "";
        String btnText = getString(R.string.add);
        Utils.showEditTextDialog(activity, title, description, currentName, btnText, new Utils.EditTextDialogCallback() {
            @Override
            public void onCancel() {
                AppLogger.logInfo("PlaylistsFragment", "User chose to cancel the rename dialog.");
            }

            @Override
            public void onConfirm(String result) {
                if (result == null || result.isEmpty()) {
                    AppLogger.logError("PlaylistsFragment", "Could not create new playlist as the name field is blank.");
                    return;
                }
                // Returns null on failure. Otherwise the returned name, not the raw input, is used
                // for the new row and for the id lookup.
                String playlistName = AudioLibrary.getInstance().createPlaylist(getActivity(), result);
                if (playlistName != null) {
                    // -1 is passed as the icon, where smart items pass a drawable resource.
                    final ListItem item = new ListItem(-1, playlistName);
                    // The primary label stores the playlist id as text, looked up by the returned
                    // name.
                    item.setPrimaryLabel("" + MediaStoreHelper.getInstance(getActivity()).getPlaylistId(playlistName));
                    // The new playlist is added through the adapter, after the smart entries and
                    // the existing playlists.
                    adapter.addItem(item);
                    mRecyclerView.getAdapter().notifyItemInserted(adapter.getItemCount());
                    Utils.showToast(getActivity(), "Created: " + playlistName, true);
                    AppLogger.logInfo("PlaylistsFragment", "Created new playlist: " + playlistName);
                } else {
                    AppLogger.logError("PlaylistsFragment", "Playlist was not created. Already a playlist with that name?");
                }
            }
        });
    }

    /**
     * Open the item at the give index position.
     *
     * @param index - the position index of the item to be opened.
     */
    private void openPlaylist(int index) {
        try {
            // Any exception, such as from an index outside the list, is logged and no fragment is
            // shown.
            FragmentControl.showPlaylistFragment(
                    getFragmentManager(), adapter.getItem(index), isMultiPane(), getToolbarHost());
        } catch (Exception e) {
            AppLogger.logError("PlaylistsFragment", "Could not show the album: " + e);
        }
    }
}
