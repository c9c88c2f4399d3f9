/*
 * Shows or hides an icon of an UscitaFragment after each text change. Mode 0 shows clearIcon only
 * while the text is non-empty. Every other mode first runs AppUtils.checkInput on causaleInput and
 * then shows searchIcon only while the text is non-empty. The before-change and on-change
 * callbacks do nothing.
 */
package app.calvario;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import app.almelio.AppUtils;

public final class SearchTextWatcher implements TextWatcher {
    public final UscitaFragment fragment;
    public final int mode;

    public SearchTextWatcher(UscitaFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (this.mode) {
            // Although default is written first, Java still matches case 0 for mode 0, so only
            // other modes reach this branch.
            default: {
                UscitaFragment uscita5 = this.fragment;
                AppUtils.checkInput(uscita5.causaleInput);
                if (editable.toString().length() > 0) {
                    uscita5.searchIcon.setVisibility(View.VISIBLE);
                } else {
                    uscita5.searchIcon.setVisibility(View.GONE);
                }

                break;
            }

            case 0: {
                if (TextUtils.isEmpty(editable.toString())) {
                    fragment.clearIcon.setVisibility(View.GONE);
                } else {
                    fragment.clearIcon.setVisibility(View.VISIBLE);
                }

                break;
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int p1, int p2, int p3) {
    }

    @Override
    public final void onTextChanged(CharSequence textChar, int p1, int p2, int p3) {
    }
}
