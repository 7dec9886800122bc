/*
 * Shows a set of albums as pages, with an image pager above and the selected album's tracks listed
 * below, along with header text, page dots and a glow. Album data arrives in one of two ways. The
 * first is an AlbumAsyncTask passed to loadAlbums, whose listener hands the result to
 * onAlbumsLoaded. The second is the Bundle read back in onActivityCreated. Both paths end in
 * initViewPager, which calls showAlbumAt for the active index and again on every page change.
 * Tapping a row plays the album from that row through the shared AudioLibrary and
 * AudioServiceController. An RxJava subscription to audio item events keeps the playing row
 * highlighted for as long as the view exists.
 */
package com.welretor.audioswipe.views.fragments.standard.library;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.welretor.audioswipe.R;
import com.welretor.audioswipe.activities.BaseActivity;
import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.audioswipe.audio_player.AudioLibrary;
import com.welretor.audioswipe.audioswipe.audio_service.AudioServiceController;
import com.welretor.audioswipe.audioswipe.audio_service.events.AudioEvents;
import com.welretor.audioswipe.audioswipe.util.Utils;
import com.welretor.audioswipe.models.Album;
import com.welretor.audioswipe.models.AudioItem;
import com.welretor.audioswipe.models.ListItem;
import com.welretor.audioswipe.views.custom_views.FastScroller;
import com.welretor.audioswipe.views.custom_views.GlowView;
import com.welretor.audioswipe.views.custom_views.adapters.AudioListAdapter;
import com.welretor.audioswipe.views.custom_views.adapters.ImageViewPagerAdapter;
import com.welretor.audioswipe.views.fragments.BaseFragment;

import app.callbacks.ViewEventListener;
import fragment.control.FragmentControl;
import app.tasks.AlbumAsyncTask;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import javax.inject.Inject;

import dagger.android.support.AndroidSupportInjection;

public abstract class AlbumPagerFragment extends BaseFragment implements ViewEventListener {

    /**
     * Albums backing the pager pages, set by onAlbumsLoaded or restored from saved state. While it
     * is null, showAlbumAt only logs and leaves the list as it is.
     */
    protected ArrayList<Album> albums;

    /**
     * Album whose items fill the list; playItemAt, onViewClicked and onRemoveResult all index into
     * its items by list position, so list rows and item indices must stay aligned.
     */
    protected Album activeAlbum;

    /**
     * When true, updateHeader titles the view with the first item's album name and puts artist and
     * year in the subtitle; when false, the artist becomes the title and the album name goes into
     * the subtitle.
     */
    protected boolean isTrackListMode = false;

    /**
     * Set through setParentListItem and passed to the loader task, used as the toolbar title
     * outside multi-pane mode, and used as the playlist target when an item is removed with
     * removeFromPlaylist set.
     */
    protected ListItem parentListItem;

    @Inject
    AudioEvents audioEvents;

    @BindView(R.id.coordingatorLayout)
    CoordinatorLayout coordingatorLayout;

    @BindView(R.id.glowView)
    GlowView mGlowView;

    @BindView(R.id.fab)
    FloatingActionButton fab;

    @BindView(R.id.rvList)
    RecyclerView mRecyclerView;

    @BindView(R.id.tvTitle)
    TextView tvTitle;

    @BindView(R.id.tvSubtitle)
    TextView tvSubtitle;

    @BindView(R.id.viewPager)
    ViewPager mViewPager;

    @BindView(R.id.pbLoadingSpinner)
    ProgressBar pbLoadingSpinner;

    @BindView(R.id.fastScroller)
    FastScroller mFastScroller;

    @BindView(R.id.tvNoContentMessage)
    TextView mNoContentMessage;

    @BindView(R.id.viewPagerIndicatorPanel)
    LinearLayout mPageIndicatorPanel;

    private AudioListAdapter listAdapter;

