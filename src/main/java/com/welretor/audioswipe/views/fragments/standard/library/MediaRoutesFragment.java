/*
 * Shows the media routes found on the device as a list, lets the user pick one for playback, and
 * lets the user hide or unhide a route from a long-press popup. Loading runs in RouteLoadTask off
 * the main thread: it reads the blacklist from DatabaseHelper, merges it with the routes from
 * MediaReceiversUtils and sorts them, then onPostExecute stores the result in routes and posts to
 * listUpdateHandler, which rebuilds the adapter and hides the spinner. Row highlighting depends on
 * activeRouteId, which restoreSelection sets before the first load and selectRoute changes on each
 * tap. activeRoute is fed separately by the AudioEvents stream. A route's hidden state is kept
 * with setSelected(true), which sets both its row colour and which popup menu opens.
 */
package com.welretor.audioswipe.views.fragments.standard.library;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import butterknife.BindView;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.activities.BaseActivity;
import com.welretor.audioswipe.activities.DashboardActivity;
import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.audioswipe.audio_service.AudioServiceController;
import com.welretor.audioswipe.audioswipe.audio_service.events.AudioEvents;
import com.welretor.audioswipe.audioswipe.util.MediaReceiversUtils;
import com.welretor.audioswipe.audioswipe.util.Utils;
import com.welretor.audioswipe.models.media_route.MediaRoute;
import com.welretor.audioswipe.models.media_route.MediaRouteRecord;
import com.welretor.audioswipe.views.fragments.BaseFragment;

import app.callbacks.Notifier;
import app.callbacks.ViewEventListener;

import app.audio.db.DatabaseHelper;
import fragment.control.FragmentControl;

import dagger.android.support.AndroidSupportInjection;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.List;

import javax.inject.Inject;

/**
 * Implements ViewEventListener so that list taps go through onItemSelected and long presses go
 * through onViewClicked.
 */
public class MediaRoutesFragment extends BaseFragment implements ViewEventListener {

    private static final String TAG = "MediaRoutesFragment";

    /**
     * Set only in onPostExecute, and null until the first load finishes, which updateListView
     * checks. The adapter reads this field on every call, so in-place removals made in
     * onViewClicked appear after notifyDataSetChanged.
     */
    private List<MediaRoute> routes;
    /**
     * Replaced by a new adapter on each updateListView call. It is null before the first one,
     * which is why the popup handlers check it before notifying.
     */
    private BaseAdapter routesAdapter;

    /**
     * Last route emitted by the media-route observable. restoreSelection uses its package name as
     * the highlight id when the view is built.
     */
    private MediaRoute activeRoute;
    /**
     * Stays -1 until getView draws the row whose package name equals getActivity().getPackageName(). It then
     * holds that row's index and is only updated when that row is drawn.
     */
    private int activeRoutePosition = -1;
    /**
     * Package name of the row to highlight. restoreSelection sets it before starting a load, so
     * getView can call equals on it without a null check.
     */
    private String activeRouteId;

    /**
     * Both items are cached in onPrepareOptionsMenu so onOptionsItemSelected can show the opposite
     * item. They stay null until the menu is prepared, which is why the setVisible calls on them
     * are wrapped in try.
     */
    private MenuItem hideHiddenMenuItem;
    private MenuItem showHiddenMenuItem;

    /**
     * When false, a route hidden from the popup is removed from routes at once. When true, the
     * route stays in the list and is painted as hidden.
     */
    private boolean showHidden = false;

    /**
     * Notified in multi-pane mode after a route is tapped. When it is null, an error is logged
     * instead.
     */
    private Notifier mOnRefreshCallback;
    /**
     * Holds the route-change subscription made in onCreate and is disposed once, in onDestroy.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * At most one load runs at a time. This is non-null while a task is in flight and cleared in
     * onPostExecute or onDestroy. While it is set, showRoutes and loadHiddenRoutes do nothing.
     */
    private RouteLoadTask loadTask;

    /**
     * Set by AndroidSupportInjection in onAttach. It supplies the stream that observeRouteChanges
     * subscribes to.
     */
    @Inject
    AudioEvents audioEvents;

    /**
     * Assigned by MediaRoutesFragment_ViewBinding. Both bound views must exist by the time
     * super.onCreateView returns, because onCreateView uses them right away.
     */
    @BindView(R.id.lvReceivers)
    public ListView lvReceivers;

