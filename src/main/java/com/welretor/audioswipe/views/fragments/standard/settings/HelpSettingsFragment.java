/*
 * Help screen whose preference rows launch actions: the controls tutorial (after closing all
 * fragments), a dialog of social links, a contact email, the privacy policy page, and a
 * display-only version row. onCreate looks up each row by key after super.onCreate has inflated
 * the XML and attaches a click listener. Link rows become ACTION_VIEW intents built from a URL
 * string, and the contact row becomes a mailto ACTION_SENDTO intent. Failures in the dialog and
 * overlay paths are logged rather than thrown.
 */
package com.welretor.audioswipe.views.fragments.standard.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.preference.Preference;

import app.ui.dialogs.TutorialDialog;
import com.welretor.audioswipe.R;
import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.audioswipe.util.Utils;
import com.welretor.audioswipe.models.ListItem;
import fragment.control.FragmentControl;

import java.util.ArrayList;
import java.util.List;

public class HelpSettingsFragment extends BaseSettingsFragment {

    public static String tagPrefix = "HelpSettFr.";
    private static String privacyPolicyUrl = "https://privacy.example/";

    /********************************************************************************************
     *
     * Private methods.
     *
     *******************************************************************************************/

    private void setupPrivacyPolicy ()
    {
        Preference privacyPolicy = findPreference("PRIVACY_POLICY");
        if (privacyPolicy != null) {
            // Each click listener here returns false, which reports the click as not handled, so
            // the preference's default click handling still runs after the action.
            privacyPolicy.setOnPreferenceClickListener(preference -> openPrivacyPolicy(preference));
        } else {
            AppLogger.logError(getLogTag(), "The privacy policy field is currently null.");
        }
    }

    private void setupControlsOverlay ()
    {
        Preference showControls = findPreference("SHOW_CONTROLS_OVERLAY");
        showControls.setOnPreferenceClickListener(preference -> showControlsOverlay(preference));
    }

    private void setupVersion ()
    {
        Preference versionPreference = findPreference("VERSION");
        if (versionPreference != null) {
            // The version text is a fixed string in code formatted into the version_title
            // resource; setSelectable(false) makes the row display-only.
            versionPreference.setTitle(getString(R.string.version_title, "3.0.12"));
            versionPreference.setSelectable(false);
        } else {
            AppLogger.logError(getLogTag(), "The version field is currently null.");
        }
    }

    private boolean sendContactEmail(Preference preference) {
        String contactEmails[] = {"contact@studio.example"};
        String subjectMessage = "Audio Swipe - Contact Us";

        // ACTION_SENDTO with a mailto URI limits handlers to mail apps. The same address also goes
        // into EXTRA_EMAIL as a one-item array, together with the subject and a greeting body.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", contactEmails[0], null));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, contactEmails);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subjectMessage);
        emailIntent.putExtra(Intent.EXTRA_TEXT,"Hi Example Studio!" + "\n\n");
        // createChooser makes the system show the app picker every time instead of using a default
        // app.
        startActivity(Intent.createChooser(emailIntent, "Send Email"));

        return false;
    }

    private boolean showFollowUsDialog(Preference preference)
    {
        try {
            // Generate the items
            List<ListItem> listItems = new ArrayList<ListItem>();
            // Items are added in this order, which is the order the dialog lists them; each one
            // carries its URL in the primary label.
            listItems.add(createFacebookItem());
            listItems.add(createGooglePlayItem());
            listItems.add(createInstagramItem());
            listItems.add(createTwitterItem());

            // Show the dialog
            Utils.showListDialog(
                    getActivity(),
                    getString(R.string.follow_us_on),
                    listItems,
                    listItem -> openSocialLink(listItem));
        } catch (Exception ex) {
            // The catch covers only building and showing the dialog; openSocialLink runs later
            // from the dialog callback, outside this try.
            AppLogger.logError(getLogTag(), "Error could not take the user to the desired link.");
        }

        return false;
    }

    private boolean openPrivacyPolicy(Preference preference) {
        Intent privacyPolicyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyUrl));
        startActivity(privacyPolicyIntent);

        return false;
    }

    private boolean showControlsOverlay(Preference preference) {
        AppLogger.logInfo(getLogTag(), "User selected to show the controls overlay.");
        closeFragmentsAndShowOverlay();

        return false;
    }

    private void openSocialLink(ListItem listItem) {
        // The primary label is parsed as the URL, so any item passed here must hold a full URL
        // there, as each create*Item method sets.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(listItem.getPrimaryLabel()));
        startActivity(browserIntent);
    }

    private void closeFragmentsAndShowOverlay() {
        try {
            // Fragments are closed before the tutorial dialog opens. If closing throws, the dialog
            // is skipped and the failure is logged at debug level only.
            FragmentControl.closeAllFragments(getActivity().getSupportFragmentManager());
            new TutorialDialog(getContext()).show();
        } catch (Exception ex) {
            AppLogger.logDebug(tagPrefix, "Could not close the fragments and show the control overlay: " + ex);
        }
    }


    private ListItem createFacebookItem() {
        // The four link items all pass -1 as the first ListItem argument; the visible name is the
        // second argument, and the URL goes into the primary label.
        ListItem listItem = new ListItem(-1, "Facebook");
        listItem.setPrimaryLabel("https://www.facebook.com/ExampleStudio");

        return listItem;
    }

    private ListItem createInstagramItem() {
        ListItem listItem = new ListItem(-1, "Instagram");
        listItem.setPrimaryLabel("https://www.instagram.com/example.studio/");

        return listItem;
    }

    private ListItem createGooglePlayItem() {
        ListItem listItem = new ListItem(-1, "Google Play");
        listItem.setPrimaryLabel("http://play.google.com/store/search?q=pub:Example+Studio");

        return listItem;
    }

    private ListItem createTwitterItem() {
        ListItem listItem = new ListItem(-1, "Twitter");
        listItem.setPrimaryLabel("https://twitter.com/examplestudio");

        return listItem;
    }

    private void setupContactUs () {
        Preference contactUs = findPreference("CONTACT_US");
        if (contactUs != null) {
            contactUs.setOnPreferenceClickListener(preference -> sendContactEmail(preference));
        } else {
            AppLogger.logError(getLogTag(), "The contact us field is currently null.");
        }
    }

    private void setupFollowUs ()
    {
        Preference followUs = findPreference("FOLLOW_WELRETOR_SOFTWARE");
        followUs.setOnPreferenceClickListener(preference -> showFollowUsDialog(preference));
    }

    /********************************************************************************************
     *
     * Overriden methods.
     *
     *******************************************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These run after super.onCreate, which has already inflated settings_help, so
        // findPreference can see the rows.
        setupControlsOverlay();
        setupFollowUs();
        setupContactUs();
        setupPrivacyPolicy();
        setupVersion();
    }

    /********************************************************************************************
     *
     * Abstract methods.
     *
     *******************************************************************************************/

    protected String getLogTag() {
        return tagPrefix;
    }

    @Override
    public int getPreferencesXmlId() {
        return R.xml.settings_help;
    }

    @Override
    protected int getTitleResId() {
        return R.string.help_settings;
    }
}
