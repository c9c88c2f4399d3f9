/*
 * Revalidates one UrlServerActivity field after each edit: the server URL field in mode 0, the
 * codicePv field in any other mode.
 */
package app.almelio;

import android.text.Editable;
import android.text.TextWatcher;

import com.melraren.oasispunta.UrlServerActivity;

public final class UrlServerTextWatcher implements TextWatcher {
    public final int mode;
    public final UrlServerActivity activity;

    public UrlServerTextWatcher(UrlServerActivity activity, int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        // Neither this nor onTextChanged acts in any mode; only afterTextChanged does work.
        switch (this.mode) {
            default:
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        switch (this.mode) {
            default:
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        switch (this.mode) {
            case 0:
                // The check runs after the edit is applied, so AppUtils.checkInput sees the final
                // text.
                AppUtils.checkInput(this.activity.serverUrlField);
                return;
            default:
                AppUtils.checkInput(this.activity.codicePvField);
                return;
        }
    }
}
