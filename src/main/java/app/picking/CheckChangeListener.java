package app.picking;

import android.widget.CompoundButton;

import app.melmetro.AppState;
import app.almelio.AppUtils;

/**
 * Checkbox listener; {@link #kind} selects which setting the checked state updates.
 */
public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {

    public final int kind;

    public CheckChangeListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Any kind other than 0 to 3 stores the AutoTabArticoli preference and does not touch
        // MelmetroState.
        switch (this.kind) {
            default:
                AppUtils.getPreferences(AppUtils.currentActivity).edit().putBoolean("AutoTabArticoli", isChecked).commit();
                return;
            case 0:
                MelmetroState.flagQ = isChecked;
                return;
            case 1:
                MelmetroState.isAlertShown = isChecked;
                return;
            case 2:
                // Cases 2 and 3 only set displayMode when checked, so unchecking leaves the last
                // mode in place; they behave like a pair of radio options.
                if (isChecked) {
                    AppState.displayMode = 1;
                }
                return;
            case 3:
                if (isChecked) {
                    AppState.displayMode = 2;
                }
                return;
        }
    }
}
