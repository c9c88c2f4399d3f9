/*
 * Reacts to text edits, with the behaviour chosen by the integer given at construction. Kind 0
 * keeps the quantity at or above the pack size. When there is no pack size, it enables or disables
 * the IMEI and shelf inputs by whether the quantity is below, equal to or above 1, then hands the
 * text to setQuantityFromInput. Kind 1 resets the print count to "0" when it isn't numeric. Any
 * other kind validates the barcode field and shows its image only while that field has text. Each
 * edit runs onTextChanged before afterTextChanged.
 */
package app.almelio;

import app.core.AppConfig;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;


/**
 * TextWatcher for the input fields of ArticleCheckFragment.
 */
public final class QuantityWatcher implements TextWatcher {

    public final ArticleCheckFragment fragment;
    /**
     * Selects the branch: 0 and 1 have their own rules, and any other value is handled as the
     * barcode field.
     */
    public final int count;

    public QuantityWatcher(ArticleCheckFragment fragment, int count) {
        this.count = count;
        this.fragment = fragment;
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }
    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        switch (this.count) {
            case 0: {
                try {
                    // Empty or non-numeric text throws here and lands in the catch, which writes
                    // "1". If this watcher listens to quantityInput, each setText below runs it
                    // again with text that parses.
                    double num = Double.parseDouble(this.fragment.quantityInput.getText().toString());

                    // With a pack size above 1 only the minimum is enforced, and the IMEI and
                    // shelf state is left as it was; e.g. packSize 6: typing 4 resets to 6, and
                    // typing 8 stays 8, with no rounding to a multiple.
                    if (this.fragment.currentArticle != null && this.fragment.currentArticle.packSize > 1) {
                        // Quantity can't go below the step
                        if (num < this.fragment.currentArticle.packSize) {
                            this.fragment.quantityInput.setText(AppConfig.formatAmount(this.fragment.currentArticle.packSize));
                        }
                    } else {
                        // No step, normal flow
                        if (num < 1) {
                            // Below 1 (e.g. 0 or 0.5): clears and disables both the IMEI and shelf
                            // fields and dims their images to 0.4.
                            this.fragment.imeiInput.setEnabled(false);
                            this.fragment.imeiInput.setText("");
                            this.fragment.imeiImage.setEnabled(false);
                            this.fragment.imeiImage.setAlpha(0.4f);
                            this.fragment.shelfInput.setEnabled(false);
                            this.fragment.shelfInput.setText("");
                            this.fragment.articleImage.setEnabled(false);
                            this.fragment.articleImage.setAlpha(0.4f);
                        } else if (num == 1) {
                            // Exactly 1: enables both fields and restores full opacity, but
                            // doesn't refill the text cleared earlier.
                            this.fragment.imeiInput.setEnabled(true);
                            this.fragment.imeiImage.setEnabled(true);
                            this.fragment.imeiImage.setAlpha(1f);
                            this.fragment.shelfInput.setEnabled(true);
                            this.fragment.articleImage.setEnabled(true);
                            this.fragment.articleImage.setAlpha(1f);
                        } else {
                            // Above 1 (e.g. 2): the IMEI field is cleared and disabled, while the
                            // shelf field stays usable.
                            this.fragment.imeiInput.setText("");
                            this.fragment.imeiInput.setEnabled(false);
                            this.fragment.imeiImage.setEnabled(false);
                            this.fragment.imeiImage.setAlpha(0.4f);
                            this.fragment.shelfInput.setEnabled(true);
                            this.fragment.articleImage.setEnabled(true);
                            this.fragment.articleImage.setAlpha(1f);
                        }
                    }
                } catch (Exception e) {
                    // Any failure, including a missing currentArticle, resets the field to "1" and
                    // selects it so the next keystroke replaces it.
                    this.fragment.quantityInput.setText("1");
                    this.fragment.quantityInput.selectAll();
                }
                break;
            }
            default:
                break;
        }

    }

    @Override
    public final void afterTextChanged(Editable editable) {

        switch (this.count) {
            case 0: {
                try {
                    // Mode 2 is passed for typed edits; ButtonClickHandler uses mode 0 for the
                    // same method.
                    this.fragment.setQuantityFromInput(editable.toString(), 2);
                } catch (Exception e) {
                    this.fragment.quantityInput.setText("1");
                    this.fragment.quantityInput.selectAll();
                }
                break;
            }
            case 1:
                // Replaces non-numeric text with "0", which is numeric, so a second pass through
                // this watcher leaves it alone.
                if (!AppUtils.isNumeric(editable.toString())) {
                    this.fragment.printCountInput.setText("0");
                }

                break;
            default:
                // Runs AppUtils.checkInput on the field before deciding visibility from its
                // length.
                AppUtils.checkInput(this.fragment.barcodeInput);

                if (this.fragment.barcodeInput.getText().toString().length() > 0) {
                    this.fragment.barcodeImage.setVisibility(View.VISIBLE);
                } else {
                    this.fragment.barcodeImage.setVisibility(View.GONE);
                }

                break;
        }
    }
}
