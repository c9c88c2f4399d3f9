/*
 * Text watcher for PrelievoFragment's two input fields, chosen by the constructor int: 0 watches
 * the code field, any other value the search field. Only afterTextChanged does work; the before
 * and on-change callbacks return without action. After each edit it runs AppUtils.checkInput on
 * the field, shows that field's side button only while it holds text, and for the search field
 * also refreshes the list.
 */
package app.picking;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import app.almelio.AppUtils;

public final class MelmetroTextWatcher implements TextWatcher {
    public final PrelievoFragment fragment;

    public final int action;

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        switch (action) {
            case 0:
                return;
            default:
                return;
        }
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        switch (action) {
            case 0:
                return;
            default:
                return;
        }
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {

        switch (action) {
            case 0:
                PrelievoFragment prelievoFragment = fragment;
                AppUtils.checkInput(prelievoFragment.codeField);

                // TextUtils.isEmpty treats the emptied field as empty, so clearing the text hides
                // the clear button again.
                if (!TextUtils.isEmpty(editable.toString())) {
                    prelievoFragment.clearButton.setVisibility(View.VISIBLE);
                } else {
                    prelievoFragment.clearButton.setVisibility(View.GONE);
                }
                return;
            default:
                PrelievoFragment prelievoFragment2 = fragment;
                AppUtils.checkInput(prelievoFragment2.searchField);
                // The barcode button is visible only while the search field holds at least one
                // character.
                if (prelievoFragment2.searchField.getText().toString().length() > 0) {
                    prelievoFragment2.barcodeButton.setVisibility(View.VISIBLE);
                } else {
                    prelievoFragment2.barcodeButton.setVisibility(View.GONE);
                }
                // The list is refreshed on every edit, passing the auto-tab switch state; typing
                // "ab" triggers two refreshes.
                PrelievoFragment.refreshList(prelievoFragment2, prelievoFragment2.switchAutoTab.isChecked());
                return;
        }
    }

    private final void hookBefore(int i, int i2, int i3, CharSequence charSequence) {
    }

    private final void hookChange(int i, int i2, int i3, CharSequence charSequence) {
    }

    private final void hookAfter(int i, int i2, int i3, CharSequence charSequence) {
    }

    private final void hookUnused(int i, int i2, int i3, CharSequence charSequence) {
    }

    public MelmetroTextWatcher(PrelievoFragment prelievoFragment, int i) {
        this.action = i;
        this.fragment = prelievoFragment;
    }
}
