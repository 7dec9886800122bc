/*
 * Shows the music library menu as a list and opens the chosen section. The list is rebuilt each
 * time the injected AudioEvents emits a media route. onCreate subscribes, and each emitted route
 * is stored, passed to buildListItems and the result replaces the adapter's items. onCreateView
 * picks phone or tablet setup by which container the inflated layout holds. A tablet layout with a
 * side container turns on multi-pane mode and opens a default item when at most one back-stack
 * entry exists. A selection is resolved by comparing the item's title with string resources, and
 * the subscription is disposed in onDestroy.
 */
package com.welretor.audioswipe.views.fragments.standard.library;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.activities.BaseActivity;
import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.audioswipe.audio_service.events.AudioEvents;
import com.welretor.audioswipe.models.ListItem;
import com.welretor.audioswipe.models.media_route.MediaRoute;
import com.welretor.audioswipe.views.custom_views.adapters.RecyclerViewAdapter;

import app.callbacks.StateProvider;
import app.callbacks.ViewEventListener;
import fragment.control.FragmentControl;
import app.settings.prefs.GeneralPreferences;

import dagger.android.support.AndroidSupportInjection;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import javax.inject.Inject;

public class LibraryFragment extends LibraryBaseFragment implements ViewEventListener, StateProvider {

    private static final String TAG = "LibraryFragment";
    private RecyclerView recyclerView;
    private RecyclerViewAdapter adapter;
    @Inject
    AudioEvents audioEvents;
    /**
     * Latest route received from AudioEvents.
     */
    private MediaRoute mediaRoute;
    /**
     * Holds the route subscription so that onDestroy can release it.
     */
    private CompositeDisposable disposables = new CompositeDisposable();


    private void initAdapter() {
        // Starts empty; items arrive only when a media route is emitted. This fragment is passed
        // to the adapter as its listener.
        adapter = new RecyclerViewAdapter(getActivity(), new ArrayList<ListItem>(), RecyclerViewAdapter.ListType.SIMPLE_2, this);
        adapter.setShowIcons(false);
    }

    private void onMediaRouteLoaded(MediaRoute route) {
        AppLogger.logInfo(TAG, "LibraryFragment loaded menu data.");
        mediaRoute = route;
        setListItems(buildListItems(route));
    }

    public static LibraryFragment newInstance() {
        return new LibraryFragment();
    }

    private void setupPhoneView(RecyclerView recyclerView, Context context) {
        AppLogger.logDebug(TAG, "onCreatePhoneView");
        // Phone layouts never use a side pane, so section openers are told the fragment is
        // single-pane.
        setMultiPane(false);
        this.recyclerView = recyclerView;
        this.recyclerView.setLayoutManager(new LinearLayoutManager(context));
        this.recyclerView.setAdapter(adapter);
    }

    private void setupTabletView(View view, Context context) {
        AppLogger.logDebug(TAG, "onCreateTabletView");
        recyclerView = view.findViewById(R.id.rvList);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        // A tablet layout without the side container leaves the multi-pane flag unchanged.
        if (view.findViewById(R.id.multi_pane_fragment_container) != null) {
            AppLogger.logDebug(TAG, "Multi menu pane created.");
            setMultiPane(true);
            openDefaultItem();
        }
    }

    private void setSelectedIndex(int index) {
        adapter.setHighlightedPosition(index);
        // A full refresh redraws both the previously highlighted row and the newly highlighted
        // one.
        adapter.notifyDataSetChanged();
    }

