/*
 * Shows the track now playing and drives playback through swipe gestures and the toolbar menu. On
 * each resume it subscribes to the AudioEvents streams (progress, volume, headset, track, media
 * route, empty library and audio focus) into one CompositeDisposable. Each handler updates the
 * bound views, and the view updates are guarded by isAdded(); onStop disposes the streams. Touches
 * on the root view go to a GestureMapper, which calls back into the GestureActions methods, and
 * these forward commands to the AudioServiceController singleton. When the host is not the
 * dashboard, ads are paused between onStart and onStop and started again while the equaliser or
 * settings are open.
 */
package com.welretor.audioswipe.views.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import javax.inject.Inject;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.activities.AudioSwipeActivity;
import com.welretor.audioswipe.activities.BaseActivity;
import com.welretor.audioswipe.activities.DashboardActivity;
import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.audioswipe.audio_service.AudioServiceController;
import com.welretor.audioswipe.audioswipe.audio_service.events.AudioEvents;
import com.welretor.audioswipe.audioswipe.audio_service.events.MediaRouteKeyEvent;
import com.welretor.audioswipe.audioswipe.audio_service.events.PlaybackProgressEvent;
import com.welretor.audioswipe.audioswipe.audio_service.events.VolumeChangeEvent;
import com.welretor.audioswipe.audioswipe.license.SubscriptionHandler;
import com.welretor.audioswipe.audioswipe.util.Utils;
import com.welretor.audioswipe.models.AudioItem;
import com.welretor.audioswipe.models.GestureMapper;
import com.welretor.audioswipe.models.media_route.MediaRoute;
import com.welretor.audioswipe.views.custom_views.GlowView;

import app.settings.prefs.GeneralPreferences;
import app.settings.prefs.UserPreferences;
import app.ui.helpers.AlbumArtUris;
import app.ui.helpers.AlbumArtViewHelper;
import app.ui.helpers.AudioProgressHelper;
import app.ui.helpers.RotationLockHelper;
import app.ui.helpers.SleepTimerHelper;

import fragment.control.FragmentControl;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Gesture callbacks from GestureMapper arrive through the GestureActions methods, most of which
 * pass the host activity to AudioServiceController.
 */
public class AudioControlFragment extends BaseFragment implements GestureMapper.GestureActions {

    @BindView(R.id.tvTitleInformation) TextView audioTitleTextView;
    @BindView(R.id.tvArtistInformation) TextView audioArtistTextView;
    @BindView(R.id.tvAlbumInformation) TextView audioAlbumTextView;
    @BindView(R.id.tvAudioLength) TextView audioLengthTextView;
    @BindView(R.id.tvAudioQuality) TextView audioQualityTextView;
    @BindView(R.id.tvAudioPosition) TextView audioProgressTextView;
    @BindView(R.id.sbAudioProgress) SeekBar audioProgressSeekBar;
    @BindView(R.id.ivAlbumArtwork) ImageView albumArtworkImageView;
    @BindView(R.id.glowView) GlowView albumArtworkGlowView;
    @BindView(R.id.tvFullScreenInfo) TextView fullScreenHintTextView;
    /**
     * Set by the injection in onAttach and used as the source of every subscribed stream.
     */
    @Inject AudioEvents audioEvents;

    /**
     * Both helpers are created in initUi, so they are null until onCreateView has run.
     */
    private AlbumArtViewHelper artworkView;
    private AudioProgressHelper progressController;
    /**
     * These three items are looked up in onCreateOptionsMenu and stay null until the menu is
     * built, or when the inflated menu lacks them.
     */
    private MenuItem equaliserItem;
    private MenuItem startSleepTimerItem;
    private MenuItem stopSleepTimerItem;
    /**
     * Replaced with a new container on every onResume and set to null in disposeSubscriptions, so code
     * that runs between onStop and the next onResume must allow for null.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();
    /**
     * Held apart from the other streams so that a switch back to the default route can end it
     * alone, while the other streams keep running.
     */
    private Disposable mediaRouteSubscription;
    private GestureMapper swipeDetector;
    /**
     * Read from the OVERLAY argument; it picks the lite menu, the back-arrow navigation icon and
     * the back-stack pop in isEnabled.
     */
    private boolean overlay;
    /**
     * Remembers the last requested equaliser visibility, so that findEqualiserItem can apply it
     * when the menu is built after showMediaRoute ran.
     */
    private boolean equaliserVisible = true;

