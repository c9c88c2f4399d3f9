/*
 * Lets a dialog on SceltaMelmetroCarichiLocazioni continue with checkMelmetroStarted on that
 * activity when a button is pressed. The dialog interface and button index that Android passes in
 * are ignored.
 */
package app.melmetro;

import android.content.DialogInterface;

import com.melraren.oasispunta.MelmetroCarichiLocazioni.SceltaMelmetroCarichiLocazioni;

/**
 * Dialog button listener for SceltaMelmetroCarichiLocazioni; both modes currently run the same call.
 */
public final class LocazioniClickListener implements DialogInterface.OnClickListener {
    public final SceltaMelmetroCarichiLocazioni activity;

    public final int mode;

    /**
     * The activity must not be null, since onClick calls checkMelmetroStarted on it without a
     * check.
     */
    public LocazioniClickListener(SceltaMelmetroCarichiLocazioni activity, int mode) {
        this.mode = mode;

        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface function, int setting) {
        SceltaMelmetroCarichiLocazioni activity = this.activity;
        switch (mode) {
            case 0:
                int defaultFlag = SceltaMelmetroCarichiLocazioni.DEFAULT_INDEX;
                activity.checkMelmetroStarted();
                return;
            default:
                int flag = SceltaMelmetroCarichiLocazioni.DEFAULT_INDEX;
                activity.checkMelmetroStarted();
                return;
        }
    }
}
