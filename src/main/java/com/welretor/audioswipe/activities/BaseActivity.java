/*
 * Shared base for the app's screens: onCreate wires up the kill broadcast, a licence check, the
 * subscription listener, the billing client, the trial check, the screen receiver, the analytics
 * flag, the audio service and exit-event handling, and onDestroy tears them down. Subscription
 * events arrive through the listener built by createUpgradeListener and are passed on to abstract
 * hooks that subclasses implement, or to the upgrade dialog. The dialog's callbacks then start a
 * purchase, show a rewarded advert or switch to standard mode. A back press goes first to the
 * stack of close-fragment listeners, then to the fragment back stack, then to a double-press exit
 * check.
 */
package com.welretor.audioswipe.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.welretor.audioswipe.R;
import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.audioswipe.audio_service.AudioServiceController;
import com.welretor.audioswipe.audioswipe.audio_service.events.AppEvents;
import com.welretor.audioswipe.audioswipe.license.SignatureChecker;
import com.welretor.audioswipe.audioswipe.license.SubscriptionHandler;
import com.welretor.audioswipe.audioswipe.util.Utils;
import com.welretor.audioswipe.receivers.ScreenReceiver;
import com.welretor.audioswipe.views.fragments.dashboard.DashboardMenuFragment;

import app.ads.VideoAdCallback;
import app.ads.VideoAdvert;
import app.billing.InAppPurchaseHandler;
import app.callbacks.CombinedCallbacks;
import app.callbacks.UpgradeListener;
import fragment.control.FragmentControl;
import app.ui.helpers.AnalyticsHelper;
import app.common.core.helpers.NetworkHelper;
import app.ui.helpers.RotationLockHelper;
import app.settings.prefs.GeneralPreferences;
import app.settings.prefs.UserPreferences;
import app.ui.dialogs.UpgradeDialog;

import java.util.ArrayList;

/**
 * Subclasses must supply the layout through getLayoutResId and implement every abstract hook
 * below, most of which are called from the subscription listener.
 */
