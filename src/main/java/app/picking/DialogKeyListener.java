/*
 * Gives the Enter key the effect of a dialog's confirm button, for dialogs wired by
 * DialogShowListener2. The listener field must be a DialogShowListener2 whose host matches the
 * kind. Kind 0 passes a SceltaListaPrelievoActivity to applyPrinterCode, and any other kind passes
 * a MainActivity and its TextInputEditText to registerDevice, each along with the dialog.
 */
package app.picking;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;
import com.melraren.oasispunta.ListaDiPrelievoClasses.SceltaListaPrelievoActivity;
import com.melraren.oasispunta.MainActivity;

/**
 * Submits the dialog's input field when Enter (key code 66) is released.
 */
public final class DialogKeyListener implements View.OnKeyListener {

    public final int kind;
    public final DialogInterface.OnShowListener listener;
    public final DialogInterface dialog;

    public DialogKeyListener(DialogInterface.OnShowListener listener, DialogInterface dialog, int kind) {
        this.kind = kind;
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (this.kind) {
            case 0:
                // Enter is consumed on press and release, but only the release submits, so one
                // keystroke submits once. Other keys return false and reach the field.
                if (keyCode == 66) {
                    if (event.getAction() == 1) {
                        DialogShowListener2 showListener = (DialogShowListener2) this.listener;
                        SceltaListaPrelievoActivity.applyPrinterCode((SceltaListaPrelievoActivity) showListener.host, showListener.editText, this.dialog);
                    }
                    return true;
                }
                return false;
            default:
                if (keyCode == 66) {
                    if (event.getAction() == 1) {
                        DialogShowListener2 listener = (DialogShowListener2) this.listener;
                        MainActivity.registerDevice((MainActivity) listener.host, (TextInputEditText) listener.editText, this.dialog);
                    }
                    return true;
                }
                return false;
        }
    }
}
