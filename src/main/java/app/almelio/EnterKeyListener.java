/*
 * Enter-key handler for the login fields. In mode 0, Enter logs in. In any other mode, Enter logs
 * in only if the username already contains the activity's separator; otherwise it moves focus to
 * the password field.
 */
package app.almelio;

import android.view.KeyEvent;
import android.view.View;

import com.melraren.oasispunta.MainActivity;

public final class EnterKeyListener implements View.OnKeyListener {
    public final int mode;
    public final MainActivity activity;

    public EnterKeyListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled = false;

        final MainActivity activity = this.activity;
        switch (mode) {
            case 0:
                // Only the key release is acted on and consumed. The key-down event returns false,
                // so default handling still receives it and login runs once per press.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    activity.attemptLogin();
                    handled = true;
                }
                break;
            default:
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    // A username that already contains the separator is submitted directly
                    if (activity.usernameInput.getText().toString().contains(MainActivity.getSeparator())) {
                        activity.attemptLogin();
                    } else {
                        activity.passwordInput.requestFocus();
                    }

                    handled = true;
                }
                break;
        }

        return handled;
    }
}
