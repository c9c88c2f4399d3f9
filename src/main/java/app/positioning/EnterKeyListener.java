/*
 * Runs the search or update behind a text field when Enter is pressed there, with the kind number
 * choosing which fragment method is called.
 */
package app.positioning;

import android.view.KeyEvent;
import android.view.View;

import app.almelio.AppUtils;

public final class EnterKeyListener implements View.OnKeyListener {
    public final int kind;
    public final RepositioningFragment2 owner;

    public EnterKeyListener(RepositioningFragment2 owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        switch(this.kind) {
            case 2 :
                // Any key but Enter returns false so the field still receives normal typing.
                if (keyCode != KeyEvent.KEYCODE_ENTER) {
                    return false;
                }
                // Enter is consumed on both key down and key up, but the action runs only on
                // release, so one press triggers it once.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    this.owner.searchLocation(AppUtils.normalizeCode(this.owner.locationInput.getText().toString()));
                }
                return true;
            case 1 :
                if (keyCode != KeyEvent.KEYCODE_ENTER) {
                    return false;
                }
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    RepositioningFragment2.updateDispatchLocation(this.owner);
                }
                return true;
            case 0 :
                if (keyCode != KeyEvent.KEYCODE_ENTER) {
                    return false;
                }
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    RepositioningFragment2 o = owner;
                    o.searchArticles(o.articleInput.getText().toString(),"");
                }
                return true;
            // Every kind other than 0, 1 and 2 searches by lot.
            default:
                if (keyCode != KeyEvent.KEYCODE_ENTER) {
                    return false;
                }
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    this.owner.searchLot(this.owner.lotInput.getText().toString());
                }
                return true;
        }
    }
}
