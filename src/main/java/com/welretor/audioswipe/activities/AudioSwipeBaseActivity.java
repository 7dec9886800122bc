/*
 * Base activity that binds to AudioService while it is started, receives playback callbacks as an
 * OnAudioUpdateListener and shows the current audio on views that subclasses assign: title,
 * artist, album, artwork, duration, elapsed time, seek bar and glow. updateAudioInformation shows
 * either a selected media route or the current AudioLibrary entry. updateProgress drives the time
 * views and seek bar, and it stops the service when no current audio remains. Service consumers
 * register through addServiceListener, which calls back at once when a service is available and
 * otherwise stores one wrapped listener. Permission results, new intents and the tutorial and
 * upgrade dialogs are handled here, and several callbacks only log a warning unless a subclass
 * overrides them.
 */
package com.welretor.audioswipe.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.welretor.audioswipe.R;
import com.welretor.audioswipe.audioswipe.AudioLibrary;
import com.welretor.audioswipe.audioswipe.AudioService;
import com.welretor.audioswipe.audioswipe.AudioUtils;
import com.welretor.audioswipe.audioswipe.Logger;
import com.welretor.audioswipe.audioswipe.QueueHelper;
import com.welretor.audioswipe.listeners.OnAudioUpdateListener;
import com.welretor.audioswipe.listeners.PermissionListener;
import com.welretor.audioswipe.listeners.UpgradeListener;
import com.welretor.audioswipe.models.MediaRoute;
import com.welretor.audioswipe.ui.callbacks.PlaybackListener;
import com.welretor.audioswipe.views.GlowView;