    /**
     * Close callback given to showSettingsMenu; it pauses the ads that openSettings started and
     * rereads the seek preference, so the seek bar matches the setting as it stands after settings
     * close.
     */
    private void onSettingsClosed() {
        try {
            AppLogger.logInfo("AudioControlFragment", "Settings fragment destroyed.");

            // Any host that is not the dashboard is cast to AudioSwipeActivity here and at each
            // similar check below.
            if (!Utils.isDashboard(getActivity())) {
                ((AudioSwipeActivity) getActivity()).pauseAds();
            }

            updateProgressBar();
        } catch (Exception e) {
            AppLogger.logError("AudioControlFragment", "Could not handle settings fragment destruction:" + e);
        }
    }

    /**
     * Each event carries both values, so the duration is set again on every tick and not only when
     * the track changes.
     */
    private void updateProgress(PlaybackProgressEvent event) {
        progressController.setDuration(event.getDuration());
        progressController.updateProgress(event.getPosition());
    }

    private void onVolumeChanged(VolumeChangeEvent event) {
        AppLogger.logInfo("AudioControlFragment", "Volume level changed: " + event.getCurrentVolume() + "/" + event.getMaxVolume());

        // isInFullScreen returns false when there is no activity, so only a known full-screen mode
        // stops the toast.
        if (!isInFullScreen()) {
            Utils.showVolumeToast(getActivity(), event.getMaxVolume(), event.getCurrentVolume());
        }
    }

    /**
     * A false value does nothing here; the views hidden by showEmptyLibrary are made visible again
     * by the next showAudioItem.
     */
    private void onLibraryEmpty(Boolean isEmpty) {
        if (isEmpty) {
            AppLogger.logDebug("AudioControlFragment", "Audio library is empty.");
            showEmptyLibrary();
        }
    }

    /**
     * Only DUCK, LOSS and LOSS_TRANSIENT act; any other value leaves the switch untouched.
     * updateScreenMode is the same call that toggleFullScreen makes, so it runs here only while
     * isFullScreen is true, which takes the screen back to the normal view.
     */
    private void onAudioFocusChanged(AudioEvents.AudioFocusChange focusChange) {
        BaseActivity activity = (BaseActivity) getActivity();

        if (activity == null) {
            AppLogger.logError("AudioControlFragment", "Activity is null. Skipping on Focus change.");
            return;
        }

        if (activity.isFullScreen()) {
            switch (focusChange) {
                case DUCK:
                case LOSS:
                case LOSS_TRANSIENT:
                    AppLogger.logDebug("AudioControlFragment", "Audio lost whilst in full screen. Moving to normal view.");
                    activity.updateScreenMode();
                    break;
            }
        }
    }

    private void onHeadsetRemoved(Boolean headsetRemoved) {
        AppLogger.logInfo("AudioControlFragment", "onHeadsetRemoved();");

        if (getActivity() != null && ((BaseActivity) getActivity()).isFullScreen()) {
            AppLogger.logInfo("AudioControlFragment", "We are currently in a full screen view. Restoring view.");
            ((BaseActivity) getActivity()).updateScreenMode();
        }

        // The toast is shown whether or not the screen mode was changed.
        Utils.showToast(getContext(), getString(R.string.audio_source_removed), true);
    }

    /**
     * Runs on every onResume. An overlay gets a back arrow, and the fragment otherwise clears the
     * icon; a missing toolbar is only logged.
     */
    private void updateNavigationIcon() {
        Toolbar toolbar = ((BaseActivity) getActivity()).getToolbar();

        if (toolbar != null) {
            if (!overlay) {
                toolbar.setNavigationIcon(null);
            } else {
                toolbar.setNavigationIcon(R.drawable.ic_keyboard_arrow_left_white_24dp);
            }
        } else {
            AppLogger.logError("AudioControlFragment", "Toolbar is null.");
        }
    }

