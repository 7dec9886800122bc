/*
 * Settings screen for the audio library with three action rows. Scan for audio opens
 * ScanLauncher's scan dialog and passes whether the nomedia checkbox is ticked. Remove duplicates
 * and Restore removed audio each open a confirm dialog and act only on confirm, through
 * AudioLibrary and DatabaseHelper respectively. onCreate looks up the checkbox and wires the three
 * rows after the XML has been inflated.
 */
package com.welretor.audioswipe.views.fragments.standard.settings;

import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import app.audio.db.DatabaseHelper;
import audio.scan.ScanLauncher;
import com.welretor.audioswipe.R;
import com.welretor.audioswipe.audioswipe.AppLogger;
import com.welretor.audioswipe.audioswipe.audio_player.AudioLibrary;
import com.welretor.audioswipe.audioswipe.util.Utils;

public class LibrarySettingsFragment extends BaseSettingsFragment {


    public static String tagPrefix = "LibrarySettFr.";

    /********************************************************************************************
     *
     * Private methods.
     *
     *******************************************************************************************/

    private boolean onScanForAudioChanged(CheckBoxPreference checkBoxPreference,
                                          Preference preference)
    {
        // The checkbox is captured when the listener is built in onCreate, but its state is read
        // at click time, so the scan uses whatever is ticked then.
        scanForNewAudio(checkBoxPreference);
        return false;
    }

    private void scanForNewAudio(CheckBoxPreference checkBoxPreference)
    {
        try {
            AppLogger.logInfo(getLogTag(), "User selected to scan for new audio.");
            ScanLauncher.showScanDialog(getActivity(), checkBoxPreference.isChecked());
        } catch (Exception ex) {
            AppLogger.logError(getLogTag(), "Could not detect media flag: "+ex);
            // If reading the flag throws, for example when the checkbox was not found and is null,
            // the scan dialog still opens with the flag set to true.
            ScanLauncher.showScanDialog(getActivity(), true);
        }
    }

    private void removeDuplicates()
    {
        AppLogger.logInfo(getLogTag(), "User selected to remove duplicates.");
        Utils.showConfirmDialog(getActivity(), getString(R.string.are_you_sure), getString(R.string.you_are_about_to_remove_duplicates), new Utils.ConfirmCallback() {
            @Override
            public void onConfirm() {
                // This runs only from onConfirm; onCancel below does nothing, so dismissing the
                // dialog leaves the library unchanged.
                AudioLibrary.getInstance().removeDuplicates(
                        getActivity());
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void restoreRemovedAudio () {
        AppLogger.logInfo(getLogTag(), "User selected to restore removed audio.");
        Utils.showConfirmDialog(getActivity(), getString(R.string.are_you_sure), getString(R.string.you_are_about_to_restore_all_removed_audio), new Utils.ConfirmCallback() {
            @Override
            public void onConfirm() {
                // The first toast shows before clearAudioBlacklist and the second after it
                // returns, so the second toast appears only if the call did not throw.
                Utils.showToast(getActivity(), getString(R.string.restoring_audio), false);
                DatabaseHelper.getInstance(getActivity()).clearAudioBlacklist();
                Utils.showToast(getActivity(), getString(R.string.audio_restored), false);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void setupRemoveDuplicates()
    {
        Preference removeDuplicates = findPreference("REMOVE_DUPLICATES");
        removeDuplicates.setOnPreferenceClickListener(clicked -> onRemoveDuplicatesClicked(clicked));

    }

    private void setupRestoreRemovedAudio() {
        Preference restoreRemovedPref = findPreference("RESTORE_REMOVED_AUDIO");
        restoreRemovedPref.setOnPreferenceClickListener(clicked -> onRestoreClicked(clicked));
    }

    private void setupScanForAudio(CheckBoxPreference checkBoxPreference)
    {
        Preference scanForAudio = findPreference("SCAN_FOR_AUDIO");
        scanForAudio.setOnPreferenceClickListener(clicked -> onScanForAudioChanged(checkBoxPreference, clicked));
    }

    private boolean onRemoveDuplicatesClicked (Preference preference) {
        removeDuplicates();
        return false;
    }

    private boolean onRestoreClicked (Preference preference) {
        restoreRemovedAudio();
        return false;
    }

    /********************************************************************************************
     *
     * Overriden methods.
     *
     *******************************************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The checkbox is looked up once, after super.onCreate has inflated settings_library, and
        // is shared with the scan listener.
        CheckBoxPreference checkBoxPreference = findPreference("checkbox_ignore_dir_with_nomedia_flag");

        setupScanForAudio(checkBoxPreference);
        setupRemoveDuplicates();
        setupRestoreRemovedAudio();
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
        return R.xml.settings_library;
    }

    @Override
    protected int getTitleResId() {
        return R.string.library_settings;
    }
}
