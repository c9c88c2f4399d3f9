/*
 * Runs when a dialog appears, because AlertDialog buttons exist only once the dialog is shown.
 * Setting the buttons' own click listeners replaces the dialog's default handling, which would
 * dismiss it on any tap, so closing is left to the new listeners. Kinds 0 and 1 also attach a
 * DialogKeyListener of the same kind to the input field, so Enter mirrors the confirm button. The
 * default kind wires only the two buttons.
 */
package app.picking;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import app.almelio.DialogClickListener;
import com.google.android.material.textfield.TextInputEditText;

/**
 * Wires the positive and negative buttons (and, for some kinds, the input field)
 * of a dialog once it is shown.
 */
public final class DialogShowListener2 implements DialogInterface.OnShowListener {

    public final int kind;
    public final EditText editText;
    public final AppCompatActivity host;

    public DialogShowListener2(AppCompatActivity host, EditText editText, int kind) {
        this.kind = kind;
        this.host = host;
        this.editText = editText;
    }

    @Override
    public final void onShow(DialogInterface dialog0) {
        switch (this.kind) {
            case 0:
                AlertDialog d = (AlertDialog) dialog0;
                View confirmButton = d.getButton(DialogInterface.BUTTON_POSITIVE);
                View cancelButton = d.getButton(DialogInterface.BUTTON_NEGATIVE);
                confirmButton.setOnClickListener(new MultiClickListener(this, 1, dialog0));
                cancelButton.setOnClickListener(new DismissClickListener(dialog0, 1));
                editText.setOnKeyListener(new DialogKeyListener(this, dialog0, 0));
                return;
            case 1:
                AlertDialog d2 = (AlertDialog) dialog0;
                View confirmButton2 = d2.getButton(DialogInterface.BUTTON_POSITIVE);
                View cancelButton2 = d2.getButton(DialogInterface.BUTTON_NEGATIVE);
                // DialogClickListener gets 0 on the confirm button and 1 on the cancel button,
                // with the same dialog for both.
                confirmButton2.setOnClickListener(new DialogClickListener(this, dialog0, 0));
                cancelButton2.setOnClickListener(new DialogClickListener(this, dialog0, 1));
                ((TextInputEditText) editText).setOnKeyListener(new DialogKeyListener(this, dialog0, 1));
                return;
            default:
                AlertDialog d3 = (AlertDialog) dialog0;
                View saveButton = d3.getButton(DialogInterface.BUTTON_POSITIVE);
                View cancelButton3 = d3.getButton(DialogInterface.BUTTON_NEGATIVE);
                // The save button gets MultiClickListener kind 18 here, whereas kind 0 used kind 1
                // for its confirm button.
                saveButton.setOnClickListener(new MultiClickListener(this, 18, dialog0));
                cancelButton3.setOnClickListener(new DismissClickListener(dialog0, 2));
        }
    }
}