    private void onEqualiserClosed() {
        if (!Utils.isDashboard(getActivity())) {
            ((AudioSwipeActivity) getActivity()).pauseAds();
        }
    }

    /**
     * A SENT event puts the waiting text on the album line, and any other type clears that line to
     * an empty string. This stream only runs while a non-default route is set.
     */
    private void onMediaRouteEvent(MediaRouteKeyEvent event) {
        if (isAdded()) {
            String albumText = "";

            if (event.getType() == MediaRouteKeyEvent.KeyEventType.SENT) {
                AppLogger.logDebug("AudioControlFragment", "Media route event sent");
                albumText = getString(R.string.waiting_for_media_player);
            } else {
                AppLogger.logInfo("AudioControlFragment", "Media route event received.");
            }

            audioAlbumTextView.setText(albumText);
        }
    }

    /**
     * Like the other subscribeX helpers, this adds to subscriptions, which must be non-null, so
     * these helpers are called only from subscribeEvents after it builds a new container.
     */
    private void subscribeFocusEvents() {
        Disposable disposable = audioEvents.getAudioFocusChangeObservable().subscribe(this::onAudioFocusChanged);
        subscriptions.add(disposable);
    }

    private void subscribeHeadsetEvents() {
        Disposable disposable = audioEvents.getHeadsetRemovedObservable().subscribe(this::onHeadsetRemoved);
        subscriptions.add(disposable);
    }

    private void subscribeAudioItemEvents() {
        Disposable disposable = audioEvents.getAudioItemObservable().subscribe(this::showAudioItem);
        subscriptions.add(disposable);
    }

    private void subscribeMediaRouteEvents() {
        Disposable disposable = audioEvents.getMediaRouteSetObservable().subscribe(this::showMediaRoute);
        subscriptions.add(disposable);
    }

    private void subscribeVolumeEvents() {
        Disposable disposable = audioEvents.getVolumeObservable().subscribe(this::onVolumeChanged);
        subscriptions.add(disposable);
    }

    private void subscribeProgressEvents() {
        Disposable disposable = audioEvents.getProgressObservable().subscribe(this::updateProgress);
        subscriptions.add(disposable);
    }

    private void subscribeEmptyLibraryEvents() {
        Disposable disposable = audioEvents.getLibraryEmptyObservable().subscribe(this::onLibraryEmpty);
        subscriptions.add(disposable);
    }

    /**
     * The null check stops repeated non-default route events from stacking subscriptions. The
     * stream is also added to the container when one exists, so disposeSubscriptions ends it too;
     * between onStop and onResume only the field holds it.
     */
    private void subscribeMediaRouteStatus() {
        if (mediaRouteSubscription == null) {
            mediaRouteSubscription = audioEvents.getMediaRouteKeyObservable().subscribe(this::onMediaRouteEvent);

            if (subscriptions != null) {
                subscriptions.add(mediaRouteSubscription);
            }
        }
    }

    private void subscribeEvents() {
        // Built fresh each time, because disposeSubscriptions sets the field to null in onStop.
        subscriptions = new CompositeDisposable();

        AppLogger.logDebug("AudioControlFragment", "Subscribing to events.");

        subscribeProgressEvents();
        subscribeVolumeEvents();
        subscribeHeadsetEvents();
        subscribeAudioItemEvents();
        subscribeMediaRouteEvents();
        subscribeEmptyLibraryEvents();
        subscribeFocusEvents();
    }

    /**
     * The check mark is read back from the helper after the toggle, apply and save calls rather
     * than flipped locally, so it always matches the helper. If any step throws, the error is
     * logged and the check mark is left unchanged.
     */
    private void toggleRotationLock(MenuItem item) {
        try {
            RotationLockHelper rotationLockHelper = ((BaseActivity) getActivity()).getRotationLockHelper();
            rotationLockHelper.toggleLock();
            rotationLockHelper.applyLock();
            rotationLockHelper.saveLock();

            item.setChecked(rotationLockHelper.isLocked());
            AppLogger.logInfo("AudioControlFragment", "Screen rotation locked: " + rotationLockHelper.isLocked());
        } catch (Exception e) {
            AppLogger.logError("AudioControlFragment", "Could not toggle the rotation lock: " + e);
        }
    }

