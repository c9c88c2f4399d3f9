/*
 * Handles the string responses of four host requests, each tied to the code it was made for, which
 * messages and follow-up calls reuse. Kind 0 turns a supplier code lookup into searchByCode, 1
 * reports a row removal and refreshes the current tab, 2 starts searchArticles, and 3 or any other
 * kind checks a barcode. That check either opens the no-article barcode flow or asks for
 * confirmation. A JSONException in any branch shows a red parsing message, and no branch calls
 * resetButtons.
 */
package app.melmetro;

import com.android.volley.Response;
import android.app.AlertDialog;
import android.text.TextUtils;

import app.handlers.DialogClickHandler;
import app.almelio.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseHandler2 implements Response.Listener<String> {
    // Selects which request this handler belongs to.
    public final int kind;
    public final ArrivalCheckFragment host;
    /**
     * Holds the value the request was sent for. It is shown in messages and, for kind 2, used as
     * the search text when the response is empty.
     */
    public final String code;

    public ResponseHandler2(ArrivalCheckFragment host, String code, int kind) {
        this.kind = kind;
        this.host = host;
        this.code = code;
    }

    @Override
    public final void onResponse(String response) {
        ArrivalCheckFragment arrivalCheckFragment;
        ArrivalCheckFragment arrivalCheckFragment2;
        switch (this.kind) {
            case 0:
                try {
                    arrivalCheckFragment2 = this.host;
                    // An empty body means no article matched. Otherwise RetValue becomes the code
                    // passed to searchByCode, and locationInput is emptied.
                    if (TextUtils.isEmpty(response)) {
                        AppUtils.showMessage(arrivalCheckFragment2.rootView, "Nessun articolo trovato tramite codice fornitore. [" + this.code + "]", 0, android.R.color.holo_red_dark);
                    } else {
                        JSONObject jSONObject = new JSONObject(response);
                        String string = jSONObject.getString("RetValue");
                        // The value is discarded, but a missing RetDescr makes getString throw, so
                        // the response is reported as a parsing error.
                        jSONObject.getString("RetDescr");
                        arrivalCheckFragment2.searchByCode(string, "", "", -1);
                        arrivalCheckFragment2.locationInput.getText().clear();
                    }
                    return;
                } catch (JSONException e) {
                    AppUtils.showMessage(this.host.rootView, "Errore durante il parsing di StartSearchArtForn.", 0, android.R.color.holo_red_dark);
                    e.printStackTrace();
                    return;
                }
            case 1:
                arrivalCheckFragment = this.host;
                try {
                    JSONObject jSONObject2 = new JSONObject(response);
                    String string2 = jSONObject2.getString("RetValue");
                    String string3 = jSONObject2.getString("RetDescr");
                    if (string2.equals("0")) {
                        AppUtils.showMessage(arrivalCheckFragment.rootView, "Articolo " + this.code.trim() + " Cancellato con successo.", 0, android.R.color.holo_green_dark);
                        // The selected tab decides the follow-up: position 1 clears the form,
                        // position 2 refreshes the loading summary, and any other tab gets only
                        // the message.
                        if (AppUtils.currentActivity.tabLayout.getSelectedTabPosition() == 1) {
                            arrivalCheckFragment.clearForm();
                        }
                        if (AppUtils.currentActivity.tabLayout.getSelectedTabPosition() == 2) {
                            AppUtils.currentActivity.loadingSummaryFragment.refreshData();
                        }
                    } else {
                        AppUtils.showMessage(arrivalCheckFragment.rootView, string3, 0, android.R.color.holo_red_dark);
                    }
                    return;
                } catch (JSONException e2) {
                    AppUtils.showMessage(arrivalCheckFragment.rootView, "Errore durante il parsing di RemoveRow.", 0, android.R.color.holo_red_dark);
                    e2.printStackTrace();
                    return;
                }
            case 2:
                try {
                    arrivalCheckFragment2 = this.host;
                    if (TextUtils.isEmpty(response)) {
                        // RetDescr is the first argument and RetValue the second, so
                        // {"RetValue":"X","RetDescr":"Y"} gives searchArticles("Y", "X", "", -1).
                        arrivalCheckFragment2.searchArticles(this.code, "", "", -1);
                    } else {
                        JSONObject jSONObject3 = new JSONObject(response);
                        String string4 = jSONObject3.getString("RetValue");
                        arrivalCheckFragment2.searchArticles(jSONObject3.getString("RetDescr"), string4, "", -1);
                    }
                    return;
                } catch (JSONException e3) {
                    AppUtils.showMessage(this.host.rootView, "Errore durante la ricerca degli articoli. Errore di parsing.", 0, android.R.color.holo_red_dark);
                    e3.printStackTrace();
                    return;
                }
            case 3:
            default:
                try {
                    arrivalCheckFragment = this.host;
                    JSONObject jSONObject4 = new JSONObject(response);
                    String string5 = jSONObject4.getString("RetValue");
                    jSONObject4.getString("RetDescr");
                    // A RetValue of "0" opens the barcode flow with no article for this code. Any
                    // other value opens a dialog that the back key cannot dismiss, asking whether
                    // to go on.
                    if (string5.equals("0")) {
                        ArrivalCheckFragment.openBarcodeNoArticle(arrivalCheckFragment, this.code);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.currentActivity);
                        builder.setCancelable(false);
                        builder.setMessage("Il barcode non è conforme, prosegui ugualmente?");
                        // NO has no listener and only closes the dialog. SI passes kind 9 and this
                        // handler to the DialogClickHandler from app.handlers.
                        builder.setNeutralButton("NO", null);
                        builder.setPositiveButton("SI", new DialogClickHandler(9, this));
                        builder.show();
                    }
                    return;
                } catch (JSONException e4) {
                    AppUtils.showMessage(this.host.rootView, "Errore durante il parsing [InsertBarCode]", 0, android.R.color.holo_red_dark);
                    e4.printStackTrace();
                    return;
                }
        }
    }
}
