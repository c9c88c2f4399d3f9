/*
 * Runs a text-entry dialog's confirm action when Enter is released in its field, then closes that
 * dialog. The mode decides how target, input and dialog are cast, so each instance must be built
 * with matching types. Mode 0 expects a SceltaListaPrelievoActivity, a GradientColors and an
 * androidx AlertDialog. Other modes expect a MelmetroFragment, a TextInputEditText and an
 * android.app AlertDialog.
 */
package app.picking;

import android.app.AlertDialog;
import android.app.Dialog;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;
import com.melraren.oasispunta.ListaDiPrelievoClasses.SceltaListaPrelievoActivity;

import app.common.GradientColors;

/**
 * Handles Enter in two dialogs: mode 0 is the operator entry for SceltaListaPrelievoActivity, any
 * other mode is the label-count entry for MelmetroFragment.
 */
public final class EnterKeyListener implements View.OnKeyListener {
    public final Dialog dialog;
    public final Object target;
    public final Object input;
    public final int mode;

    /**
     * target and input are typed as Object so one class serves both dialogs; a wrong pairing fails
     * with ClassCastException on the first Enter release.
     */
    public EnterKeyListener(Object target, Object input, Dialog dialog, int i) {
        this.mode = i;
        this.target = target;
        this.input = input;
        this.dialog = dialog;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (mode) {
            case 0:
                // Enter is consumed on both press and release; the action runs on release
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Action 1 is KeyEvent.ACTION_UP, so holding Enter down does nothing until the
                    // key is let go.
                    if (event.getAction() == 1) {
                        GradientColors txt = (GradientColors) input;
                        Editable editable = ((TextInputEditText) txt.inputField).getText();
                        // The operator is uppercased before it is checked and stored, so "ab12" is
                        // validated and saved as "AB12".
                        String upper = editable.toString().toUpperCase();

                        SceltaListaPrelievoActivity activity = (SceltaListaPrelievoActivity) target;
                        if (SceltaListaPrelievoActivity.validateOperator(activity, upper)) {
                            MelmetroState.pendingValue = upper;
                            activity.startPicking();
                        }
                        // The dialog closes whether or not the operator passed validation.
                        androidx.appcompat.app.AlertDialog alert = (androidx.appcompat.app.AlertDialog) dialog;
                        alert.dismiss();
                    }
                    return true;
                }
                // Returning false for other keys lets the field handle normal typing.
                return false;
            default:
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == 1) {
                        TextInputEditText inputField = (TextInputEditText) input;
                        String label = inputField.getText().toString();
                        MelmetroFragment.printLabels((MelmetroFragment) target, label);
                        ((AlertDialog) dialog).dismiss();
                    }
                    return true;
                }
                return false;
        }
    }
}
