/*
 * Forwards key presses from one view to another tab of the current activity. Type 0 resends each
 * non-back key to the root view of loadingFragment and then selects tab 1. Other types select tab
 * 1 first and then resend the key to the container of transferFragment.
 */
package app.melmetro;

import android.view.KeyEvent;
import android.view.View;

import app.almelio.AppUtils;

public final class MelmetroKeyListener implements android.view.View.OnKeyListener {

    public final int type;

    public MelmetroKeyListener(int i) {
        this.type = i;
    }

    @Override
    public final boolean onKey(View view, final int keyCode, KeyEvent event) {
        if (type == 0) {
            // Back is excluded, so it is neither forwarded nor switches the tab.
            if (keyCode != KeyEvent.KEYCODE_BACK) {
                // The new KeyEvent copies only the action and the key code; meta state and repeat
                // count are not carried over.
                AppUtils.currentActivity.loadingFragment.rootView.dispatchKeyEvent(new KeyEvent(event.getAction(), keyCode));
                AppUtils.currentActivity.selectTab(1);
            }
        } else {
            // Only the first key-down of a press is forwarded, so key-up and auto-repeat events
            // are ignored.
            if (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
                AppUtils.currentActivity.selectTab(1);
                AppUtils.currentActivity.transferFragment.containerLayout.dispatchKeyEvent(new KeyEvent(event.getAction(), keyCode));
            }
        }
        // Returning false leaves the event unconsumed, so the view's default handling still runs.
        return false;
    }
}
