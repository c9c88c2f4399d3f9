/*
 * Handles keys on the fragment's input fields, with the behaviour chosen by the integer given at
 * construction. Depending on the kind, Enter or Tab calls addQuantity, moves focus to the shelf
 * field, or runs a search on the barcode text. Returning true consumes the key event and returning
 * false lets other handling go on.
 */
package app.almelio;

import app.core.AppConfig;
import android.view.KeyEvent;
import android.view.View;


public final class KeyHandler implements View.OnKeyListener {

    public final ArticleCheckFragment fragment;
    /**
     * Picks the branch: 0, 1 and 2 have their own rules, and any other value uses the default.
     */
    public final int count;

    public KeyHandler(ArticleCheckFragment fragment, int count) {
        this.count = count;
        this.fragment = fragment;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {

        switch (this.count) {
            case 0:
                // Kind 0 acts on Enter when it is released. At level 1 it adds the quantity at
                // once; at any other level it only moves focus to the shelf field.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (AppConfig.level == 1) {
                            this.fragment.addQuantity(false);
                        } else {
                            this.fragment.shelfInput.requestFocus();
                        }

                        return true;
                    }
                } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Tab acts on the press, and only at level 1; at other levels Tab is not
                    // consumed.
                    if (AppConfig.level == 1 && keyCode == KeyEvent.KEYCODE_TAB) {
                        this.fragment.addQuantity(false);
                        return true;
                    }
                }

                break;
            case 1:
                // Kind 1 adds on Enter release or Tab press, whatever the level.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        this.fragment.addQuantity(false);
                        return true;
                    }
                } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_TAB) {
                        this.fragment.addQuantity(false);
                        return true;
                    }
                }

                break;
            case 2:
                // Both the press and the release of Enter are consumed, but the search runs only
                // on release. For example, the press returns true and does nothing; the release
                // searches, then empties the field.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        this.fragment.searchArticles(this.fragment.barcodeInput.getText().toString(), "", false);
                        this.fragment.barcodeInput.setText("");
                    }

                    return true;
                }

                break;
            default:
                // Adds on the Enter press but still returns false, so the key goes on to other
                // handlers.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    this.fragment.addQuantity(false);
                }

                break;
        }

        return false;
    }
}
