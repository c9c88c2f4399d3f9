/*
 * Clears one of two inputs on SceltaCaricoActivity, chosen by the mode given at construction. Mode
 * 0 resets the date filter and any other mode empties the search field.
 */
package app.almelio;

import android.view.View;

import com.melraren.oasispunta.SceltaCaricoActivity;

public final class ClearSearchClickListener implements View.OnClickListener {

    public final SceltaCaricoActivity activity;
    public final int mode;

    public ClearSearchClickListener(SceltaCaricoActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: {
                SceltaCaricoActivity loadFragment = this.activity;
                loadFragment.dateField.setText("");
                loadFragment.dateField.setEnabled(true);
                // Mode 0 also makes the date field editable again, hides the calendar button and
                // takes focus away from the field.
                loadFragment.calendarButton.setVisibility(View.GONE);
                loadFragment.dateField.clearFocus();
                break;
            }
            default: {
                SceltaCaricoActivity carichiFragment = this.activity;
                carichiFragment.searchField.setText("");
            }
        }
    }
}
