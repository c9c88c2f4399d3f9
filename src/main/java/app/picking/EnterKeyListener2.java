/*
 * Lets the Enter key in the lot quantity field confirm the dialog. The field's decimal value and
 * the stored lot code go to GestioneLotti.addLotto, and then the dialog is dismissed.
 */
package app.picking;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;
import com.melraren.oasispunta.ListaDiPrelievoClasses.GestioneLotti;

public final class EnterKeyListener2 implements View.OnKeyListener {
    public final AlertDialog dialog;
    public final GestioneLotti lotti;
    public final String lottoCode;
    public final TextInputEditText textInput;

    public EnterKeyListener2(GestioneLotti gestioneLotti, TextInputEditText textInputEditText, String str, AlertDialog alertDialog) {
        this.lotti = gestioneLotti;
        this.textInput = textInputEditText;
        this.lottoCode = str;
        this.dialog = alertDialog;
    }

    @Override
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        // 66 is KeyEvent.KEYCODE_ENTER. Any other key returns false, so the field handles it
        // normally.
        if (i != 66) {
            return false;
        }
        // Only key-up (ACTION_UP, value 1) acts, so one press adds one lot. Key-down and an
        // unparseable value still return true, which consumes Enter and leaves the dialog open.
        if (keyEvent.getAction() == 1) {
            Double d;
            try {
                d = Double.parseDouble(this.textInput.getText().toString());
            } catch (NumberFormatException e) {
                return true;
            }
            this.lotti.addLotto(d, this.lottoCode);
            this.dialog.dismiss();
        }
        return true;
    }
}
