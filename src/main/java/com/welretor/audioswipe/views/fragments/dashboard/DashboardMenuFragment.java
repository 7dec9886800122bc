/*
 * Shows dashboard mode's grid menu, with a clock-driven status line above it. Once the view is
 * created, it builds the adapter and subscribes to media route events. Each emitted route rebuilds
 * the item list: the items built from the route get a control entry in front, and settings,
 * exit-dashboard and exit-app entries at the end. Taps are dispatched by comparing the tapped
 * item's title with string resources. onStart and onStop pair the ticker with hiding and showing
 * the app bar, and the column count follows screen width on configuration changes.
 */
package com.welretor.audioswipe.views.fragments.dashboard;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.activities.BaseActivity;
import com.welretor.audioswipe.activities.DashboardActivity;
import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.audioswipe.audio_service.events.AudioEvents;
import com.welretor.audioswipe.audioswipe.license.SubscriptionHandler;
import com.welretor.audioswipe.models.ListItem;
import com.welretor.audioswipe.models.media_route.MediaRoute;
import com.welretor.audioswipe.views.custom_views.adapters.DashboardMenuAdapter;
import com.welretor.audioswipe.views.fragments.standard.library.LibraryBaseFragment;

import app.callbacks.StateProvider;
import app.callbacks.ViewEventListener;
import fragment.control.FragmentControl;
import app.ui.helpers.ClockTickHelper;
import app.settings.prefs.GeneralPreferences;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

