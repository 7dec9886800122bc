/*
 * Shared base for the settings screens. It inflates the subclass's preference XML in
 * onCreatePreferences and paints the root view white. On resume it puts the subclass title in the
 * activity subtitle and a back arrow on the toolbar. Subclasses supply a log tag, the preference
 * XML id and the title string id. Selecting the home item pops this fragment off the back stack,
 * and failures while closing or updating the toolbar are logged through AppLogger instead of
 * thrown.
 */
package com.welretor.audioswipe.views.fragments.standard.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceFragmentCompat;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.activities.BaseActivity;
import com.welretor.audioswipe.audioswipe.AppLogger;
import fragment.control.FragmentControl;

public abstract class BaseSettingsFragment extends PreferenceFragmentCompat {

    /********************************************************************************************
     *
     * Private methods.
     *
     *******************************************************************************************/

    private void closeFragment() {
        // The catch also covers a detached fragment, where getActivity() returns null and this
        // call throws, so a late home press only logs.
        try {
            FragmentControl.popBackStack(getActivity().getSupportFragmentManager());
        } catch (Exception ex) {
            AppLogger.logError(getLogTag(), "Could not close the fragment: " + ex);
        }
    }

    /********************************************************************************************
     *
     * Overridden methods.
     *
     *******************************************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // For PreferenceFragmentCompat, super.onCreate runs onCreatePreferences, so the
        // preferences exist once it returns; subclasses rely on this when they call findPreference
        // right after super.onCreate.
        super.onCreate(savedInstanceState);

        // Provide our own OptionsMenu handling
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // The null check stops the background step from throwing if the superclass produced no
        // view.
        if (rootView != null) {
            // Force a white background
            rootView.setBackgroundColor(getResources().getColor(android.R.color.white));
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        // Only the home item is consumed here, and returning true stops further dispatch; every
        // other id goes to the superclass, so other menu items keep their normal handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                AppLogger.logInfo(getLogTag(), "Closing menu.");
                closeFragment();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onResume() {
        // All the toolbar steps sit in one try, so a ClassCastException (activity not a
        // BaseActivity) or a null toolbar skips the remaining steps. super.onResume is still
        // reached, and Fragment requires that call.
        try {
            // Update the subtitle
            ((BaseActivity)getActivity()).setScreenSubtitle(getString(getTitleResId()));

            // Update the toolbar
            Toolbar toolbar = ((BaseActivity)getActivity()).getToolbar();
            toolbar.setSubtitle("");
            toolbar.setNavigationIcon(R.drawable.fm_back_arrow);
            toolbar.setNavigationContentDescription(getString(R.string.close));
        } catch (Exception ex) {
            AppLogger.logError(getLogTag(), "Could not update the actionbar: " + ex);
        }

        super.onResume();
    }

    /********************************************************************************************
     *
     * Abstract methods.
     *
     *******************************************************************************************/

    protected abstract String getLogTag();

    protected abstract int getPreferencesXmlId();

    protected abstract int getTitleResId();

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // rootKey is passed through unchanged, so a non-null key roots the screen at that
        // preference; getPreferencesXmlId must name a valid XML resource or inflation fails.
        setPreferencesFromResource(getPreferencesXmlId(), rootKey);
    }
}
