/*
 * Handles the print queue reply after an article is saved: on success it reports the number of
 * copies queued, and otherwise it shows RetDescr. It shows the parse or network error in the same
 * way. Every path ends in fragment.onSaveSuccess, so the form moves on exactly once per reply,
 * whatever the outcome.
 */
package app.melmetro;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.almelio.AppUtils;

/**
 * Reply of InsertStampaEtichette (MELMETRO CARICHI tab 1): {RetValue, RetDescr}, also accepted as
 * a one-element array. The article is already saved, so the form goes on (onSaveSuccess) whatever
 * the print queue answers.
 */
public final class LabelResponseListener implements Response.Listener<String>, Response.ErrorListener {
    public final ArrivalCheckFragment fragment;
    public final int copies;

    public LabelResponseListener(ArrivalCheckFragment fragment, int copies) {
        this.fragment = fragment;
        this.copies = copies;
    }

    @Override
    public void onResponse(String response) {
        try {
            String text = response.trim();
            // Example: "[{\"RetValue\":\"0\"}]" uses its first element; an empty array, a missing
            // RetValue or a body that is not JSON throws JSONException and lands in the catch
            // below.
            JSONObject object = text.startsWith("[") ? new JSONArray(text).getJSONObject(0) : new JSONObject(text);
            if (object.getString("RetValue").equals("0")) {
                AppUtils.showMessage(fragment.rootView, "Stampa di " + copies + " etichette inserita in coda.", Snackbar.LENGTH_LONG, android.R.color.holo_green_dark);
            } else {
                // optString returns "" when RetDescr is missing, so the message may be blank.
                AppUtils.showMessage(fragment.rootView, object.optString("RetDescr"), Snackbar.LENGTH_LONG, android.R.color.holo_red_dark);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.showMessage(fragment.rootView, "Errore durante il parsing di InsertStampaEtichette.", Snackbar.LENGTH_LONG, android.R.color.holo_red_dark);
        }
        // Outside the try block, so a parse failure still continues the form.
        fragment.onSaveSuccess();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        AppUtils.showMessage(fragment.rootView, "Errore durante la chiamata InsertStampaEtichette.", Snackbar.LENGTH_LONG, android.R.color.holo_red_dark);
        // Called as on success, because the article is already saved when the label request fails.
        fragment.onSaveSuccess();
    }
}
