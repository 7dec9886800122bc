/*
 * Dashboard screen that shows the dashboard menu and can switch to a full screen mode: a tint
 * overlay, an optional clock or a dimmed display, and no app bar. The full screen state is read
 * from the tint view's visibility, and updateScreenMode toggles between the two modes.
 * Subscription hooks update the toolbar subtitle, and standard users are sent to the standard view
 * by relaunching with FORCE_STANDARD_VIEW and finishing this activity. Immersive system UI flags
 * are applied on create and again whenever the window regains focus.
 */
package com.welretor.audioswipe.activities;

import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.BindView;

import com.google.android.material.appbar.AppBarLayout;
import com.welretor.audioswipe.R;
import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.audioswipe.license.SubscriptionHandler;
import com.welretor.audioswipe.audioswipe.util.LogViewer;
import com.welretor.audioswipe.audioswipe.util.Utils;
import com.welretor.audioswipe.dagger.components.AudioSwipeApplication;
import com.welretor.audioswipe.views.custom_views.ClockView;

import fragment.control.FragmentControl;
import app.ui.helpers.ScreenBrightnessManager;
import app.settings.prefs.GeneralPreferences;
import app.settings.prefs.UserPreferences;

public class DashboardActivity extends BaseActivity {

    /**
     * Shadows BaseActivity's field of the same name; the methods in this class use this one.
     */
    @BindView(R.id.appBar)
    AppBarLayout appBarLayout;
    @BindView(R.id.clockDashboard)
    ClockView clock;
    @BindView(R.id.dashboardFullscreenContainer)
    View screenTintView;

    private void exitFullScreen() {
        // Restores brightness only in the case where enterFullScreen dimmed it: clock hidden and
        // dark full screen enabled.
        if (!GeneralPreferences.isClockShownOnDashboard(this)
                && GeneralPreferences.isDarkFullScreen(this)) {
            ScreenBrightnessManager.restoreBrightness(getWindow());
        }
        setAppBarVisibility(true);
        clock.setVisibility(View.GONE);
        screenTintView.setVisibility(View.GONE);
    }

    private void enterFullScreen() {
        screenTintView.setVisibility(View.VISIBLE);
        setAppBarVisibility(false);
        if (GeneralPreferences.isClockShownOnDashboard(this)) {
            updateClockSize();
            updateClock();
            clock.setVisibility(View.VISIBLE);
        } else {
            clock.setVisibility(View.GONE);
            if (GeneralPreferences.isDarkFullScreen(this)) {
                ScreenBrightnessManager.dimDisplay(getWindow());
            }
        }
    }

    private void bootFullScreenIfNeeded() {
        // Skipped when the screen was opened with FORCE_STANDARD_VIEW, even if the
        // start-in-fullscreen preference is set.
        if (GeneralPreferences.isStartInFullscreen(this) && !forceStandardView) {
            AppLogger.logInfo("DashboardActivity", "Booting into the full screen view.");
            FragmentControl.showOverlayAudioControl(getSupportFragmentManager(),
                    getString(R.string.app_name), SubscriptionHandler.getStatusText(this));
            // Enters full screen if the tint view is not already visible.
            updateScreenMode();
        }
    }

    private void updateClock() {
        // The clock is paused while the anti-screen-burn preference is enabled.
        clock.setPaused(GeneralPreferences.isAntiScreenBurn(this));
    }

    private void updateClockSize() {
        clock.setSize(GeneralPreferences.getDashboardClockSize(this));
    }

