/*
 * Starts the positioning screen's searches and arrival confirmation from the Enter key in an input
 * field, with the integer mode choosing the action. Modes 0 to 2 search a location, search an
 * article or confirm arrival, and any other mode searches a lot. Each branch reads the field's
 * current text on key release and makes the same fragment call as the matching button in
 * ActionClickListener2.
 */
package app.positioning;

import app.almelio.AppUtils;
import android.view.KeyEvent;
import android.view.View;


public final class SearchKeyListener implements View.OnKeyListener
{
    public final int mode;
    public final PositioningFragment fragment;

    public SearchKeyListener(PositioningFragment fragment, int mode)
    {
        this.mode = mode;
        this.fragment = fragment;
    }

    // Key code 66 is ENTER, action 1 is ACTION_UP: the key is consumed on both down and up, the search runs on up.
    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event)
    {
        boolean handled;
        PositioningFragment target;
        switch(this.mode) {
            case 0: {
                // Keys other than Enter return false so the view still handles them, such as
                // ordinary typing.
                handled = false;
                if(keyCode == 66) {
                    int action = event.getAction();
                    // Returning true for the key-down event too keeps it from reaching the view's
                    // default handling.
                    handled = true;
                    if(action == 1) {
                        target = this.fragment;
                        target.searchLocation(AppUtils.normalizeCode(target.locationInput.getText().toString()));
                    }
                }

                return handled;
            }
            case 1: {
                handled = false;
                if(keyCode == 66) {
                    int action = event.getAction();
                    handled = true;
                    if(action == 1) {
                        target = this.fragment;
                        target.searchArticle(target.articleSearchInput.getText().toString(), "");
                    }
                }

                return handled;
            }
            case 2: {
                handled = false;
                if(keyCode == 66) {
                    int action = event.getAction();
                    handled = true;
                    if(action == 1) {
                        PositioningFragment.confirmArrival(this.fragment);
                    }
                }

                return handled;
            }
        }

        // Any mode other than 0, 1 or 2 lands here and searches lots.
        handled = false;
        if(keyCode == 66) {
            int action = event.getAction();
            handled = true;
            if(action == 1) {
                target = this.fragment;
                target.searchLot(target.lotSearchInput.getText().toString());
            }
        }

        return handled;
    }
}
