package app.picking;

import android.content.DialogInterface;

/**
 * Mode 0 cancels the reset and restores both buttons to their enabled state and original label.
 * Any other mode closes the melmetro with argument 0.
 */
public final class ResetDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final PrelievoRequestCallback owner;

    public ResetDialogClickListener(PrelievoRequestCallback prelievoRequestCallback, int i) {
        this.mode = i;
        this.owner = prelievoRequestCallback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                dialogInterface.dismiss();
                MelmetroFragment.enableSaveButton(this.owner.host);
                this.owner.host.clearButton.setEnabled(true);
                this.owner.host.clearButton.setAlpha(1.0f);
                this.owner.host.clearButton.setText("AZZERA LISTA E CHIUDI");
                return;
            default:
                this.owner.host.closeMelmetro(0);
                return;
        }
    }
}
