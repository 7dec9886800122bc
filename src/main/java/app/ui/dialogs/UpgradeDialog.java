/*
 * Manages one shared upgrade dialog whose buy, extend-trial and optional standard-mode buttons
 * forward to an UpgradeListener. Each show call first closes any dialog still open, builds a fresh
 * one and stores it in the single field, so this instance shows at most one at a time. The
 * cancelable variant shows a close icon and also closes on taps on the background or outside. The
 * non-cancelable variant hides the icon and cannot be cancelled by the user. Build failures are
 * logged and reported as non-fatal.
 */
package app.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.welretor.audioswipe.R;
import com.welretor.audioswipe.audioswipe.AppLogger;

import app.callbacks.UpgradeListener;

public class UpgradeDialog {

    /**
     * Created on the first getInstance call with no synchronization; every caller shares it and
     * therefore shares the stored dialog.
     */
    private static UpgradeDialog instance;

    /**
     * The most recently built dialog; replaced on every show call and used by dismiss and the
     * close listeners.
     */
    private Dialog dialog;

    private UpgradeDialog() {

    }

    public static UpgradeDialog getInstance() {
        if (instance == null) {
            instance = new UpgradeDialog();
        }
        return instance;
    }

    private Dialog createDialog(Context context, final UpgradeListener listener, boolean hideStandardMode) {
        // Closes the previously stored dialog before the new one replaces it in the field, so
        // upgrade dialogs do not stack.
        dismiss();
        AppLogger.logInfo("UpgradeDialog", "Creating the Upgrade dialog.");
        // This local dialog shadows the field; the show methods store the returned dialog in the
        // field.
        Dialog dialog = new Dialog(context, R.style.MyUpgradeDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.upgrade_layout);

        View btnUpgrade = dialog.findViewById(R.id.btnUpgrade);
        View btnStandardMode = dialog.findViewById(R.id.btnStandardMode);
        View btnExtendTrial = dialog.findViewById(R.id.btnExtendTrial);
        View standardModeText = dialog.findViewById(R.id.enable_standard_mode_text);

        // Button taps only forward to the listener; they do not close the dialog themselves.
        btnUpgrade.setOnClickListener(v -> listener.onBuy());
        btnExtendTrial.setOnClickListener(v -> listener.onExtendTrial());
        // Hiding removes both the standard-mode button and its text, and the button then gets no
        // click handler.
        if (hideStandardMode) {
            btnStandardMode.setVisibility(View.GONE);
            standardModeText.setVisibility(View.GONE);
        } else {
            btnStandardMode.setOnClickListener(v -> listener.onStandardMode());
        }
        return dialog;
    }

    private View.OnClickListener createOutsideClickListener() {
        return this::onCloseClicked;
    }

    /**
     * Uses the field, so it closes whichever dialog is stored when the tap happens.
     */
    private void onCloseClicked(View view) {
        dialog.dismiss();
    }

    public void dismiss() {
        AppLogger.logInfo("UpgradeDialog", "Attempting to dismiss the upgrade dialog, if showing.");
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void showCancelable(Context context, UpgradeListener listener, boolean hideStandardMode) {
        try {
            dialog = createDialog(context, listener, hideStandardMode);
            // Touches outside the window close it as well, alongside the background and close-icon
            // taps set below.
            dialog.setCanceledOnTouchOutside(true);
            View backgroundView = dialog.findViewById(R.id.upgrade_parent_view);
            backgroundView.setOnClickListener(createOutsideClickListener());
            View closeButton = dialog.findViewById(R.id.ivClose);
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(createOutsideClickListener());
            dialog.show();
        } catch (Exception e) {
            AppLogger.logError("UpgradeDialog", "Could not show the cancelable upgrade dialog: " + e);
            AppLogger.reportNonFatal(e);
        }
    }

    public void showNonCancelable(Context context, UpgradeListener listener, boolean hideStandardMode) {
        try {
            dialog = createDialog(context, listener, hideStandardMode);
            // Back presses and outside touches cannot close it; only the listener's reaction or a
            // dismiss() call can.
            dialog.setCancelable(false);
            dialog.findViewById(R.id.ivClose).setVisibility(View.GONE);
            dialog.show();
        } catch (Exception e) {
            AppLogger.logError("UpgradeDialog", "Could not show the upgrade dialog: " + e);
            AppLogger.reportNonFatal(e);
        }
    }
}
