package app.pelvonex;

import android.content.DialogInterface;

/**
 * Answers the "incomplete melmetro" dialog: action 0 (NO) restores the buttons, any other action
 * (SI) continues with the kit check anyway.
 */
public final class DialogConfirmListener implements DialogInterface.OnClickListener {
    public final int action;
    public final MelmetroSaveCallback callback;

    public DialogConfirmListener (MelmetroSaveCallback callback, int action) {
        this.action = action;
        this.callback = callback;
    }

    @Override
    public final void onClick (DialogInterface dialog, int which) {
        switch (action) {
            default:
                // Buttons stay disabled here because checkKit starts another request whose
                // callbacks take over.
                PrebolleFragment.checkKit ((PrebolleFragment) callback.handler.target);
                break;
            case 0:
                PrebolleFragment.enableButtons ((PrebolleFragment) callback.handler.target);
                break;
        }
    }
}
