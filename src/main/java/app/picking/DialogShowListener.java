/*
 * Wires the buttons of an AlertDialog once it is shown and keeps the values a lot search needs: OK
 * gets a MultiClickListener in mode 0, and Cancel only dismisses.
 */
package app.picking;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final PickingFragment owner;
    public final EditText inputField;
    public final String expectedText;
    public final String value;
    public final StockItem callback;
    public final boolean flag;
    public final int code;

    public DialogShowListener(PickingFragment owner, EditText inputField, String expected, String value, StockItem loc, boolean flag, int code) {
        this.owner = owner;
        this.inputField = inputField;
        this.expectedText = expected;
        this.value = value;
        this.callback = loc;
        this.flag = flag;
        this.code = code;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        // -1 and -2 are BUTTON_POSITIVE and BUTTON_NEGATIVE; replacing the OK click listener stops
        // the dialog closing by itself, so it closes only on valid input.
        View okButton = ((AlertDialog) dialog).getButton(-1);
        View cancelButton = ((AlertDialog) dialog).getButton(-2);
        okButton.setOnClickListener(new MultiClickListener(this, 0, dialog));
        cancelButton.setOnClickListener(new DismissClickListener(dialog, 0));
    }
}
