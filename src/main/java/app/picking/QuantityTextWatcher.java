/*
 * Text watcher for PickingFragment's fields, with the case index choosing one of two behaviours.
 * Index 0 checks a typed quantity against two configuration switches and forces it back to 1 when
 * the current list allows no other value. Any other index calls checkInput on the barcode field on
 * each change. After the change, it also splits a numeric "quantity*" prefix into the quantity
 * field and shows or hides the barcode icon.
 */
package app.picking;

import app.core.AppConfig;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import app.almelio.AppUtils;
import app.handlers.StringUtils;

public final class QuantityTextWatcher implements TextWatcher {
    public final int caseIndex;
    public final PickingFragment owner;

    public QuantityTextWatcher(PickingFragment owner, int caseIndex) {
        this.caseIndex = caseIndex;
        this.owner = owner;
    }

    private void ignoreChangeOne(int start, int before, int count, CharSequence s) {}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) { }

    private void ignoreChangeTwo(int start, int before, int count, CharSequence s) {}

    private void ignoreChangeThree(int start, int before, int count, CharSequence s) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Index 0 does nothing while text changes; its checks wait for afterTextChanged.
        switch (caseIndex) {
            case 0:
                return;
            default:
                AppUtils.checkInput(owner.barcodeField);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        switch (caseIndex) {
            case 0:
                if (AppConfig.getConfig("XSPUNOPR").equals("1")
                        && AppUtils.isNumeric(s.toString())
                        && owner.currentRow != null) {

                    // When the field shows the row's formatted unit value, the entry is left alone
                    // whatever the switches say.
                    if (owner.qtyField.getText().toString().equals(
                            AppConfig.formatAmount(owner.currentRow.unitValue)
                    )) {
                        return;
                    }

                    final double val = Double.parseDouble(s.toString());

                    // 0 and 1 are always allowed; any other number is checked against XSPUDISQ.
                    if (val != 0 && val != 1) {
                        // XSPUDISQ defaults to "00". Its first character must be "1" and its
                        // second must equal the current list's status: e.g. "12" with status "2"
                        // resets the field to 1 and shows an error.
                        final String disquisiti = AppConfig.getConfig("XSPUDISQ", "00");
                        final String disqMisto = String.valueOf(disquisiti.charAt(0));
                        final String disqMopr = String.valueOf(disquisiti.charAt(1));

                        if (disqMisto.equals("1") && disqMopr.equals(owner.currentList.status)) {
                            // La quantità viene riportata a 1, l'unico valore ammesso oltre a 0
                            owner.qtyField.setText(AppConfig.formatAmount(1.0));

                            AppUtils.showMessage(owner.rootView, StringUtils.appendAndBuild(
                                            owner.currentRow.code,
                                            new StringBuilder("Errore, per questo articolo ["),
                                            "] puoi inviare quantità 0 oppure 1."),
                                    0, android.R.color.holo_red_dark);
                        }
                    }
                }
                return;
            default:
                final String text = s.toString();

                // Text such as "12*" puts 12 in the quantity field and clears the barcode field; a
                // non-numeric prefix like "ab*" changes nothing.
                if (text.contains("*")) {
                    final int pos = text.indexOf("*");
                    final String val = text.substring(0, pos);

                    if (AppUtils.isNumeric(val)) {
                        owner.qtyField.setText(val);

                        owner.barcodeField.setText("");
                        owner.barcodeField.requestFocus();
                    }
                }

                // The icon follows the text read at the start of this call, so it is shown
                // whenever that text was not empty.
                if (!TextUtils.isEmpty(text)) {
                    owner.barcodeIcon.setVisibility(View.VISIBLE);
                } else {
                    owner.barcodeIcon.setVisibility(View.GONE);
                }
        }
    }
}
