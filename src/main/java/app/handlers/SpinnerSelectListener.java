/*
 * Copies spinner selections into shared static state. Mode 0 sets Registry.selectedCausale from
 * rowCache by position, and mode 1 copies the chosen pending code into ImeiSession.message. Any
 * other mode clears the transfer list's search box. onNothingSelected does nothing in any mode.
 */
package app.handlers;

import android.view.View;
import android.widget.AdapterView;

import app.calvario.ImeiSession;
import app.almelio.AppUtils;

public final class SpinnerSelectListener implements
        AdapterView.OnItemSelectedListener {

    public final int mode;

    public SpinnerSelectListener(int mode2) {
        this.mode = mode2;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View v,
                                     int position, long id
    ) {
        switch (mode) {
            case 0: {
                // Position indexes rowCache directly, so the spinner must list causali in cache
                // order. A position past the end throws IndexOutOfBoundsException.
                Registry.selectedCausale = Registry.rowCache.get(position);
                return;
            }
            case 1: {
                ImeiSession.message = ImeiSession.pendingCodes[position];
                return;
            }
            default: {
                // Reaches the transfer list through AppUtils.currentActivity, which must be set
                // when this runs.
                AppUtils.currentActivity.transferListFragment.searchInput.setText("");
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        switch (mode) {
            case 0: {
                break;
            }
            case 1: {
                break;
            }
            default:
        }
    }

    private void ignoreSelectA(AdapterView<?> parent) { }

    private void ignoreSelectB(AdapterView<?> parent) { }

    private void ignoreSelectC(AdapterView<?> parent) { }
}
