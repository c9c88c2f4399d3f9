package app.picking;

import android.content.DialogInterface;

/**
 * Mode 0 is the decline path and only re-enables the save button. Any other mode continues the
 * save through saveLogOrContinue.
 */
public final class DialogFragmentOkListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final PrelievoRequestCallback owner;

    public DialogFragmentOkListener(PrelievoRequestCallback prelievoRequestCallback, int i) {
        this.mode = i;
        this.owner = prelievoRequestCallback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                MelmetroFragment.enableSaveButton(this.owner.host);
                return;
            default:
                this.owner.host.saveLogOrContinue();
                return;
        }
    }
}
