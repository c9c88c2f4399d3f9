/*
 * Dispatches clicks of SceltaMelmetroCarichiLocazioni by mode. Modes 1 and 3 clear fields and
 * choices, mode 2 runs a carichi search with the code text, and mode 5 confirms the selection.
 * Every other mode, including 0 and 4, opens the zxing camera scanner, and its result returns to
 * the activity.
 */
package app.melmetro;

import android.view.View;

import com.google.zxing.integration.android.IntentIntegrator;
import com.melraren.oasispunta.Generic.ScannerClass;
import com.melraren.oasispunta.MelmetroCarichiLocazioni.SceltaMelmetroCarichiLocazioni;

import app.almelio.AppUtils;

/**
 * Clicks of SceltaMelmetroCarichiLocazioni: 0 and 4 scan with the camera (the result comes back
 * with request 49374), 1 clears the supplier and destination fields, 2 searches the carichi
 * ("Nuova ricerca"), 3 clears the code field, 5 confirms the ticked movements.
 */
public final class ViewClickListener implements View.OnClickListener {
    public final SceltaMelmetroCarichiLocazioni activity;
    public final int mode;

    public ViewClickListener(SceltaMelmetroCarichiLocazioni activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 1:
                // Both the text and the stored choices are cleared, so a search cannot use a
                // supplier or destination that is no longer shown.
                activity.searchField.setText("");
                activity.secondarySearchField.setText("");
                activity.selectedSupplier = null;
                activity.selectedDestination = null;
                return;
            case 2:
                // The code field's current text is passed as the search key, so an empty field
                // searches with "".
                activity.searchCarichi(activity.codeInput.getText().toString(), false);
                return;
            case 3:
                activity.codeInput.setText("");
                return;
            case 5:
                activity.confirmSelection();
                return;
            default: {
                // The activity is marked as scanning before the scan starts; the capture screen
                // uses ScannerClass, may rotate and beeps on a read.
                AppUtils.setScannerActive(activity, true);
                IntentIntegrator scanner = new IntentIntegrator(activity);
                scanner.setCaptureActivity(ScannerClass.class);
                scanner.setOrientationLocked(false);
                scanner.setBeepEnabled(true);
                scanner.initiateScan();
                return;
            }
        }
    }
}
