/*
 * Shows the library's folders in a scrolling list and offers actions for each folder from a popup
 * menu. onCreate builds an empty adapter, and each onCreateView attaches it to the bound list,
 * shows the spinner and starts a LoadFoldersTask. That task hands its result to showFolders, which
 * fills the adapter if the fragment is still attached. onItemSelected opens a folder through
 * FragmentControl, while onViewClicked opens a popup. Its choices queue the folder's tracks, add
 * them to a playlist, open the folder in a file manager or remove them, with tracks taken from the
 * first album getFolderAlbums returns.
 */
package com.welretor.audioswipe.views.fragments.standard.library;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.welretor.audioswipe.views.custom_views.adapters.RecyclerViewAdapter;
import com.welretor.audioswipe.views.fragments.BaseFragment;

import app.tasks.LoadFoldersTask;
import app.tasks.RemoveAudioTask;
import app.callbacks.StateProvider;
import app.callbacks.ViewEventListener;
import fragment.control.FragmentControl;

import java.util.ArrayList;

public class FoldersFragment
        extends BaseFragment
        implements ViewEventListener, StateProvider
{
    /**
     * These bound views are null until binding and again after unbind, which is why showFolders
     * checks the spinner before using it.
     */
    @BindView(R.id.rvList) public RecyclerView mRecyclerView;
    @BindView(R.id.fastScroller) public FastScroller fastScroller;
    @BindView(R.id.pbLoadingSpinner) public ProgressBar pbLoadingSpinner;

    private static final String TAG = "FoldersFragment";
    /**
     * A new task replaces this one on every startLoading call, so only the latest task is
     * referenced.
     */
    private LoadFoldersTask folderLoader;
    /**
     * Created once in onCreate and kept across view recreations, so each new RecyclerView is
     * attached to this same instance.
     */
    private RecyclerViewAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setupAdapter();
        AppLogger.logInfo(TAG, "FoldersFragment onCreate();");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // The bound view fields are used right after this call, so they must already be set when
        // it returns.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setupRecyclerView(view);
        pbLoadingSpinner.setVisibility(View.VISIBLE);
        startLoading();
        ((BaseActivity) getActivity()).addCloseFragmentListener(this);
        AppLogger.logInfo(TAG, "onCreateView();");
        return view;
    }

    /**
     * Android re-creates fragments through this no-argument constructor, so state must not be
     * passed in constructor parameters.
     */
    public FoldersFragment()
    {
        // Required empty public constructor
    }

    @Override
    public boolean isEnabled()
    {
        // Returns true after popping one entry, but only when the fragment is attached and the
        // back stack is not empty; otherwise nothing is popped and false is returned.
        if (isAdded() && getFragmentManager().getBackStackEntryCount() > 0)
        {
            getFragmentManager().popBackStack();

            return true;
        }

        return false;
    }

    @Override
    public void onResume()
    {
        AppLogger.logDebug(TAG, "onResume();");
        super.setTitle(getString(R.string.folders));
        ((BaseActivity) getActivity()).setActionBarVisible(true);
        super.onResume();
    }

    @Override
    public void onItemSelected(int position)
    {
        AppLogger.logInfo(TAG, "Showing folder at position: " + position);
        openFolder(position);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container)
    {
        // The layout must hold rvList, fastScroller and pbLoadingSpinner, because the binding
        // requires all three; attachToRoot is false, so the view is returned unattached.
        return inflater.inflate(R.layout.fragment_audio_list, container, false);
    }

    /** Sets up the adapter. */
    private void setupAdapter() {
        // The item list starts as null and is filled later by setItems in showFolders.
        adapter = new RecyclerViewAdapter(getActivity(), null, RecyclerViewAdapter.ListType.SIMPLE_2, this);
    }

    private void setupRecyclerView(@NonNull View view) {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        mRecyclerView.setAdapter(adapter);
        fastScroller.setRecyclerView(mRecyclerView);
    }

    /**
     * Starts a background task to load all the folders then populate the list.
     */
    private void startLoading() {
        folderLoader = new LoadFoldersTask();

        // The listener is set before execution so the finished task has somewhere to deliver its
        // result.
        folderLoader.setListener(this::showFolders);

        executeLoader();
    }

    /**
     * Executes the loading task.
     */
    private void executeLoader() {
        folderLoader.execute(getActivity());
    }

    /**
     * Called when loading has finished. Shows the folders that were found.
     * <p>
     * We make sure to check if the fragment is added to an activity.
     *
     * @param folders The folders that were found.
     */
    private void showFolders(ArrayList folders) {
        String errorMessage;

        // The task can finish after the fragment has left its activity; in that case the UI is
        // left untouched and only an error is logged.
        if (isAdded())
        {
            if (pbLoadingSpinner != null)
                pbLoadingSpinner.setVisibility(View.GONE);
            if (adapter != null)
            {
                // The new list goes to the adapter and notifyDataSetChanged makes the list rebind
                // its visible rows; the early return skips the error log at the end.
                adapter.setItems(folders);
                adapter.notifyDataSetChanged();
                return;
            }
            else
            {
                AppLogger.logError(TAG, "recyclerView is null: " + (mRecyclerView == null));
                errorMessage = "mRecyclerViewAdapter is null: " + (adapter == null);
            }
        }
        else
        {
            errorMessage = "Fragment is not currently added to an activity.";
        }

        AppLogger.logError(TAG, errorMessage);
    }

    /**
     * Shows the folder the user selected.
     *
     * @param position The position of the folder in the list.
     */
    private void openFolder(int position)
    {
        try{
            // Any exception from getItem or showFolderFragment is caught, logged and reported as
            // non-fatal, so the list stays on screen.
            FragmentControl.showFolderFragment(getFragmentManager(), adapter.getItem(position), isMultiPane(), getToolbarHost());

        }
        catch (Exception e)
        {
            AppLogger.logError(TAG, "Could not show the album: " + e);
            AppLogger.reportNonFatal(e);
        }
    }

    @Override
    public void onViewClicked(View v, final int position)
    {
        PopupMenu menu = new PopupMenu(getActivity(), v);
        menu.inflate(R.menu.folders_pup_menu);

        ListItem folder = adapter.getItem(position);

        // With no item at this position, the method returns before the menu is shown, so no popup
        // appears.
        if (folder == null)
        {
            AppLogger.logError(TAG, "Selected item is null.");
            return;
        }

        // The folder and position are captured now, and the handler uses them whenever a menu item
        // is chosen, even if the list has changed since.
        menu.setOnMenuItemClickListener(item -> handleMenuItem(folder, position, item));

        menu.show();
    }

    /**
     * Called when the user chooses a popup menu item. Handles the selection.
     *
     * @param folder The chosen folder.
     * @param position The position of the folder in the list.
     * @param item The selected menu item.
     * @return True to consume the event.
     */
    private boolean handleMenuItem(final ListItem folder, final int position, @NonNull MenuItem item)
    {
        int menuId = item.getItemId();
        // Each case that needs tracks reads them as the items of the first album from
        // getFolderAlbums; the other albums are not used.
        switch (menuId)
        {
            case R.id.menu_add_all_to_queue:
            {
                // The first album is the folder's "all albums" entry, which holds every track of
                // the folder, so only its list is queued.
                ArrayList<Album> albums = AudioLibrary.getInstance().getFolderAlbums(getActivity(), folder);

                // One toast is shown either way, with its text picked by the branch below.
                int messageId;
                // The checks short-circuit in order, so get(0) and getItems() are reached only
                // on a non-empty list whose first entry is non-null.
                if (albums != null && albums.size() > 0 && albums.get(0) != null && albums.get(0).getItems() != null)
                {
                    AudioLibrary.getInstance().addAllToQueue(albums.get(0).getItems());
                    messageId = R.string.added_to_queue;
                }
                else
                {
                    AppLogger.logError(TAG, "Folder song list is empty.");
                    messageId = R.string.no_audio_to_add;
                }

                Utils.showToast(getActivity(), getString(messageId), false);

                break;
            }
            case R.id.menu_add_all_to_playlist:
            {
                Utils.showCreatePlaylistDialog(getActivity(), getString(R.string.add_to_playlist), AudioLibrary.getInstance().getPlaylists(getActivity()), new Utils.ListDialogCallback() {
                    @Override
                    public void onItemSelected(ListItem playlistItem)
                    {
                        // The albums are fetched when a playlist is picked, not when the menu
                        // opened, so the tracks reflect the library at that moment.
                        ArrayList<Album> albums = AudioLibrary.getInstance().getFolderAlbums(getActivity(), folder);

                        int messageId;
                        // This is the same short-circuit guard as in the queue case: a null or
                        // empty result leads to the no-audio toast and nothing is added.
                        if (albums != null && albums.size() > 0 && albums.get(0) != null && albums.get(0).getItems() != null)
                        {
                            AudioLibrary.getInstance().addSongsToPlaylist(getActivity(), playlistItem, albums.get(0).getItems(), false);
                            messageId = R.string.added_to_playlist;
                        }
                        else
                        {
                            AppLogger.logError(TAG, "Folder song list is empty.");
                            messageId = R.string.no_audio_to_add;
                        }

                        Utils.showToast(getActivity(), getString(messageId), false);
                    }
                });
                break;
            }
            case R.id.menu_open_in_explorer:
            {
                try
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The folder's primary label is parsed as the URI and paired with the type
                    // resource/folder; the chooser lists the apps that accept it.
                    intent.setDataAndType(Uri.parse(folder.getPrimaryLabel()), "resource/folder");
                    startActivity(Intent.createChooser(intent, getString(R.string.open_in)));
                }
                catch (ActivityNotFoundException e)
                {
                    // When no app handles the intent, the user is asked to install a file manager;
                    // this specific catch must stay ahead of the general one.
                    Utils.showToast(getActivity(), getString(R.string.install_file_manager), true);
                }
                catch (Exception e)
                {
                    // Any other failure is logged and reported as non-fatal, with no message to
                    // the user.
                    AppLogger.logError(TAG, "Could not open the file in another explorer: " + e);
                    AppLogger.reportNonFatal(e);
                }
                break;
            }
            case R.id.menu_remove_all_from_library:
            {
                AppLogger.logInfo(TAG, "User has selected to remove all songs from this folder from their library action. ID:" + position);

                ArrayList<Album> albums = AudioLibrary.getInstance().getFolderAlbums(getActivity(), folder);

                // Removal starts only when the first album has a track list; otherwise the
                // could-not-remove toast is shown and confirmRemoveFromLibrary is not called.
                if (albums != null && albums.size() > 0 && albums.get(0) != null && albums.get(0).getItems() != null)
                {
                    // The folder title and its tracks go to confirmRemoveFromLibrary, which
                    // reports back through onComplete with a success flag.
                    AudioLibrary.getInstance().confirmRemoveFromLibrary(getActivity(), folder.getTitle(), albums.get(0).getItems(), new RemoveAudioTask.OnRemoveCompleteListener()
                    {
                        @Override
                        public void onComplete(boolean successful)
                        {
                            if (successful)
                            {
                                // position is the row captured when the popup opened.
                                adapter.removeItem(position);
                                Utils.showToast(getActivity(), getString(R.string.removed, folder.getTitle()), true);
                                AppLogger.logInfo(TAG, "Removed: " + folder.getTitle());
                            }
                            else
                            {
                                AppLogger.logError(TAG, "Could not remove the album.");
                                Utils.showToast(getActivity(), getString(R.string.could_not_remove, folder.getTitle()), true);
                            }
                        }
                    });
                }
                else
                {
                    AppLogger.logError(TAG, "Could not remove the album (null/empty).");
                    Utils.showToast(getActivity(), getString(R.string.could_not_remove, folder.getTitle()), true);
                }
            }
        }

        // Every menu id, matched or not, returns true, so the popup treats each click as handled.
        return true;
    }
}
