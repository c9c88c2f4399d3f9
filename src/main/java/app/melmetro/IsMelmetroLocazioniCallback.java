/*
 * Checks the IsMelmetroLocazioni reply against the choice held in AppState.displayMode before
 * SceltaMelmetroCarichiLocazioni continues with updateConnections. The reply's RetValue string is
 * mapped to a number. A refusal shows a red message on the activity's messageLayout and stops
 * there. Network and parse errors are only reported, so updateConnections runs only after a reply
 * that passes the checks.
 */
package app.melmetro;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import android.widget.Toast;

import com.melraren.oasispunta.MelmetroCarichiLocazioni.SceltaMelmetroCarichiLocazioni;

import org.json.JSONException;
import org.json.JSONObject;

import app.almelio.AppUtils;

/**
 * Handles the IsMelmetroLocazioni reply and continues to updateConnections only when the reply fits
 * the current AppState.displayMode.
 */
public final class IsMelmetroLocazioniCallback implements Response.Listener<String>, Response.ErrorListener {
    /**
     * Only its activity field is used, both for messages and for the final updateConnections call.
     */
    public final ResponseHandler holder;

    public IsMelmetroLocazioniCallback(ResponseHandler object) {
        this.holder = object;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        AppUtils.showMessage(this.holder.activity.messageLayout, "Errore durante la chiamata IsMelmetroLocazioni", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
    }

    @Override
    public void onResponse(String response) {
        ResponseHandler holder = this.holder;
        try {
            JSONObject object = new JSONObject(response);
            String retValue = object.getString("RetValue");
            // RetDescr is required even when no refusal uses it, so a reply without it fails as a
            // parse error.
            String retDescr = object.getString("RetDescr");

            // A value other than "0", "1" and "2" keeps -1, which matches none of the refusals
            // below and so continues like an accepted reply.
            int intValue = -1;
            if (retValue.equals("0")) {
                intValue = 0;
            } else if (retValue.equals("1")) {
                intValue = 1;
            } else if (retValue.equals("2")) {
                intValue = 2;
            }

            int flag = intValue;
            // 0 is refused in melmetro mode 2, 1 is refused in mode 1, and 2 is always refused with
            // the server's RetDescr.
            if (flag != 0) {
                if (flag != 1) {
                    if (flag == 2) {
                        AppUtils.showMessage(holder.activity.messageLayout, retDescr, Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                        return;
                    }
                } else {
                    if (AppState.displayMode == 1) {
                        AppUtils.showMessage(holder.activity.messageLayout, "Operazione non ammessa, scegliere Carico e Posizionamento.", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                        return;
                    }
                }
            } else {
                if (AppState.displayMode == 2) {
                    AppUtils.showMessage(holder.activity.messageLayout, "Operazione non ammessa, scegliere Solamente Carico.", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                    return;
                }
            }
            // Reaching here means 0 with any mode but 2, 1 with any mode but 1, or an unknown
            // value; for example RetValue "1" with displayMode 2 continues.
            SceltaMelmetroCarichiLocazioni activity = holder.activity;
            int defaultFlag = SceltaMelmetroCarichiLocazioni.DEFAULT_INDEX;
            activity.updateConnections();
        } catch (JSONException e) {
            AppUtils.showMessage(holder.activity.messageLayout, "Errore durante il parsing IsMelmetroLocazioni", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
            e.printStackTrace();
        }
    }
}
