/*
 * Handles the Enter key (keycode 66) on the stocktake inputs, choosing the action by kind. Enter
 * is consumed on both key down and key up but acts only on key up (action 1), so one press
 * triggers one action. Other keys return false and get the normal handling.
 */
package app.calvario;

import android.view.KeyEvent;
import android.view.View;

public final class ScanKeyListener implements View.OnKeyListener {

    public final StocktakeFragment host;
    public final int kind;

    public ScanKeyListener(StocktakeFragment host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        switch (this.kind) {
            case 0:
                if (i != 66) {
                    return false;
                }
                if (keyEvent.getAction() == 1) {
                    StocktakeFragment host = this.host;
                    // Visibility 0 is View.VISIBLE. A shown and enabled IMEI field takes the focus
                    // instead, so no quantity is sent yet.
                    if (host.imeiInput.getVisibility() != 0 || !host.imeiInput.isEnabled()) {
                        host.addQuantity(false);
                    } else {
                        host.imeiInput.requestFocus();
                    }
                }
                return true;
            case 1:
                if (i != 66) {
                    return false;
                }
                if (keyEvent.getAction() == 1) {
                    this.host.addQuantity(false);
                }
                return true;
            default:
                if (i != 66) {
                    return false;
                }
                if (keyEvent.getAction() == 1) {
                    StocktakeFragment host2 = this.host;
                    // Any kind other than 0 or 1 runs a search with the article field's current
                    // text.
                    host2.searchArticles(host2.articleInput.getText().toString());
                }
                return true;
        }
    }
}
