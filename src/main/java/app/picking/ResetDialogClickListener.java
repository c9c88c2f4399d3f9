package app.picking;

import android.content.DialogInterface;

/**
 * Mode 0 cancels the reset and restores both buttons to their enabled state and original label.
 * Any other mode closes the melmetro with argument 0.
 */
public final class ResetDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MelmetroCallback owner;

    public ResetDialogClickListener(MelmetroCallback prelievoRequestCallback, int i) {
        this.mode = i;
        this.owner = prelievoRequestCallback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                dialogInterface.dismiss();
                MelmetroFragment.enableSaveButton(this.owner.fragment);
                this.owner.fragment.btnExit.setEnabled(true);
                this.owner.fragment.btnExit.setAlpha(1.0f);
                this.owner.fragment.btnExit.setText("AZZERA LISTA E CHIUDI");
                return;
            default:
                this.owner.fragment.closeMelmetro(0);
                return;
        }
    }
}
