/*
 * Handles the answer to the pending-items question shown by PartenzaResponseCallback. Answer 0
 * re-enables confirm. Otherwise a lowering is refused with an error and confirm is re-enabled,
 * while any other movement goes on to verifyDispatchLocation. The fragment is reached through
 * callback.parent.owner.
 */
package app.positioning;

import android.content.DialogInterface;

import app.almelio.AppUtils;

public final class ResidueClickListener implements android.content.DialogInterface.OnClickListener {
    public final int action;
    public final PartenzaResponseCallback callback;

    public ResidueClickListener(PartenzaResponseCallback partenzaResponseCallback, int action) {
        this.action = action;
        this.callback = partenzaResponseCallback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.action) {
            case 0:
                RepositioningFragment2.enableConfirmButton(callback.parent.owner);
                break;
            default:
                // Lowering status is read from StockState again at click time, not when the dialog
                // was built.
                if (StockState.currentOrEmpty().isLowering()) {

                    AppUtils.showMessage(this.callback.parent.owner.rootLayout, "Impossibile proseguire. Per gli abbassamenti non è previsto residuo in merce da riporre.", 0, android.R.color.holo_red_dark);
                    RepositioningFragment2.enableConfirmButton(callback.parent.owner);
                }
                else {
                    RepositioningFragment2.verifyDispatchLocation(this.callback.parent.owner);
                }
                break;
        }
    }
}