public class DashboardMenuFragment extends LibraryBaseFragment
        implements ViewEventListener, StateProvider {

    /**
     * Package-private so the injector in this package can assign it; it must be set before
     * onCreateView subscribes to it.
     */
    AudioEvents audioEvents;

    private DashboardMenuAdapter adapter;
    private MediaRoute mediaRoute;
    private ArrayList<ListItem> menuItems;
    private ClockTickHelper statusListener;

    /**
     * Holds the media route subscription, which is disposed once in onDestroy.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    @BindView(R.id.status_bar)
    TextView statusBar;

    @BindView(R.id.gridview)
    GridView gridView;

    /**
     * The count is read before popping because popBackStack is asynchronous and the count would
     * change afterwards. A count of 1 means this pop empties the stack, so the action bar is
     * hidden again. It always returns true, so isEnabled reports the press as handled.
     */
    private boolean handleBackPress() {
        int backStackSize = getFragmentManager().getBackStackEntryCount();
        getFragmentManager().popBackStack();
        if (backStackSize == 1) { // The last entry was removed, hide the action bar again.
            ((BaseActivity) getActivity()).setActionBarVisible(false);
        }
        return true;
    }

    private void exitApplication() {
        // The cast fails if the host is not a DashboardActivity; that failure is caught and
        // logged.
        try {
            ((DashboardActivity) getActivity()).exitApplication();
        } catch (Exception e) {
            AppLogger.logError("DashboardMenuFr.", "Could not exit Audio Swipe: " + e);
        }
    }

    private void switchToStandardMode() {
        try {
            // The preference is cleared before the cast, so it stays off even if opening the
            // standard view fails.
            GeneralPreferences.setStartInDashboard(getContext(), false);
            ((DashboardActivity) getActivity()).openStandardView();
        } catch (Exception e) {
            AppLogger.logError("DashboardMenuFr.", "Could not not switch to the standard mode: " + e);
        }
    }

    private void initAdapter() {
        this.adapter = new DashboardMenuAdapter(getActivity(), this);
        gridView.setAdapter(adapter);
        // The columns are set right after the adapter, so the first layout already uses the
        // width-based count.
        updateColumnCount();
    }

    private void setStatusText(String date) {
        this.statusBar.setText(date);
    }

    private void onMediaRouteLoaded(MediaRoute mediaRoute) {
        AppLogger.logInfo("DashboardMenuFr.", "LibraryFragment loaded menu data.");
        this.mediaRoute = mediaRoute;

        // For example, if the route yields [Queue, Albums], the list becomes [Control, Queue,
        // Albums, Settings, Exit dashboard, Exit Audio Swipe]. These indices are the positions
        // onItemSelected reads.
        this.menuItems = buildListItems(mediaRoute);
        this.menuItems.add(0, new ListItem(R.drawable.ic_action_menu, getString(R.string.control)));
        this.menuItems.add(new ListItem(R.drawable.ic_settings_24dp, getString(R.string.settings)));
        this.menuItems.add(new ListItem(R.drawable.ic_home_24dp, getString(R.string.exit_dashboard)));
        this.menuItems.add(new ListItem(R.drawable.ic_action_exit_app, getString(R.string.exit_audio_swipe)));

        // This needs the adapter from initAdapter, which onCreateView creates before subscribing.
        setMenuItems(this.menuItems);
    }

    public static DashboardMenuFragment newInstance() {
        return new DashboardMenuFragment();
    }

    private void openSettings() {
        FragmentControl.showSettingsMenu(getActivity().getSupportFragmentManager(), null);
    }

    private void updateColumnCount() {
        // Returns early when the grid is not bound, for example on a configuration change before
        // the view exists.
        if (this.gridView == null) return;

        int maxColumns = 4;
        int referenceWidth = 124; // width reference in DP
        // A 360dp-wide screen gives 360/124 = 2.9, truncated to 2 columns; an 800dp screen gives
        // 6, capped at 4.
        int columns = calculateColumns(referenceWidth, maxColumns);
        this.gridView.setNumColumns(columns);
        this.gridView.invalidate();
    }

    private void openMediaPlayerControls() {
        FragmentControl.LibraryFragmentControl.showMediaRoutesLibrary(getActivity().getSupportFragmentManager(), false);
    }

    private void startStatusListener() {
        // Each tick's time text is written into the status bar.
        this.statusListener = new ClockTickHelper(time -> DashboardMenuFragment.this.setStatusText(time));
        this.statusListener.startTicking(getActivity());
    }

    private void stopStatusListener() {
        // The null check covers onStop being called when no ticker was started.
        if (this.statusListener != null) this.statusListener.stopTicking(getActivity());
    }

    private void subscribeToMediaRoutes() {
        Disposable disposable = audioEvents.getMediaRouteSetObservable()
                .subscribe(mediaRoute -> onMediaRouteLoaded(mediaRoute));
        disposables.add(disposable);
    }

    @Override
    public void onAttach(Context context) {
        // Dagger needs injection before super.onAttach so that audioEvents is set before
        // any later lifecycle step uses it.
        dagger.android.support.AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        ((BaseActivity) this.getActivity()).addCloseFragmentListener(this);
    }

    public void setMenuItems(ArrayList<ListItem> menuItems) {
        this.adapter.setItems(menuItems);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Do some initialisation when the view is created.
        initAdapter();
        // Subscribing after initAdapter guarantees onMediaRouteLoaded finds an adapter to fill.
        subscribeToMediaRoutes();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }

    /**
     * Short-circuiting means handleBackPress runs, and pops, only while the fragment is attached
     * and the back stack is non-empty; otherwise this returns false.
     */
    @Override
    public boolean isEnabled() {
        // On the back press, close the LibraryFragment first.
        return this.isAdded() && getFragmentManager().getBackStackEntryCount() > 0 && handleBackPress();
    }

    @Override
    public void onResume() {
        setTitle(getString(R.string.music_library));

        setMultiPane(false);
        ((BaseActivity) this.getActivity()).setActionBarVisible(false);

        // Clears the title and sets a close icon with its accessibility label; a missing toolbar
        // is logged, not thrown.
        Toolbar toolbar = ((BaseActivity) this.getActivity()).getToolbar();
        if (toolbar != null) {
            toolbar.setTitle("");
            toolbar.setNavigationIcon(R.drawable.ic_action_close);
            toolbar.setNavigationContentDescription(getString(R.string.close));
        } else {
            AppLogger.logError("DashboardMenuFr.",
                    "Toolbar is null.");
        }
        // super runs after the toolbar setup.
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Undone in onStop, which stops the ticker and shows the app bar again.
        this.startStatusListener();
        ((DashboardActivity) this.getActivity()).setAppBarVisibility(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        this.stopStatusListener();
        ((DashboardActivity) this.getActivity()).setAppBarVisibility(true);
    }

    @Override
    public void onItemSelected(int position) {
        // The position indexes menuItems, which must stay in step with the list handed to the
        // adapter.
        ListItem item = this.menuItems.get(position);
        if (item == null) return;

        String title = item.getTitle();

        // Matching is by the displayed title, so the string resources must stay distinct. The
        // control entry shows the subscription status text rather than opening controls.
        if (title.equals(this.getString(R.string.control))) {

            showMessage(getString(R.string.app_name), SubscriptionHandler.getStatusText(getContext()));

        } else if (title.equals(this.getString(R.string.control_media_player))) {
            openMediaPlayerControls();

        } else if (title.equals(this.getString(R.string.queue))) {
            openQueue();

        } else if (title.equals(this.getString(R.string.all_audio))) {
            openAllAudio();

        } else if (title.equals(this.getString(R.string.albums))) {
            openAlbums();

        } else if (title.equals(this.getString(R.string.artists))) {
            openArtists();

        } else if (title.equals(this.getString(R.string.playlists))) {
            openPlaylists();

        } else if (title.equals(this.getString(R.string.folders))) {
            openFolders();

        } else if (title.contains(this.getString(R.string.open_start))) {
            openAppLibrary();

        } else if (title.contains(this.getString(R.string.settings))) {
            openSettings();

        } else if (title.equals(this.getString(R.string.exit_dashboard))) {
            switchToStandardMode();

        } else if (title.equals(this.getString(R.string.exit_audio_swipe))) {
            exitApplication();
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        // The layout must hold the status_bar and gridview IDs that the view binding looks up.
        return inflater.inflate(R.layout.fragment_dashboard_menu, container, false);
    }

    /**
     * Left empty; menu taps are handled through onItemSelected.
     */
    @Override
    public void onViewClicked(View clickedView, int modelPosition) {}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation changes the screen width, so the column count is recomputed.
        this.updateColumnCount();
    }

    public int calculateColumns(int referenceWidth, int maxColumns) {
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        float widthPixels = metrics.widthPixels;
        float density = metrics.density;
        // Dividing pixels by density gives the width in dp. For example, 1080px at density 3 is
        // 360dp, and 360/124 truncates to 2. A screen narrower than referenceWidth yields 0.
        int columns = (int) (widthPixels / density / referenceWidth); // Number of columns that fit the screen.
        return columns <= maxColumns? columns: maxColumns; // never more than maxColumns
    }
}
