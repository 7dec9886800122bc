package com.welretor.audioswipe.views.fragments.standard.library;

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
import com.welretor.audioswipe.models.AudioItem;
import com.welretor.audioswipe.models.ListItem;
import com.welretor.audioswipe.views.custom_views.FastScroller;
import com.welretor.audioswipe.views.custom_views.adapters.RecyclerViewAdapter;
import com.welretor.audioswipe.views.fragments.BaseFragment;

import app.tasks.LoadArtistsTask;
import app.tasks.RemoveAudioTask;
import app.callbacks.StateProvider;
import app.callbacks.ViewEventListener;
import fragment.control.FragmentControl;

import java.util.ArrayList;

/*
 * Shows a list of artists.
 */
public class ArtistsFragment
        extends BaseFragment
        implements ViewEventListener, StateProvider
{
    /**
     * Public rather than private because ArtistsFragment_ViewBinding assigns these fields
     * directly. Its unbind() sets them back to null.
     */
    @BindView(R.id.rvList) public RecyclerView mRecyclerView;
    @BindView(R.id.pbLoadingSpinner) public ProgressBar pbLoadingSpinner;
    @BindView(R.id.fastScroller) public FastScroller fastScroller;

    private static final String TAG = "ArtistsFragment";
    private LoadArtistsTask artistLoader;
    private RecyclerViewAdapter adapter;

    public ArtistsFragment()
    {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        // The adapter is created here, before onCreateView, so that setupRecyclerView can attach
        // it to the list as soon as the view exists.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setupAdapter();
        ((BaseActivity) getActivity()).addCloseFragmentListener(this);
        AppLogger.logInfo(TAG, "AlbumsFragment onCreate();");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The bound views are used straight after this call, so they must already be assigned by
        // the time super.onCreateView returns.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        setupRecyclerView(view);
        // The spinner is shown here and hidden only in showArtists. A new load starts every time
        // the view is created.
        pbLoadingSpinner.setVisibility(View.VISIBLE);
        startLoading();

        AppLogger.logInfo(TAG, "ArtistsFragment onCreateView();");

        return view;
    }

    @Override
    public boolean isEnabled()
    {
        // Pops one back stack entry and reports true when there was one to pop. It reports false
        // when detached or when the stack is empty.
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
        super.setTitle(getString(R.string.artists));
        ((BaseActivity) getActivity()).setActionBarVisible(true);
        super.onResume();

    }

    @Override
    public void onItemSelected(int position)
    {
        AppLogger.logInfo(TAG, "Showing artist at position: " + position);
        openArtist(position);
    }

    @Override
    public View createView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        return inflater.inflate(R.layout.fragment_audio_list, container, false);
    }

    /** Sets up the adapter. */
    private void setupAdapter() {
        // The adapter starts with no items. The list stays empty until the loader's result reaches
        // showArtists.
        adapter = new RecyclerViewAdapter(getActivity(), null, RecyclerViewAdapter.ListType.SIMPLE_1, this);
    }

    private void setupRecyclerView(@NonNull View view) {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        mRecyclerView.setAdapter(adapter);
        // The fast scroller is attached only after the recycler view has its layout manager and
        // adapter.
        fastScroller.setRecyclerView(mRecyclerView);
    }

    /**
     * Starts a background task to load all the artists then populate the list.
     */
    private void startLoading() {
        // A fresh task is created on each call, so each view creation runs its own load.
        artistLoader = new LoadArtistsTask();

        // The listener is set before execute so that the result has somewhere to go when it
        // arrives.
        artistLoader.setListener(this::showArtists);

        executeLoader();
    }

    /**
     * Executes the loading task.
     */
    private void executeLoader() {
        artistLoader.execute(getActivity());
    }

    /**
     * Called when loading has finished. Shows the artists that were found.
     * <p>
     * We make sure to check if the fragment is added to an activity.
     *
     * @param artists The artists that were found.
     */
    private void showArtists(ArrayList artists) {
        // The result can arrive after the fragment is detached, or after unbind() has nulled the
        // views. Each case is logged, and the list is left untouched.
        String errorMessage;

        if (isAdded())
        {
            // The spinner is hidden even when the list cannot be filled.
            if (pbLoadingSpinner != null)
                pbLoadingSpinner.setVisibility(View.GONE);

            if (mRecyclerView != null && adapter != null)
            {
                adapter.setItems(artists);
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
     * Shows the artist the user selected.
     *
     * @param position The position of the artist in the list.
     */
    private void openArtist(int position)
    {
        try{
            // Any exception from the lookup or the navigation is logged and swallowed, so a failed
            // tap does nothing visible.
            FragmentControl.showArtistFragment(getFragmentManager(), adapter.getItem(position), isMultiPane(), getToolbarHost());
        }
        catch (Exception e){
            AppLogger.logError(TAG, "Could not show the artist: " + e);
        }

    }

    /**
     * Called when the user chooses a popup menu item. Handles the selection.
     *
     * @param artist The chosen artist.
     * @param position The position of the artist in the list.
     * @param item The selected menu item.
     * @return True to consume the event.
     */
    private boolean handleMenuItem(final ListItem artist, final int position, @NonNull MenuItem item)
    {
        // position is the adapter position captured when the popup was opened. Every menu id,
        // matched or not, returns true.
        int menuId = item.getItemId();
        switch (menuId)
        {
            case R.id.menu_add_all_to_queue:
            {
                // Only a null list counts as "no songs". An empty non-null list is still queued,
                // and the "added" toast is shown.
                ArrayList<AudioItem> audioItems = AudioLibrary.getInstance().getArtistSongs(getActivity(), artist);

                int messageId;
                if (audioItems != null)
                {
                    AudioLibrary.getInstance().addAllToQueue(audioItems);
                    messageId = R.string.added_to_queue;
                }
                else
                {
                    AppLogger.logError(TAG, "Artist song list is empty.");
                    messageId = R.string.no_audio_to_add;
                }

                Utils.showToast(getActivity(), getString(messageId), false);

                break;
            }
            case R.id.menu_add_all_to_playlist:
            {
                // The artist's songs are fetched only once the user picks a playlist, not when
                // this menu item is chosen.
                Utils.showCreatePlaylistDialog(getActivity(), getString(R.string.add_to_playlist), AudioLibrary.getInstance().getPlaylists(getActivity()), new Utils.ListDialogCallback() {
                    @Override
                    public void onItemSelected(ListItem playlistItem)
                    {
                        addArtistSongsToPlaylist(artist, playlistItem);
                    }
                });
                break;
            }
            case R.id.menu_remove_all_from_library:
            {
                AppLogger.logInfo(TAG, "User has selected to remove all songs from this artist from their library action. ID:" + position);
                // The songs are fetched now and passed to the confirmation. The removal result
                // arrives later through onComplete.
                AudioLibrary.getInstance().confirmRemoveFromLibrary(getActivity(), artist.getTitle(), AudioLibrary.getInstance().getArtistSongs(getActivity(), artist), new RemoveAudioTask.OnRemoveCompleteListener() {
                    @Override
                    public void onComplete(boolean successful)
                    {
                        handleRemoveResult(position, artist, successful);
                    }
                });
                break;
            }
        }

        return true;
    }

    /**
     * Retrieves all the artist's songs and, if there are any, adds them all to the selected playlist.
     *
     * @param artist The artist's songs to add.
     * @param playlist A playlist to add the songs to.
     */
    private void addArtistSongsToPlaylist(@NonNull ListItem artist, @NonNull ListItem playlist)
    {
        // As in the queue case, only a null list leads to the "no audio" toast.
        ArrayList<AudioItem> audioItems = AudioLibrary.getInstance().getArtistSongs(getActivity(), artist);

        int messageId;
        if (audioItems != null)
        {
            AudioLibrary.getInstance().addSongsToPlaylist(getActivity(), playlist, audioItems, false);
            messageId = R.string.added_to_playlist;
        }
        else
        {
            AppLogger.logError(TAG, "Artist song list is empty.");
            messageId = R.string.no_audio_to_add;
        }

        Utils.showToast(getActivity(), getString(messageId), false);
    }

    /**
     * Handles the remove operation. Refreshes the display and notifies the user of status.
     *
     * @param position The index of the item removed.
     * @param artist The selected artist.
     * @param successful True if the artist was removed.
     */
    private void handleRemoveResult(int position, @NonNull ListItem artist, boolean successful)
    {
        if (successful)
        {
            // The row removed is the position captured when the popup opened.
            adapter.removeItem(position);
            Utils.showToast(getActivity(), getString(R.string.removed, artist.getTitle()), true);
            AppLogger.logInfo(TAG, "Removed: " + artist.getTitle());
        }
        else
        {
            AppLogger.logError(TAG, "Could not remove the album.");
            Utils.showToast(getActivity(), getString(R.string.could_not_remove, artist.getTitle()), true);
        }
    }

    /** Returns a new instance of the artist fragment. */
    public static ArtistsFragment newInstance(boolean multiPane)
    {
        ArtistsFragment artistsFragment = new ArtistsFragment();
        // The flag is stored before the fragment is returned. It is later passed to
        // FragmentControl through isMultiPane().
        artistsFragment.setMultiPane(multiPane);

        return artistsFragment;
    }

    @Override
    public void onViewClicked(View v, final int position)
    {
        // The menu is inflated before the item is checked. For a null item it is simply never
        // shown.
        PopupMenu menu = new PopupMenu(getActivity(), v);
        menu.inflate(R.menu.albums_artists_folders_pup_menu);

        final ListItem artist = adapter.getItem(position);

        if (artist == null)
        {
            AppLogger.logError(TAG, "Selected item is null.");
            return;
        }

        // The item and its position are captured at click time for use when a menu entry is
        // picked.
        menu.setOnMenuItemClickListener(item -> handleMenuItem(artist, position, item));

        menu.show();
    }
}
