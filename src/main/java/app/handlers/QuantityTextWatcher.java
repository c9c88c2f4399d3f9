/*
 * Watches text fields of ArticleMovementFragment, with the mode telling which field is watched. In
 * mode 0 each change rereads the quantity field and enables or disables the IMEI and shelf inputs
 * by value, and any text that does not parse as a number is replaced by "1". Every other mode only
 * shows the scan icon while the watched field has text. beforeTextChanged does nothing in any
 * mode.
 */
package app.handlers;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

public final class QuantityTextWatcher implements TextWatcher {
    public final int mode;
    public final ArticleMovementFragment owner;

    public QuantityTextWatcher(ArticleMovementFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
        switch (mode) {
            case 0:
                break;
            default:
                // Non-zero modes only: an empty field hides the scan icon with GONE, freeing its
                // space, and any text shows it.
                if (TextUtils.isEmpty(editable.toString())) {
                    this.owner.scanIcon.setVisibility(View.GONE);
                    return;
                } else {
                    this.owner.scanIcon.setVisibility(View.VISIBLE);
                    return;
                }
        }
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        switch (mode) {
            case 0:
                break;
            default:
                break;
        }
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Only mode 0 reaches the quantity checks below; every other mode returns here.
        switch (mode) {
            case 0:
                break;
            default:
                return;
        }
        ArticleMovementFragment owner = this.owner;
        try {
            // Reads quantityEdit itself rather than the CharSequence passed in, so it always sees
            // the full current text.
            double parseDouble = Double.parseDouble(owner.quantityEdit.getText().toString());
            // Below 1, for example 0 or 0.5, every dependent field is disabled and cleared and its
            // icon dimmed to 0.4 alpha.
            if (parseDouble < 1.0d) {
                owner.imeiEdit.setEnabled(false);
                owner.imeiEdit.setText("");
                owner.sourceShelfIcon.setEnabled(false);
                owner.sourceShelfIcon.setAlpha(0.4f);
                owner.sourceShelfEdit.setEnabled(false);
                owner.sourceShelfEdit.setText("");
                owner.destShelfIcon.setEnabled(false);
                owner.destShelfIcon.setAlpha(0.4f);
                owner.destShelfEdit.setEnabled(false);
                owner.destShelfEdit.setText("");
                owner.imeiIcon.setEnabled(false);
                owner.imeiIcon.setAlpha(0.4f);
            } else if (parseDouble == 1.0d) {
                owner.imeiEdit.setEnabled(true);
                owner.sourceShelfIcon.setEnabled(true);
                owner.sourceShelfIcon.setAlpha(1.0f);
                owner.sourceShelfEdit.setEnabled(true);
                owner.destShelfIcon.setEnabled(true);
                owner.destShelfIcon.setAlpha(1.0f);
                owner.destShelfEdit.setEnabled(true);
                owner.imeiIcon.setEnabled(true);
                owner.imeiIcon.setAlpha(1.0f);
            } else {
                owner.imeiEdit.setText("");
                owner.imeiEdit.setEnabled(false);
                owner.sourceShelfIcon.setEnabled(false);
                owner.sourceShelfIcon.setAlpha(0.4f);
                owner.sourceShelfEdit.setEnabled(true);
                owner.destShelfIcon.setEnabled(true);
                owner.destShelfIcon.setAlpha(1.0f);
                owner.destShelfEdit.setEnabled(true);
                owner.imeiIcon.setEnabled(true);
                owner.imeiIcon.setAlpha(1.0f);
            }
        } catch (Exception e) {
            // Not a number: fall back to a quantity of one
            owner.quantityEdit.setText("1");
            // setText("1") re-enters this method, which then takes the exactly-1 branch and
            // re-enables the fields; selectAll lets the next keystroke replace the "1".
            owner.quantityEdit.selectAll();
        }
    }
}
