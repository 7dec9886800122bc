/*
 * Common fragment base that keeps a title and subtitle and pushes them to the hosting BaseActivity
 * each time either is set and again on every resume, skipping the push while the fragment is not
 * added. It also holds an optional toolbar host that receives placeholder title pairs, and an
 * optional destroy listener. A static multi-pane flag is shared by all instances. Errors while
 * pushing the title are logged and reported, not thrown.
 */
package com.welretor.audioswipe.views.fragments.standard.library;

import androidx.fragment.app.Fragment;

import com.welretor.audioswipe.activities.BaseActivity;
import com.welretor.audioswipe.audioswipe.AppLogger;

import app.callbacks.CombinedCallbacks;
import app.callbacks.DestroyListener;
import app.callbacks.PairCallback;

public abstract class BaseFragment extends Fragment implements CombinedCallbacks {
    private String title;
    private String subtitle;
    private PairCallback toolbarHost;
    private DestroyListener destroyListener;
    /**
     * Static, so the flag is shared by every BaseFragment: setMultiPane on one instance changes
     * isMultiPane for all.
     */
    private static boolean sMultiPane;

    /**
     * Hard-coded to false for every BaseFragment unless a subclass overrides it.
     */
    @Override
    public boolean isEnabled() {
        return false;
    }

    /**
     * True exactly when setToolbarHost last received a non-null host; showPlaceholder does nothing
     * otherwise.
     */
    protected boolean hasPlaceholder() {
        return toolbarHost != null;
    }

    protected void showPlaceholder(String title, String subtitle) {
        if (toolbarHost == null) {
            return;
        }

        toolbarHost.onPair(title, subtitle);
    }

    protected PairCallback getToolbarHost() {
        return toolbarHost;
    }

    public void setMultiPane(boolean multiPane) {
        sMultiPane = multiPane;
    }

    public boolean isMultiPane() {
        return sMultiPane;
    }

    @Override
    public void onDestroy() {
        // The destroy listener is notified before super.onDestroy runs.
        if (destroyListener != null) {
            destroyListener.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // The title is pushed before super.onResume runs.
        refresh();
        super.onResume();
    }

    public void setToolbarHost(PairCallback toolbarHost) {
        this.toolbarHost = toolbarHost;
    }

    public void setDestroyListener(DestroyListener destroyListener) {
        this.destroyListener = destroyListener;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        AppLogger.logDebug("BaseFragment", "setSubtitle: " + subtitle);
        refresh();
    }

    /**
     * Stored even when refresh skips the update, so a later refresh from onResume still applies it.
     */
    public void setTitle(String title) {
        this.title = title;
        AppLogger.logDebug("BaseFragment", "setTitle: " + title);
        refresh();
    }

    @Override
    public void refresh() {
        try {
            // Calls made before the fragment is added only store the values; the stored values are
            // pushed later from onResume.
            if (isAdded()) {
                // A null title skips setScreenTitle, but the subtitle is still checked; a null
                // subtitle is skipped without a log line.
                if (title != null) {
                    AppLogger.logDebug("BaseFragment", "Refreshing the title: " + title);
                    ((BaseActivity) getActivity()).setScreenTitle(title);
                } else {
                    AppLogger.logDebug("BaseFragment", "Title text is not set for this fragment. Skipping update.");
                }

                if (subtitle != null) {
                    AppLogger.logDebug("BaseFragment", "Refreshing the subtitle: " + subtitle);
                    ((BaseActivity) getActivity()).setScreenSubtitle(subtitle);
                }
            } else {
                AppLogger.logDebug("BaseFragment", "Fragment has not been added yet, suppressing title update.");
            }
        } catch (Exception e) {
            // Any exception, including a ClassCastException when the activity is not a
            // BaseActivity, ends here and is reported instead of being rethrown.
            AppLogger.logError("BaseFragment", "Could not set the title: " + e);
            AppLogger.reportNonFatal(e);
        }
    }
}
