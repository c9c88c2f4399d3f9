package app.melmetro;

import android.content.DialogInterface;

/**
 * Buttons of the retry dialog: mode 0 (NO) sends the melmetro without retrying, any other mode (SI)
 * runs the differences check again before sending.
 */
public final class DifferenzeRetryButtonListener implements DialogInterface.OnClickListener {
    public final DifferenzeRetryDialogListener owner;

    public final int mode;

    public DifferenzeRetryButtonListener(DifferenzeRetryDialogListener owner, int mode) {
        this.mode = mode;

        this.owner = owner;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface function, int setting) {
        DifferenzeRetryDialogListener owner = this.owner;
        switch (mode) {
            case 0:
                DifferenceHandler differenzeListener = owner.owner;
                differenzeListener.host.sendMelmetro(differenzeListener.argument);
                return;
            default:
                owner.owner.host.checkDifferencesThenSend();
                return;
        }
    }
}