    private void setListItems(ArrayList<ListItem> list) {
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    private void openDefaultItem() {
        // Open default view if no fragments but this one are in the back stack
        if (getFragmentManager().getBackStackEntryCount() <= 1) {
            // Index 0 is the media controls item, which exists only when routing is enabled, and
            // with a route present it is the one opened. Otherwise index 1 is opened: the first
            // category when routing is on, and the second category when routing is off.
            if (!isRouteEmpty() && GeneralPreferences.isMediaRoutingEnabled(getActivity()))
                onItemSelected(0);
            else
                onItemSelected(1);
        }
    }

    private void openMediaControls() {
        FragmentControl.LibraryFragmentControl.showMediaRoutesLibrary(getFragmentManager(), isMultiPane());
    }

    private void observeMediaRoutes() {
        Disposable disposable = audioEvents.getMediaRouteSetObservable()
                .subscribe((route) -> onMediaRouteLoaded(route));

        disposables.add(disposable);
    }

    private boolean popBackStackIfPossible() {
        // Reads as (multi-pane and more than one entry) or single-pane. On a tablet the last entry
        // is kept, while on a phone the top entry is always popped. Example: a tablet with 2
        // entries pops and returns true, and a tablet with 1 entry returns false.
        if (isMultiPane() && getFragmentManager().getBackStackEntryCount() > 1 || !isMultiPane()) {
            getFragmentManager().popBackStack();
        } else
            return false;

        return true;
    }

    /***************************************************************
     * Lifecycle
     */

    @Override
    public void onAttach(Context context) {
        // Injection runs before super.onAttach, so audioEvents is set before onCreate subscribes
        // to it.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((BaseActivity) getActivity()).addCloseFragmentListener(this);
        initAdapter();
        // Must come after initAdapter, because each emitted route is written into the adapter.
        observeMediaRoutes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Context context = view.getContext();

        // Phone and tablet layouts are told apart by which container id is present in the inflated
        // view.
        if ((view.findViewById(R.id.single_pane_fragment_container)) != null) {
            // Single pane for phones.
            setupPhoneView(view.findViewById(R.id.rvList), context);
        } else {
            // Tablets use the two pane display to show both the menu and the audio fragments.
            setupTabletView(view, context);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((BaseActivity) getActivity()).refreshToolbar();
        // Disposing stops later routes from reaching the adapter of the destroyed fragment.
        disposables.dispose();
    }

    @Override
    public boolean isEnabled() {
        // This check has a side effect: when it returns true, a back-stack entry has already been
        // popped. It is false when the fragment is detached, when the back stack is empty, or on a
        // tablet with one entry left.
        return isAdded() &&
                getFragmentManager().getBackStackEntryCount() > 0 &&
                popBackStackIfPossible();
    }

    @Override
    public void onResume() {
        // The toolbar is set up before super.onResume, with a clear icon as navigation described
        // as close.
        setTitle(getString(R.string.music_library));
        Toolbar toolbar = ((BaseActivity) getActivity()).getToolbar();

        if (toolbar != null) {
            toolbar.setSubtitle("");
            toolbar.setNavigationIcon(R.drawable.ic_clear_24dp);
            toolbar.setNavigationContentDescription(getString(R.string.close));
        } else AppLogger.logError(TAG, "Toolbar is null.");

        super.onResume();
    }

    @Override
    public void onViewClicked(View view, int position) {

    }

    @Override
    public void onItemSelected(int position) {
        AppLogger.logInfo(TAG, "List item selected: " + position);

        if (isMultiPane()) {
            // In multi-pane mode the previous section is popped so the new one takes its place,
            // and the chosen row is highlighted.
            popBackStackIfPossible();
            setSelectedIndex(position);
        }

        try {
            // Matching uses the title text, so it follows the current string resources. Exact
            // matches are tried first, and the route item, whose title only contains open_start,
            // is checked last.
            String title = adapter.getItemTitle(position);
            AppLogger.sendToCrashlytics(TAG, "opening: " + title);

            // Open the controller that matches the selected library item
            if (title.equals(getString(R.string.control_media_player)))
                openMediaControls();
            else if (title.equals(getString(R.string.queue)))
                openQueue();
            else if (title.equals(getString(R.string.all_audio)))
                openAllAudio();
            else if (title.equals(getString(R.string.albums)))
                openAlbums();
            else if (title.equals(getString(R.string.artists)))
                openArtists();
            else if (title.equals(getString(R.string.playlists)))
                openPlaylists();
            else if (title.equals(getString(R.string.folders)))
                openFolders();
            else if (title.contains(getString(R.string.open_start)))
                openAppLibrary();
            else
                AppLogger.logError(TAG, "Unknown library item selected: " + title);

        } catch (Exception e) {
            // Any failure while reading the title or opening a section is logged, and the
            // selection is dropped.
            AppLogger.logError(TAG, "Could not determine which library item was selected. " + e);
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_library_list, container, false);
    }
}
