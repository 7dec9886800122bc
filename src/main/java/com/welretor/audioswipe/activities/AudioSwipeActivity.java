/*
 * Hosts the main audio screen and reacts to subscription callbacks by updating the subtitle, the
 * upgrade menu item and the ad banner. It also switches a full-screen mode on and off, which hides
 * the app bar, dims or tints the screen according to preferences, and hides the system bars after
 * a short delay. Audio delivered through a new intent is queued and shown on the next resume. The
 * app bar's visibility is the only record of whether full screen is active: isFullScreen,
 * isInDarkScreenMode and updateScreenMode all read it.
 */
package com.welretor.audioswipe.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.google.android.gms.ads.AdView;
import com.welretor.audioswipe.R;
import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.audioswipe.PermissionChecker;
import com.welretor.audioswipe.audioswipe.audio_player.AudioLibrary;
import com.welretor.audioswipe.audioswipe.audio_service.AudioServiceController;
import com.welretor.audioswipe.audioswipe.license.SubscriptionHandler;
import com.welretor.audioswipe.audioswipe.util.LogViewer;
import com.welretor.audioswipe.audioswipe.util.Utils;
import com.welretor.audioswipe.dagger.components.AudioSwipeApplication;
import com.welretor.audioswipe.models.AudioItem;
import com.welretor.audioswipe.receivers.ScreenReceiver;

import app.ads.AdvertController;
import fragment.control.FragmentControl;
import app.ui.helpers.AudioIntentHandler;
import app.ui.helpers.ScreenBrightnessManager;
import app.settings.prefs.GeneralPreferences;
import app.settings.prefs.UserPreferences;
import app.ui.dialogs.TutorialDialog;

public class AudioSwipeActivity extends BaseActivity {

  @BindView(R.id.parentView) View parentView;
  @BindView(R.id.screenTint) View screenTintView;
  @BindView(R.id.adView) AdView activityAdView;
  @BindView(R.id.appBarAdMarginHelper) View appBarAdMarginHelper;
  @BindView(R.id.adLayout) LinearLayout adLayout;

  /**
   * Set by onNewIntent and cleared at the end of onResume, so an intent is handled once, on the
   * resume that follows its arrival.
   */
  private boolean hasNewIntent = false;
  /**
   * Stays true through the first onResume so that auto full screen is skipped then; onCreate
   * handles the start-up case through bootFullScreenIfNeeded.
   */
  private boolean firstResume = true;

  private AdvertController adController;
  private TutorialDialog tutorialDialog;
  private MenuItem upgradeMenuItem;

  /**
   * The no-argument Handler binds to the looper of the thread that builds the activity, so the
   * delayed runnables run on that same thread.
   */
  private final android.os.Handler handler = new android.os.Handler();
  private final Runnable hideUiRunnable = () -> hideSystemUi();
  private final Runnable showUiRunnable = () -> showSystemUi();

  @Override public void onDowngradeComplete() {
    setScreenSubtitle(SubscriptionHandler.getStatusText(this));
  }

  @Override public void onPaidStatusChanged() {
    setScreenSubtitle(SubscriptionHandler.getStatusText(this));
  }

  @Override public void onStandardViewRequested() {
    setScreenSubtitle(SubscriptionHandler.getStatusText(this));
  }

  /**
   * Unlimited users lose the upgrade item and the ad controller is released. The other callbacks
   * only hide or show the ads.
   */
  @Override public void onUnlimitedConfirmed() {
    setScreenSubtitle(SubscriptionHandler.getStatusText(this));
    setUpgradeItemVisible(false);
    if (adController != null) {
      adController.release();
    }
  }

  @Override public void onUpgradeRequired() {
    setScreenSubtitle(SubscriptionHandler.getStatusText(this));
    // Upgrade is still offered, so the ads are hidden rather than released, and onStatusRefreshed
    // can show them again.
    SubscriptionHandler.checkTrial(this);
    setUpgradeItemVisible(true);
    if (adController != null) {
      adController.hide();
    }
  }

