/*
 * Processes the reply to a quantity send made from an ArticleMovementFragment. The fragment may
 * have a barcode activity open on top of it. A row with a non-empty Result is a success, and its
 * Result is the movement id. That id is stored in Registry.movementId, copied to the barcode
 * activity, and the causal header is refreshed. A row with an empty Result is a failure. Messages
 * go to the barcode activity's container when that activity is present and to the fragment's root
 * view otherwise. The quantity and its text are captured at send time so that they can appear in
 * these messages.
 */
package app.handlers;

import com.android.volley.Response;
import android.text.TextUtils;

import com.melraren.oasispunta.ActivityAddImeiBarcode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.almelio.AppUtils;

public final class SendQuantityResponseHandler implements Response.Listener<String> {

    public final ArticleMovementFragment screen;
    /**
     * Numeric quantity passed to showQuantityInserted when the send was not a clear.
     */
    public final double quantity;
    /**
     * Quantity as the user typed it, shown unchanged in the failure message.
     */
    public final String quantityText;

    public SendQuantityResponseHandler(ArticleMovementFragment screen, double quantity, String quantityText) {
        this.screen = screen;
        this.quantity = quantity;
        this.quantityText = quantityText;
    }

    @Override
    public final void onResponse(String response) {
        ArticleMovementFragment f = screen;
        try {
            JSONArray arr = new JSONArray(response);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject row = (JSONObject) arr.get(i);
                String newID = row.getString("Result");
                String desc = row.getString("RetDesc");
                if (!TextUtils.isEmpty(newID)) {
                    // This stored id is the MovID that DialogClickHandler's clear request later
                    // sends, so each successful send replaces the movement used by later clears.
                    Registry.movementId = newID;
                    if (f.barcodeActivity != null) {
                        f.barcodeActivity.movId = newID;
                    }
                    f.activity.causalHeaderFragment.refreshHeader();
                    // A RetDesc that reads as zero marks the send as a clear. For example, "0,00"
                    // becomes "0.00" and parses to 0.0, so the clear message is shown. "5" or
                    // non-numeric text shows the inserted quantity instead. The isNumeric check
                    // comes first, so the parse only runs on numeric text.
                    boolean isValidNumber = AppUtils.isNumeric(desc.replace(',', '.'));
                    if (!isValidNumber || Double.parseDouble(desc.replace(',', '.')) != 0.0) {
                        ArticleMovementFragment.showQuantityInserted(f, this.quantity);
                    } else {
                        if (f.barcodeActivity != null) {
                            AppUtils.showMessage(f.barcodeActivity.messageContainer,
                                "Azzeramento Quantita Articolo [" + f.article.code.trim() + "] Riuscito.",
                                -1, android.R.color.holo_green_dark);
                        } else {
                            AppUtils.showMessage(f.rootView,
                                "Azzeramento Quantita Articolo [" + f.article.code.trim() + "] Riuscito.",
                                -1, android.R.color.holo_green_dark);
                        }
                    }
                    // Afterwards, without a barcode activity the whole form is reset. With one
                    // open, only its IMEI field is cleared and the form stays.
                    ActivityAddImeiBarcode barcode = f.barcodeActivity;
                    if (barcode == null) {
                        f.resetForm();
                        continue;
                    } else {
                        barcode.imeiInput.getText().clear();
                        continue;
                    }
                } else {
                    // An empty Result is a failure. RetDesc is shown as the server message next to
                    // the typed quantity, and the navigation buttons are re-enabled.
                    ActivityAddImeiBarcode barcode = f.barcodeActivity;
                    if (barcode != null) {
                        AppUtils.showMessage(barcode.messageContainer,
                            "Inserimento quantit\u00e0 fallito [" + this.quantityText + "] su articolo [" + f.article.code.trim() + "] Messaggio: " + desc,
                            -1, android.R.color.holo_red_dark);
                    } else {
                        AppUtils.showMessage(f.rootView,
                            "Inserimento quantit\u00e0 fallito [" + this.quantityText + "] su articolo [" + f.article.code.trim() + "] Messaggio: " + desc,
                            -1, android.R.color.holo_red_dark);
                    }
                    f.enableNavButtons();
                }
            }
        } catch (JSONException e) {
            // Parse errors are always shown on the fragment's root view, even while the barcode
            // activity is open, and the navigation buttons are re-enabled.
            AppUtils.showMessage(f.rootView,
                "Errore durante il parsing della SendArticolo.", 0,
                android.R.color.holo_red_dark);
            f.enableNavButtons();
        }
    }
}
