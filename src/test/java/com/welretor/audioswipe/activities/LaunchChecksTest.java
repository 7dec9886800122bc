/*
 * Drives the main screen over a three-track library and checks what happens as the app starts. It
 * covers the tutorial dialog on a first launch, the rate-us item that opens a store page and then
 * hides, and a refusal when a purchase-tampering app is present and the signature is unknown. Each
 * test begins with music installed into a temporary folder by the @Before method. Dialogs are
 * found among those Robolectric recorded as shown, by a view id they contain. The last test swaps
 * in a package manager shadow under which every package lookup succeeds.
 */
package com.welretor.audioswipe.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.Menu;

import androidx.appcompat.app.AlertDialog;

import com.welretor.audioswipe.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.settings.prefs.UserPreferences;
import host.AppHost;
import host.TestMusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the app shows or checks as it starts: the tutorial, the options menu and rate us, the anti-piracy checks. */
@RunWith(RobolectricTestRunner.class)
public class LaunchChecksTest {

    /**
     * Gives each test a fresh directory for its music library, deleted when the test ends.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance per test method, so each test gets its own host and the music it
     * installs.
     */
    private final AppHost host = new AppHost(RuntimeEnvironment.getApplication());

    @Before
    public void music() throws Exception {
        // Runs before every test, so the main screen never opens on an empty library here.
        host.installMusic(TestMusic.threeTracks(folder.newFolder()));
    }

    /**
     * Returns the first recorded dialog that is still showing and holds the given view, or null;
     * the isShowing check skips dialogs that were shown and have since been dismissed.
     */
    private static Dialog shownDialogWith(int viewId) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void theTutorialShowsOnTheFirstLaunchUntilTapped() {
        // Nothing is written to preferences first, so this start counts as the first launch.
        host.startMainScreen();
        Dialog tutorial = shownDialogWith(R.id.tutorial_parent_view);
        assertNotNull(tutorial);
        // A tap on the tutorial's root view must both dismiss it and clear the first-launch flag,
        // as the next two asserts check.
        tutorial.findViewById(R.id.tutorial_parent_view).performClick();
        assertFalse(tutorial.isShowing());
        assertFalse(UserPreferences.isFirstLaunch(app));
    }

    @Test
    public void rateUsOpensTheStoreAndThenHides() {
        AudioSwipeActivity main = (AudioSwipeActivity) host.startMainScreen();
        Menu menu = main.getToolbar().getMenu();
        // The four debug status items must stay hidden; each is checked before rate us is used.
        for (int id : new int[]{R.id.menu_unlimited_user, R.id.menu_ad_user, R.id.menu_trial_user, R.id.menu_view_logs}) {
            assertFalse("debug status items stay hidden", menu.findItem(id).isVisible());
        }
        // Drains every activity start queued during launch, so the next getNextStartedActivity
        // returns the one that rate us starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // earlier starts
        }

        // selectMenuItem asserts that the item was handled and then idles the main looper so its
        // effects have run.
        UpgradeTest.selectMenuItem(main, R.id.menu_rate_us);
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market", market.getData().getScheme());
        assertEquals(app.getPackageName(), market.getData().getQueryParameter("id"));
        assertFalse(menu.findItem(R.id.menu_rate_us).isVisible());

        // Rebuilding the menu shows that the item stays hidden after the menu is prepared again,
        // not only on the menu object it was hidden on.
        main.invalidateOptionsMenu();
        AppHost.idle();
        assertFalse("it stays hidden", main.getToolbar().getMenu().findItem(R.id.menu_rate_us).isVisible());
    }

    /** A phone on which every app the program asks about is installed. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class EveryAppInstalled extends ShadowApplicationPackageManager {
        /**
         * Every package name the shadow pretended was installed, in the order asked, so the test
         * can check that the uninstall targets one of them.
         */
        static final List<String> asked = new ArrayList<>();

        @Implementation
        @Override
        protected PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
            // Packages Robolectric really knows, such as the app itself, are answered by the
            // parent shadow; any other name is recorded and answered with a bare PackageInfo
            // carrying only its name, so it looks installed.
            try {
                return super.getPackageInfo(packageName, flags);
            } catch (PackageManager.NameNotFoundException e) {
                asked.add(packageName);
                PackageInfo info = new PackageInfo();
                info.packageName = packageName;
                return info;
            }
        }
    }

    /**
     * The shadow is applied for this test only.
     */
    @Test
    @Config(shadows = EveryAppInstalled.class)
    public void aPurchaseTamperingAppAndAnUnknownSignatureAreRefused() {
        AudioSwipeActivity main = (AudioSwipeActivity) host.startMainScreen();
        assertTrue("the unknown signature closes the screen", main.isFinishing());

        // android.R.id.button1 is the positive button, which identifies the AlertDialog among the
        // shown dialogs.
        AlertDialog dialog = (AlertDialog) shownDialogWith(android.R.id.button1);
        assertNotNull("the uninstall request shows", dialog);
        // The request cannot be dismissed with back or an outside tap.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        Intent uninstall = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package", uninstall.getData().getScheme());
        // For a "package:<name>" Uri the scheme-specific part is the name, which must be one the
        // shadow faked as installed.
        assertTrue(EveryAppInstalled.asked.contains(uninstall.getData().getSchemeSpecificPart()));
    }
}
