/*
 * Dialog click listener whose behaviour is fixed by the integer given at construction. onClick
 * either dismisses the dialog, finishes the activity held in AppUtils.currentActivity, or marks
 * that activity cancelled and then finishes it. The button pressed (which) is never read, so every
 * button sharing one instance acts the same.
 */
package app.picking;

import android.app.Activity;
import android.content.DialogInterface;

import app.almelio.AppUtils;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    /**
     * Set once by the creator; indexes 0 to 19 have a case below, and any other value takes the
     * cancel path after the switch.
     */
    public final int caseIndex;

    public DismissDialogListener(int caseIndex) {
        this.caseIndex = caseIndex;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Indexes 3 and 4 close the whole activity without setting a result; every other listed
        // index only dismisses the dialog and leaves the activity open.
        switch (caseIndex) {
            case 0:
                dialog.dismiss();
                return;
            case 1:
                dialog.dismiss();
                return;
            case 2:
                dialog.dismiss();
                return;
            case 4:
                AppUtils.currentActivity.finish();
                return;
            case 3:
                AppUtils.currentActivity.finish();
                return;
            case 5:
                dialog.dismiss();
                return;
            case 6:
                dialog.dismiss();
                return;
            case 7:
                dialog.dismiss();
                return;
            case 8:
                dialog.dismiss();
                return;
            case 9:
                dialog.dismiss();
                return;
            case 10:
                dialog.dismiss();
                return;
            case 11:
                dialog.dismiss();
                return;
            case 12:
                dialog.dismiss();
                return;
            case 13:
                dialog.dismiss();
                return;
            case 14:
                dialog.dismiss();
                return;
            case 15:
                dialog.dismiss();
                return;
            case 16:
                dialog.dismiss();
                return;
            case 17:
                dialog.dismiss();
                return;
            case 18:
                dialog.dismiss();
                return;
            case 19:
                dialog.dismiss();
                return;
        }

        // Reached only by unlisted indexes, e.g. 20 or -1; the result is set before finish so
        // whoever started the activity receives RESULT_CANCELED.
        AppUtils.currentActivity.setResult(Activity.RESULT_CANCELED);
        AppUtils.currentActivity.finish();
    }
}
