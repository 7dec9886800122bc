/*
 * Builds the entry list of the music library and opens each library section for subclasses.
 * buildListItems records in routeEmpty whether the given media route is missing. It then returns a
 * list that starts with a media-controls item when media routing is enabled, followed by either
 * the audio categories from resources or a single item for the current route. The open methods
 * pass each section to FragmentControl together with the pane mode and messageCallback. Subclasses
 * must call buildListItems before relying on isRouteEmpty, which reads false until then.
 */
package com.welretor.audioswipe.views.fragments.standard.library;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.audioswipe.audio_player.AudioLibrary;
import com.welretor.audioswipe.audioswipe.audio_service.AudioServiceController;
import com.welretor.audioswipe.models.ListItem;
import com.welretor.audioswipe.models.media_route.MediaRoute;
import com.welretor.audioswipe.views.fragments.BaseFragment;

import app.callbacks.PairCallback;
import fragment.control.FragmentControl;
import audio.scan.ScanLauncher;
import app.settings.prefs.GeneralPreferences;

import java.util.ArrayList;

public abstract class LibraryBaseFragment extends BaseFragment {

    private static final String TAG = "BaseFragment";
    private boolean routeEmpty;
    /**
     * Bound once to this instance's showMessage and handed to every section opener, so the opened
     * sections can show two-line messages in this fragment's overlay.
     */
    private PairCallback messageCallback = this::showMessage;

    /**
     * Shows the given labels in the audio control overlay.
     *
     * @param primaryLabel message to display as the first line
     * @param secondaryLabel message to display as the second line
     */
    protected void showMessage(String primaryLabel, String secondaryLabel) {
        // Requires the fragment to be attached, because getActivity() is dereferenced directly.
        FragmentControl.showOverlayAudioControl(getActivity().getSupportFragmentManager(), primaryLabel, secondaryLabel);
    }

    /**
     * Creates a list from the list of strings and corresponding list of icons.
     * @param list The list to be added to.
     * @param titles The list of category titles.
     * @param icons A list of icons. Must match the number of items in the list of category titles.
     */
    private void addLibraryItems(ArrayList<ListItem> list, String[] titles, TypedArray icons) {

        // Titles and icons are paired by index; an index with no resource in the typed array gives
        // -1 as the icon id.
        for (int i = 0; i < titles.length; i++) {
            list.add(new ListItem(icons.getResourceId(i, -1), titles[i]));
        }
    }

    private ListItem createMediaControlsItem(MediaRoute route) {
        ListItem item = new ListItem(R.drawable.ic_place_24dp,
                getString(R.string.control_media_player));

        // Relies on routeEmpty having been set by buildListItems. With a route present the item
        // shows that route's label, otherwise the default label string.
        item.setPrimaryLabel(!isRouteEmpty()
                ? route.getLabel()
                : getString(R.string.audio_swipe_default));

        return item;
    }

    private void addMediaControlsItem(MediaRoute route, ArrayList<ListItem> list) {
        // Media controls are listed only when the media routing preference is on.
        if (GeneralPreferences.isMediaRoutingEnabled(getActivity())) {
            list.add(createMediaControlsItem(route));
        }
    }

    private ListItem createRouteItem(String routeLabel) {
        // The title is formatted from open_param with the route label; LibraryFragment recognises
        // this item because its title contains open_start.
        return new ListItem(R.drawable.ic_wb_sunny_24dp,
                getString(R.string.open_param, routeLabel));
    }

    private void addRouteItem(MediaRoute route, ArrayList<ListItem> list) {
        list.add(createRouteItem(route.getLabel()));
    }

    private boolean isMissingRoute(MediaRoute route) {
        // A default route is treated the same as no route at all.
        return route == null || route.isDefault();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables onCreateOptionsMenu, so the library menu is inflated.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.music_library_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppLogger.logInfo(TAG, "Options item selected: " + item.toString());
        switch (item.getItemId()) {
            case R.id.menu_search_for_songs:
                AppLogger.logInfo(TAG, "User selected to search for songs.");
                // The scan dialog is told whether to skip folders, following the nomedia
                // preference.
                ScanLauncher.showScanDialog(getActivity(), GeneralPreferences.isIgnoreDirWithNomediaFlag(getActivity()));
                return true;
            case android.R.id.home:
                FragmentControl.popBackStack(getFragmentManager());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected ArrayList<ListItem> buildListItems(MediaRoute route) {
        // Returns an empty list without reading resources when the fragment has no activity.
        if (getActivity() == null || getActivity().getResources() == null) {
            AppLogger.logError(TAG, "Activity and Resources are null - Activity destroying.");
            return new ArrayList<>(0);
        }

        ArrayList<ListItem> list = new ArrayList<>();
        // Must be set before addMediaControlsItem runs, because that item's label depends on
        // isRouteEmpty.
        routeEmpty = isMissingRoute(route);

        try {
            String[] titles = getActivity().getResources().getStringArray(R.array.audio_categories);
            TypedArray icons = getResources().obtainTypedArray(R.array.audio_category_icons);

            addMediaControlsItem(route, list);

            // Example: with routing on and a non-default route, the list is the media controls
            // item labelled with the route, then the route item. With routing on and no route, it
            // is media controls, then every category. With routing off, it is only the categories.
            if (routeEmpty || !GeneralPreferences.isMediaRoutingEnabled(getActivity()))
                addLibraryItems(list, titles, icons);
            else
                addRouteItem(route, list);

            // Returns the typed array to the system once the icon ids have been read.
            icons.recycle();

        } catch (Exception e) {
            // After a resource failure the method still returns the items added before it.
            AppLogger.logError(TAG, "Failed to load the correct category resources. " + e);
        }

        return list;
    }

    protected boolean isRouteEmpty() {
        return routeEmpty;
    }

    protected void openAppLibrary() {
        AppLogger.logInfo(TAG, "Open app library item selected.");
        AudioServiceController.getInstance().openRoute(getActivity());
    }

    protected void openAlbums() {
        // Every section opener passes the current pane mode and messageCallback; FragmentControl
        // decides how the section is placed.
        FragmentControl.LibraryFragmentControl.showAlbumsLibrary(getFragmentManager(), isMultiPane(), messageCallback);
    }

    protected void openAllAudio() {
        FragmentControl.LibraryFragmentControl.showAllSongsLibrary(getFragmentManager(), isMultiPane(), messageCallback);
    }

    protected void openArtists() {
        FragmentControl.LibraryFragmentControl.showArtistsLibrary(getFragmentManager(), isMultiPane(), messageCallback);
    }

    protected void openFolders() {
        FragmentControl.LibraryFragmentControl.showFoldersLibrary(getFragmentManager(), isMultiPane(), messageCallback);
    }

    protected void openPlaylists() {
        FragmentControl.LibraryFragmentControl.showPlaylistsLibrary(getFragmentManager(), isMultiPane(), messageCallback);
    }

    protected void openQueue() {
        // The queue view receives the current queue and the playing index from the shared
        // AudioLibrary at the moment it is opened.
        FragmentControl.LibraryFragmentControl.showQueueLibrary(getFragmentManager(),
                AudioLibrary.getInstance().getQueue(),
                AudioLibrary.getInstance().getAudioIndex(),
                isMultiPane(), messageCallback);
    }
}
