/*
 * Click handler for the buttons of the device-registration dialog. Mode 0 sends the holder's text
 * field to MainActivity.registerDevice, and any other mode dismisses the dialog and resets the
 * login state.
 */
package app.almelio;

import app.picking.DialogShowListener2;

import android.content.DialogInterface;
import android.view.View;

import com.google.android.material.textfield.TextInputEditText;
import com.melraren.oasispunta.MainActivity;

public final class DialogClickListener implements View.OnClickListener {
    public final int mode;
    public final DialogShowListener2 holder;
    public final DialogInterface dialog;

    public DialogClickListener(DialogShowListener2 holder, DialogInterface dialog, int mode) {
        this.mode = mode;
        this.holder = holder;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        final DialogShowListener2 holder = this.holder;
        final DialogInterface deviceRegistrationDialog = this.dialog;

        switch (mode) {
            case 0:
                // Both casts require the holder to carry a MainActivity host and a
                // TextInputEditText field. Any other type throws ClassCastException here.
                MainActivity.registerDevice(
                        (MainActivity) holder.host,
                        (TextInputEditText) holder.editText,
                        deviceRegistrationDialog
                );
                break;
            default:
                deviceRegistrationDialog.dismiss();
                ((MainActivity) holder.host).resetLoginState();
                break;
        }
    }
}
