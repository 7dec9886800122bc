/*
 * Checks the help screen's rows through the activity each one starts or the overlay it shows. The
 * contact and privacy rows start a chooser or a view intent, Follow us opens a dialog of links,
 * and Show the controls returns to the player with the tutorial overlay. openHelp clears the
 * first-launch flag before starting, so no tutorial shows first. tap reads the next activity the
 * application was asked to start.
 */
package com.welretor.audioswipe.views.fragments.standard.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import com.welretor.audioswipe.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The help screen's rows, each through what it opens. */
public class HelpSettingsFragmentTest extends SettingsScreenTest {

    /** The player of a user who has seen the first-launch tutorial, with its help screen open. */
    private Activity openHelp() throws Exception {
        // commit writes synchronously, so the flag is set before the app starts and reads it.
        // Otherwise the first-launch tutorial would show its own overlay and could be the dialog
        // that later checks find.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("IS_FIRST_LAUNCH", false).commit();
        Activity main = startPlayer();
        open(main, "Help", HelpSettingsFragment.class);
        return main;
    }

    private Intent tap(Activity main, String row) {
        assertTrue(row, AppHost.tapText(main, row));
        // Takes the next recorded started activity off the shadow application's queue. It is null
        // if the row started none, and the tests would then fail on it.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void opensFromThePlayerMenuWithItsRowsAndTheVersion() throws Exception {
        List<String> texts = AppHost.visibleTexts(openHelp());
        assertTrue(texts.toString(), texts.containsAll(List.of(
                "Show the controls", "Follow us", "Contact us", "Privacy policy", "Version 3.0.12")));
    }

    @Test
    public void contactUsOpensAnEmailToTheStudio() throws Exception {
        Intent chooser = tap(openHelp(), "Contact us");
        // The email is wrapped in a chooser, so the send intent is read from the chooser's
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        // For a mailto URI, the scheme-specific part is the address.
        assertEquals("contact@studio.example", email.getData().getSchemeSpecificPart());
    }

    @Test
    public void followUsListsTheSocialLinksAndOpensTheChosenOne() throws Exception {
        Activity main = openHelp();
        assertTrue(AppHost.tapText(main, "Follow us"));
        // The row opens a dialog of links, and choosing one starts a view intent for that page.
        tapInDialog("Twitter");
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://twitter.com/examplestudio", view.getDataString());
    }

    @Test
    public void privacyPolicyOpensThePolicyPage() throws Exception {
        Intent view = tap(openHelp(), "Privacy policy");
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://privacy.example/", view.getDataString());
    }

    @Test
    public void showTheControlsClosesTheSettingsAndShowsTheControlsOverlay() throws Exception {
        Activity main = openHelp();
        assertTrue(AppHost.tapText(main, "Show the controls"));
        Dialog overlay = ShadowDialog.getLatestDialog();
        assertTrue(overlay.isShowing());
        assertNotNull(overlay.findViewById(R.id.tutorial_parent_view));
        // Both the settings screen and the category list must be gone, leaving only the player
        // fragment visible.
        assertEquals(List.of("AudioControlFragment"), fragments(main));
    }
}
