/*
 * Handles the supplier search reply and request errors for the supplier selection activity.
 * onResponse reads Codice, RagSoc, CodDest and IndirizzoDest from each JSON object and appends new
 * Destination entries to activity.suppliers. It then rebuilds the input's drop-down from every
 * label and opens it. onErrorResponse shows a verification message for mode 0, which
 * SupplierChoiceListener uses, and a search message for any other mode.
 */
package backorder;

import app.almelio.AppUtils;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import android.widget.ArrayAdapter;


import model.Destination;

import com.melraren.oasispunta.R;
import com.melraren.oasispunta.BackOrder.SceltaFornitoreBackOrder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public final class SupplierSearchCallback implements Response.ErrorListener, Response.Listener<String> {

    public final SceltaFornitoreBackOrder activity;
    public final int mode;

    public SupplierSearchCallback(SceltaFornitoreBackOrder activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        switch(mode) {
            case 0:
                error.printStackTrace();
                AppUtils.showMessage(activity.rootLayout, "Errore durante la verifica del Fornitore (Chiamata).", 0, android.R.color.holo_red_dark);

                break;
            default:
                error.printStackTrace();
                AppUtils.showMessage(activity.rootLayout, "Errore durante la ricerca del Fornitore (Chiamata).", 0, android.R.color.holo_red_dark);

                break;
        }
    }

    @Override
    public void onResponse(String responseString) {

        try {
            JSONArray responseArray = new JSONArray(responseString);

            for(int i=0; i<responseArray.length(); i++){

                JSONObject supplierObj = responseArray.getJSONObject(i);
                // getString throws if any of the four keys is missing, which ends the loop.
                // Entries added before that object stay in the list.
                String codice = supplierObj.getString("Codice");
                String ragSoc = supplierObj.getString("RagSoc");
                String codDest = supplierObj.getString("CodDest");
                String indirizzo = supplierObj.getString("IndirizzoDest");

                // The "? Inesistente" marker still adds an entry, named "Non Trovato" with CodDest
                // "000", and it bypasses the duplicate check.
                if (ragSoc.equals("? Inesistente")) {
                    activity.suppliers.add(new Destination(codice, "Non Trovato", "000", indirizzo));
                } else if (!SceltaFornitoreBackOrder.containsSupplier(ragSoc, activity.suppliers)) {
                    // Added only when containsSupplier does not report this RagSoc as already
                    // listed.
                    activity.suppliers.add(new Destination(codice, ragSoc, codDest, indirizzo));
                }
            }

            // activity.suppliers is only appended to here and never cleared, so the drop-down
            // shows the results of every search so far.
            ArrayAdapter arrayAdapter = new ArrayAdapter<>(activity.instance, 2131427415, R.id.listSupplierName, SceltaFornitoreBackOrder.toLabels(activity, activity.suppliers));
            activity.supplierInput.setAdapter(arrayAdapter);
            activity.supplierInput.showDropDown();

        } catch (JSONException e) {
            AppUtils.showMessage(activity.rootLayout, "Errore durante la ricerca del Fornitore (Parsing).", 0, android.R.color.holo_red_dark);
            e.printStackTrace();
        }
    }
}
