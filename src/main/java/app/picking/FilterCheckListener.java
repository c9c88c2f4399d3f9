/*
 * Turns check changes on the picking screen's filter radios and grouping switch into reloads of
 * the PrelievoFragment list. Types 0, 1 and 2 reload only when their button becomes checked, and
 * send the mode codes "0", "2" and "1". Any other type reloads in the currently selected mode and
 * forces grouping to follow the new checked state.
 */
package app.picking;

import android.widget.CompoundButton;

import app.almelio.AppUtils;

public final class FilterCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final int type;

    public final PrelievoFragment fragment;

    public FilterCheckListener(PrelievoFragment prelievoFragment, int type) {
        this.type = type;
        this.fragment = prelievoFragment;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The type-to-code mapping is not in order: type 1 belongs to the closed radio and sends
        // "2", and type 2 belongs to the open radio and sends "1", matching getSelectedMode.
        switch (this.type) {
            case 0:
                if (isChecked) {
                    this.fragment.loadSpunte("0", false, false);
                    break;
                }
                break;
            case 1:
                if (isChecked) {
                    PrelievoFragment prelievoFragment = this.fragment;
                    prelievoFragment.loadSpunte("2", false, false);
                    break;
                }
                break;
            case 2:
                PrelievoFragment prelievoFragment2 = this.fragment;
                AppUtils.getPreferences(prelievoFragment2.activity).getBoolean("AutoTabArticoli", false);
                if (isChecked) {
                    prelievoFragment2.loadSpunte("1", false, false);
                    break;
                }
                break;
            default:
                PrelievoFragment prelievoFragment3 = this.fragment;
                // Used for the grouping switch. Passing forceGrouping true makes VisSpunteCallback
                // group exactly when isChecked was true, instead of reading the switch again when
                // the reply arrives.
                prelievoFragment3.loadSpunte(prelievoFragment3.getSelectedMode(), true, isChecked);
                break;
        }
    }
}
