/*
 * Shows an untitled tutorial dialog with a transparent window background, closed by a tap on its
 * root view or outside it. Tapping the root view also stores that the first launch is over.
 * Failures while building or showing it are logged and reported as non-fatal instead of
 * propagating.
 */
package app.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.audioswipe.AppLogger;

import app.settings.prefs.BasePreferences;

public class TutorialDialog {

    private Dialog dialog;
    private Context context;

    public TutorialDialog(Context context) {
        this.context = context;
    }

    public void show() {
        try {
            AppLogger.logInfo("ControlsDialog", "Showing the Tutorial dialog.");
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.tutorial_layout);
            dialog.setCanceledOnTouchOutside(true);
            dialog.findViewById(R.id.tutorial_parent_view).setOnClickListener(this::onTutorialDismissed);
            dialog.show();
        } catch (RuntimeException e) {
            AppLogger.logError("ControlsDialog", "Could not show the controls overlay:" + e);
            AppLogger.reportNonFatal(e);
        }
    }

    private void onTutorialDismissed(View view) {
        dialog.dismiss();
        // Only this tap path writes the flag; closing by touching outside or through dismiss()
        // leaves it unchanged.
        BasePreferences.putBoolean(context, "IS_FIRST_LAUNCH", false);
    }

    /**
     * Does nothing if show has not yet created a dialog or the dialog is already closed.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            AppLogger.logDebug("ControlsDialog", "Dismissing the ControlsDialog.");
            dialog.dismiss();
        }
    }
}
