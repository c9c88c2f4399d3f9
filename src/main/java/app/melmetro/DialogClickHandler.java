/*
 * Routes a dialog button press to the host ArrivalCheckFragment, picking the action from kind: 0
 * and 2 call resetButtons, 1 calls checkRowResidual, and every other value, negative ones
 * included, calls proceedWithSave. The which argument for the pressed button is ignored.
 */
package app.melmetro;

import android.content.DialogInterface;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    // Selects which dialog button action is run.
    public final int kind;
    public final ArrivalCheckFragment host;

    public DialogClickHandler(ArrivalCheckFragment host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
            case 2:
                this.host.resetButtons();
                return;
            case 1:
                this.host.checkRowResidual();
                return;
            default:
                this.host.proceedWithSave();
                return;
        }
    }
}
