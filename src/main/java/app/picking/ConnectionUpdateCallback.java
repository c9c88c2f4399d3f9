/*
 * Handles the reply to the request sent by ConnectionUpdateClickListener, reaching the activity
 * through that owner. A RetValue of "0" moves on via updateMelmetro. Every failure shows a message
 * and re-enables the start button through resetStartButton, whether it is a network error, a
 * non-zero RetValue or unreadable JSON.
 */
package app.picking;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.melraren.oasispunta.ListaDiPrelievoClasses.SceltaListaPrelievoActivity;

import app.almelio.AppUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the response and the error of the AggiornaConnessioniLisPre request.
 */
public final class ConnectionUpdateCallback implements Response.Listener<String>, Response.ErrorListener {

    public final ConnectionUpdateClickListener owner;

    public ConnectionUpdateCallback(ConnectionUpdateClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        SceltaListaPrelievoActivity a = owner.activity;
        a.resetStartButton();
        AppUtils.showMessage(a.messageView, "Errore durante la chiamata AggiornaConnessioniLisPre", 0, android.R.color.holo_red_dark);
    }

    @Override
    public void onResponse(String response) {
        SceltaListaPrelievoActivity a = owner.activity;
        try {
            JSONObject obj = new JSONObject(response);
            // A missing RetValue or RetDescr key throws JSONException and is handled like
            // malformed JSON.
            String retVal = obj.getString("RetValue");
            String retDesc = obj.getString("RetDescr");
            if (retVal.equals("0")) {
                SceltaListaPrelievoActivity.updateMelmetro(a);
            } else {
                // The server's own RetDescr text is shown as the error message.
                AppUtils.showMessage(a.messageView, retDesc, 0, android.R.color.holo_red_dark);
                a.resetStartButton();
            }
        } catch (JSONException e) {
            AppUtils.showMessage(a.messageView, "Errore durante il parsing AggiornaConnessioniLisPre", 0, android.R.color.holo_red_dark);
            a.resetStartButton();
        }
    }
}
