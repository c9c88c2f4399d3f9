/*
 * Reacts to text edits on the stocktake inputs. Kind 0 enables or disables IMEI entry according to
 * the quantity, and any other kind shows or hides the clear icon. Only afterTextChanged does any
 * work; the other TextWatcher callbacks and the private helpers have empty bodies.
 */
package app.calvario;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import app.almelio.AppUtils;

public final class ScanTextWatcher implements TextWatcher {

    public final StocktakeFragment host;
    public final int kind;

    public ScanTextWatcher(StocktakeFragment host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    private final void noopChange1(int i, int i2, int i3, CharSequence charSequence) {
    }

    private final void noopChange2(int i, int i2, int i3, CharSequence charSequence) {
    }

    private final void noopChange3(int i, int i2, int i3, CharSequence charSequence) {
    }

    private final void noopChange4(int i, int i2, int i3, CharSequence charSequence) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        switch (this.kind) {
            case 0:
                StocktakeFragment host = this.host;
                // Reads the quantity field itself rather than the edited text passed in.
                String quantityText = host.quantityInput.getText().toString();
                if (AppUtils.isNumeric(quantityText)) {
                    // IMEI entry is allowed only for a quantity of exactly 1. "1" enables the IMEI
                    // field and the search icon, while "2" or "0" disables both, dims the icon to
                    // 0.4 alpha and clears any typed IMEI.
                    if (Integer.parseInt(quantityText) == 1) {
                        host.imeiInput.setEnabled(true);
                        host.searchIcon.setEnabled(true);
                        host.searchIcon.setAlpha(1.0f);
                        break;
                    } else {
                        host.imeiInput.setEnabled(false);
                        host.searchIcon.setEnabled(false);
                        host.searchIcon.setAlpha(0.4f);
                        host.imeiInput.getText().clear();
                        break;
                    }
                } else {
                    // Non-numeric text is replaced with "1", and this setText call notifies the
                    // field's watchers again with the new value.
                    host.quantityInput.setText("1");
                    break;
                }
            default:
                String text = editable.toString();
                StocktakeFragment host2 = this.host;
                // The clear icon is hidden for empty text and shown otherwise.
                if (TextUtils.isEmpty(text)) {
                    host2.clearIcon.setVisibility(View.GONE);
                } else {
                    host2.clearIcon.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        int kind = this.kind;
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        int kind = this.kind;
    }
}
