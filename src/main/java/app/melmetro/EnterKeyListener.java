/*
 * Triggers the ArrivalCheckFragment's action for the Enter key (key code 66) in one of its fields,
 * chosen by the mode fixed at construction: modes 0 and 1 validate the quantity, mode 2 searches
 * by article code, and any other mode searches by supplier code using the location input.
 */
package app.melmetro;

import android.view.KeyEvent;
import android.view.View;

public final class EnterKeyListener implements View.OnKeyListener {
    public EnterKeyListener(ArrivalCheckFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    public final int mode;
    public final ArrivalCheckFragment owner;

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        switch (mode) {
            case 0: {
                boolean keyCheck1 = keyCode == 66; //Enter
                if (keyCheck1) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        owner.validateQuantity();
                    }
                }
                // Returning true for both the down and the up event consumes Enter, while the
                // action runs only on ACTION_UP, so one press acts once; other keys return false
                // and pass through.
                return keyCheck1;
            }
            case 1: {
                boolean keyCheck1 = keyCode == 66; //Enter
                if (keyCheck1) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        owner.validateQuantity();
                    }
                }
                return keyCheck1;
            }
            case 2: {
                boolean keyCheck1 = keyCode == 66; //Enter
                if (keyCheck1) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        owner.searchByCode(owner.articleInput.getText().toString(), "", "", -1);
                    }
                }
                return keyCheck1;
            }
            default: {
                boolean keyCheck1 = keyCode == 66; //Enter
                if (keyCheck1) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        owner.searchBySupplierCode(owner.locationInput.getText().toString());
                    }
                }
                return keyCheck1;
            }
        }
    }
}
