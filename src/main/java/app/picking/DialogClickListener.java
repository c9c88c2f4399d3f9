/*
 * Turns an OK press in a text-input dialog into a MelmetroFragment action, chosen by mode: mode 0
 * prints labels with the typed text, and any other mode stores the text and runs the
 * label-printing check.
 */
package app.picking;

import android.content.DialogInterface;

import com.google.android.material.textfield.TextInputEditText;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final TextInputEditText input;
    public final MelmetroFragment owner;
    public final int mode;

    public DialogClickListener(MelmetroFragment owner, TextInputEditText input, int i) {
        this.mode = i;
        this.owner = owner;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                String text = input.getText().toString();
                MelmetroFragment.printLabels(owner, text);
                return;
            default:
                // The text is stored in MelmetroState.previousItem before checkPrintLabels runs,
                // so that call already sees the new value.
                String v = input.getText().toString();
                MelmetroState.previousItem = v;
                owner.checkPrintLabels();
                return;
        }
    }
}
