/*
 * Runs the action behind each button of the pick-list selection screen, with the action code given
 * to the constructor choosing the branch in onClick. Most branches first play a fade-in on a
 * button and then hand the work to the activity: starting the pick, searching, clearing the search
 * field, scanning, connecting the Eltevio scanner or going back. Any code other than 0 to 5 opens
 * the barcode flow, which differs on scanner devices.
 */
package app.picking;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.melraren.oasispunta.ActivityConnectEltevio;
import com.melraren.oasispunta.ListaDiPrelievoClasses.SceltaListaPrelievoActivity;

import app.almelio.AppUtils;

// Click handling for the buttons of SceltaListaPrelievoActivity; action selects the button.

public final class PickListClickListener implements View.OnClickListener {
    /**
     * Set at construction, so each instance always runs the same branch.
     */
    public final int action;
    public final SceltaListaPrelievoActivity activity;

    public PickListClickListener(SceltaListaPrelievoActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SceltaListaPrelievoActivity activity = this.activity;
        switch (action) {
            case 0: // Start picking
                activity.startButton.startAnimation(AnimationUtils.loadAnimation(activity.self, android.R.anim.fade_in));
                // Picking starts only when checkOperatorRequired returns false; when it returns
                // true, the click ends after the animation.
                if (!activity.checkOperatorRequired()) {
                    activity.startPicking();
                }
                break;
            case 1: // Search with the typed text
                activity.barcodeButton.startAnimation(AnimationUtils.loadAnimation(activity.self, android.R.anim.fade_in));
                // The text must be longer than two characters and is not trimmed, so "ab" is
                // rejected while "ab " is searched.
                if (activity.searchInput.getText().toString().length() > 2) {
                    activity.searchList(activity.searchInput.getText().toString());
                } else {
                    AppUtils.showMessage(activity.messageView, "Ricerca troppo corta.",
                            0, android.R.color.holo_red_dark);
                }
                break;
            case 2: // Clear search input
                activity.searchInput.setText("");
                break;
            case 3: // Scanner mode 39
                activity.addButton.startAnimation(AnimationUtils.loadAnimation(activity.self, android.R.anim.fade_in));
                SceltaListaPrelievoActivity.startScanAvp(activity, 39);
                break;
            case 4: // Connect the Eltevio scanner
                Intent intent = new Intent(activity.self, ActivityConnectEltevio.class);
                // Request code 15 identifies the Eltevio connection result in the activity's
                // onActivityResult.
                activity.startActivityForResult(intent, 15);
                break;
            case 5: // Back
                activity.cancelButton.startAnimation(AnimationUtils.loadAnimation(activity.self, android.R.anim.fade_in));
                activity.onBackPressed();
                break;
            default: // Barcode entry dialog, or scanner mode 40
                activity.refreshButton.startAnimation(AnimationUtils.loadAnimation(activity.self, android.R.anim.fade_in));
                // On scanner devices, a non-cancelable dialog with a single-line field receives
                // the scanned code; otherwise a scan is started with mode 40.
                if (AppUtils.isScannerDevice()) {
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity, 2131886372);
                    builder.setCancelable(false);
                    builder.setMessage("Punta il laser sul barcode e leggi il codice.");
                    TextInputLayout layout = new TextInputLayout(activity, null);
                    layout.setPadding(50, 50, 50, 50);
                    EditText editText = new EditText(activity);
                    editText.setInputType(129);
                    editText.setMaxLines(1);
                    layout.addView(editText);
                    editText.setHint("Barcode");
                    builder.setView(layout);
                    // Both buttons get null listeners here. DialogShowListener2, attached before
                    // the dialog is shown, receives the edit text.
                    builder.setPositiveButton("OK", null);
                    builder.setNegativeButton("ANNULLA", null);
                    Dialog dialog = builder.create();
                    dialog.setOnShowListener(new DialogShowListener2(activity, editText, 0));
                    dialog.show();
                    editText.requestFocus();
                } else {
                    SceltaListaPrelievoActivity.startScanAvp(activity, 40);
                }
                break;
        }
    }
}
