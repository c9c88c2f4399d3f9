/*
 * Dialog button listener tied to a MelmetroCallback. Mode 0 re-enables the save button of that
 * callback's fragment, and any other mode calls saveLogOrContinue on the same fragment.
 */
package app.picking;

import android.content.DialogInterface;

public final class DialogFragmentOkListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MelmetroCallback owner;

    public DialogFragmentOkListener(MelmetroCallback prelievoRequestCallback, int i) {
        this.mode = i;
        this.owner = prelievoRequestCallback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                MelmetroFragment.enableSaveButton(this.owner.fragment);
                return;
            default:
                this.owner.fragment.saveLogOrContinue();
                return;
        }
    }
}