    @BindView(R.id.pbLoadingSpinner)
    public ProgressBar pbLoadingSpinner;

    public static MediaRoutesFragment newInstance() {
        return new MediaRoutesFragment();
    }

    public MediaRoutesFragment() {
        // - Required empty public constructor
    }

    @Override
    public void onAttach(final Context context) {
        // audioEvents must be injected before onCreate calls observeRouteChanges.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Subscribed in onCreate, not onCreateView, so activeRoute keeps updating while the view
        // is gone. It is disposed in onDestroy.
        observeRouteChanges();

        AppLogger.logInfo(TAG, "MediaRoutesFragment onCreate();");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.media_routes_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The spinner stays visible until listUpdateHandler runs after a load. If a load is
        // already in flight, no new one starts, and the spinner is hidden when that earlier load's
        // message arrives.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // - Show loading spinner
        pbLoadingSpinner.setVisibility(View.VISIBLE);
        setListeners();
        // Sets the highlight id, then starts the load that fills the list.
        restoreSelection();

        return view;
    }

    /**
     * Picks the package name to highlight and then calls showRoutes. Any exception, such as
     * getActivity() returning null, is logged and leaves the list unfilled.
     */
    private void restoreSelection() {
        try {
            String routeId;
            if (activeRoute != null) {
                routeId = activeRoute.getPackageName();
            } else {
                AppLogger.logError(TAG, "Active media route position is null.");
                // With no route received yet, the row whose package name equals getActivity()'s package name
                // gets the highlight.
                routeId = getActivity().getPackageName();
            }

            this.activeRouteId = routeId;
            showRoutes();

        } catch (Exception ex) {
            AppLogger.logError(TAG, "Failed to populate list items: " + ex);
        }
    }

