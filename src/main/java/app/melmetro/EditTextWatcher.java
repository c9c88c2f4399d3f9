/*
 * Reacts to edits in the ArrivalCheckFragment's fields according to the mode fixed at
 * construction: mode 0 keeps the quantity positive and copies it into currentItem, mode 1 keeps
 * the label count at least 1, and mode 2 shows or hides the scan image. Any other mode reads a
 * quantity prefix ended by '*' and toggles the location image. Fields rewritten with setText fire
 * this watcher again, so each reset checks the current text first to avoid repeated rewrites.
 */
package app.melmetro;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import app.almelio.AppUtils;

public final class EditTextWatcher implements TextWatcher {
    public EditTextWatcher(ArrivalCheckFragment owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    public final int mode;

    public final ArrivalCheckFragment owner;

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (mode) {
            case 0:
                // Trace: "2.5" stores 2.5 and returns; "0" is not positive, so the text becomes
                // "1", which fires this watcher again; text that is exactly "." skips parsing and
                // only sets the item quantity to 1, leaving the text alone.
                if (AppUtils.isNumeric(editable.toString())) {
                    if (!editable.toString().equals(".")) {
                        double fraction = Double.parseDouble(editable.toString());

                        if (fraction > 0) {
                            if (owner.currentItem != null) {
                                owner.currentItem.quantity = fraction;
                                return;
                            }
                        }

                        if (!editable.toString().equals("1")) {
                            owner.quantityInput.setText("1");
                        }

                        owner.quantityInput.selectAll();
                    }
                } else {
                    if (!editable.toString().equals("1")) {
                        owner.quantityInput.setText("1");
                    }

                    owner.quantityInput.selectAll();
                }

                if (owner.currentItem != null) {
                    owner.currentItem.quantity = 1D;
                }
                break;
            case 1:
                // Empty text is reset before parseInt runs, since parsing an empty string would
                // throw.
                if (TextUtils.isEmpty(editable.toString())) {
                    owner.labelCountInput.setText("1");
                    return;
                }
                if (Integer.parseInt(owner.labelCountInput.getText().toString()) < 1) {
                    owner.labelCountInput.setText("1");
                }
                break;
            case 2:
                if (TextUtils.isEmpty(editable.toString())) {
                    owner.scanImage.setVisibility(View.GONE);
                } else {
                    owner.scanImage.setVisibility(View.VISIBLE);
                }
                break;
            default:
                String Edittext = editable.toString();
                boolean is_expring = Edittext.contains("*");

                if (is_expring) {
                    // Example: "3*" puts 3 in the quantity field, then clears and focuses the
                    // article field; a non-numeric prefix is ignored.
                    String altered2 = Edittext.substring(0, Edittext.indexOf("*"));

                    if (AppUtils.isNumeric(altered2)) {
                        owner.quantityInput.setText(altered2);

                        owner.articleInput.setText("");

                        owner.articleInput.requestFocus();
                    }
                }
                if (!TextUtils.isEmpty(Edittext)) {
                    owner.locationImage.setVisibility(View.VISIBLE);
                } else {
                    owner.locationImage.setVisibility(View.GONE);
                }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence value, int start, int count, int after) {
        int currentMode = mode;
    }

    @Override
    public final void onTextChanged(CharSequence value, int start, int before, int count) {
        switch (mode) {
            case 0:
            case 1:
            case 2:
                break;
            default:
                AppUtils.checkInput(owner.articleInput);
                break;
        }
    }
}