public class AudioSwipeBaseActivity extends AppCompatActivity
        implements OnAudioUpdateListener {
    //Binding to the Audio Service.
    boolean isBound = false;
    /**
     * Holds at most one pending listener, stored by addServiceListener while no service is
     * available; a later listener replaces it only when overwriteListener is true.
     */
    ServiceListener serviceListener;
    /**
     * Read only through getAudioService, which also requires isBound, so a reference left over
     * after onStop unbinds is never handed out.
     */
    AudioService audioService;
    //Song Views.
    protected ImageView albumArtwork;
    /**
     * These views may stay null; each method here that writes to them checks for null first and
     * logs a warning instead of failing.
     */
    protected TextView elapsedTimeView, statusView;
    protected TextView titleView, artistView, durationView, albumView, subtitleView;
    protected SeekBar progressBar;
    //Glow effect.
    protected GlowView glowView;
    //Upgrade Dialog.
    protected Dialog upgradeDialog;
    //Upgrade Mode.
    boolean upgradeMode = false;
    //View root.
    protected RelativeLayout rootLayout;
    protected View contentView;
    //Loader for the Library.
    protected LibraryLoader libraryLoader;
    //States.
    protected boolean intentHandled = false;
    /**
     * While true, updateProgress leaves the time views and seek bar untouched but still records
     * mediaDuration.
     */
    protected boolean mProgressUpdatesBlocked = false;
    /**
     * Last duration passed to updateProgress, recorded even when progress updates are blocked or
     * the views are null.
     */
    protected int mediaDuration = 0;
    //Permissions.
    private PermissionListener permissionListener;
    //Library
    private PlaybackListener playbackListener;

    /**
     * BIND_AUTO_CREATE creates the service if it is not running, and isBound keeps the result of
     * bindService so that onStop unbinds only a binding that succeeded.
     */
    @Override
    protected void onStart() {
        super.onStart();

        //Binding to the Audio Service
        Intent intent = new Intent(this, AudioService.class);
        isBound = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinding a connection that was never bound throws IllegalArgumentException, hence the
     * isBound guard; clearing the flag makes getAudioService return null until the next onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        //Detach this activity from the Audio Service.
        if (isBound) {
            unbindService(serviceConnection);
            isBound = false;
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so its window does not outlive the
        // activity.
        dismissUpgradeDialog();
        super.onDestroy();
    }

    /**
     * Default does nothing but log a warning; subclasses that care about removed sources must
     * override it.
     */
    @Override
    public void onAudioSourceRemoved() {
        Logger.warn("ASBaseActivity", "onAudioSourceRemoved was not overridden.");
    }

    /**
     * With clearDisplays true the views show the welcome text and default artwork; otherwise they
     * show the selected media route or the current AudioLibrary audio.
     */
    public void updateAudioInformation(boolean clearDisplays) {
        Logger.debug("ASBaseActivity", "updateUIAudioInformation();");
        // All four views are required; if any is null, nothing changes and each view's value is
        // logged.
        if (titleView != null && artistView != null && albumView != null && albumArtwork != null) {
            if (clearDisplays) {
                Logger.info("ASBaseActivity", "Resetting the UI.");
                //Display a welcome message.
                titleView.setText(getString(R.string.select_audio_from_library));
                artistView.setText("");
                albumView.setText("");

                //Set the default album artwork.
                albumArtwork.setImageResource(R.drawable.missing_artwork);
            } else {
                try {
                    // This local shadows the field and is null whenever the service is not bound.
                    AudioService audioService = getAudioService();
                    MediaRoute mediaRoute = null;
                    if (audioService != null)
                        mediaRoute = audioService.getMediaRoute();

                    // Route details are shown only when a route exists and isSelected() is true;
                    // every other case, including an unbound service, falls through to the local
                    // audio.
                    if (mediaRoute != null && mediaRoute.isSelected()) {
                        //If the Media Route info exists, then a song has been selected. Display that information now.
                        Logger.info("ASBaseActivity", "Setting audio information based on the media route.");
                        titleView.setText(mediaRoute.getLabel());
                        artistView.setText("");
                        albumView.setText("");

                        //Verify the ImageView
                        if (albumArtwork != null) {
                            // CENTER shows the route icon unscaled, whereas the local artwork
                            // below uses FIT_CENTER to scale it into the view.
                            albumArtwork.setScaleType(ImageView.ScaleType.CENTER);

                            Logger.info("ASBaseActivity", "Loading Album Artwork.");
                            // The route icon is loaded through Glide into an ArtworkLoadCallback
                            // bound to albumArtwork, and the same icon is loaded again separately
                            // for the glow view.
                            Glide.with(this)
                                    .a("")
                                    .a(mediaRoute.loadIcon(getPackageManager()))
                                    .d()
                                    .a(DiskCacheStrategy.ALL)
                                    .a(new ArtworkLoadCallback(this, albumArtwork));

                            //Update the Glow view with the Media Route's icon.
                            if (glowView != null)
                                glowView.setDrawableForGlow(mediaRoute.loadIcon(getPackageManager()));
                            else
                                Logger.warn("ASBaseActivity", "GlowView is null.");
                        } else
                            Logger.warn("ASBaseActivity", "ivAlbumArtwork is null.");
                    } else {
                        // If AudioLibrary has no current audio, the getters below throw a
                        // NullPointerException, which the catch block logs, leaving the views as
                        // they were.
                        Logger.info("ASBaseActivity", "Setting audio information based on the local audio.");
                        //Display the audio information.
                        titleView.setText(AudioLibrary.getInstance().getCurrentAudio().getTitle());
                        artistView.setText(AudioLibrary.getInstance().getCurrentAudio().getArtist());
                        albumView.setText(AudioLibrary.getInstance().getCurrentAudio().getAlbum());

                        //Verify the ImageView
                        if (albumArtwork != null) {
                            albumArtwork.setScaleType(ImageView.ScaleType.FIT_CENTER);

                            int albumArtworkId = AudioLibrary.getInstance().getCurrentAudio().getArtworkId();
                            // Artwork id -2 selects the custom file path, -1 means no artwork, and
                            // any other id is a library id; for example, id 42 is passed as
                            // getArtworkUri(42L).
                            if (albumArtworkId == -2) {
                                //Load the custom artwork
                                Logger.info("ASBaseActivity", "Loading Custom Album Artwork.");
                                // The custom path is loaded through Glide, and the result goes to
                                // CustomArtworkLoadCallback for albumArtwork.
                                Glide.with(this)
                                        .a(AudioLibrary.getInstance().getCurrentAudio().getArtworkPath())
                                        .b(R.drawable.missing_artwork)
                                        .d()
                                        .a(DiskCacheStrategy.ALL)
                                        .a(new CustomArtworkLoadCallback(this, albumArtwork));
                            } else if (albumArtworkId != -1) {
                                //Load the artwork provided by the Music Library
                                Logger.info("ASBaseActivity", "Loading Album Artwork.");
                                // The library URI is loaded through Glide, and the result goes to
                                // LibraryArtworkLoadCallback for albumArtwork.
                                Glide.with(this)
                                        .a(AudioLibrary.getInstance().getArtworkUri((long) albumArtworkId))
                                        .b(R.drawable.missing_artwork)
                                        .d()
                                        .a(DiskCacheStrategy.ALL)
                                        .a(new LibraryArtworkLoadCallback(this, albumArtwork));
                            } else {
                                Logger.warn("ASBaseActivity", "No artwork has been assigned to this song. Showing the missing artwork image.");
                                //Load the missing artwork image.
                                albumArtwork.setImageResource(R.drawable.missing_artwork);
                            }
                        } else
                            Logger.warn("ASBaseActivity", "ivAlbumArtwork is null.");
                    }
                } catch (Exception e) {
                    // Any exception from the route or library lookups or the Glide calls is logged
                    // here rather than propagated to the caller.
                    Logger.warn("ASBaseActivity", "Could not update the audio info. " + e);
                }
            }
        } else {
            Logger.warn("ASBaseActivity", "A View element is null. Cannot update the UI Audio information.");
            Logger.warn("ASBaseActivity", "tvTitleInformation == " + titleView);
            Logger.warn("ASBaseActivity", "tvArtistInformation == " + artistView);
            Logger.warn("ASBaseActivity", "tvAlbumInformation == " + albumView);
            Logger.warn("ASBaseActivity", "ivAlbumArtwork == " + albumArtwork);
        }
    }

    /**
     * Receives onTrackChanged after each completed track; passing null stops those notifications.
     */
    public void setPlaybackListener(PlaybackListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    public void setAlbumInformation(String albumName) {
        if (albumView != null)
            albumView.setText(albumName);
        else
            Logger.warn("ASBaseActivity", "tvAlbumInformation is null.");
    }

    //Communication with the AudioService
    public void updateProgress(int audioPos, int duration, boolean showElements) {
        // Stored before the blocking check so mediaDuration is current even when the views are not
        // updated.
        mediaDuration = duration;

        if (mProgressUpdatesBlocked)
            Logger.info("ASBaseActivity", "User is currently blocking progress updates.");
        else if (durationView != null && elapsedTimeView != null && progressBar != null) {
            // When showElements is false the three progress views are hidden and their text and
            // progress are left unchanged.
            if (showElements == false) {
                Logger.info("ASBaseActivity", "Hiding the progress bar.");
                durationView.setVisibility(View.GONE);
                elapsedTimeView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            } else {
                durationView.setVisibility(View.VISIBLE);
                elapsedTimeView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);

                // Percentage of the track played; for example, 30000 ms of 120000 ms gives 25. A
                // zero duration makes the float division yield NaN or infinity instead of
                // throwing.
                float songProgress = (float) audioPos / duration * 100;

                // When there is no current audio, the service is stopped and its notification
                // dismissed, the progress views are hidden and the UI is reset to the welcome
                // state.
                if (AudioLibrary.getInstance().getCurrentAudio() != null) {
                    //Update the information.
                    durationView.setText(AudioUtils.formatTime((long) duration));
                    elapsedTimeView.setText(AudioUtils.formatTime((long) audioPos));
                    progressBar.setProgress((int) songProgress);
                } else {
                    //Wait for the next song.
                    Logger.info("ASBaseActivity", "Updating Audio Service that the last list item has been removed.");
                    AudioService audioService;
                    if ((audioService = getAudioService()) != null) {
                        audioService.stopAudio(false, true);
                        audioService.dismissNotification();
                    } else
                        Logger.warn("ASBaseActivity", "Service is null?");

                    //Adjust the views.
                    durationView.setVisibility(View.GONE);
                    elapsedTimeView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    // With true this only writes the welcome text and default artwork and does not
                    // read the audio library.
                    updateAudioInformation(true);

                    // The toast is shown only when QueueHelper.shouldNotify returns true for this
                    // context.
                    if (QueueHelper.shouldNotify(this, false))
                        AudioUtils.showToast(this, getString(R.string.no_audio_queued), true);
                }
            }
        } else
            Logger.warn("ASBaseActivity", "Audio Position elements are null.");
    }

    @Override
    public void onProgressUpdate(int audioPos, int duration, boolean showElements) {
        // Service progress callbacks go straight to updateProgress, so subclasses can override
        // either one.
        updateProgress(audioPos, duration, showElements);
    }

    /**
     * Empty by default; subclasses that need raw position updates override it.
     */
    @Override
    public void onPlaybackPosition(int position, int limit) {
        // no-op unless overridden
    }

    @Override
    public void onTrackCompleted(int limit) {
        // The information is refreshed first, then progress is reset to 0 of the new limit, and
        // only after that is the playback listener told that the track changed.
        updateAudioInformation(false);
        updateProgress(0, limit, true);

        if (playbackListener != null)
            playbackListener.onTrackChanged();
    }

    @Override
    public void onMediaRouteUpdate(MediaRoute mediaRoute) {
        Logger.warn("ASBaseActivity", "onMediaRouteUpdate was not overridden.");
    }

    @Override
    public void onCallActive() {
        Logger.warn("ASBaseActivity", "onCallActive was not overridden.");
    }

    @Override
    public void onCallComplete() {
        Logger.warn("ASBaseActivity", "onCallComplete was not overridden.");
    }

    @Override
    public void onExternalAudioPlay() {
        Logger.warn("ASBaseActivity", "onExternalAudioPlay was not overridden.");
    }

    @Override
    public void onExternalAudioPause() {
        Logger.warn("ASBaseActivity", "onExternalAudioPause was not overridden.");
    }

    @Override
    public void onExternalAudioNext() {
        Logger.warn("ASBaseActivity", "onExternalAudioNext was not overridden.");
    }

    @Override
    public void onExternalAudioPrevious() {
        Logger.warn("ASBaseActivity", "onExternalAudioPrevious was not overridden.");
    }

    @Override
    public void onMediaRouteEventSent() {
        Logger.warn("ASBaseActivity", "onMediaRouteEventSent was not overridden.");
    }

    @Override
    public void onMediaRouteEventReceived() {
        Logger.warn("ASBaseActivity", "onMediaRouteEventReceived was not overridden.");
    }

    /**
     * Intent Handling.
     * These methods are provided to handle Intents received by the application.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.info("ASBaseActivity", "Received a new intent.");
        // Clearing the flag marks the new intent as unprocessed, and setIntent makes getIntent
        // return it instead of the intent that first started the activity.
        intentHandled = false;
        setIntent(intent);
    }

    /**
     * Service Connection.
     * These methods control the connection between this Activity and the service.
     */
    private ServiceConnection serviceConnection = new ServiceConnectionImpl(this);
    //Methods that retrieve the AudioService.

    private AudioService getAudioService() {
        // Returns the service only when both the binding flag and the reference are set; otherwise
        // it logs both values at debug level and returns null.
        if (isBound && audioService != null)
            return audioService;
        else {
            Logger.debug("ASBaseActivity", "The service is not currently bound to this activity.");
            Logger.debug("ASBaseActivity", "mService: " + audioService);
            Logger.debug("ASBaseActivity", "mBound: " + isBound);
        }
        return null;
    }

    /**
     * A null listener is ignored. When the service is available the listener is called at once
     * with it and nothing is stored; otherwise it is wrapped in a ServiceBindCallback and kept in
     * serviceListener.
     */
    public void addServiceListener(final ServiceListener serviceListener, boolean overwriteListener) {
        if (serviceListener == null) {
            Logger.warn("ASBaseActivity", "Service listener is null.");
            return;
        }

        // The stored slot holds one listener, so without overwriteListener a second registration
        // is only logged and dropped.
        if (getAudioService() == null) {
            //There is no service, add the listener.
            if (this.serviceListener != null && overwriteListener == false)
                Logger.warn("ASBaseActivity", "A service connection listener is already present.");
            else
                this.serviceListener = new ServiceBindCallback(this, serviceListener);
        } else
            //There is a service, fire the callback event.
            serviceListener.onServiceReady(getAudioService());
    }

    /**
     * Permissions.
     * These methods handle the permissions for this application.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request code 100 is matched here and passed back through onPermissionGranted(100);
            // other codes go to the superclass.
            case 100:
                if (permissions != null && grantResults != null) {
                    // permissions and grantResults are parallel arrays; each entry granting
                    // READ_EXTERNAL_STORAGE runs the whole sequence below.
                    for (int x = 0; x < permissions.length; x++) {
                        //Storage permission granted.
                        if (permissions[x].equals(
                                Manifest.permission.READ_EXTERNAL_STORAGE) && grantResults[x] == PackageManager.PERMISSION_GRANTED) {
                            Logger.info("ASBaseActivity", "The user has granted the READ_EXTERNAL_STORAGE permission.");
                            if (permissionListener != null)
                                permissionListener.onPermissionGranted(100);

                            if (libraryLoader != null)
                                libraryLoader.loadLibrary();

                            //Conditionally initialise the Audio Library.
                            if (AudioLibrary.getInstance().getAudioList() == null || AudioLibrary.getInstance().getAudioList().size() <= 0) {
                                Logger.info("ASBaseActivity", "Initialising the Audio Library.");
                                AudioLibrary.getInstance().initialise(this, false);
                            }

                            // isBound alone does not ensure the service reference is set; if it is
                            // null, prepareAudio throws a NullPointerException, which the catch
                            // logs as a RuntimeException.
                            if (isBound) {
                                updateAudioInformation(false);
                                try {
                                    getAudioService().prepareAudio();
                                } catch (RuntimeException e) {
                                    Logger.warn("ASBaseActivity", "Could not prepare the media player.");
                                }

                                //Request a progress update.
                                if (getAudioService() != null)
                                    getAudioService().requestProgressUpdate();
                                else
                                    Logger.warn("ASBaseActivity", "Service is null. Cannot request a progress update.");
                            } else
                                Logger.warn("ASBaseActivity", "The service is not bound.");
                        }
                    }
                }
                // Returning here keeps code 100 from also reaching the superclass handler.
                return;
            default:
                // Other request codes fall through to the default AppCompatActivity handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Notified from onRequestPermissionsResult each time the storage permission is granted; null
     * disables it.
     */
    public void setPermissionListener(PermissionListener permissionListener) {
        this.permissionListener = permissionListener;
    }

    //Show a message on the UI thread.
    public void showMessage(final String message) {
        // runOnUiThread makes this callable from any thread and runs the toast immediately when
        // already on the UI thread.
        runOnUiThread(new ToastRunnable(this, message));
    }

    public void showTutorialDialog() {
        try {
            Logger.info("ASBaseActivity", "Showing the Tutorial dialog.");

            // The tutorial dialog is not kept in a field, so neither onDestroy nor
            // dismissUpgradeDialog closes it.
            final Dialog controlsDialog = new Dialog(this);
            controlsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            controlsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            controlsDialog.setContentView(R.layout.tutorial_layout);
            controlsDialog.setCanceledOnTouchOutside(true);

            //Handle clicks on the parent view.
            View parentView = controlsDialog.findViewById(R.id.tutorial_parent_view);
            // A missing parent view causes a NullPointerException here, which is caught and
            // logged, so the dialog is not shown.
            parentView.setOnClickListener(new TutorialDismissListener(this, controlsDialog));

            //View a tutorial explaining the controls of the UI.
            controlsDialog.show();
        } catch (RuntimeException e) {
            Logger.warn("ASBaseActivity", "Could not show the controls overlay:" + e);
        }
    }

    /**
     * Entering upgrade mode also sends an empty message through showMessage; leaving it only
     * clears the flag.
     */
    public void setUpgradeMode(boolean upgradeMode) {
        this.upgradeMode = upgradeMode;
        if (this.upgradeMode) {
            //Clear the message when entering upgrade mode.
            showMessage("");
        }
    }

    public void dismissUpgradeDialog() {
        Logger.info("ASBaseActivity", "Attempting to dismiss the upgrade dialog, if showing.");
        // Checking isShowing makes this safe to call repeatedly, and it is a no-op before any
        // upgrade dialog exists.
        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            upgradeDialog.dismiss();
        }
    }

    /**
     * Any previous upgrade dialog is closed first, so only one is shown at a time and the field
     * always refers to the latest one.
     */
    public void showUpgradeDialog(boolean isCancellable, final UpgradeListener upgradeListener) {
        dismissUpgradeDialog();

        Logger.info("ASBaseActivity", "Showing the Upgrade mUpgradeDialog.");
        // The dialog uses MyUpgradeDialogTheme, no title and a transparent background, so only
        // upgrade_layout is visible.
        upgradeDialog = new Dialog(this, R.style.MyUpgradeDialogTheme);
        upgradeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        upgradeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        upgradeDialog.setContentView(R.layout.upgrade_layout);

        // A cancellable dialog closes on outside touches and passes clicks on its parent view to
        // UpgradeCancelListener; otherwise setCancelable(false) also blocks the back button.
        if (isCancellable) {
            Logger.info("ASBaseActivity", "User has the option to cancel the upgrade mUpgradeDialog.");
            upgradeDialog.setCanceledOnTouchOutside(true);

            //Handle clicks on the parent view.
            View parentView = upgradeDialog.findViewById(R.id.upgrade_parent_view);
            parentView.setOnClickListener(new UpgradeCancelListener(this));
        } else
            upgradeDialog.setCancelable(false);

        // The upgrade button hands clicks to UpgradeButtonListener together with the caller's
        // UpgradeListener.
        Button btnUpgrade = (Button) upgradeDialog.findViewById(R.id.btnUpgrade);
        btnUpgrade.setOnClickListener(new UpgradeButtonListener(this, upgradeListener));

        //Show the upgrade dialog.
        upgradeDialog.show();
    }

}
