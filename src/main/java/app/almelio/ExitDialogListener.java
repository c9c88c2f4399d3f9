/*
 * Dialog button handler. Mode 0 opens screen 1 through AppUtils.openScreen, and every other mode
 * finishes the activity.
 */
package app.almelio;

import android.content.DialogInterface;

import com.melraren.oasispunta.MainActivity;

public final class ExitDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;

    public ExitDialogListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                AppUtils.openScreen(1, activity);
                break;
            case 1:
                activity.finish();
                break;
            default:
                activity.finish();
                break;
        }
    }

    /**
     * This constructor always selects mode 0 and stores only its second argument as the activity.
     */
    public ExitDialogListener(MainActivity owner, MainActivity activity) {
        this.mode = 0;
        this.activity = activity;
    }
}
