/*
 * Receives the reply to the VisLczPartenza request sent by RelocationClickListener and decides
 * whether confirmation can go on to verifyDispatchLocation. A non-empty JSON array asks the user
 * whether to continue, in a dialog whose buttons are ResidueClickListener actions 0 and 1. An
 * empty array proceeds directly.
 */
package app.positioning;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import android.app.AlertDialog;

import org.json.JSONArray;
import org.json.JSONException;

import app.almelio.AppUtils;

public final class PartenzaResponseCallback implements Response.Listener<String>, Response.ErrorListener {
    public final RelocationClickListener parent;

    public PartenzaResponseCallback(RelocationClickListener relocationClickListener) {
        parent = relocationClickListener;
    }

    //=== ErrorListener ========================================================
    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        AppUtils.showMessage(parent.owner.rootLayout, "Errore durante la chiamata VisLczPartenza", 0, android.R.color.holo_red_dark);
        // A network failure ends the flow here, so the confirm button is re-enabled to let the
        // user retry.
        RepositioningFragment2.enableConfirmButton(parent.owner);
    }

    //=== ResponseListener =====================================================
    @Override
    public void onResponse(String response) {
        try {
            JSONArray jsonArray = new JSONArray(response);
            // Only the element count is read; the entries themselves are never inspected.
            if (jsonArray.length() > 0) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(parent.owner.activity);
                dialog.setMessage("Hai ancora merce prelevata da riporre. Vuoi proseguire?");
                dialog.setNeutralButton("NO", new ResidueClickListener(this,0));
                dialog.setPositiveButton("SI", new ResidueClickListener(this,1));
                dialog.show();
            } else {
                RepositioningFragment2.verifyDispatchLocation(parent.owner);
            }
        } catch (JSONException e) {
            AppUtils.showMessage(parent.owner.rootLayout, "Errore durante il parsing VisLczPartenza", 0, android.R.color.holo_red_dark);
            e.printStackTrace();
            RepositioningFragment2.enableConfirmButton(parent.owner);

        }
    }
}
