/*
 * Validates a login field as it is edited. After each change, mode 0 runs AppUtils.checkInput on
 * the username field and any other mode runs it on the password field. The before-change and
 * during-change callbacks take no action in any mode.
 */
package app.almelio;

import android.text.Editable;
import android.text.TextWatcher;

import com.melraren.oasispunta.MainActivity;

public final class TextChangeWatcher implements TextWatcher {
    public final int mode;
    public final MainActivity activity;

    public TextChangeWatcher(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        switch (mode) {
            case 0:
            case 1:
                break;
        }
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (mode) {
            case 0:
            case 1:
                break;
        }
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (mode) {
            case 0:
                // checkInput receives the activity's field and not the edited text, so the mode
                // has to match the field this watcher is attached to.
                AppUtils.checkInput(activity.usernameInput);
                break;
            default:
                AppUtils.checkInput(activity.passwordInput);
                break;
        }
    }
}
