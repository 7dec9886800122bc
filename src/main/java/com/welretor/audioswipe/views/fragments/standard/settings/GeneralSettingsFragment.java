/*
 * Settings screen for general options. onCreate makes the controls summary row non-selectable.
 * onStop pushes the stored audio adjustment amount and the stored skip amount to
 * AudioServiceController, so changes take effect once the user leaves the screen.
 */
package com.welretor.audioswipe.views.fragments.standard.settings;

import android.os.Bundle;

import androidx.preference.Preference;

import app.settings.prefs.GeneralPreferences;
import com.welretor.audioswipe.R;
import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.audioswipe.audio_service.AudioServiceController;

public class GeneralSettingsFragment extends BaseSettingsFragment {

    public static String tagPrefix = "GeneralSettFr.";

    private void hideControlsSummary () {
        // setSelectable(false) leaves the row shown as plain text that ignores taps; if the key is
        // missing, the method only logs.
        Preference controlsSummary = findPreference("CONTROLS_SUMMARY");
        if (controlsSummary != null) {
            controlsSummary.setSelectable(false);
        } else {
            AppLogger.logError(getLogTag(), "The version field is currently null.");
        }
    }

    private void applyMediaSetting () {
        // The amount is read from GeneralPreferences at stop time, so it is the last value the
        // user chose on this screen.
        AudioServiceController.getInstance().adjustAudioAmount(getActivity(), GeneralPreferences.getAudioAdjustmentAmount(getActivity()));
    }

    private void applyPlaybackSetting () {
        AudioServiceController.getInstance().skipBy(getActivity(), GeneralPreferences.getAudioSkipAmount(getActivity()));
    }

    /********************************************************************************************
     *
     * Overridden methods.
     *
     *******************************************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        hideControlsSummary();
    }

    @Override
    public void onStop() {
        // Both calls run on every stop, even when neither setting changed.
        applyMediaSetting();
        applyPlaybackSetting();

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
        return R.xml.settings_general;
    }

    @Override
    protected int getTitleResId() {
        return R.string.general_settings;
    }
}
