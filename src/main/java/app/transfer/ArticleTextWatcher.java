/*
 * Reacts to edits on an ArticleFragment field, with behavior chosen by mode. Mode 0 treats the
 * text as a quantity: only a quantity of exactly 1 leaves IMEI entry and the scan button usable,
 * and unparsable text is reset to 1. Any other mode shows the search icon only while the field
 * holds text.
 */
package app.transfer;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

public final class ArticleTextWatcher implements TextWatcher {

    public final int mode;
    public final ArticleFragment owner;

    public ArticleTextWatcher(ArticleFragment fragment, int mode) {
        this.mode = mode;
        this.owner = fragment;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        switch (mode) {
            default:
                // No-op
                return;
        }
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        switch (mode) {
            case 0:
                ArticleFragment f = owner;
                try {
                    // Empty text or a lone minus sign fails to parse, so the catch resets the
                    // field to "1". That setText fires this watcher again, and the second pass
                    // sees 1 and re-enables IMEI entry.
                    int qty = Integer.parseInt(f.quantityInput.getText().toString());
                    if (qty != 1) {
                        f.imeiInput.setEnabled(false);
                        f.imeiInput.setText("");
                        f.imageScan.setEnabled(false);
                        f.imageScan.setAlpha(0.4f);
                    } else {
                        f.imeiInput.setEnabled(true);
                        f.imageScan.setEnabled(true);
                        f.imageScan.setAlpha(1.0f);
                    }
                    // A negative quantity is forced back to 1 only for articles whose imeiStatus
                    // is "1" or "3"; other articles keep it, with IMEI entry disabled.
                    if (qty < 0 && (f.currentArticle.imeiStatus.equals("1") || f.currentArticle.imeiStatus.equals("3"))) {
                        f.quantityInput.setText("1");
                        f.quantityInput.selectAll();
                    }
                } catch (Exception e) {
                    f.quantityInput.setText("1");
                    f.quantityInput.selectAll();
                }
                return;
            default:
                // No-op
                return;
        }
    }

    @Override
    public final void afterTextChanged(Editable s) {
        switch (mode) {
            case 0:
                // No-op
                return;
            default:
                if (TextUtils.isEmpty(s.toString())) {
                    owner.imageSearch.setVisibility(View.GONE);
                    return;
                }
                owner.imageSearch.setVisibility(View.VISIBLE);
                return;
        }
    }
}
