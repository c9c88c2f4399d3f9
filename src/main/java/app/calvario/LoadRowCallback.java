/*
 * Handles the server reply to loading a quantity row for the fragment's current article. On a
 * failed request it shows an error with the signed quantity and resets the scan buttons. A reply
 * is read from the Result text of its first JSON element. A zeroing reply leads to saveAndClose or
 * deleteImeiTotal, and a "-1" reply reports the maximum quantity. Any other reply confirms the
 * load, then either saves or adds the typed IMEI.
 */
package app.calvario;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.almelio.AppUtils;

public final class LoadRowCallback implements Response.Listener<String>, Response.ErrorListener {

    public final StocktakeFragment host;
    /**
     * Signed quantity sent with the row. Messages format it with %+d, so 3 prints as "+3" and -2
     * as "-2".
     */
    public final int quantity;

    public LoadRowCallback(StocktakeFragment host, int quantity) {
        this.host = host;
        this.quantity = quantity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        StocktakeFragment host = this.host;
        AppUtils.showMessage(host.rootView, "Caricamento Riga Fallito. [" + host.article.codiceLungo + "] [" + String.format("%+d", Integer.valueOf(this.quantity)) + "]", 0, android.R.color.holo_red_dark);
        host.resetScanButtons();
    }

    @Override
    public void onResponse(String s) {
        StocktakeFragment host = this.host;
        try {
            JSONArray jsonArray = new JSONArray(s);
            String resultString = ((JSONObject) jsonArray.get(0)).getString("Result");
            // Result is pipe-separated; a value with no "|" has no second part,
            // so only its first part is checked.
            String[] resultParts = resultString.split("\\|");

            // Only a second part of exactly "0.00" marks a zeroing, as in "12|0.00"; "12|0" does
            // not match.
            boolean isSuccess = resultParts.length > 1 && resultParts[1].equals("0.00");
            if (isSuccess) {
                AppUtils.showMessage(host.rootView, "Azzeramento " + host.article.codiceLungo.trim() + " Effettuato.", -1, android.R.color.holo_green_dark);
                // In operation mode 1 the fragment closes at once. Otherwise, if quantityDone is
                // above zero, the session codes and the article code are passed to deleteImeiTotal
                // instead of closing.
                if (ImeiSession.operationMode == 1) {
                    StocktakeFragment.saveAndClose(host);
                    return;
                }
                if (host.article.quantityDone > 0) {
                    StocktakeFragment.deleteImeiTotal(host, ImeiSession.joinImeiCodes(), host.article.codice);
                    return;
                } else {
                    StocktakeFragment.saveAndClose(host);
                    return;
                }
            }
            // This test runs only after the zeroing test, so "-1|0.00" is treated as a zeroing,
            // not an error.
            boolean isError = resultParts[0].equals("-1");
            if (isError) {
                AppUtils.showMessage(host.rootView, "Quantit\u00e0 Massima Articolo " + host.article.codiceLungo.trim() + " Raggiunta.", -1, android.R.color.holo_red_dark);
                host.resetScanButtons();
                return;
            }
            // Any other Result, such as "5|3.00", means the row was loaded, and the scanner is
            // switched back on before the next step.
            AppUtils.showToast(AppUtils.currentActivity, "Caricamento Riga Effettuato. [" + host.article.codiceLungo.trim() + "] [" + String.format("%+d", Integer.valueOf(this.quantity)) + "]");
            AppUtils.setScannerActive(AppUtils.currentActivity, true);
            String details = host.imeiInput.getText().toString();
            // With no IMEI typed the fragment saves and closes; otherwise the trimmed IMEI is
            // added for the article's short code.
            if (details.length() == 0) {
                StocktakeFragment.saveAndClose(host);
            } else {
                StocktakeFragment.addImei(host, details.trim(), host.article.codice);
            }
        } catch (JSONException e) {
            // A parse failure is only logged, so no message is shown and the scan buttons are not
            // reset here.
            e.printStackTrace();
        }
    }
}
