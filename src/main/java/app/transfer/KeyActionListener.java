/*
 * Maps hardware key events on ArticleFragment fields to a quantity change or a search, by mode.
 * Key code 66 is Enter and 61 is Tab; action 0 is key down and 1 is key up.
 */
package app.transfer;

import android.view.KeyEvent;
import android.view.View;

public final class KeyActionListener implements View.OnKeyListener {

    public final int mode;
    public final ArticleFragment owner;

    public KeyActionListener(ArticleFragment fragment, int mode) {
        this.mode = mode;
        this.owner = fragment;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (mode) {
            case 0:
                // Mode 0 acts on key down but returns false, so the key still reaches the view's
                // normal handling.
                if (keyCode == 66 && event.getAction() == 0) {
                    owner.changeQuantity(false);
                    break;
                }
                break;
            case 1:
                if (event.getAction() == 1 && (keyCode == 66 || keyCode == 61)) {
                    owner.changeQuantity(false);
                    handled = true;
                    break;
                }
                break;
            default:
                if (keyCode == 66) {
                    // Both the down and up events for Enter are consumed, but the search runs only
                    // on up, so one press searches once.
                    if (event.getAction() == 1) {
                        owner.searchArticle(null, null, false);
                    }
                    handled = true;
                    break;
                }
                break;
        }
        return handled;
    }
}
