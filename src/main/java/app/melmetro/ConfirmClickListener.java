/*
 * Answers the VerifyBancali confirmation dialog built by MelmetroServerCallback: mode 0 (NO) calls
 * resetSaveButton on the callback's fragment and stops, while any other mode (SI) continues the
 * save by calling checkConnections on that fragment.
 */
package app.melmetro;

import android.content.DialogInterface;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final MelmetroServerCallback holder;

    public final int mode;

    public ConfirmClickListener(MelmetroServerCallback owner, int mode) {
        this.mode = mode;

        this.holder = owner;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface function, int setting) {
        MelmetroServerCallback owner = this.holder;
        switch (mode) {
            case 0:
                MelmetroFragment fragment = owner.owner;
                MelmetroFragment.resetSaveButton(fragment, fragment.saveButton);
                return;
            default:
                owner.owner.checkConnections();
                return;
        }
    }
}
