/*
 * Rewrites the text of one input field after every edit, and mode picks the rule. Mode 0 passes
 * the field to AppUtils.checkInput and puts back "1" when the field is emptied. Mode 1 forces a
 * whole number of at least 1, and any other mode clamps the value to 0 through 100. Each rewrite
 * calls setText, which runs afterTextChanged again. The value written always meets its own rule,
 * so the second pass changes nothing.
 */
package app.picking;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import app.almelio.AppUtils;

import com.google.android.material.textfield.TextInputEditText;

public final class ClampTextWatcher implements TextWatcher {
    public final int mode;
    public final TextInputEditText textInput;

    public ClampTextWatcher(TextInputEditText textInputEditText, int i) {
        this.mode = i;
        this.textInput = textInputEditText;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        int parseInt;
        switch (this.mode) {
            case 0:
                AppUtils.checkInput(this.textInput);
                if (TextUtils.isEmpty(editable.toString())) {
                    this.textInput.setText("1");
                    return;
                }
                return;
            case 1:
                if (TextUtils.isEmpty(editable.toString())) {
                    this.textInput.setText("1");
                    return;
                } else if (parseOrZero(this.textInput.getText().toString()) < 1) {
                    this.textInput.setText("1");
                    return;
                } else {
                    return;
                }
            default:
                TextInputEditText textInputEditText = this.textInput;
                try {
                    // For example, "150" becomes "100", "-5" becomes "0", and "42" is left alone.
                    // An empty field or "7.5" makes parseInt throw NumberFormatException, so the
                    // field becomes "0".
                    parseInt = Integer.parseInt(textInputEditText.getText().toString());
                    if (parseInt < 0) {
                        textInputEditText.setText("0");
                    }
                    if (parseInt > 100) {
                        textInputEditText.setText("100");
                    }
                } catch (Exception unused) {
                    textInputEditText.setText("0");
                }
                return;
        }
    }

    private static int parseOrZero(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        int i4 = this.mode;
    }

    private final void onEditEventA(int i, int i2, int i3, CharSequence charSequence) {
    }

    private final void onEditEventB(int i, int i2, int i3, CharSequence charSequence) {
    }

    private final void onEditEventC(int i, int i2, int i3, CharSequence charSequence) {
    }

    private final void onEditEventD(int i, int i2, int i3, CharSequence charSequence) {
    }

    private final void onEditEventE(int i, int i2, int i3, CharSequence charSequence) {
    }

    private final void onEditEventF(int i, int i2, int i3, CharSequence charSequence) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        int i4 = this.mode;
    }
}