    private void disposeSubscriptions() {
        // The field is only set to null when isDisposed() is false. Otherwise the old container stays in
        // place until the next subscribeEvents.
        if (subscriptions != null && !subscriptions.isDisposed()) {
            subscriptions.dispose();
            subscriptions = null;
        }
    }

    private void disposeMediaRouteSubscription() {
        if (mediaRouteSubscription != null) {
            // When called from onStop, subscriptions is already null, so the removal is skipped and
            // only dispose() runs on the route subscription.
            if ((subscriptions != null) && !subscriptions.isDisposed()) {
                subscriptions.delete(mediaRouteSubscription);
            }

            // If the stream was added to the container, disposing the container already ended it;
            // calling dispose again on an RxJava Disposable has no further effect.
            mediaRouteSubscription.dispose();
            // Clearing the field lets subscribeMediaRouteStatus subscribe again when a non-default
            // route returns.
            mediaRouteSubscription = null;
        }
    }

    /**
     * Called from initUi and onSettingsClosed; if progressController is still null, the exception
     * is caught and logged.
     */
    private void updateProgressBar() {
        try {
            if (GeneralPreferences.isAudioProgressSelectable(getContext())) {
                progressController.enableInteractions();
            } else {
                progressController.disableInteractions();
            }
        } catch (Exception e) {
            AppLogger.logError("AudioControlFragment", "Could not update the progress bar: " + e);
        }
    }

    /**
     * Exactly one of the two items is visible: the start item when no timer runs, the stop item
     * while one runs. Before the menu exists the items are null, and the resulting exception is
     * caught; refreshSleepTimerMenu brings the items in line once the menu is built.
     */
    private void setSleepTimerMenuState(boolean sleepTimerIsRunning) {
        try {
            startSleepTimerItem.setVisible(!sleepTimerIsRunning);
            stopSleepTimerItem.setVisible(sleepTimerIsRunning);
        } catch (Exception e) {
            AppLogger.logError("AudioControlFragment", "start/stopRequest sleep menu items visibility could not be set: " + e);
        }
    }

    /**
     * Registered in onStart and cleared in onStop, so timer callbacks only reach this fragment between
     * those two calls.
     */
    private void registerSleepTimerListener() {
        SleepTimerHelper.setListener(new SleepTimerHelper.SleepTimerListener() {
            @Override
            public void onTimerSet() {
                AppLogger.logDebug("AudioControlFragment", "Sleep timer started.");
                setSleepTimerMenuState(true);
            }

            @Override
            public void onTimerTick(long remainingTime) {
                // The remaining time is formatted by Utils.formatTime and shown as the toolbar
                // subtitle on every tick.
                setSubtitle(getString(R.string.sleeping_in,
                        Utils.formatTime(remainingTime)));
            }

            @Override
            public void onTimerStopped() {
                AppLogger.logDebug("AudioControlFragment", "Sleep timer cancelled.");
                setSubtitle("");
                setSleepTimerMenuState(false);
            }

            // Like onTimerStopped, this clears the subtitle and shows the start item again, and it
            // also shows a toast.
            @Override
            public void onTimerFinished() {
                AppLogger.logDebug("AudioControlFragment", "Sleep timer finished.");

                setSubtitle("");
                Utils.showToast(getContext(), getString(R.string.sleeping), true);
                setSleepTimerMenuState(false);
            }
        });
    }