    /**
     * The id is stored before the controller call, so if that call throws, the row is still
     * highlighted on the next redraw while the toast reports the failure. An out-of-range position
     * throws at routes.get instead, before activeRouteId changes.
     */
    private void selectRoute(int position) {
        try {
            MediaRoute route = routes.get(position);
            AppLogger.logDebug(TAG, "Media Route selected: " + route.getLabel());
            activeRouteId = route.getPackageName();

            AudioServiceController.getInstance().setMediaRoute(getActivity(), route);

        } catch (Exception ex) {
            AppLogger.logError(TAG, "Could not set the media route: " + ex);

            Utils.showToast(getContext(), getString(R.string.select_audio_route_error), false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops setActiveRoute calls after destruction.
        disposables.dispose();

        if (loadTask != null) {
            // A cancelled AsyncTask does not run onPostExecute, so a late load cannot post to
            // listUpdateHandler or touch routes.
            loadTask.cancel(true);
            loadTask = null;
        }

        // Reverses the setActionBarVisible(true) from onResume, but only when the host is a
        // DashboardActivity.
        if (getActivity() instanceof DashboardActivity) {
            ((BaseActivity) getActivity()).setActionBarVisible(false);
        }
    }

    private void setListeners() {
        lvReceivers.setOnItemClickListener((parent, view, position, id) ->
                onReceiverClicked(parent, view, position, id));
        lvReceivers.setOnItemLongClickListener((parent, view, position, id) ->
                onReceiverLongClicked(parent, view, position, id));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AppLogger.logInfo(TAG, "Options item selected: " + item.toString());

        int id = item.getItemId();

        // The two menu items swap: choosing one hides that item, shows the other, and reloads the
        // list with or without hidden routes.
        if (id == R.id.menu_hide_hidden) {
            AppLogger.logInfo(TAG, "User chose to hide the hidden media routes.");

            showHidden = false;
            item.setVisible(false);

            try {
                showHiddenMenuItem.setVisible(true);

            } catch (Exception ex) {
                AppLogger.logError(TAG, "Could not show the menu_show_hidden option.");
            }

            // If a load is already running, showRoutes does nothing and that load's result is
            // kept.
            showRoutes();

        } else if (id == R.id.menu_show_hidden) {
            AppLogger.logInfo(TAG, "User chose to show the hidden media routes.");

            showHidden = true;
            item.setVisible(false);

            try {
                hideHiddenMenuItem.setVisible(true);

            } catch (Exception ex) {
                AppLogger.logError(TAG, "Could not show the menu_hide_hidden option.");
                AppLogger.reportNonFatal(ex);
            }

            // Uses a task with includeHidden set, so blacklisted routes come back flagged as
            // hidden instead of being dropped.
            loadHiddenRoutes();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void loadHiddenRoutes() {

        if (loadTask == null) {
            loadTask = new RouteLoadTask();
            loadTask.setIncludeHidden();
            // Passes false as the force flag, which doInBackground hands on to
            // MediaReceiversUtils.loadRoutes.
            loadTask.execute(false);
        }
    }

    private void showRoutes() {

        AppLogger.logInfo(TAG, "Showing media routes list.");

        if (loadTask == null) {
            loadTask = new RouteLoadTask();
            loadTask.execute(false);
        }
    }

    private void observeRouteChanges() {
        // Each emitted route only updates activeRoute. The list is not redrawn here, so the change
        // shows the next time onCreateView runs restoreSelection.
        Disposable disposable = audioEvents.getMediaRouteSetObservable()
                .subscribe(this::setActiveRoute);

        disposables.add(disposable);
    }

    /**
     * Handler() binds to the looper of the thread that constructs the fragment, so handleMessage
     * runs there. onPostExecute posts an empty message to it instead of updating the list
     * directly.
     */
    private Handler listUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            AppLogger.logInfo(TAG, "Updating the listview with the found receivers.");
            updateListView();

            // pbLoadingSpinner is null once unbind has cleared the bindings, so a message that
            // arrives after the view is gone skips it.
            if (pbLoadingSpinner != null) {
                pbLoadingSpinner.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        hideHiddenMenuItem = menu.findItem(R.id.menu_hide_hidden);
        showHiddenMenuItem = menu.findItem(R.id.menu_show_hidden);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_media_routes, container, false);
    }

    @Override
    public void onResume() {
        // Title and action bar are set on every resume. onDestroy hides the bar again when the
        // host is a DashboardActivity.
        setTitle(getString(R.string.media_routes));
        ((BaseActivity) getActivity()).setActionBarVisible(true);

        super.onResume();
    }

    /**
     * AsyncTask to load the available media routes.
     */
    private class RouteLoadTask extends AsyncTask<Boolean, Void, List<MediaRoute>> {

        /**
         * Set only through setIncludeHidden before execute. When false, blacklisted routes are
         * dropped; when true, they are kept and flagged with setSelected(true).
         */
        private boolean includeHidden = false;

        /**
         * Runs off the main thread. It reads the blacklist and loads the routes, then keeps, drops
         * or flags each route by its package name, and sorts the result by label ignoring case, so
         * labels alpha, Beta and gamma come out in that order. An exception inside the try is
         * logged, and whatever was collected so far is returned; the list is empty if loadRoutes
         * itself threw.
         */
        @Override
        protected List<MediaRoute> doInBackground(Boolean... forceLoad) {
            List<MediaRoute> routeSelection = new ArrayList<>();

            ArrayList<MediaRouteRecord> hiddenRoutes = DatabaseHelper.getInstance(getActivity())
                    .getMediaRouteBlacklist();

            try {
                // A null flag counts as true. Both execute calls pass false, so loadRoutes
                // receives false.
                Map<String, MediaRoute> results = MediaReceiversUtils.loadRoutes(getActivity(),
                        forceLoad[0] == null || forceLoad[0]);

                List<MediaRoute> resultList = new ArrayList<>(results.values());
                for (MediaRoute route : resultList) {
                    if (containsRoute(hiddenRoutes, route)) {
                        if (!includeHidden) {
                            continue;

                        } else {
                            // In this class the selected flag means blacklisted: getView paints
                            // such a row with list_blacklist, and onViewClicked offers the unhide
                            // menu for it.
                            route.setSelected(true);
                        }
                    }
                    routeSelection.add(route);
                }

                Collections.sort(routeSelection, (route1, route2) -> route1.getLabel()
                        .compareToIgnoreCase(route2.getLabel()));

            } catch (Exception ex) {
                AppLogger.logError(TAG, "Async Task Error: " + ex);
            }

            return routeSelection;
        }

        /**
         * Linear scan that matches each record's name against the route's package name. An empty
         * blacklist returns false.
         */
        private boolean containsRoute(List<MediaRouteRecord> records, MediaRoute route) {
            for (MediaRouteRecord record : records) {
                if (record.getName().equals(route.getPackageName())) {
                    return true;
                }
            }

            return false;
        }

        public void setIncludeHidden() {
            includeHidden = true;
        }

        /**
         * Runs on the main thread after a load that was not cancelled. It replaces routes, posts
         * to listUpdateHandler so the list is rebuilt, and clears loadTask last so the next
         * showRoutes or loadHiddenRoutes can start a new load.
         */
        @Override
        protected void onPostExecute(List<MediaRoute> results) {

            if (results != null) {
                routes = results;
            }

            if (listUpdateHandler != null) {
                listUpdateHandler.sendEmptyMessage(0);

            } else {
                AppLogger.logError(TAG, "listUpdateHandler is null.");
            }

            loadTask = null;
        }
    }

    /**
     * Fills the list view with media receiver data
     */
    private void updateListView() {
        // Nothing is drawn until a load has set routes, and nothing is drawn while the list view
        // is unbound.
        if (lvReceivers == null || routes == null) {
            AppLogger.logError(TAG, "Receivers view/list is null. Cannot update.");
            return;
        }

        // A new adapter is built for each load. Its methods read the routes field at call time
        // rather than a copy.
        routesAdapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return routes.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // Rows are recycled through convertView. Each successful draw sets the background
                // again, so a colour from a previous route does not carry over.
                if (convertView == null) {
                    final LayoutInflater mInflater = (LayoutInflater) getActivity()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = mInflater.inflate(R.layout.media_receiver_list_item, null);
                }

                try {
                    MediaRoute route = routes.get(position);

                    // - Add the media route app icon to the list
                    ImageView appIcon = convertView.findViewById(R.id.receiverAppImage);
                    appIcon.setImageDrawable(route.loadIcon(getActivity().getPackageManager()));

                    // - Add the media route app name to the list
                    TextView appText = convertView.findViewById(R.id.receiverAppName);
                    appText.setText(route.getLabel());

                    // Background rules are applied in order and the last one wins. The app's own
                    // package gets list_default_highlight, a match with activeRouteId overrides
                    // that with list_highlight, and a hidden route overrides both with
                    // list_blacklist. For example, a route that is both active and hidden shows
                    // list_blacklist.
                    if (getActivity().getPackageName().equals(route.getPackageName())) {
                        convertView.setBackgroundResource(R.color.list_default_highlight);
                        activeRoutePosition = position;

                    } else {
                        convertView.setBackgroundResource(R.color.list_default);
                    }

                    // - Highlight the selected list item
                    if (activeRouteId.equals(route.getPackageName())) {
                        convertView.setBackgroundResource(R.color.list_highlight);
                    }

                    if (route.isSelected()) {
                        convertView.setBackgroundResource(R.color.list_blacklist);
                    }

                } catch (Exception ex) {
                    AppLogger.logError(TAG, "Error creating list view. " + ex);
                }

                return convertView;
            }

            @Override
            public long getItemId(int position) {
                // The position doubles as the id, so an id changes when rows shift.
                return position;
            }

            @Override
            public Object getItem(int position) {
                return routes.get(position);
            }
        };

        lvReceivers.setAdapter(routesAdapter);
    }

    /**
     * Handle the item click event
     */
    private void onReceiverClicked(AdapterView<?> parent, View view, int position, long id) {
        onItemSelected(position);
    }

    /**
     * Handles the item long click event
     */
    private boolean onReceiverLongClicked(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long press, so the item click listener does not also fire.
        onViewClicked(view, position);
        return true;
    }

    /**
     * Called for each route the AudioEvents stream emits; it only stores the route.
     */
    private void setActiveRoute(MediaRoute route) {
        this.activeRoute = route;
    }

    @Override
    public void onItemSelected(int position) {

        // If isMultiPane() is true, the list is redrawn to move the highlight and the refresh callback
        // runs. Otherwise the back stack is popped.
        selectRoute(position);

        try {
            if (isMultiPane()) {
                // invalidateViews redraws every row, so getView moves list_highlight to the new
                // activeRouteId.
                lvReceivers.invalidateViews();

                if (mOnRefreshCallback != null) {
                    mOnRefreshCallback.notifyListener();

                } else {
                    AppLogger.logError(TAG, "mOnRefreshCallback is null.");
                }

            } else {
                // In single-pane mode, picking a route closes this screen.
                FragmentControl.popBackStack(getActivity().getSupportFragmentManager());
            }

        } catch (Exception ex) {
            AppLogger.logError(TAG, "Could not handle the media route list interaction: " + ex);
        }
    }

    /**
     * Opens the hide/unhide popup for a long-pressed row. The menu is chosen by the route's hidden
     * flag. Routes where isDefault() is true get no listener, and their popup is never shown.
     */
    @Override
    public void onViewClicked(View view, final int position) {
        // - The media route context menu
        final PopupMenu popUpMenu = new PopupMenu(getActivity(), view);

        final MediaRoute route = routes.get(position);

        if (route == null) {
            AppLogger.logError(TAG, "Selected media route is null.");
            return;
        }

        try {
            if (route.isSelected()) {
                popUpMenu.inflate(R.menu.media_route_show_pup_menu);

            } else {
                popUpMenu.inflate(R.menu.media_route_hide_pup_menu);
            }

        } catch (Exception ex) {
            AppLogger.logError(TAG, "Could not find the popupMenu items. " + ex);
        }

        if (!route.isDefault()) {
            popUpMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int id = item.getItemId();

                    // Hiding writes the route's package name to the blacklist. The list changes
                    // only when the database reports that the record was added.
                    if (id == R.id.menu_add_to_blacklist) {
                        AppLogger.logInfo(TAG, "User chose to hide the media route.");

                        MediaRouteRecord blacklistRecord = new MediaRouteRecord();
                        blacklistRecord.setName(route.getPackageName());

                        try {
                            boolean added = DatabaseHelper.getInstance(getActivity()).addMediaRouteToBlacklist(blacklistRecord);
                            if (added) {

                                AppLogger.logInfo(TAG, "Hiding the media route from the list.");

                                // If the active route is being hidden, the selection moves to
                                // activeRoutePosition, the row getView last drew for this app's
                                // own package. While that position is still -1, routes.get throws
                                // inside selectRoute, which then shows its error toast. This runs
                                // before any removal, so the position still refers to the
                                // unchanged list.
                                if (activeRouteId.equals(route.getPackageName())) {
                                    AppLogger.logInfo(TAG, "User chose to hide their active media route. Resetting the media route selection.");

                                    selectRoute(activeRoutePosition);
                                }

                                // The route is flagged before the possible removal. With
                                // showHidden on, the row repaints as list_blacklist; with it off,
                                // the row is dropped and every later row moves up by one.
                                routes.get(position).setSelected(true);
                                if (!showHidden) {
                                    routes.remove(position);
                                }

                                if (routesAdapter != null) {
                                    routesAdapter.notifyDataSetChanged();
                                }
                            }

                        } catch (Exception ex) {
                            AppLogger.logError(TAG, "Could not add to the item to the blacklist. " + ex);

                            Utils.showToast(getActivity(), getString(R.string.could_not_add_to_blacklist), true);
                        }

                    } else if (id == R.id.menu_remove_from_blacklist) {
                        // Unhiding clears the flag but keeps the route where it is, so the row
                        // switches back to its normal colour on the next notify.
                        AppLogger.logInfo(TAG, "User chose to unhide the media route.");

                        try {
                            boolean removed = DatabaseHelper.getInstance(getActivity()).removeMediaRoute(route);
                            if (removed) {

                                AppLogger.logInfo(TAG, "Showing the media route in the list again.");

                                route.setSelected(false);

                                if (routesAdapter != null) {
                                    routesAdapter.notifyDataSetChanged();
                                }
                            }

                        } catch (Exception ex) {
                            AppLogger.logError(TAG, "Could not remove the item from the blacklist. " + ex);

                            Utils.showToast(getActivity(), getString(R.string.could_not_remove_from_blacklist), true);
                        }
                    }
                    // Returns true for any item id, so the click counts as handled even when it
                    // matches neither branch.
                    return true;
                }

            });
            popUpMenu.show();

        } else {
            AppLogger.logInfo(TAG, "Prevented user seeing pup menu for local app.");
        }
    }
}
