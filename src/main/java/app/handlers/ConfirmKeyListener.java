/*
 * Handles the Enter key in the input fields of ArticleMovementFragment, with the mode saying which
 * field the listener sits on. Modes 0 to 3 move focus forward along IMEI, source shelf and
 * destination shelf, skipping any field whose grid is hidden, and submit the quantity once no
 * later field is shown. The default mode runs the article search with the text of the article
 * field.
 */
package app.handlers;

import android.view.KeyEvent;
import android.view.View;

public final class ConfirmKeyListener implements View.OnKeyListener {
    public final int mode;
    public final ArticleMovementFragment owner;

    public ConfirmKeyListener(ArticleMovementFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        ArticleMovementFragment owner = this.owner;
        // keyCode 66 is Enter, action 1 is key-up and visibility 0 is VISIBLE; any other key
        // returns false, so normal typing is left alone.
        switch (mode) {
            case 0:
                if (keyCode != 66) {
                    return false;
                }
                // Both the down and the up Enter events are consumed, but only the up event acts,
                // so one press moves focus or submits once.
                if (event.getAction() == 1) {
                    // The IMEI field is chosen only when it is both visible and enabled; the
                    // quantity watcher disables it for any quantity other than 1, so focus then
                    // passes to the shelves.
                    if (owner.imeiGrid.getVisibility() == 0 && owner.imeiEdit.isEnabled()) {
                        owner.imeiEdit.requestFocus();
                    } else if (owner.sourceShelfGrid.getVisibility() == 0) {
                        owner.sourceShelfEdit.requestFocus();
                    } else if (owner.destShelfGrid.getVisibility() == 0) {
                        owner.destShelfEdit.requestFocus();
                    } else {
                        owner.sendQuantity(owner.quantityEdit.getText().toString(), owner.imeiEdit.getText().toString(), false);
                    }
                }
                return true;
            case 1:
                if (keyCode != 66) {
                    return false;
                }
                if (event.getAction() == 1) {
                    // Mode 1 starts after the IMEI step, so it checks only the shelves.
                    if (owner.sourceShelfGrid.getVisibility() == 0) {
                        owner.sourceShelfEdit.requestFocus();
                    } else if (owner.destShelfGrid.getVisibility() == 0) {
                        owner.destShelfEdit.requestFocus();
                    } else {
                        owner.sendQuantity(owner.quantityEdit.getText().toString(), owner.imeiEdit.getText().toString(), false);
                    }
                }
                return true;
            case 2:
                if (keyCode != 66) {
                    return false;
                }
                if (event.getAction() == 1) {
                    // Mode 2 has only the destination shelf left before submitting.
                    if (owner.destShelfGrid.getVisibility() == 0) {
                        owner.destShelfEdit.requestFocus();
                    } else {
                        owner.sendQuantity(owner.quantityEdit.getText().toString(), owner.imeiEdit.getText().toString(), false);
                    }
                }
                return true;
            case 3:
                if (keyCode != 66) {
                    return false;
                }
                if (event.getAction() == 1) {
                    owner.sendQuantity(owner.quantityEdit.getText().toString(), owner.imeiEdit.getText().toString(), false);
                }
                return true;
            default:
                if (keyCode != 66) {
                    return false;
                }
                if (event.getAction() == 1) {
                    owner.searchArticles(owner.articleEdit.getText().toString());
                }
                return true;
        }
    }
}
