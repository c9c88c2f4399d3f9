/*
 * Handles the Enter key on ArticleFragment fields, choosing the action from the code given at
 * construction. Every branch consumes both the press and the release of Enter but acts only on the
 * release, so one keystroke triggers its action once. Other keys return false and reach the view
 * as usual.
 */
package app.pelvonex;

import app.core.AppConfig;
import android.view.KeyEvent;
import android.view.View;


/**
 * Key listener handling Enter, dispatched by action.
 * Action 0 = send quantity
 * Action 1 = search with the code field text
 * Other   = send quantity in prebolle mode only
 */
public final class KeyEnterListener implements View.OnKeyListener {

    public final int action;
    public final ArticleFragment owner;

    public KeyEnterListener(final ArticleFragment owner, final int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
        switch (action) {
            case 0: {
                // Enter → send quantity
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Acting only on ACTION_UP keeps the key-down event from triggering a second
                    // send.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        this.owner.sendQuantity();
                    }
                    return true;
                }
                // Returning false lets typing and every other key reach the field.
                return false;
            }

            case 1: {
                // Enter → search
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        // Uses the same mode check and the same calls as the search branch of
                        // ButtonClickListener.
                        if (AppConfig.currentUser.getText().contains("MELMETRO PREBOLLE")) {
                            this.owner.searchArticles(this.owner.codeInput.getText().toString(), "");
                        } else {
                            this.owner.loadRows(this.owner.codeInput.getText().toString(), "");
                        }
                    }
                    return true;
                }
                return false;
            }

            default: {
                // Enter → send quantity, prebolle mode only
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        // Outside prebolle mode, Enter is still consumed here but does nothing.
                        if (AppConfig.currentUser.getText().contains("MELMETRO PREBOLLE")) {
                            this.owner.sendQuantity();
                        }
                    }
                    return true;
                }
                return false;
            }
        }
    }
}
