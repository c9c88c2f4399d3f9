/*
 * Feeds reader data into whichever view holds focus. When that view is an EditText, the trimmed
 * code replaces its text and a full Enter press, down then up, is dispatched to it.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.melraren.oasispunta.TabbedActivity;

import app.bluetooth.DataListener;

/**
 * A code read by the Bluetooth reader during a tabbed procedure: it goes into the focused field of
 * the open tab and is confirmed with Enter, as a keyboard reader would.
 */
public final class ReaderCodeInput implements DataListener {
    public final TabbedActivity activity;

    public ReaderCodeInput(TabbedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDataReceived(String data) {
        View focused = activity.getCurrentFocus();
        // With no focused view, or a focused view that is not an EditText, the code is dropped
        // silently.
        if (focused instanceof EditText) {
            ((EditText) focused).setText(data.trim());
            focused.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            focused.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        }
    }
}
