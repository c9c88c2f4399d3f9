/*
 * Part of the differences step before a melmetro is sent: a dialog button either sends at once or
 * asks whether to retry. DifferenzeRetryButtonListener answers the retry question. It receives
 * this listener and reaches the same DifferenceHandler's host and argument through it.
 */
package app.melmetro;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Mode 0 opens a dialog asking whether to retry printing the differences; any other mode sends the
 * melmetro at once with the listener's argument.
 */
public final class DifferenzeRetryDialogListener implements DialogInterface.OnClickListener {
    public final DifferenceHandler owner;

    public final int mode;

    public DifferenzeRetryDialogListener(DifferenceHandler owner, int mode) {
        this.mode = mode;

        this.owner = owner;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface function, int setting) {
        DifferenceHandler owner = this.owner;
        switch (mode) {
            case 0:
                AlertDialog.Builder builder = new AlertDialog.Builder(owner.host.getHostContext());
                // The dialog is not cancellable, so the back key cannot skip the choice and NO or
                // SI always follows.
                builder.setCancelable(false);
                builder.setMessage("Vuoi ritentare nuovamente la stampa delle differenze?");
                builder.setNeutralButton("NO", new DifferenzeRetryButtonListener(this, 0));
                builder.setPositiveButton("SI", new DifferenzeRetryButtonListener(this, 1));
                builder.show();
                return;
            default:
                owner.host.sendMelmetro(owner.argument);
                return;
        }
    }
}
