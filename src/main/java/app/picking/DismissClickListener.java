/*
 * Closes the dialog it was given when the view is clicked.
 */
package app.picking;

import android.content.DialogInterface;
import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
    public final int mode;
    public final DialogInterface dialog;

    public DismissClickListener(DialogInterface dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Every mode, including values other than 0 and 1, performs the same dismiss.
        switch (mode) {
            case 0: {
                dialog.dismiss();
                break;
            }
            case 1: {
                dialog.dismiss();
                break;
            }
            default: {
                dialog.dismiss();
                break;
            }
        }
    }
}
