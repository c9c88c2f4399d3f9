/*
 * Positive-button handler for two confirmation dialogs, where the constructor fixes the mode. The
 * GestioneLotti constructor sets mode 0, which reads a decimal quantity from the dialog's field
 * and passes it to addLotto together with the stored string. The PickingFragment constructor sets
 * mode 1, which checks the current list's availability before calling sendImei.
 */
package app.picking;

import android.content.DialogInterface;
import android.view.View;

import app.almelio.AppUtils;

import com.google.android.material.textfield.TextInputEditText;
import com.melraren.oasispunta.ListaDiPrelievoClasses.GestioneLotti;

public final class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
    public final String quantityText;
    public final int mode;
    public final Object target;
    public final View view;

    public ConfirmDialogClickListener(GestioneLotti gestioneLotti, TextInputEditText textInputEditText, String str) {
        this.mode = 0;
        this.target = gestioneLotti;
        this.view = textInputEditText;
        this.quantityText = str;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                // A non-numeric quantity is rejected here, before anything is added.
                Double d;
                try {
                    // Double.parseDouble trims surrounding spaces and also accepts forms such as
                    // "1e2" or "NaN", which reach addLotto as 100.0 or NaN.
                    d = Double.parseDouble(((TextInputEditText) this.view).getText().toString());
                } catch (NumberFormatException e) {
                    // Shown on the lot screen, as the dialog closes with its field.
                    AppUtils.showMessage(((GestioneLotti) this.target).messageGrid, "Quantità non valida", 0, android.R.color.holo_red_dark);
                    break;
                }
                ((GestioneLotti) this.target).addLotto(d, this.quantityText);
                break;
            default:
                PickingFragment pickingFragment = (PickingFragment) this.target;
                // The dialog refuses when nothing is available or when availability is below the
                // row's remaining quantity. For example, quantity 10 with 4 already checked leaves
                // 6, so available 5 refuses and available 6 goes ahead.
                if (pickingFragment.currentList.available <= 0.0d || pickingFragment.currentList.available < pickingFragment.currentRow.quantity - pickingFragment.currentRow.checkedQuantity) {
                    AppUtils.showMessage(this.view, "La quantità non può essere maggiore della Disponibilità: \nQuantità: " + pickingFragment.currentRow.quantity + " - Disponibilità: " + pickingFragment.currentList.available, 0, android.R.color.holo_red_dark);
                    // Only the refusal path calls enableConfirm; on success, sendImei runs with
                    // the stored string.
                    pickingFragment.enableConfirm();
                    return;
                } else {
                    pickingFragment.sendImei(this.quantityText);
                    return;
                }
        }
    }

    public ConfirmDialogClickListener(PickingFragment pickingFragment, String str, View view) {
        this.mode = 1;
        this.target = pickingFragment;
        this.quantityText = str;
        this.view = view;
    }
}
