/*
 * Settings screen for the extra options that applies two of them when the screen stops. It reads
 * the stored analytics flag and switches AnalyticsHelper on or off to match. When media routing is
 * off, it has AudioServiceController reset the route. The preference library persists values as
 * the user changes them, so onStop acts on the final choices.
 */
package com.welretor.audioswipe.views.fragments.standard.settings;

import app.settings.prefs.GeneralPreferences;
import app.ui.helpers.AnalyticsHelper;
import com.welretor.audioswipe.R;
import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.audioswipe.audio_service.AudioServiceController;

public class ExtraSettingsFragment extends BaseSettingsFragment {


    /**
     * Log tag returned by getLogTag for every AppLogger call on this screen.
     */
    public static String tagPrefix = "ExtraSettFr.";

    /********************************************************************************************
     *
     * Private methods.
     *
     *******************************************************************************************/

    private void updateAnalyticsSetting () {
        // setEnabled runs on every stop with the current stored value, not only after the user
        // changed it.
        if (!GeneralPreferences.isAnalyticsEnabled(getActivity())) {
            AppLogger.logInfo(getLogTag(), "Analytics are no longer enabled.");
            AnalyticsHelper.getInstance(getActivity()).setEnabled(false);
        } else {
            AppLogger.logInfo(getLogTag(), "Analytics are now enabled.");
            AnalyticsHelper.getInstance(getActivity()).setEnabled(true);
        }
    }

    private void clearMediaRouteIfDisabled () {
        // Only the disabled case acts; with routing enabled, any existing route is left untouched.
        if (!GeneralPreferences.isMediaRoutingEnabled(getActivity())) {
            AppLogger.logInfo(getLogTag(), "Media routing is no longer enabled. Clearing media route information.");
            AudioServiceController.getInstance().resetRoute(getActivity());
        }
    }

    /********************************************************************************************
     *
     * Overriden methods.
     *
     *******************************************************************************************/

    @Override
    public void onStop() {
        // Both run before super.onStop, while getActivity() still returns the attached activity
        // that the preference and controller calls need.
        clearMediaRouteIfDisabled();
        updateAnalyticsSetting();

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
        return R.xml.settings_extra;
    }

    @Override
    protected int getTitleResId() {
        return R.string.extra_settings;
    }
}