    /**
     * Page to show; initViewPager opens on it and onSaveInstanceState stores it. initListAdapter
     * resets it to 0 in onCreate, before onActivityCreated can restore the saved value.
     */
    private int activeAlbumIndex;

    private ImageViewPagerAdapter pagerAdapter;

    // Indicator images of the view pager pages.
    private ImageView[] pageIndicators;

    /**
     * Dot currently drawn as selected, kept so updatePageIndicator can return it to the plain
     * drawable before marking the new page.
     */
    private int currentPage = 0;

    /**
     * Cleared in onDestroyView, so each view holds one subscription, and disposed in onDestroy. RxJava
     * disposes anything added to a disposed CompositeDisposable right away.
     */
    private CompositeDisposable disposables = new CompositeDisposable();


    /**
     * Play the audio item at a specific index.
     *
     * @param itemIndex Index of the audio item.
     */
    private void playItemAt(int itemIndex) {
        // Any exception, for example an itemIndex outside the album, is logged here and playback
        // does not start.
        try {
            if (activeAlbum.getItems().get(itemIndex).isBlacklisted()) { //  Check if the audio item has been removed from the library.
                AppLogger.logError("BaseFragment", "Item has since been blacklisted from the library.");
                Utils.showToast(
                        getContext(),
                        getString(R.string.item_has_been_removed),
                        false
                );

            } else {
                // Steps run in order: replace the library's list with this album's items, set the
                // position, then start the service, so playback begins at itemIndex inside this
                // album.
                AudioLibrary.getInstance().updateAudioList(activeAlbum.getItems());
                AudioLibrary.getInstance().setAudioPosition(itemIndex);
                AudioServiceController.getInstance().play(getActivity());

                if (hasPlaceholder()) { // If a placeholder is present, update the placeholder.
                    updateHighlight();
                    // The current title is kept and the subtitle is cleared.
                    showPlaceholder(tvTitle.getText().toString(), "");

                } else { // If a placeholder is not present, open the player.
                    FragmentControl.closeAllFragments(getActivity().getSupportFragmentManager());
                }
            }
        } catch (Exception e) {
            AppLogger.logError("BaseFragment", "Could not playRequest the audio list: " + e);
        }
    }

    /**
     * Update the selected page of the view pager indicators.
     *
     * @param newPage The current selected page.
     */
    private void updatePageIndicator(int newPage) {
        // pageIndicators stays null when there is a single page, so nothing happens then. Example:
        // going from page 0 to page 2 turns dot 0 plain and dot 2 selected, and currentPage
        // becomes 2.
        if (pageIndicators != null) {
            pageIndicators[currentPage].setImageDrawable(
                    ContextCompat.getDrawable(getContext(), R.drawable.view_pager_indicator)
            );

            pageIndicators[newPage].setImageDrawable(
                    ContextCompat.getDrawable(getContext(), R.drawable.view_pager_indicator_selected)
            );

            currentPage = newPage;
        }
    }

    /**
     * Shows the action bar, sets the title outside multi-pane mode, and turns the toolbar's
     * navigation button into a close icon with a matching content description.
     */
    private void configureToolbar() {
        ((BaseActivity) getActivity()).setActionBarVisible(true);

        Toolbar toolbar = ((BaseActivity) getActivity()).getToolbar();

        // Outside multi-pane mode, the title is the parent item's title, or an empty string if
        // there is none.
        if (!isMultiPane()) {
            setTitle(parentListItem != null ? parentListItem.getTitle() : "");
            setSubtitle("");
        }

        // Without a toolbar only an error is logged; the title set above still applies.
        if (toolbar != null) {
            toolbar.setNavigationIcon(R.drawable.ic_toolbar_close);
            toolbar.setNavigationContentDescription(getString(R.string.close));

        } else {
            AppLogger.logError("BaseFragment", "Toolbar is null.");
        }

        super.onResume();

    }

