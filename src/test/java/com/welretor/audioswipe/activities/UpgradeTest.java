/*
 * Exercises the upgrade dialog opened from the toolbar and what each choice does to the app's
 * mode. The mode shows in the toolbar subtitle, the banner advert's visibility and the upgrade
 * menu item. Owned purchases come from a billing client whose list the tests set directly, and the
 * @After method empties it so a purchase cannot leak into the next test. Purchase changes are
 * checked after leaveAndReturn, which pauses and resumes the same activity.
 */
package com.welretor.audioswipe.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.preference.PreferenceManager;
import androidx.test.platform.app.InstrumentationRegistry;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.welretor.audioswipe.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import host.AppHost;
import host.TestMusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The upgrade dialog's three choices: buy unlimited (the store answers unpaid), an owned purchase, standard mode. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost(RuntimeEnvironment.getApplication());

    @Before
    public void music() throws Exception {
        host.installMusic(TestMusic.threeTracks(folder.newFolder()));
    }

    @After
    public void storeOwnsNothing() {
        // Called with no arguments, which leaves the store owning nothing.
        BillingClient.setOwnedPurchasesForTest();
    }

    /**
     * Also used by LaunchChecksTest; performIdentifierAction returns true only when the item was
     * found and handled, and idling lets its effects run.
     */
    static void selectMenuItem(BaseActivity activity, int id) {
        assertTrue(activity.getToolbar().getMenu().performIdentifierAction(id, 0));
        AppHost.idle();
    }

    private static String subtitle(BaseActivity activity) {
        CharSequence subtitle = activity.getSupportActionBar().getSubtitle();
        return subtitle == null ? "" : subtitle.toString();
    }

    private static Dialog openUpgradeDialog(BaseActivity activity) {
        selectMenuItem(activity, R.id.menu_upgrade);
        // Reuses TrialTest's lookup, which matches the dialog by its upgrade button.
        Dialog dialog = TrialTest.upgradeDialog();
        assertNotNull(dialog);
        return dialog;
    }

    /** The user leaves the app and comes back to it. */
    private static void leaveAndReturn(Activity activity) {
        // Pausing and resuming through instrumentation reruns onResume on the same instance
        // without recreating it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        AppHost.idle();
    }

    @Test
    public void theToolbarUpgradeOffersThreeChoicesAndCanBeClosed() {
        AudioSwipeActivity main = (AudioSwipeActivity) host.startMainScreen();
        Dialog dialog = openUpgradeDialog(main);
        // Opened from the toolbar, the dialog can be dismissed and its close icon is visible,
        // unlike the dialog at the end of the trial.
        assertTrue(shadowOf(dialog).isCancelable());
        for (int id : new int[]{R.id.btnUpgrade, R.id.btnExtendTrial, R.id.btnStandardMode, R.id.ivClose}) {
            assertEquals(View.VISIBLE, dialog.findViewById(id).getVisibility());
        }
        dialog.findViewById(R.id.ivClose).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void buyingWhenTheStoreSellsNothingEndsWithoutAPurchase() {
        AudioSwipeActivity main = (AudioSwipeActivity) host.startMainScreen();
        Dialog dialog = openUpgradeDialog(main);
        dialog.findViewById(R.id.btnUpgrade).performClick();
        AppHost.idle();
        // The store sells nothing here, so buying ends with a payment error toast. With no count
        // stored, the subtitle stays at "200 swipes left" and the dialog remains open.
        assertEquals("Google payment error.", ShadowToast.getTextOfLatestToast());
        assertEquals("200 swipes left", subtitle(main));
        assertTrue(dialog.isShowing());
    }

    @Test
    public void anOwnedPurchaseUnlocksAndItsLossDowngradesOnResume() {
        AudioSwipeActivity main = (AudioSwipeActivity) host.startMainScreen();
        // The purchase is set after the screen has started, so only the resume that follows can
        // see it.
        BillingClient.setOwnedPurchasesForTest(new Purchase("com.example.audioswipe.unlimited", "token-1",
                System.currentTimeMillis(), Purchase.PurchaseState.PURCHASED, false));
        leaveAndReturn(main);
        assertEquals("Unlimited", subtitle(main));
        // Unlimited mode hides the banner and the upgrade menu item.
        assertEquals("the banner is released", View.GONE, main.findViewById(R.id.adView).getVisibility());
        assertFalse(main.getToolbar().getMenu().findItem(R.id.menu_upgrade).isVisible());

        // With the purchase gone, the next resume returns to the trial count of 200 and shows the
        // upgrade item again.
        BillingClient.setOwnedPurchasesForTest();
        leaveAndReturn(main);
        assertEquals("200 swipes left", subtitle(main));
        assertTrue(main.getToolbar().getMenu().findItem(R.id.menu_upgrade).isVisible());
    }

    @Test
    public void closingThePlayerScreenReleasesItsBanner() {
        AudioSwipeActivity main = (AudioSwipeActivity) host.startMainScreen();
        View banner = main.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Destroying the screen directly must hide the banner it held.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        assertEquals("the banner is released", View.GONE, banner.getVisibility());
    }

    @Test
    public void standardModeShowsTheBannerAwayFromThePlayerAndLocksTheDashboard() {
        AudioSwipeActivity main = (AudioSwipeActivity) host.startMainScreen();
        View banner = main.findViewById(R.id.adView);
        openUpgradeDialog(main).findViewById(R.id.btnStandardMode).performClick();
        AppHost.idle();
        assertNull("the dialog closes", TrialTest.upgradeDialog());
        assertEquals("Standard", subtitle(main));
        // In standard mode the banner is hidden while the player is on screen.
        assertEquals("no banner over the player", View.GONE, banner.getVisibility());

        // While settings is open the banner is made visible, and going back to the player hides it
        // again.
        selectMenuItem(main, R.id.menu_settings);
        assertEquals(View.VISIBLE, banner.getVisibility());
        main.onBackPressed();
        AppHost.idle();
        assertEquals(View.GONE, banner.getVisibility());

        // Dashboard mode is refused in standard mode: a toast and an upgrade dialog without the
        // standard-mode choice, which is already in use.
        selectMenuItem(main, R.id.menu_dashboard_mode);
        assertEquals(app.getString(R.string.upgrade_for_dashboard), ShadowToast.getTextOfLatestToast());
        Dialog dialog = TrialTest.upgradeDialog();
        assertNotNull("the dashboard asks for an upgrade", dialog);
        assertEquals(View.GONE, dialog.findViewById(R.id.btnStandardMode).getVisibility());
    }

    @Test
    public void choosingStandardModeOnTheDashboardReturnsToThePlayer() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("checkbox_start_in_dashboard", true).commit();
        // The stored preference makes the main screen open as the dashboard.
        DashboardActivity dashboard = (DashboardActivity) host.startMainScreen();
        openUpgradeDialog(dashboard).findViewById(R.id.btnStandardMode).performClick();
        AppHost.idle();
        // Standard mode on the dashboard finishes it and starts the player. The getBoolean default
        // of true means the false read proves the preference was written.
        assertTrue(dashboard.isFinishing());
        assertTrue(host.followStartedActivity() instanceof AudioSwipeActivity);
        assertFalse("the next start is on the player",
                PreferenceManager.getDefaultSharedPreferences(app).getBoolean("checkbox_start_in_dashboard", true));
    }
}
