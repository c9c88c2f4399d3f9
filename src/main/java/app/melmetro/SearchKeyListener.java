/*
 * Handles the Enter key in the screen's search fields. Mode 0 searches carichi using the text of
 * codeInput, and any other mode calls markMatchingCarico. The action runs only on key release.
 */
package app.melmetro;

import android.view.KeyEvent;
import android.view.View;

import com.melraren.oasispunta.MelmetroCarichiLocazioni.SceltaMelmetroCarichiLocazioni;

public final class SearchKeyListener implements View.OnKeyListener {
    public final int mode;

    public final SceltaMelmetroCarichiLocazioni activity;

    public SearchKeyListener(SceltaMelmetroCarichiLocazioni activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        SceltaMelmetroCarichiLocazioni activity = this.activity; // Capture outer reference
        switch (mode) {
            case (0): {
                // Enter is consumed on both press and release so the field never receives it; any
                // other key returns false and gets normal handling.
                if( (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        String code = activity.codeInput.getText().toString();
                        activity.searchCarichi( code, false );
                    }
                    return true;
                }

                return false;
            }

            default: {
                if((keyCode == KeyEvent.KEYCODE_ENTER)) {

                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        activity.markMatchingCarico();
                    }
                    return true;
                }

                return false;
            }
        }
    }
}