public abstract class BaseActivity extends ButterKnifeBaseActivity {
    private static final String logTag = "BaseActivity";
    /**
     * Filled by ButterKnife when the superclass binds views in onCreate, so it is null before that
     * point.
     */
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.appBar)
    AppBarLayout appBarLayout;
    /**
     * Used by exitApplication, subscribeExitRequests and keepAudioServiceAlive. Nothing in this
     * class assigns it, so it must be set before onCreate reaches subscribeExitRequests, which has
     * no try block around it.
     */
    AppEvents appEvents;
    private RotationLockHelper rotationLockHelper;
    /**
     * Holds the exit subscription, whose handler refers to this activity; it is disposed in
     * onDestroy so exit events stop reaching a destroyed screen.
     */
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Tracks whichever toolbar was last installed as the action bar, which can differ from the
     * bound toolbar field.
     */
    private Toolbar supportToolbar;
    /**
     * Starts at 0, so the first back press always shows the toast: the elapsed time is far above
     * 500 ms.
     */
    private long lastBackPressTime;
    /**
     * Created in onCreate and set to null in onDestroy; onResume checks for null before using it.
     */
    private InAppPurchaseHandler billingClient;
    /**
     * Stays null until initAdverts runs, so every use of it checks for null first.
     */
    private VideoAdvert adManager;
    /**
     * Read from the FORCE_STANDARD_VIEW intent extra in onCreate; it stays false when there are no
     * extras or the key is missing.
     */
    protected boolean forceStandardView = false;
    /**
     * Used as a stack with the newest listener at the end; only popChildFragment removes entries,
     * and the same listener can be added more than once.
     */
    private ArrayList<CombinedCallbacks> closeFragmentListeners = new ArrayList<>();

    /**
     * Posts the change to the UI thread, so any thread may call it; if no support action bar is
     * set, nothing changes.
     */
    public void setScreenSubtitle(final String subtitle) {
        try {
            AppLogger.logInfo(logTag, "Setting the subtitle: " + subtitle);
            runOnUiThread(() -> setSubtitleInternal(subtitle));
        } catch (Exception e) {
            AppLogger.logError(logTag, "Could not update the subtitle. " + e);
        }
    }

    /**
     * Same thread handling as setScreenSubtitle, but for the action bar title.
     */
    public void setScreenTitle(final String title) {
        try {
            AppLogger.logInfo(logTag, "Setting the title: " + title);
            runOnUiThread(() -> {
                setTitleInternal(title);
            });
        } catch (Exception e) {
            AppLogger.logError(logTag, "Could not update the title. " + e);
        }
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        // Records the toolbar before installing it so that getToolbar returns the toolbar
        // currently acting as the action bar.
        this.supportToolbar = toolbar;
        super.setSupportActionBar(toolbar);
    }

    protected void rateApp(final MenuItem item) {
        try {
            // If no app handles the market scheme, startActivity throws and the two lines below
            // are skipped, so the menu item is hidden only after the store actually opened.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            UserPreferences.hideRateUsMenuItem(this);
            item.setVisible(false);

        } catch (Exception e) {
            AppLogger.logError(logTag, "Could not open the rate us dialog.");
            Utils.showToast(this, getString(R.string.rate_on_store), true);
        }
    }

    public void exitApplication() {
        AppLogger.logInfo(logTag, "User chose to exit the application.");
        // Every activity subscribed through subscribeExitRequests, this one included, receives the
        // event and finishes in onExitRequest.
        appEvents.publishExit();
    }

    // A second back press within 500 ms exits the application.
    public void confirmExit() {
        // Example: presses at 10,000 ms and 10,300 ms differ by 300, so the app exits; a press at
        // 10,600 ms instead differs by 600, shows the toast again and becomes the new reference
        // time.
        if ((System.currentTimeMillis() - lastBackPressTime) < 500) {
            exitApplication();
        } else {
            Utils.showToast(this, getString(R.string.press_back_twice_to_exit), false);
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    public Toolbar getToolbar() {
        return supportToolbar;
    }

    public RotationLockHelper getRotationLockHelper() {
        return rotationLockHelper;
    }

    /**
     * Each call builds a new VideoAdvert and replaces the previous one; onTrial and onStandard
     * call it every time, while onTrialExpired calls it only when none exists.
     */
    protected void initAdverts() {
        AppLogger.logDebug(logTag, "initialising adverts.");
        adManager = new VideoAdvert(getApplicationContext(), new VideoAdCallback() {
            @Override
            public void onError(String errorMessage) {
                Utils.showToast(getApplicationContext(), errorMessage, true);
            }

            @Override
            public void onRewarded(com.google.android.gms.ads.reward.RewardItem reward) {
                // The reward amount is added to the user's swipes before the confirmation toast
                // and the analytics event.
                SubscriptionHandler.addSwipes(getApplicationContext(), reward.getAmount());
                Utils.showToast(getApplicationContext(), getString(R.string.swipes_increased, reward.getAmount(), reward.getType()), true);

                AnalyticsHelper.getInstance(BaseActivity.this).logPurchase("AdvertWatchSuccess");
            }
        });
    }

    /**
     * Called from the listener's onStandard event.
     */
    public abstract void onUpgradeRequired();

    /**
     * Not called in this class; subclasses use it to toggle their screen mode.
     */
    public abstract boolean isFullScreen();

    /**
     * Called from the listener's onTrial event, after the adverts are initialised.
     */
    public abstract void onStatusRefreshed();

    /**
     * Called from the listener's onUnlimited event, before the upgrade dialog is dismissed.
     */
    public abstract void onUnlimitedConfirmed();

    private void subscribeExitRequests() {
        // Any emission finishes this activity through onExitRequest; the subscription lives until
        // onDestroy disposes it.
        io.reactivex.disposables.Disposable disposable = appEvents.getExitObservable().subscribe(this::onExitRequest);
        disposables.add(disposable);
    }

    private void unregisterKillReceiver() {
        try {
            // Wrapped because unregisterReceiver throws when the receiver was never registered,
            // for example if registerKillReceiver failed.
            unregisterReceiver(killReceiver);
        } catch (Exception e) {
            AppLogger.logError(logTag, "Could not unregister the kill broadcast receiver: " + e);
        }
    }

    // Lets the newest listener handle the back press, dropping disabled ones until the dashboard menu is reached.
    private boolean popChildFragment() {
        // Nothing registered means the back press is not consumed, so the caller falls through to
        // the fragment back stack.
        if (closeFragmentListeners == null || closeFragmentListeners.size() <= 0) {
            return false;
        } else if (closeFragmentListeners.get(closeFragmentListeners.size() -1) != null) {
            final CombinedCallbacks callback = closeFragmentListeners.get(closeFragmentListeners.size() -1);
            // An enabled listener consumes the press and stays on the stack. Example: with
            // [DashboardMenuFragment disabled, A disabled, B enabled], B.refresh() runs and the
            // method returns true. If B were disabled, B and A would be removed and the method
            // would return false with only the dashboard menu left.
            if (callback.isEnabled()) {
                callback.refresh();
                return true;
            } else if (callback.getClass().equals(DashboardMenuFragment.class)) {
                return false;
            }
        }

        // Disabled and null entries are dropped before recursing; the recursion ends because every
        // step shortens the list.
        closeFragmentListeners.remove(closeFragmentListeners.size() -1);
        return popChildFragment();
    }

    private void handleBackPress() {
        // Exit is offered only when FragmentControl reports that it had nothing to pop.
        if (!FragmentControl.popBackStack(getSupportFragmentManager())) {
            confirmExit();
        }
    }

    private void checkLicense() {
        if (SignatureChecker.validate(this) == SignatureChecker.Validity.INVALID) {
            AnalyticsHelper.getInstance(this).logPirate("Hacking Pirate");
            // finish only schedules the close, so the rest of onCreate still runs after this.
            finish();
        }
    }

    /*
     * Billing
     */

    private InAppPurchaseHandler createBillingClient() {
        // onLocked and onUnlocked both activate unlimited and dismiss the shared upgrade dialog;
        // only onUnlocked logs a purchase.
        return new InAppPurchaseHandler(this, new InAppPurchaseHandler.PurchaseHandlerCallback() {
            @Override
            public void onOutdatedPlayStore(Context context) {
                // Shows the dialog on the context that the handler passes in, not necessarily this
                // activity.
                Utils.showAlertDialog(context,
                        getString(R.string.billing_error_title),
                        getString(R.string.billing_error_description),
                        getString(R.string.ok), null, null);
            }

            @Override
            public void showMessage(String message) {
                Utils.showToast(BaseActivity.this, message, true);
            }

            @Override
            public void onLocked() {
                AppLogger.logDebug(logTag, "onConfirmedUnlimitedStatus");
                SubscriptionHandler.activateUnlimited(BaseActivity.this);
                UpgradeDialog.getInstance().dismiss();
            }

            @Override
            public void onError() {
                Utils.showToast(getApplicationContext(), getString(R.string.failed_to_setup_billing), true);
            }

            @Override
            public void onDowngrade() {
                // A downgrade only triggers a refresh when the stored status is currently
                // unlimited.
                if (SubscriptionHandler.isUnlimited(BaseActivity.this)) {
                    AppLogger.logError(logTag, "Downgrading from unlimited.");
                    SubscriptionHandler.refresh(BaseActivity.this);
                }
            }

            @Override
            public void onUnlocked() {
                AppLogger.logDebug(logTag, "onUpgradeToUnlimited");
                SubscriptionHandler.activateUnlimited(BaseActivity.this);
                AnalyticsHelper.getInstance(BaseActivity.this).logPurchase("Unlimited");
                UpgradeDialog.getInstance().dismiss();
            }
        });
    }

    /**
     * Turns each subscription state into calls on the abstract hooks, so each subclass decides
     * what each state means for its own screen.
     */
    private SubscriptionHandler.SubscriptionListener createUpgradeListener() {
        return new SubscriptionHandler.SubscriptionListener() {

            @Override
            public void onTrialExpired() {
                AppLogger.logError(logTag, "Trial extend attempt.");
                onStandardViewRequested();
                // The qualifier is needed to reach the outer private method; without it, the call
                // would resolve to this anonymous class's own onTrialExpired and recurse.
                BaseActivity.this.onTrialExpired();
            }

            @Override
            public void onNoAccess() {
                AppLogger.logInfo(logTag, "Trial expired.");
                onStandardViewRequested();
                // onNoAccess takes exactly the same path as onTrialExpired.
                BaseActivity.this.onTrialExpired();
            }

            @Override
            public void onSwipeUsed() {
                onPaidStatusChanged();
            }

            @Override
            public void onSwipesAdded() {
                onDowngradeComplete();
                UpgradeDialog.getInstance().dismiss();
            }

            @Override
            public void onUnlimited() {
                onUnlimitedConfirmed();
                UpgradeDialog.getInstance().dismiss();
            }

            @Override
            public void onTrial() {
                // Adverts are set up here so the upgrade dialog's extend-trial option has an
                // advert to show.
                initAdverts();
                onStatusRefreshed();
            }

            @Override
            public void onStandard() {
                initAdverts();
                onUpgradeRequired();
                // Standard users lose the start-in-dashboard preference, along with the dialog
                // dismissal below.
                GeneralPreferences.clearStartInDashboard(getApplicationContext());
                UpgradeDialog.getInstance().dismiss();
            }
        };
    }

    private void updateAnalyticsState() {
        // Runs on every onCreate, so a change to the preference takes effect the next time an
        // activity is created.
        if (GeneralPreferences.isAnalyticsEnabled(getApplicationContext())) {
            AppLogger.logInfo(logTag, "Enabling Analytics");
            AnalyticsHelper.getInstance(getApplicationContext()).setEnabled(true);
        } else {
            AppLogger.logInfo(logTag, "Disabling Analytics");
            AnalyticsHelper.getInstance(getApplicationContext()).setEnabled(false);
        }
    }

    private void onTrialExpired() {
        // Ensures an advert manager exists so the dialog's extend-trial button can show an advert.
        if (adManager == null) {
            initAdverts();
        }
        Utils.showToast(this, getString(R.string.trial_expired), true);
        // Non-cancelable, so the user must pick an upgrade, an advert or standard mode.
        showUpgradeDialog(false);

        try {
            // Playback is paused after the dialog is shown; a failure here is only logged.
            AudioServiceController.getInstance().pauseTransport(this, false);
        } catch (Exception e) {
            AppLogger.logError(logTag, "Failed to stop audio: " + e);
        }
    }

    /**
     * Finishes this activity whenever an intent with the KILL_ALL action is received, which lets
     * one broadcast close every open activity.
     */
    private final BroadcastReceiver killReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLogger.logDebug(logTag, "Kill, broadcast event received.");
            finish();
        }
    };

    private void startAudioService() {
        // When the service reports that it is ready, onAudioServiceReady runs, which starts
        // playback if play-on-launch is enabled.
        AudioServiceController.getInstance().register(this, () -> onAudioServiceReady());
    }

    private void keepAudioServiceAlive() {
        try {
            AppLogger.logDebug(logTag, "Requesting to keep the audio service alive.");
            appEvents.requestKeepServiceAlive(true);
        } catch (Exception e) {
            AppLogger.logError(logTag, "Failed to request to keep the audio service alive: " + e);
        }
    }

    private void onAudioServiceReady() {
        AppLogger.logDebug(logTag, "AudioServiceController Ready!");
        playAudioOnLaunch();
    }

    private void setSubtitleInternal(final String subtitle) {
        // The action bar can be absent, for example before any toolbar is installed, so the update
        // is skipped in that case.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(subtitle);
        }
    }

    private void setTitleInternal(final String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    private void onExitRequest(final Boolean exitRequested) {
        // The Boolean value is only logged; any emission finishes the activity.
        AppLogger.logInfo(logTag, "onExitRequest received: " + exitRequested);
        finish();
    }

    private void playAudioOnLaunch() {
        if (GeneralPreferences.isPlayOnLaunch(getApplicationContext())) {
            AppLogger.logInfo(logTag, "Playing audio on launch.");
            AudioServiceController.getInstance().play(this);
        }
    }

    private void registerKillReceiver() {
        try {
            registerReceiver(killReceiver, new IntentFilter("KILL_ALL"));
        } catch (Exception e) {
            AppLogger.logError(logTag, "Could not register the kill broadcast receiver: " + e);
        }
    }

    public abstract void updateScreenMode();

    /**
     * Clears the navigation icon and reinstalls the bound toolbar as the action bar, undoing any
     * toolbar a screen swapped in.
     */
    public void restoreToolbar() {
        AppLogger.logInfo(logTag, "Restoring the support tool bar.");
        if (toolbar != null) {
            toolbar.setNavigationIcon(null);
            supportToolbar = toolbar;
            setSupportActionBar(supportToolbar);
        } else {
            AppLogger.logError(logTag, "Toolbar is null.");
        }
    }


    public void refreshToolbar() {
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.app_name));
            // The subtitle shows the current subscription status text.
            toolbar.setSubtitle(SubscriptionHandler.getStatusText(this));
            restoreToolbar();
        } else {
            AppLogger.logError(logTag, "Toolbar is null.");
        }
    }

    public void addCloseFragmentListener(CombinedCallbacks listener) {
        if (closeFragmentListeners != null) {
            // The newest listener is placed on top and handles the next back press first.
            closeFragmentListeners.add(listener);
        } else {
            AppLogger.logError(logTag, "closeFragmentListeners has not been initialised..");
        }
    }

    public void setActionBarVisible(final boolean showActionBar) {
        try {
            // GONE also removes the bar's layout space; a missing bound view causes an exception
            // that is logged here.
            appBarLayout.setVisibility(showActionBar ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            AppLogger.logError(logTag, "Could not show the actionbar: " + e);
        }
    }

    /**
     * Menu requests pass true and trial expiry passes false. UpgradeDialog is a single shared
     * instance, so the billing and listener callbacks can dismiss it from elsewhere.
     */
    protected void showUpgradeDialog(boolean showCancelable) {
        try {
            final UpgradeListener callback = new UpgradeListener() {

                @Override
                public void onBuy() {
                    AppLogger.logInfo(logTag, "User would like to upgrade.");
                    billingClient.startPurchase(BaseActivity.this);

                    AnalyticsHelper.getInstance(BaseActivity.this).logPurchase("UpgradeRequest");
                }

                @Override
                public void onExtendTrial() {
                    AppLogger.logInfo(logTag, "User chose to watch an advert");
                    // The advert is shown only when the network is connected and an advert manager
                    // exists; the request is logged even when none exists.
                    if (NetworkHelper.isConnected(getApplicationContext())) {
                        if (adManager != null) {
                            adManager.showAd();
                        }
                        AnalyticsHelper.getInstance(BaseActivity.this).logPurchase("AdvertWatchRequest");
                    } else {
                        Utils.showToast(getApplicationContext(), getString(R.string.check_network), true);
                    }
                }

                @Override
                public void onStandardMode() {
                    AppLogger.logInfo(logTag, "User chose to enable ads.");
                    SubscriptionHandler.enableStandard(BaseActivity.this);

                    AnalyticsHelper.getInstance(BaseActivity.this).logPurchase("AdvertEnableRequest");

                    UpgradeDialog.getInstance().dismiss();
                }
            };

            if (showCancelable) {
                // The flag for standard users lets the dialog adapt its options to users already
                // in standard mode.
                UpgradeDialog.getInstance().showCancelable(this, callback, SubscriptionHandler.isStandardUser(this));
            } else {
                UpgradeDialog.getInstance().showNonCancelable(this, callback, SubscriptionHandler.isStandardUser(this));
            }
        } catch (Exception e) {
            AppLogger.logError(logTag, "Could not show the upgrade purchase dialog: " + e);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            AppLogger.logDebug(logTag, "Popping child fragment.");
            if (popChildFragment()) {
                return;
            }

            AppLogger.logDebug(logTag, "Popping parent fragment.");
            handleBackPress();
        } catch (Exception e) {
            AppLogger.logError(logTag, "Could not close the fragments: " + e);
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, which sets the layout and binds the views, so
        // injected members are in place before the superclass builds the screen.
        dagger.android.AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        AppLogger.logDebug(logTag, "onCreate();");

        registerKillReceiver();

        if (getIntent().getExtras() != null) {
            // getBoolean returns false when the key is missing.
            forceStandardView = getIntent().getExtras().getBoolean("FORCE_STANDARD_VIEW");
        }
        rotationLockHelper = new RotationLockHelper(this);
        Utils.checkLuckyPatcher(this);
        checkLicense();
        // The listener and billing client are set before checkTrial, so any callback the check
        // triggers reaches the listener, and the dialog's purchase button can use the billing
        // client.
        SubscriptionHandler.setListener(this, createUpgradeListener());
        billingClient = createBillingClient();
        SubscriptionHandler.checkTrial(this);
        ScreenReceiver.getInstance().register(this);
        updateAnalyticsState();
        startAudioService();
        // Needs appEvents to be set.
        subscribeExitRequests();
        keepAudioServiceAlive();
    }

    @Override
    protected void onDestroy() {
        // Only IllegalArgumentException is caught, so any other failure skips the cleanup steps
        // that follow it.
        super.onDestroy();
        try {
            unregisterKillReceiver();
            billingClient = null;
            ScreenReceiver.getInstance().unregister(this);
            if (adManager != null) {
                adManager.onDestroy(this);
            }
            Glide.get(this).clearMemory();
            AudioServiceController.getInstance().release();
            // Disposing last stops exit events from reaching this finished activity.
            disposables.dispose();
        } catch (IllegalArgumentException e) {
            AppLogger.logError(logTag, "onDestroy failed: " + e);
        }
    }

    @Override
    public void onPause() {
        AppLogger.logDebug(logTag, "onPause();");
        // Advert lifecycle calls track this activity's pause and resume.
        if (adManager != null) {
            adManager.onPause(this);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        AppLogger.logDebug(logTag, "onResume();");
        if (adManager != null) {
            adManager.onResume(this);
        }
        if (billingClient != null) {
            // Purchases are queried again on every resume so that the billing callbacks can
            // reflect changes made while the app was away.
            billingClient.queryPurchases();
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        AppLogger.logDebug(logTag, "onStart()");
        // Connects on start and disconnects on stop, separate from the register call in onCreate
        // and the release call in onDestroy.
        AudioServiceController.getInstance().connect(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        AppLogger.logDebug(logTag, "onStop()");
        AudioServiceController.getInstance().disconnect(this);
    }

    /**
     * Called from the listener when the trial has expired or access is denied, before the upgrade
     * dialog is shown.
     */
    public abstract void onStandardViewRequested();

    /**
     * Called when swipes are added, before the upgrade dialog is dismissed.
     */
    public abstract void onDowngradeComplete();

    /**
     * Called each time a swipe is used.
     */
    public abstract void onPaidStatusChanged();

}
