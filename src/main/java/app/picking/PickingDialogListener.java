/*
 * Dialog click listener whose integer case picks which PickingFragment action runs; the button
 * pressed is not read.
 */
package app.picking;

import android.content.DialogInterface;

public final class PickingDialogListener implements DialogInterface.OnClickListener {
    public final int caseIndex;
    public final PickingFragment owner;

    public PickingDialogListener(PickingFragment owner, int caseIndex) {
        this.caseIndex = caseIndex;
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Case 6 prints the label before closing the package; cases 1, 4 and 5 only re-enable
        // confirm.
        switch (caseIndex) {
            case 0:
                owner.removeRow("", owner.currentRow.rowId);
                return;
            case 3:
                owner.checkResidual();
                return;
            case 6:
                owner.printColloLabel(true, false);
                owner.closeCollo();
                return;
            case 1:
            case 4:
            case 5:
                owner.enableConfirm();
                return;
            case 2:
                // Segnalazione di non Prelievo
                owner.reportNoPick(
                        owner.currentRow.rowNumber, owner.currentRow.code, owner.currentRow.residual
                );
                return;
        }
        // Only indexes with no case, e.g. 7, reach this label print with both flags true.
        owner.printColloLabel(true, true);
    }
}