    private void setupToolbar() {
        toolbar.setTitle("");
        toolbar.setSubtitle("");
        // The close icon acts as home; onOptionsItemSelected sends it to BaseActivity's back
        // handling, which skips this class's full screen check.
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_close);
        toolbar.setNavigationContentDescription(getString(R.string.close));
        setSupportActionBar(toolbar);
    }

    @Override
    public void updateScreenMode() {
        // Each call flips the mode: visible tint means leave full screen, otherwise enter it.
        if (isFullScreen()) {
            exitFullScreen();
        } else {
            enterFullScreen();
        }
    }

    public int getSystemUiFlags() {
        // Below API 16 only the navigation bar is hidden; from API 16 the stable and full screen
        // layout flags and the hide flags are combined.
        int flags = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? View.SYSTEM_UI_FLAG_HIDE_NAVIGATION : View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        // From API 19 IMMERSIVE_STICKY is added, so the bars hide again after the user swipes them
        // in.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? flags : flags | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    public void restartActivity() {
        recreate();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_dashboard;
    }

    public void setAppBarVisibility(final boolean showActionBar) {
        appBarLayout.setVisibility(showActionBar ? View.VISIBLE : View.GONE);
    }

    public void openStandardView() {
        Bundle data = new Bundle();
        // The target activity reads this extra into forceStandardView, which blocks it from
        // booting into full screen.
        data.putBoolean("FORCE_STANDARD_VIEW", true);

        ((AudioSwipeApplication)this.getApplicationContext()).launchActivity(this,
                AudioSwipeApplication.ActivityType.AUDIO_SWIPE,
                data);
        // Finishing keeps the dashboard off the back stack after the switch.
        finish();
    }

    @Override
    public void initAdverts() {
        super.initAdverts();
    }

    @Override
    public void onUpgradeRequired() {
        // Only standard users are redirected; other users stay on the dashboard.
        if (SubscriptionHandler.isStandardUser(this)) {
            Utils.showToast(this, getString(R.string.upgrade_for_dashboard), true);
            openStandardView();
        }
    }

    @Override
    public boolean isFullScreen() {
        // Full screen has no separate flag; it is derived entirely from the tint view's
        // visibility.
        return screenTintView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onStatusRefreshed() {
        setScreenSubtitle(SubscriptionHandler.getStatusText(this));
        SubscriptionHandler.checkTrial(this);
    }

    @Override
    public void onUnlimitedConfirmed() {
        setScreenSubtitle(SubscriptionHandler.getStatusText(this));
    }

    @Override
    public void onBackPressed() {
        // In full screen, back only leaves full screen; otherwise the base back handling runs.
        if (isFullScreen()) {
            exitFullScreen();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature and full screen flags are set before super.onCreate, because the base
        // class sets the layout there.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(getSystemUiFlags());
        super.onCreate(savedInstanceState);

        setupToolbar();
        // The menu fragment is shown before the optional full screen boot, which layers the
        // overlay control on top of it.
        FragmentControl.showDashboardMenu(getSupportFragmentManager());
        bootFullScreenIfNeeded();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            AppLogger.logInfo("DashboardActivity", "onCreateOptionsMenu() called.");
            getMenuInflater().inflate(R.menu.main_menu, menu);

            // The dashboard-mode item is hidden since this is already the dashboard; upgrade is
            // hidden for unlimited users, and rate-us follows its stored preference.
            setMenuItemVisible(menu.findItem(R.id.menu_dashboard_mode), false);
            setMenuItemVisible(menu.findItem(R.id.menu_upgrade), !SubscriptionHandler.isUnlimited(this));
            setMenuItemVisible(menu.findItem(R.id.menu_rate_us), UserPreferences.isRateUsMenuItemShown(this));
        } catch (Exception e) {
            AppLogger.logError("DashboardActivity", "Could not create the options menu: " + e);
        }
        // Returns true even after a failure, so the menu is still displayed.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        AppLogger.logDebug("DashboardActivity", "Options item selected: " + item.toString());
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                return true;
            case R.id.menu_upgrade:
                showUpgradeDialog(true);
                return true;
            case R.id.menu_ad_user:
                // These three items set the subscription state directly, and the listener then
                // drives the screen's response.
                SubscriptionHandler.enableStandard(this);
                return true;
            case R.id.menu_trial_user:
                SubscriptionHandler.refresh(this);
                return true;
            case R.id.menu_unlimited_user:
                SubscriptionHandler.activateUnlimited(this);
                return true;
            case R.id.menu_view_logs:
                LogViewer.show(this);
                return true;
            case R.id.menu_rate_us:
                // rateApp hides the item once the store has opened successfully.
                rateApp(item);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The clock ticks only between onStart and onStop.
        clock.startTicker();
    }

    @Override
    public void onStop() {
        super.onStop();
        clock.stopTicker();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The system clears the hide-navigation flags when the user interacts with the screen,
            // so they are applied again whenever focus returns.
            getWindow().getDecorView().setSystemUiVisibility(getSystemUiFlags());
        }
    }

    @Override
    public void onStandardViewRequested() {
        // Called from the listener on trial expiry or no access, before BaseActivity shows the
        // upgrade dialog.
        openStandardView();
    }

    @Override
    public void onDowngradeComplete() {
        setScreenSubtitle(SubscriptionHandler.getStatusText(this));
    }

    @Override
    public void onPaidStatusChanged() {
        setScreenSubtitle(SubscriptionHandler.getStatusText(this));
    }
}
