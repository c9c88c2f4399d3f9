/*
 * Handles a button press on a melmetro confirmation dialog. The outcome comes from the action
 * fixed at construction, not from the pressed button index, and the activity is reached through
 * the response handler the listener holds.
 */
package app.positioning;

import android.content.DialogInterface;

/**
 * action 0 cancels by re-enabling confirm; any other value saves the melmetro.
 */
public final class ConfirmClickListener implements android.content.DialogInterface.OnClickListener {
    public final int action;
    public final MelmetroResponseHandler handler;

    public ConfirmClickListener(MelmetroResponseHandler melmetroResponseHandler, int action) {
        this.action = action;
        this.handler = melmetroResponseHandler;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.action) {
            case 0:
                RepositioningFragment2.enableConfirmButton(handler.activity);
                break;
            default:
                handler.activity.saveMelmetro();
                break;
        }
    }
}