    /**
     * Create the view pager indicators.
     */
    private void createPageIndicators() {
        // Dots are built only for two or more pages, and only while the panel is still empty.
        // Because showAlbum calls this on every page change, the empty-panel check keeps duplicate
        // dots from being added. Example: 3 albums give 3 plain dots, and then the first is
        // selected.
        if (pagerAdapter.getCount() > 1 && mPageIndicatorPanel.getChildCount() <= 0) {
            pageIndicators = new ImageView[pagerAdapter.getCount()];

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // setMargins takes pixels, so each dot gets 4 px of space on its left and right.
            layoutParams.setMargins(4, 0, 4, 0);

            for (int index = 0; index < pagerAdapter.getCount(); index++) {
                pageIndicators[index] = new ImageView(getContext());
                pageIndicators[index].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.view_pager_indicator));
                mPageIndicatorPanel.addView(pageIndicators[index], layoutParams);
            }

            // Marks the first dot; showAlbumAt calls updatePageIndicator with its own index right
            // after showAlbum returns, so a restored page still ends up selected.
            updatePageIndicator(0);
        }
    }

    /**
     * Called from onCreateView and paired with the clear in onDestroyView, so only one
     * subscription exists per view.
     */
    private void subscribeToLibrary() {
        //  Refresh the highlighted list position whenever an audio item changes.
        Disposable disposable = audioEvents.getAudioItemObservable()
                .subscribe(this::onLibraryChanged);

        disposables.add(disposable);
    }

    /**
     * A single item is wrapped in a list for removeFromLibrary. removeFromPlaylist reaches
     * onRemoveResult, where it decides whether the item is also removed from parentListItem.
     */
    protected void confirmRemoveFromLibrary(int selectedIndex, AudioItem item, boolean removeFromPlaylist) {
        AppLogger.logDebug("BaseFragment", "User has selected the remove song from library action. ID:" + selectedIndex);

        ArrayList<AudioItem> audioItems = new ArrayList<>();
        audioItems.add(item);

        AudioLibrary.getInstance().confirmRemoveFromLibrary(
                getActivity(),
                item.getTitle(),
                audioItems,
                success -> {
                    // success comes from the library's confirmation dialog; onRemoveResult handles
                    // both the removal and the failure case.
                    onRemoveResult(
                            removeFromPlaylist,
                            item,
                            selectedIndex,
                            success
                    );
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter exists before any view, so initRecyclerView in onCreateView can attach it
        // right away.
        initListAdapter();
        ((BaseActivity) getActivity()).addCloseFragmentListener(this);

        AppLogger.logDebug("BaseFragment", "onCreate();");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The bound views must be set once super.onCreateView returns, because initRecyclerView
        // uses mRecyclerView and mFastScroller at once.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        initRecyclerView();
        subscribeToLibrary();

        AppLogger.logDebug("BaseFragment", "AlbumPager: onCreateView();");
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AppLogger.logDebug("BaseFragment", "onActivityCreated");

        // Restores only when state was saved. The keys must match those written in onSaveInstanceState. Without
        // saved state, the pager waits for loadAlbums.
        if (savedInstanceState != null) {
            AppLogger.logInfo("BaseFragment", "Restoring saved instance.");
            parentListItem = savedInstanceState.getParcelable("mParentListItem");
            albums = savedInstanceState.getParcelableArrayList("mAlbums");
            activeAlbum = savedInstanceState.getParcelable("mActiveAlbum");
            activeAlbumIndex = savedInstanceState.getInt("activeAlbumIndex");

            initViewPager();
            // The fab plays the restored album, as it does after a load.
            fab.setOnClickListener((View v) -> {
                onFabClicked(v);
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear, unlike dispose, leaves the composite usable, so the next onCreateView can add a
        // new subscription.
        disposables.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After dispose, any later add is disposed at once.
        disposables.dispose();
    }

    /**
     * Removes the item from the active album and, when there are at least two albums, also from
     * the first album. Removing an item a list does not hold changes nothing, and errors are only
     * logged.
     */
    protected void removeFromAlbums(AudioItem item) {
        try {
            if (activeAlbum != null) {
                activeAlbum.getItems().remove(item);
            }

            if (albums != null && albums.size() > 1) {
                albums.get(0).getItems().remove(item);
            }

        } catch (Exception e) {
            AppLogger.logError("BaseFragment", "Could not remove the audio item from the album: " + e);
        }
    }

    @Override
    public void onAttach(Context context) {
        // Injection runs before super.onAttach, so audioEvents is set before subscribeToLibrary uses
        // it.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    /**
     * Must be set before loadAlbums, because executeAlbumLoader passes this value to the task.
     */
    public void setParentListItem(ListItem parentListItem) {
        this.parentListItem = parentListItem;
    }

    public void showAlbum(Album album) {
        String errorMessage;

        // A null album or a missing list view is only logged, and the current list stays on
        // screen.
        if (album == null) {
            errorMessage = "Album is null.";

        } else if (mRecyclerView == null) {
            errorMessage = "recyclerView is null.";

        } else {
            activeAlbum = album;

            if (listAdapter == null) {
                // This path goes through initListAdapter, which also resets activeAlbumIndex to 0.
                setupRecyclerView();

            } else {
                // The adapter and scroller are reattached before the new album's items are swapped
                // in, and notifyDataSetChanged redraws the whole list.
                mRecyclerView.setAdapter(listAdapter);
                mFastScroller.setRecyclerView(mRecyclerView);
                listAdapter.setItems(activeAlbum.getItems());
                listAdapter.notifyDataSetChanged();

            }

            createPageIndicators();
            return;
        }

        AppLogger.logError("BaseFragment", errorMessage);
    }

    /**
     * index must be a valid index into albums. The header, indicator and glow are updated even
     * when albums is null.
     */
    public void showAlbumAt(int index) {
        // The index is stored before the null check, so a later save keeps it even if albums is
        // missing.
        activeAlbumIndex = index;

        if (albums != null) {
            Album target = albums.get(index);
            showAlbum(target);

        } else {
            AppLogger.logError("BaseFragment", "mAlbums is null.");
        }

        updateHeader();
        updatePageIndicator(index);
        // The glow follows the same index as the page dots.
        mGlowView.setActiveGlowIndex(index);
    }

    /**
     * Show the title and subtitle of the active album.
     */
    private void updateHeader() {
        // Views may be null before binding or after unbind, so the header is left as it is.
        if (tvTitle == null || tvSubtitle == null) {
            AppLogger.logError("BaseFragment", "tvTitle/tvSubtitle are null.");
            return;
        }

        if (activeAlbum == null) {
            AppLogger.logError("BaseFragment", "mActiveAlbum is null.");
            return;
        }

        // An empty or null item list hides the play button and shows the no-content message. The
        // title and subtitle keep their old text.
        if (activeAlbum.getItems() == null || activeAlbum.getItems().size() <= 0) {
            AppLogger.logDebug("BaseFragment", "No album data to show. Album is null or empty.");

            if (fab != null) {
                fab.setVisibility(View.GONE);
            }

            if (mNoContentMessage != null) {
                mNoContentMessage.setVisibility(View.VISIBLE);
            }
            return;
        }

        if (fab != null) {
            fab.setVisibility(View.VISIBLE);
        }

        if (mNoContentMessage != null) {
            mNoContentMessage.setVisibility(View.GONE);
        }

        int size = activeAlbum.getItems().size();
        AudioItem firstItem = activeAlbum.getItems().get(0);

        String itemCount;
        // Picks the singular or plural string by count, and both get the count: 1 item uses
        // R.string.item, 2 items use R.string.items.
        if (activeAlbum.getItems().size() > 1) {
            itemCount = getString(R.string.items, size);
        } else {
            itemCount = getString(R.string.item, size);
        }

        String artist;
        // Every item is compared with the first. Artists A, A, B show the various-artists text.
        if (firstItem != null && firstItem.getArtist() != null) {
            artist = firstItem.getArtist();
            for (AudioItem item : activeAlbum.getItems()) {
                // Items with a null artist are skipped in the comparison. Once one mismatch sets
                // the various-artists text, the loop keeps going but the result stays the same.
                if (item.getArtist() != null && !firstItem.getArtist().equals(item.getArtist())) {
                    artist = getString(R.string.various_artists);
                }
            }
        } else {
            AppLogger.logError("BaseFragment", "firstItem/firstItem.getArtist() is null.");
            artist = getString(R.string.unknown);
        }

        if (isTrackListMode) {
            if (firstItem != null) {
                tvTitle.setText(firstItem.getAlbumName() == null ? getString(R.string.unknown) : firstItem.getAlbumName());

                // A year of 1999 gives " 1999 -", which sits between artist and count in the
                // subtitle format; a missing year gives an empty string.
                String year = firstItem.getYear() != null ? " " + firstItem.getYear() + " -" : "";
                tvSubtitle.setText(getString(R.string.album_subtitle_information, artist, year, itemCount));
            }

        } else {
            tvTitle.setText(artist);
            // Album mode fills the year slot with an empty string.
            tvSubtitle.setText(getString(R.string.album_subtitle_information, activeAlbum.getName(), "", itemCount));
        }

        // Selecting the views lets marquee ellipsizing scroll long text, where the layout uses it.
        tvTitle.setSelected(true);
        tvSubtitle.setSelected(true);
    }

    /**
     * Highlight the currently playing item in the list.
     */
    public void updateHighlight() {
        // The library's current index and the current item's title pick the row. Any exception,
        // such as no current item, is logged and leaves the highlight unchanged.
        try {
            AppLogger.logDebug("BaseFragment", "Updating the highlighted list position.");

            if (listAdapter != null) {
                listAdapter.setHighlightedItem(
                        AudioLibrary.getInstance().getAudioIndex(),
                        AudioLibrary.getInstance().getCurrentAudioItem().getTitle(),
                        isAdded()
                );
            }

        } catch (Exception e) {
            AppLogger.logError("BaseFragment", "Could not update the audio list position. " + e);
        }
    }

    @Override
    public void onResume() {
        // The toolbar is configured before super.onResume.
        configureToolbar();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keys must match those read back in onActivityCreated.
        outState.putParcelable("mParentListItem", parentListItem);
        // The key names must match the reads in onActivityCreated, or a restored fragment comes
        // back without albums.
        outState.putParcelableArrayList("mAlbums", albums);
        outState.putParcelable("mActiveAlbum", activeAlbum);
        outState.putInt("activeAlbumIndex", activeAlbumIndex);
    }

    @Override
    public void onItemSelected(int selectedIndex) {
        // A tap on a row plays the active album starting from that row.
        playItemAt(selectedIndex);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false, so the fragment machinery adds the view to the container.
        return inflater.inflate(
                R.layout.fragment_audio_list_with_pager,
                container,
                false
        );
    }

    @Override
    public boolean isEnabled() {
        // When this fragment is added and the back stack is not empty, it pops one entry and
        // returns true. Otherwise it returns false.
        if (isAdded() && getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
            return true;
        }

        return false;
    }

    @Override
    public void onViewClicked(View view, int selectedIndex) {
        // Opens a row's menu anchored to the tapped view. If there is no active album or the
        // selected item is null, it only logs and shows no menu.
        PopupMenu popup = new PopupMenu(
                getActivity(),
                view
        );

        popup.inflate(R.menu.album_pup_menu);
        String errorMessage;

        if (activeAlbum == null) {
            errorMessage = "mActiveAlbum is null.";

        } else {
            // selectedIndex must be a valid index into the active album's items.
            AudioItem item = activeAlbum.getItems().get(selectedIndex);

            if (item == null) {
                errorMessage = "The selected item is null.";

            } else {
                popup.setOnMenuItemClickListener(
                        (MenuItem menuItem) -> onPopupItemSelected(
                                item,
                                selectedIndex,
                                menuItem)
                );

                popup.show();
                return;
            }
        }

        AppLogger.logError("BaseFragment", errorMessage);
    }

    private void addItemToPlaylist(AudioItem item, ListItem selectedListItem) {
        AudioLibrary.getInstance().addSongToPlaylist(
                getActivity(),
                selectedListItem,
                item
        );
    }

    private boolean onPopupItemSelected(AudioItem item, int selectedIndex, MenuItem menuItem) {
        // Each action goes through the shared AudioLibrary. The method returns true for every menu
        // ID, including unknown ones, so the click always counts as handled.
        switch (menuItem.getItemId()) {
            case R.id.menu_add_to_queue:
                AudioLibrary.getInstance().addToQueue(item);
                Utils.showToast(getActivity(), getString(R.string.added_to_queue_param, item.getTitle()), false);
                break;

            case R.id.menu_add_to_next_in_queue:
                AudioLibrary.getInstance().addToQueueNext(item);
                Utils.showToast(getActivity(), getString(R.string.added_to_next_in_queue_param, item.getTitle()), false);
                break;

            case R.id.menu_add_to_playlist:
                // Lists the library's playlists, and the one picked receives the item.
                Utils.showListDialog(
                        getActivity(),
                        getString(R.string.add_to_playlist),
                        AudioLibrary.getInstance().getPlaylists(getActivity()),
                        selectedListItem -> {
                            addItemToPlaylist(
                                    item,
                                    selectedListItem
                            );
                        });
                break;

            case R.id.menu_remove_from_library:
                // false removes the item from the library only, never from parentListItem.
                confirmRemoveFromLibrary(
                        selectedIndex,
                        item,
                        false
                );

                break;
        }

        return true;
    }

    private void onRemoveResult(boolean removeFromPlaylist, AudioItem item, int selectedIndex, boolean success) {
        // On success, the row is updated in place; on failure, only a log entry and a toast
        // follow.
        if (success) {
            //  Remove the item from a playlist.
            if (removeFromPlaylist) {
                AudioLibrary.getInstance().removeFromPlaylist(
                        getActivity(),
                        parentListItem,
                        item
                );
            }

            // The item is marked blacklisted before removeFromAlbums shifts the list, while
            // selectedIndex still points at this item. Afterward it would point at the next one.
            // The flag also makes playItemAt refuse the item later.
            activeAlbum.getItems().get(selectedIndex).setBlacklisted(true);
            removeFromAlbums(item);
            // Only the removed row is animated out, not the whole list.
            mRecyclerView.getAdapter().notifyItemRemoved(selectedIndex);

            Utils.showToast(
                    getActivity(),
                    getString(R.string.removed, item.getTitle()),
                    true);

            AppLogger.logDebug("BaseFragment", "Removed: " + item.getTitle());

        } else {
            AppLogger.logError("BaseFragment", "Could not remove the album.");

            Utils.showToast(
                    getActivity(),
                    getString(R.string.could_not_remove, item.getTitle()),
                    true);
        }
    }

    /**
     * The event's item is ignored; any audio item change re-highlights the row for the library's
     * current position.
     */
    private void onLibraryChanged(AudioItem item) {
        updateHighlight();
    }

    /**
     * Load data.
     */
    protected void loadAlbums(AlbumAsyncTask loaderAsyncTask) {
        // A null task is only logged; the spinner stays as it was.
        if (loaderAsyncTask == null) {
            AppLogger.logError("BaseFragment", "AlbumAsyncTask is null - load data.");
            return;
        }

        // The listener is set before execute, so no result can arrive without a handler.
        loaderAsyncTask.setListener(albums -> {
            onAlbumsLoaded(albums);
        });

        executeAlbumLoader(loaderAsyncTask);
    }

    private void onAlbumsLoaded(ArrayList albums) {
        // Results that arrive after the fragment has left its activity are dropped.
        if (!isAdded()) {
            AppLogger.logError("BaseFragment", "Fragment is not currently added to an activity.");
            return;
        }

        if (pbLoadingSpinner != null) {
            pbLoadingSpinner.setVisibility(View.GONE);
        }

        // With no albums the spinner is hidden, but the pager stays empty and the fab gets no
        // click handler.
        if (albums == null || albums.size() <= 0) {
            AppLogger.logDebug("BaseFragment", "No albums retrieved.");
            return;

        }

        // Albums are stored before initViewPager, which builds its adapter from this field.
        this.albums = albums;

        initViewPager();

        // Add event on fab.
        fab.setOnClickListener((View v) -> {
            onFabClicked(v);
        });
    }

    private void onFabClicked(View view) {
        playItemAt(0);
    }

    /**
     * Attaches the adapter built in onCreate and links the fast scroller to the list.
     */
    protected void initRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(listAdapter);
        mFastScroller.setRecyclerView(mRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private void initListAdapter() {
        // activeAlbum is normally still null here, so the adapter starts without items until
        // showAlbum supplies them.
        listAdapter = new AudioListAdapter(
                activeAlbum == null ? null : activeAlbum.getItems(),
                this);

        // Starts with highlighted position -1 and track numbers shown.
        listAdapter.setHighlightedPosition(-1, false);
        listAdapter.setShowTrackNumbers(true);
        // This reset runs in onCreate, before onActivityCreated restores the saved index, so the
        // restored value wins.
        activeAlbumIndex = 0;
    }

    private void setupRecyclerView() {
        initListAdapter();
        mRecyclerView.setAdapter(listAdapter);
        mFastScroller.setRecyclerView(mRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    private void executeAlbumLoader(AlbumAsyncTask loaderAsyncTask) {
        if (pbLoadingSpinner != null) {
            // The spinner stays visible until onAlbumsLoaded hides it.
            pbLoadingSpinner.setVisibility(View.VISIBLE);

        } else {
            AppLogger.logError("BaseFragment", "pbLoadingSpinner is null.");
        }

        // The task receives the activity and parentListItem, and its listener was set in
        // loadAlbums.
        loaderAsyncTask.execute(
                getActivity(),
                parentListItem);
    }

    /**
     * Initialize the view pager and show
     * the current album at its recent selected album index.
     */
    private void initViewPager() {
        AppLogger.logDebug("BaseFragment", "AlbumPager: Initialising View with content.");
        // The pager adapter gets the glow view as well as the albums.
        pagerAdapter = new ImageViewPagerAdapter(getActivity(), albums, mGlowView);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // A page change updates the list, header, dots and glow, then sends a touch-up
                    // to the coordinator layout. Runtime errors from either step are logged so the
                    // swipe itself is not interrupted.
                    showAlbumAt(position);
                    dispatchTouchUp();

                } catch (RuntimeException e) {
                    AppLogger.logError("BaseFragment", "Could not change the current album list.");
                }
            }
        });

        // Shows 0 after a fresh load, or the restored index after onActivityCreated. It must be below
        // albums.size().
        showAlbumAt(activeAlbumIndex);
    }

    /**
     * Dispatches a short fake touch-up event to the coordinator layout.
     */
    private void dispatchTouchUp() {
        // The down time is now and the event time is 200 ms later, for an ACTION_UP at (0, 0) with
        // no meta state.
        MotionEvent event = MotionEvent.obtain(
                SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis() + 200,
                MotionEvent.ACTION_UP,
                0,
                0,
                0
        );

        // The event goes straight to the layout's onTouchEvent instead of through the view tree.
        coordingatorLayout.onTouchEvent(event);
    }
}