  @Override public void onStatusRefreshed() {
    setScreenSubtitle(SubscriptionHandler.getStatusText(this));
    SubscriptionHandler.checkTrial(this);
    setUpgradeItemVisible(true);
    if (UserPreferences.isFirstLaunch(this)) {
      // The dialog is kept in a field so releaseAdManager can dismiss it when the activity is
      // destroyed.
      tutorialDialog = new TutorialDialog(this);
      tutorialDialog.show();
    }
    if (adController != null) {
      adController.show();
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Brightness is saved before any dimming so that exitFullScreen can restore the value the
    // window started with.
    ScreenBrightnessManager.saveBrightness(getWindow());
    FragmentControl.showAudioControlFragment(getSupportFragmentManager());
    bootFullScreenIfNeeded();
  }

  @Override public void onResume() {
    super.onResume();
    AppLogger.logDebug("AudioSwipeActivity", "onResume();");
    // The intent is read with getIntent, which onNewIntent has already replaced with the newest
    // one.
    PermissionChecker.ensureStoragePermission(this);
    if (hasNewIntent) {
      AudioIntentHandler.handleIntent(this, getIntent(), this::showAudioItem);
    }
    updateUi();
    // See shouldAutoFullScreen; enterFullScreen is called directly here, so a resume can never
    // take the screen out of full screen.
    if (shouldAutoFullScreen()) {
      enterFullScreen();
    }
    firstResume = false;
    hasNewIntent = false;
  }

  @Override public void initAdverts() {
    super.initAdverts();
    adController = new AdvertController(activityAdView);
  }

  public void startAds() {
    if (SubscriptionHandler.isStandardUser(this)) {
      if (adController != null) {
        adController.show();
      }
    }
  }

  public void pauseAds() {
    if (SubscriptionHandler.isStandardUser(this)) {
      if (adController != null) {
        adController.hide();
      }
    }
  }

  private void releaseAdManager() {
    if (tutorialDialog != null) {
      tutorialDialog.dismiss();
    }
    if (adController != null) {
      adController.release();
    }
  }

  /**
   * Both runnables are removed first so that only the latest request survives. For example,
   * entering and then leaving full screen within 10 ms leaves only the show runnable pending.
   */
  private void scheduleSystemUiHide(int delayMs) {
    handler.removeCallbacks(showUiRunnable);
    handler.removeCallbacks(hideUiRunnable);
    handler.postDelayed(hideUiRunnable, delayMs);
  }

  private void scheduleSystemUiShow(int delayMs) {
    handler.removeCallbacks(hideUiRunnable);
    handler.removeCallbacks(showUiRunnable);
    handler.postDelayed(showUiRunnable, delayMs);
  }

  private void exitFullScreen() {
    Utils.setFullScreen(false);
    setActionBarVisible(true);
    appBarAdMarginHelper.setVisibility(View.VISIBLE);
    // Brightness and tint are undone only when the matching preference is on, mirroring what
    // enterFullScreen applied. If a preference changed while in full screen, the dim or tint can
    // stay.
    if (GeneralPreferences.isDimFullScreen(this)) {
      ScreenBrightnessManager.restoreBrightness(getWindow());
    }
    if (GeneralPreferences.isDarkFullScreen(this)) {
      screenTintView.setVisibility(View.GONE);
    }
    // Schedule a runnable to display UI elements after a delay
    scheduleSystemUiShow(10);
  }

  private void enterFullScreen() {
    Utils.setFullScreen(true);
    setActionBarVisible(false);
    appBarAdMarginHelper.setVisibility(View.GONE);
    // Schedule a runnable to remove the status and navigation bar after a delay
    scheduleSystemUiHide(10);
    if (GeneralPreferences.isDarkFullScreen(this)) {
      screenTintView.setVisibility(View.VISIBLE);
    }

    if (GeneralPreferences.isDimFullScreen(this)) {
      ScreenBrightnessManager.dimDisplay(getWindow());
    }
  }

  /**
   * IMMERSIVE_STICKY lets a swipe bring the bars back only for a moment. The lint suppression
   * covers constants that are newer than the minimum API level.
   */
  @SuppressLint("InlinedApi") private int getFullScreenFlags() {
    return View.SYSTEM_UI_FLAG_LOW_PROFILE
        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_FULLSCREEN
        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
  }

  private boolean shouldAutoFullScreen() {
    // The screen-state check comes last, so by short-circuit evaluation it is reached only when
    // the activity is already in full screen and this is not the first resume.
    return isFullScreen() && !firstResume && ScreenReceiver.getInstance().consumeScreenStateChanged();
  }

  private void hideSystemUi() {
    parentView.setSystemUiVisibility(getFullScreenFlags());
  }

  private void showSystemUi() {
    parentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
  }

  private void bootFullScreenIfNeeded() {
    // updateScreenMode toggles, so this enters full screen only when the app bar is still visible
    // at this point in onCreate.
    if (GeneralPreferences.isStartInFullscreen(this) && !forceStandardView) {
      AppLogger.logDebug("AudioSwipeActivity", "Booting into the full screen view.");
      updateScreenMode();
    }
  }

  private void showAudioItem(AudioItem item) {
    try {
      // The index that addToQueue returns becomes the current audio position, so the new item is
      // the one shown.
      AudioLibrary.getInstance().setAudioPosition(AudioLibrary.getInstance().addToQueue(item));
      AudioServiceController.getInstance().resetRoute(this);
      // Playback is touched only for users with access. Any failure in this sequence is logged,
      // and the fragments are then left as they were.
      if (SubscriptionHandler.hasAccess(this)) {
        AudioServiceController.getInstance().pauseTransport(this, true);
      }
      FragmentControl.closeAllFragments(getSupportFragmentManager());
      getToolbar().invalidate();
    } catch (Exception e) {
      AppLogger.logError("AudioSwipeActivity", "Could not show the audio intent item: " + e);
    }
  }

  private void setUpgradeItemVisible(boolean visible) {
    if (upgradeMenuItem != null) {
      upgradeMenuItem.setVisible(visible);
    }
  }

  public void updateUi() {
    try {
      refreshToolbar();
    } catch (Exception e) {
      AppLogger.logError("AudioSwipeActivity", "Could not update the UI: " + e);
    }
  }

  public boolean isInDarkScreenMode() {
    boolean isDarkMode = false;
    try {
      // Dark mode means full screen (the app bar is GONE) together with the dark full-screen
      // preference. If anything throws, the result stays false.
      isDarkMode = appBarLayout.getVisibility() == View.GONE && GeneralPreferences.isDarkFullScreen(this);
    } catch (Exception e) {
      AppLogger.logError("AudioSwipeActivity", "Could not determine if the user is in dark screen mode: " + e);
    }
    return isDarkMode;
  }

  public void openDashboard() {
    // Standard users get a toast and the upgrade dialog. Everyone else has the dashboard start
    // saved and is sent to it with FORCE_STANDARD_VIEW, and this activity finishes.
    if (SubscriptionHandler.isStandardUser(this)) {
      Utils.showToast(this, getString(R.string.upgrade_for_dashboard), true);
      showUpgradeDialog(true);
    } else {
      GeneralPreferences.setStartInDashboard(this, true);
      Bundle extras = new Bundle();
      extras.putBoolean("FORCE_STANDARD_VIEW", true);
      ((AudioSwipeApplication)getApplicationContext())
          .launchActivity(this, AudioSwipeApplication.ActivityType.DASHBOARD, extras);
      AudioSwipeActivity.this.finish();
    }
  }

  @Override public void updateScreenMode() {
    try {
      // A single entry point toggles in both directions, based on the app bar's visibility.
      if (this.isFullScreen()) {
        exitFullScreen();
      } else {
        enterFullScreen();
      }
    } catch (Exception e) {
      AppLogger.logError("AudioSwipeActivity", "Could not toggle the full screen: " + e);
    }
  }

  @Override public boolean isFullScreen() {
    if (appBarLayout != null) {
      // A null app bar reads as not full screen and is logged, so the next toggle would try to
      // enter full screen.
      return (appBarLayout.getVisibility() == View.GONE);
    }
    AppLogger.logError("AudioSwipeActivity", "appBarLayout is null.");
    return false;
  }

  @Override public int getLayoutResId() {
    return R.layout.activity_audio_swipe;
  }

  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    AppLogger.logDebug("AudioSwipeActivity", "Received a new intent.");
    hasNewIntent = true;
    // Replaces the stored intent so that onResume processes this one rather than the intent that
    // launched the activity.
    this.setIntent(intent);
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    try {
      AppLogger.logDebug("AudioSwipeActivity", "onCreateOptionsMenu() called.");
      getMenuInflater().inflate(R.menu.main_menu, menu);
      // Kept so the subscription callbacks can change its visibility later. Until the menu exists,
      // setUpgradeItemVisible does nothing.
      upgradeMenuItem = menu.findItem(R.id.menu_upgrade);
      setMenuItemVisible(menu.findItem(R.id.menu_upgrade), !SubscriptionHandler.isUnlimited(this));
      setMenuItemVisible(menu.findItem(R.id.menu_rate_us), UserPreferences.isRateUsMenuItemShown(this));
    } catch (Exception e) {
      AppLogger.logError("AudioSwipeActivity", "Could not create the options menu: " + e);
    }
    // Returns true even when inflation fails, so the menu is still displayed.
    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_dashboard_mode:
        openDashboard();
        return true;
      case R.id.menu_upgrade:
        showUpgradeDialog(true);
        return true;
      case R.id.menu_unlimited_user:
        SubscriptionHandler.activateUnlimited(this);
        return true;
      case R.id.menu_ad_user:
        SubscriptionHandler.enableStandard(this);
        return true;
      case R.id.menu_view_logs:
        LogViewer.show(this);
        return true;
      case R.id.menu_trial_user:
        SubscriptionHandler.refresh(this);
        return true;
      case R.id.menu_rate_us:
        rateApp(item);
        return true;
      // The toolbar's home button acts like the back button.
      case android.R.id.home:
        super.onBackPressed();
        return true;
    }
    return false;
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // The dialog and the ads are released after the base class has finished its own teardown.
    releaseAdManager();
  }
}
