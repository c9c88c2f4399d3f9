/*
 * Keyboard counterpart of ConfirmClickListener for the same dialog. It holds the same captured
 * values plus the dialog, so it can close it after handling Enter.
 */
package app.picking;

import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import app.common.GradientColors;
import com.google.android.material.textfield.TextInputEditText;
import com.melraren.oasispunta.ListaDiPrelievoClasses.SceltaListaPrelievoActivity;

/**
 * On Enter (key code 66) validates and applies the typed code like
 * {@link ConfirmClickListener}, then dismisses the dialog.
 */
public final class ConfirmKeyListener implements View.OnKeyListener {

    public final SceltaListaPrelievoActivity activity;
    public final GradientColors holder;
    public final String sourceId;
    public final String labelText;
    public final String valueText;
    public final AlertDialog dialog;

    public ConfirmKeyListener(SceltaListaPrelievoActivity activity, GradientColors holder, String sourceId, String sourceLabel, String labelText, String valueText, AlertDialog dialog) {
        this.activity = activity;
        this.holder = holder;
        this.sourceId = sourceId;
        this.labelText = labelText;
        this.valueText = valueText;
        this.dialog = dialog;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter is consumed on both press and release, and only the release runs the check, so one
        // keystroke adds at most one pick list.
        if (keyCode == 66) {
            if (event.getAction() == 1) {
                String code = ((TextInputEditText) this.holder.inputField).getText().toString().toUpperCase();
                if (SceltaListaPrelievoActivity.validateOperator(this.activity, code)) {
                    this.activity.addPickList(this.sourceId, code, this.labelText, this.valueText);
                }
                // The dialog closes whether or not validateOperator accepted the code, so a
                // rejected code needs the dialog opened again.
                this.dialog.dismiss();
                return true;
            }
            return true;
        }
        // Other keys return false and reach the input field normally.
        return false;
    }
}
