/*
 * Confirm button of a dialog on SceltaListaPrelievoActivity; the ids and texts captured at
 * construction are handed to addPickList when the typed code passes validateOperator.
 */
package app.picking;

import android.content.DialogInterface;

import app.common.GradientColors;
import com.google.android.material.textfield.TextInputEditText;
import com.melraren.oasispunta.ListaDiPrelievoClasses.SceltaListaPrelievoActivity;

/**
 * Validates the code typed in the dialog and, if valid, applies it to the picking list.
 */
public final class ConfirmClickListener implements DialogInterface.OnClickListener {

    public final SceltaListaPrelievoActivity activity;
    public final GradientColors holder;
    public final String sourceId;
    public final String labelText;
    public final String valueText;

    public ConfirmClickListener(SceltaListaPrelievoActivity activity, GradientColors holder, String sourceId, String sourceLabel, String labelText, String valueText) {
        this.activity = activity;
        this.holder = holder;
        this.sourceId = sourceId;
        this.labelText = labelText;
        this.valueText = valueText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Upper-casing first means "ab12" is validated and stored as "AB12". A failed check adds
        // nothing, and this listener shows nothing itself.
        String code = ((TextInputEditText) this.holder.inputField).getText().toString().toUpperCase();
        if (SceltaListaPrelievoActivity.validateOperator(this.activity, code)) {
            this.activity.addPickList(this.sourceId, code, this.labelText, this.valueText);
        }
    }
}
