package app.melmetro;

import android.content.DialogInterface;
import android.widget.Toast;

import app.almelio.AppUtils;

/**
 * Answers the incomplete melmetro dialog: 0 aborts the save and re enables the save button, any
 * other value continues to the quantity check.
 */
public final class MelmetroDialogListener implements DialogInterface.OnClickListener {
    public final int type;

    public final DifferenceHandler owner;

    public MelmetroDialogListener(DifferenceHandler owner, int i) {
        this.type = i;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i ) {
        switch (type) {
            case 0:
                dialog.dismiss();
                AppUtils.showMessage(owner.host.containerLayout, "Salvataggio melmetro interrotto per melmetro incompleta.",
                        Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                MelmetroFragment.resetSaveButton(owner.host, owner.host.saveButton);
                break;

            default:
                MelmetroFragment.checkOversizedQty(owner.host);
        }
    }
}
