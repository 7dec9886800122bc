/*
 * Settings screen for visual options whose dashboard rows depend on the subscription tier reported
 * by SubscriptionHandler. Standard users see only an upgrade prompt. Other users get the dashboard
 * rows, and the clock size row shows only while the show-clock checkbox is on. The rows are set up
 * in onCreate after super.onCreate has inflated settings_visual, and fields are injected in
 * onAttach.
 */
package com.welretor.audioswipe.views.fragments.standard.settings;

import android.content.Context;
import android.os.Bundle;

import androidx.preference.Preference;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.audioswipe.audio_service.events.MiscEvents;
import com.welretor.audioswipe.audioswipe.license.SubscriptionHandler;

import dagger.android.support.AndroidSupportInjection;

import app.settings.prefs.GeneralPreferences;

/**
 * Dashboard options depend on the subscription tier. miscEvents is injected in onAttach.
 */
public class VisualSettingsFragment extends BaseSettingsFragment {

    public static String tagPrefix = "VisualSettFr.";

    /**
     * Set by VisualSettingsInjector during AndroidSupportInjection.inject in onAttach; it is
     * package-private so the injector can write it.
     */
    MiscEvents miscEvents;

    /********************************************************************************************
     *
     * Private methods.
     *
     *******************************************************************************************/

    private void setupDashboardPreferences ()
    {
        // All four lookups are used below without null checks, so every one of these keys must
        // exist in settings_visual.
        Preference upgradeToUseDashboard = findPreference("UPGRADE_TO_USE_DASHBOARD");
        Preference showClockOnDashboard = findPreference("checkbox_show_clock_on_dashboard");
        Preference dashboardClockSize = findPreference("dashboard_clock_size");
        Preference allowAntiScreenBurn = findPreference("checkbox_anti_screen_burn");

        if (SubscriptionHandler.isStandardUser(getActivity())) {
            upgradeToUseDashboard.setVisible(true);
            showClockOnDashboard.setVisible(false);
            dashboardClockSize.setVisible(false);
            allowAntiScreenBurn.setVisible(false);
        } else {
            // In this branch the show-clock and anti-burn rows keep the visibility the XML gives
            // them.
            upgradeToUseDashboard.setVisible(false);
            // The initial visibility comes from the stored setting; the listener below keeps it in
            // step while the screen is open.
            dashboardClockSize.setVisible(GeneralPreferences.isClockShownOnDashboard(getActivity()));

            showClockOnDashboard.setOnPreferenceChangeListener((preference, newValue) -> {
                // newValue is the checkbox's new state as a Boolean, and returning true lets the
                // preference save it. For example, unticking passes false and hides the size row.
                dashboardClockSize.setVisible(newValue != null && (boolean)newValue);
                return true;
            });
        }
    }

    /********************************************************************************************
     *
     * Overriden methods.
     *
     *******************************************************************************************/
    @Override
    public void onAttach(Context context) {
        // Injection happens before super.onAttach, so miscEvents is set before the rest of the
        // lifecycle runs.
        AndroidSupportInjection.inject(this);

        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupDashboardPreferences();
    }

    @Override
    public void onStop() {
        super.onStop();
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
        return R.xml.settings_visual;
    }

    @Override
    protected int getTitleResId() {
        return R.string.visual_settings;
    }
}