    /**
     * Calls inject before super.onAttach.
     */
    @Override public void onAttach(Context context) {
        // Injection runs before super.onAttach so audioEvents is set before any later lifecycle step
        // subscribes to it.
        dagger.android.support.AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    /**
     * Sets visibility to VISIBLE again on the views that showEmptyLibrary and showMediaRoute hide.
     * Setting the album line also replaces any media-route waiting text, and the artwork URI is
     * built from the album id.
     */
    private void showAudioItem(AudioItem audioItem) {
        AppLogger.logInfo("AudioControlFragment", "Setting audio information based on the local audio.");

        // Views are only touched when isAdded() holds. Otherwise only a debug line is logged.
        if (isAdded()) {
            audioTitleTextView.setText(audioItem.getTitle());
            audioTitleTextView.setVisibility(View.VISIBLE);

            audioArtistTextView.setText(audioItem.getArtist());
            audioArtistTextView.setVisibility(View.VISIBLE);

            audioAlbumTextView.setText(audioItem.getAlbumName());

            audioQualityTextView.setText(audioItem.getQualityDescription(getContext()));
            audioQualityTextView.setVisibility(View.VISIBLE);

            artworkView.setVisible(true);
            artworkView.setArtworkUri(AlbumArtUris.albumArtUri(audioItem.getAlbumId()));
        } else {
            AppLogger.logDebug("AudioControlFragment", "fragment has not been added, skipping UI update.");
        }
    }

    /**
     * Registers this fragment with the host for close events; the cast needs a BaseActivity host.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((BaseActivity) getActivity()).addCloseFragmentListener(this);
    }

    private void unregisterSleepTimerListener() {
        // Paired with registerSleepTimerListener in onStart, so timer callbacks stop once the
        // fragment is stopped.
        SleepTimerHelper.clearListener();
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Depends on overlay, which onCreateView sets from the arguments. A missing item gives null from
        // findItem, and each helper below catches and logs the resulting exception.
        inflater.inflate(overlay ? R.menu.audio_control_fragment_lite_menu : R.menu.audio_control_fragment_menu, menu);

        findSleepTimerItems(menu);
        refreshSleepTimerMenu();
        updateRotationLockItem(menu);
        findEqualiserItem(menu);
        // The dashboard item is hidden when the host already is the dashboard.
        setDashboardItemHidden(menu, Utils.isDashboard(getActivity()));
    }

    private void updateFullScreenHint() {
        // The hint is shown only while UserPreferences reports a first launch, and it is GONE
        // otherwise.
        fullScreenHintTextView.setVisibility(UserPreferences.isFirstLaunch(getContext()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Replaces the track display with the no-audio text and hides the artist, quality, progress
     * and artwork. The next showAudioItem undoes this.
     */
    private void showEmptyLibrary() {
        AppLogger.logInfo("AudioControlFragment", "Setting audio information for empty library.");

        if (isAdded()) {
            audioTitleTextView.setText(getString(R.string.no_audio_queued));
            audioArtistTextView.setVisibility(View.GONE);

            audioAlbumTextView.setText("");

            audioQualityTextView.setVisibility(View.GONE);

            progressController.hideProgress();

            artworkView.setVisible(false);
        } else {
            AppLogger.logDebug("AudioControlFragment", "fragment has not been added, skipping empty library UI update.");
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setHasOptionsMenu(true) is what makes the fragment get onCreateOptionsMenu and
        // onOptionsItemSelected calls.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);
        Bundle bundle = getArguments();

        if (bundle != null) {
            setTitle(bundle.getString("TITLE"));
            setSubtitle(bundle.getString("SUB_TITLE"));
            // Bundle.getBoolean returns false when the key is absent, so a bundle without OVERLAY
            // gives the same result as no bundle.
            overlay = bundle.getBoolean("OVERLAY");
        } else {
            overlay = false;
        }

        // Gesture detection is attached to the root view returned by super.onCreateView.
        setupTouchListener(v);
        // initUi uses the @BindView fields, so it must run after super.onCreateView has produced the view.
        initUi();

        AppLogger.logInfo("AudioControlFragment", "AudioControlFragment created.");

        return v;
    }

    @Override public void onDestroy() {
        super.onDestroy();

        // Only a full, non-overlay fragment hosted outside the dashboard asks the activity to
        // refresh its toolbar when it is destroyed.
        if (!overlay && !Utils.isDashboard(getActivity())) {
            ((AudioSwipeActivity) getActivity()).refreshToolbar();
        }
    }

    /**
     * A TextView only scrolls a marquee while it is selected, so selecting the three info lines
     * lets long text scroll.
     */
    private void enableTextMarquee() {
        audioTitleTextView.setSelected(true);
        audioArtistTextView.setSelected(true);
        audioAlbumTextView.setSelected(true);
    }

    /**
     * A non-default route replaces the track info with the route's label and icon, starts the
     * route key stream and hides the equaliser item. The default route ends that stream and shows
     * the equaliser again, but it does not restore the track text; that waits for the next
     * showAudioItem.
     */
    private void showMediaRoute(MediaRoute mediaRoute) {
        AppLogger.logInfo("AudioControlFragment", "Setting audio information based on the media route.");

        if (isAdded()) {
            if (!mediaRoute.isDefault()) {
                subscribeMediaRouteStatus();

                audioTitleTextView.setText(mediaRoute.getLabel());
                audioArtistTextView.setVisibility(View.GONE);

                audioAlbumTextView.setText("");

                audioQualityTextView.setVisibility(View.GONE);

                progressController.hideProgress();

                AppLogger.logInfo("AudioControlFragment", "Loading Media Route Icon.");

                artworkView.setVisible(true);
                // The route icon is loaded through the package manager of the host activity.
                artworkView.setArtwork(mediaRoute.loadIcon(getActivity().getPackageManager()));
                setEqualiserMenuVisible(false);
            } else {
                disposeMediaRouteSubscription();
                setEqualiserMenuVisible(true);
            }
        } else {
            AppLogger.logDebug("AudioControlFragment", "fragment has not been added, skipping UI update.");
        }
    }

    /**
     * onSeekPreview gets text that is already formatted and only shows it as a toast;
     * onSeekFinished gets milliseconds and passes them straight to seekTo.
     */
    private AudioProgressHelper.AudioProgressListener createProgressListener() {
        return new AudioProgressHelper.AudioProgressListener() {
            @Override public void onSeekPreview(String progressInFormattedTime) {
                Utils.showSeekBarToast(getActivity(), progressInFormattedTime);
            }

            @Override public void onSeekFinished(int progressInMsec) {
                AppLogger.logInfo("AudioControlFragment", "New progress position: " + progressInMsec);
                AudioServiceController.getInstance().seekTo(getActivity(), progressInMsec);
            }
        };
    }

    private void setDashboardItemHidden(Menu menu, boolean isHidden) {
        try {
            AppLogger.logDebug("AudioControlFragment", "Hiding the dashboard menu item: " + isHidden);
            // findItem returns null for an id that is not in the inflated menu, and the resulting
            // exception is caught below.
            menu.findItem(R.id.menu_dashboard_mode).setVisible(!isHidden);
        } catch (Exception e) {
            AppLogger.logError("AudioControlFragment", "Failed to hide the dashboard menu item: " + e);
        }
    }

    /**
     * Applies the stored equaliserVisible value. If the menu has no equaliser item, the field
     * stays null, the exception from setVisible is logged, and setEqualiserMenuVisible then
     * returns early.
     */
    private void findEqualiserItem(Menu menu) {
        try {
            equaliserItem = menu.findItem(R.id.menu_equalizer);
            equaliserItem.setVisible(equaliserVisible);
        } catch (RuntimeException e) {
            AppLogger.logError("AudioControlFragment", "Equaliser menu item error: " + e);
        }
    }

    private void updateRotationLockItem(Menu menu) {
        try {
            MenuItem lockRotationItem = menu.findItem(R.id.menu_lock_rotation);
            RotationLockHelper rotationLockHelper = ((BaseActivity) getActivity()).getRotationLockHelper();
            // The check mark shows the lock state the activity's helper holds when the menu is
            // built.
            lockRotationItem.setChecked(rotationLockHelper.isLocked());
        } catch (Exception e) {
            AppLogger.logError("AudioControlFragment", "Error could not find the menu lock rotation menu item: " + e);
        }
    }

    /**
     * Menu.findItem returns null for a missing id rather than throwing, so absent items show up
     * later as caught exceptions in setSleepTimerMenuState.
     */
    private void findSleepTimerItems(Menu menu) {
        try {
            startSleepTimerItem = menu.findItem(R.id.menu_start_sleep_timer);
            stopSleepTimerItem = menu.findItem(R.id.menu_stop_sleep_timer);
        } catch (RuntimeException e) {
            AppLogger.logError("AudioControlFragment", "Sleep timer menu items error: " + e);
            AppLogger.reportNonFatal(e);
        }
    }

    private void refreshSleepTimerMenu() {
        // Syncs the items with a timer that may already be running when the menu is created.
        setSleepTimerMenuState(SleepTimerHelper.isRunning());
    }

    /**
     * progressController must be built before updateProgressBar runs at the end, or that call only
     * logs an error.
     */
    private void initUi() {
        AppLogger.logDebug("AudioControlFragment", "Initialising UI.");

        progressController = new AudioProgressHelper(getContext(), audioProgressSeekBar, audioProgressTextView, audioLengthTextView);
        progressController.setListener(createProgressListener());

        artworkView = new AlbumArtViewHelper(getContext(), albumArtworkImageView, albumArtworkGlowView);

        enableTextMarquee();
        updateFullScreenHint();
        updateProgressBar();
    }

    private boolean isOverlay() {
        return overlay;
    }

    /**
     * The dashboard host reports full screen through isFullScreen and any other host through
     * isInDarkScreenMode. A detached fragment counts as not in full screen.
     */
    private boolean isInFullScreen() {
        if (getActivity() == null) {
            return false;
        }

        if (Utils.isDashboard(getActivity())) {
            return ((DashboardActivity) getActivity()).isFullScreen();
        }

        return ((AudioSwipeActivity) getActivity()).isInDarkScreenMode();
    }

    private boolean onTouch(View view, MotionEvent event) {
        // Returning true consumes the touch, so the view gets no further handling for that event.
        return swipeDetector.onTouchEvent(event);
    }

    @Override public void shuffleQueue() {
        AudioServiceController.getInstance().shuffle(getActivity());
    }

    /**
     * Each call creates a new GestureMapper and replaces the touch listener on the given view.
     */
    public void setupTouchListener(View view) {
        swipeDetector = new GestureMapper(getContext());
        swipeDetector.setListener(this);
        view.setOnTouchListener((touchedView, event) -> onTouch(touchedView, event));
    }

    @Override public void favouriteCurrentAudio() {
        AppLogger.logDebug("AudioControlFragment", "onFavouriteCurrentAudio() called.");
        AudioServiceController.getInstance().toggleFavourite(getActivity());
    }

    @Override public void exitApp() {
        // A running sleep timer is stopped before the application exits.
        if (SleepTimerHelper.isRunning()) {
            AppLogger.logDebug("AudioControlFragment", "Sleep timer is running. Stopping it.");
            SleepTimerHelper.stopTimer();
        }

        ((BaseActivity) getActivity()).exitApplication();
    }

    public void openEqualiser() {
        // When this returns true, nothing opens and ads are not started.
        if (Utils.warnAboutStockEqualiser(getActivity())) {
            return;
        }

        if (!Utils.isDashboard(getActivity())) {
            ((AudioSwipeActivity) getActivity()).startAds();
        }

        // onEqualiserClosed runs as the close callback and pauses ads outside the dashboard.
        FragmentControl.showEqualiserFragment(getActivity().getSupportFragmentManager(), this::onEqualiserClosed);
    }

    /**
     * Ads are started while settings are shown and paused again by onSettingsClosed.
     */
    public void openSettings() {
        if (!Utils.isDashboard(getActivity())) {
            ((AudioSwipeActivity) getActivity()).startAds();
        }

        FragmentControl.showSettingsMenu(getActivity().getSupportFragmentManager(), this::onSettingsClosed);
    }

    /**
     * Handled ids return true; any other id returns false, which leaves the item to other
     * handlers.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_equalizer:
                openEqualiser();
                return true;

            case R.id.menu_lock_rotation:
                toggleRotationLock(item);
                return true;

            case R.id.menu_music_library:
                FragmentControl.showLibraryFragment(getActivity().getSupportFragmentManager());
                return true;

            case R.id.menu_search:
                FragmentControl.showSearchFragment(getActivity().getSupportFragmentManager());
                return true;

            case R.id.menu_settings:
                openSettings();
                return true;

            case R.id.menu_start_sleep_timer:
                // Only opens the picker; the menu changes later, when the listener's onTimerSet
                // fires.
                SleepTimerHelper.showTimePicker((BaseActivity) getActivity());
                return true;

            case R.id.menu_stop_sleep_timer:
                SleepTimerHelper.stopTimer();
                return true;

            case R.id.menu_exit:
                exitApp();
                return true;
        }

        return false;
    }

    @Override public View createView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_audio_control, container, false);
    }

    @Override public void toggleFullScreen() {
        AppLogger.logDebug("AudioControlFragment", "Toggling Dark Mode.");
        ((BaseActivity) getActivity()).updateScreenMode();
    }

    @Override public void onResume() {
        // The navigation icon and all event streams are set up before super.onResume. Each call is
        // paired with the disposal in onStop.
        updateNavigationIcon();
        subscribeEvents();
        super.onResume();
    }

    @Override public void raiseVolume() {
        AudioServiceController.getInstance().increaseVolume(getActivity());
    }

    @Override public void onStart() {
        super.onStart();

        // Ads are paused while this fragment is started; onStop starts them again.
        if (!Utils.isDashboard(getActivity())) {
            ((AudioSwipeActivity) getActivity()).pauseAds();
        }

        registerSleepTimerListener();
    }

    @Override public void rewind() {
        AudioServiceController.getInstance().rewind(getActivity());
    }

    @Override public void onStop() {
        super.onStop();

        if (!Utils.isDashboard(getActivity())) {
            ((AudioSwipeActivity) getActivity()).startAds();
        }

        unregisterSleepTimerListener();

        // disposeSubscriptions runs first and sets subscriptions to null, which decides the branch
        // taken in disposeMediaRouteSubscription.
        disposeSubscriptions();
        disposeMediaRouteSubscription();
    }

    // When shown as an overlay, pops the back stack instead of leaving the handling to the caller.
    @Override public boolean isEnabled() {
        // isAdded() is checked before the activity is used. The method returns true only when an
        // entry was popped; otherwise (not an overlay, not added, or an empty back stack) it
        // returns false.
        if (isOverlay() && isAdded() && getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getActivity().getSupportFragmentManager().popBackStack();
            return true;
        }

        return false;
    }

    @Override public void skipToNextTrack() {
        AudioServiceController.getInstance().skipToNext(getActivity());
    }

    @Override public void fastForward() {
        AudioServiceController.getInstance().fastForward(getActivity());
    }

    @Override public void previousTrack() {
        AudioServiceController.getInstance().skipToPrevious(getActivity());
    }

    @Override public void openPlayer() {
        AudioServiceController.getInstance().openRoute(getActivity());
    }

    @Override public void openDashboard() {
        // From the dashboard itself the activity is restarted; any other host is asked to open the
        // dashboard.
        if (Utils.isDashboard(getActivity())) {
            ((DashboardActivity) getActivity()).restartActivity();
        } else {
            ((AudioSwipeActivity) getActivity()).openDashboard();
        }
    }

    @Override public void skipToPreviousArtist() {
        AudioServiceController.getInstance().previousArtist(getActivity());
    }

    @Override public void togglePlayPause() {
        AudioServiceController.getInstance().toggleAudio(getActivity());
    }

    @Override public void onGestureHandled() {
        // Called once for each handled gesture, and each call uses one trial swipe through
        // SubscriptionHandler.
        SubscriptionHandler.useTrialSwipe(getContext());
    }

    @Override public void lowerVolume() {
        AudioServiceController.getInstance().decreaseVolume(getActivity());
    }

    @Override public void skipToNextArtist() {
        AudioServiceController.getInstance().nextArtist(getActivity());
    }

    /**
     * The value is stored before the null check, so a menu built later still gets it even when no
     * item exists yet.
     */
    private void setEqualiserMenuVisible(boolean isVisible) {
        try {
            AppLogger.logDebug("AudioControlFragment", "Showing the equaliser menu item: " + isVisible);
            equaliserVisible = isVisible;

            if (equaliserItem == null) {
                return;
            }

            equaliserItem.setVisible(isVisible);
        } catch (Exception e) {
            AppLogger.logError("AudioControlFragment", "Equaliser menu item could not be shown: " + e);
        }
    }
}
