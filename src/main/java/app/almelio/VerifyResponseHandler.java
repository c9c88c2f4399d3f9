/*
 * Handles the answers of MelmetroFragment's save requests. In any mode, onResponse reads rows of
 * CountImei, mmrarticolo and mmrqtafstock, and lets the save go on through checkWarehouseThenSave
 * only when every row's IMEI count equals its quantity. onErrorResponse uses the mode to choose
 * between a plain VerifySetMagazzino message (mode 0) and showSaveError (all others).
 */
package app.almelio;


import com.android.volley.VolleyError;
import com.android.volley.Response;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VerifyResponseHandler implements Response.ErrorListener, Response.Listener<String> {
    public final int mode;
    public final MelmetroFragment activity;

    public VerifyResponseHandler(MelmetroFragment activity, int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError requestError) {
        switch (this.mode) {
            case 0: {
                requestError.printStackTrace();
                // Mode 0 only shows the message; it does not touch the save button.
                AppUtils.showMessage(this.activity.rootView, "Errore durante la chiamata [VerifySetMagazzino].", 0, android.R.color.holo_red_dark);
                return;
            }
            case 1: {
                requestError.printStackTrace();
                MelmetroFragment.showSaveError(this.activity, requestError.getMessage());
                return;
            }
            default: {
                requestError.printStackTrace();
                MelmetroFragment.showSaveError(this.activity, requestError.getMessage());
                return;
            }
        }
    }

    @Override
    public void onResponse(String string) {
        try {
            JSONArray jsonArray = new JSONArray(string);
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject jsonObject = (JSONObject)jsonArray.get(i);
                    // Both values arrive as strings; a non-numeric value throws
                    // NumberFormatException, which is handled like a JSONException.
                    int countImei = Integer.parseInt(jsonObject.getString("CountImei"));
                    String codice = jsonObject.getString("mmrarticolo");
                    int quantita = Integer.parseInt(jsonObject.getString("mmrqtafstock"));
                    // Example: CountImei "3" and mmrqtafstock "5" stop the save at that article.
                    // Tab 1 is selected, the article is searched in receiptFragment, the message
                    // reads "hai inserito 3 IMEI su 5 articoli" and the button is re-enabled;
                    // later rows are not checked.
                    if (countImei != quantita) {
                        this.activity.activity.selectTab(1);
                        this.activity.activity.receiptFragment.searchArticles(codice, "", false);
                        AppUtils.showMessage(this.activity.rootView, "Su questo articolo [" + codice + "] hai inserito " + String.valueOf(countImei) + " IMEI su " + String.valueOf(quantita) + " articoli.", 0, android.R.color.holo_red_dark);
                        this.activity.resetSaveButton();
                        return;
                    }
                }
                MelmetroFragment.checkWarehouseThenSave(this.activity);
                return;
            }
            // An empty array has nothing to compare and goes on the same way.
            MelmetroFragment.checkWarehouseThenSave(this.activity);
            return;
        }
        catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            // Any parse failure is reported as a save error, which also re-enables the button.
            MelmetroFragment.showSaveError(this.activity, e.getMessage());
            return;
        }
    }
}
