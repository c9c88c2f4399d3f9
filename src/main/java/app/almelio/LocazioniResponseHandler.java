/*
 * Receives the answers of Volley requests for shelf locations and fills the ShowArticoliActivity
 * location list. onResponse ignores the mode and always reads rows of Scaffale, asfDescrizione and
 * Qta into ScaffaleItem objects. onErrorResponse uses the mode only to name the failed procedure
 * in a red snackbar: 0 for GetLocazioniReal, 2 for LoadLocazioniZero, any other for
 * StartSearchArticolo.
 */
package app.almelio;

import com.android.volley.VolleyError;
import android.view.View;
import com.android.volley.Response;
import app.adapter.ListAdapter;
import app.melmetro.ScaffaleItem;

import com.melraren.oasispunta.ShowArticoliActivity;

import java.util.ArrayList;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LocazioniResponseHandler implements Response.ErrorListener, Response.Listener<String> {
    /**
     * Read only by onErrorResponse to choose the error text.
     */
    public final int mode;
    public final ShowArticoliActivity activity;

    public LocazioniResponseHandler(ShowArticoliActivity activity, int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError requestError) {
        switch (this.mode) {
            case 0: {
                requestError.printStackTrace();
                AppUtils.showMessage(this.activity.snackbarAnchor, "Errore durante la procedura GetLocazioniReal.", 0, android.R.color.holo_red_dark);
                return;
            }
            case 2: {
                requestError.printStackTrace();
                AppUtils.showMessage(this.activity.snackbarAnchor, "Errore durante la procedura LoadLocazioniZero.", 0, android.R.color.holo_red_dark);
                return;
            }
            default: {
                AppUtils.showMessage(this.activity.snackbarAnchor, "Errore durante la chiamata di StartSearchArticolo.", 0, android.R.color.holo_red_dark);
                requestError.printStackTrace();
                return;
            }
        }
    }

    @Override
    public void onResponse(String string) {
        try {
            JSONArray jsonArray = new JSONArray(string);
            ArrayList<ScaffaleItem> details = new ArrayList<ScaffaleItem>();
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String location = jsonObject.getString("Scaffale");
                    String desc = jsonObject.getString("asfDescrizione");
                    // A decimal comma is turned into a point first, so "4,0" parses as 4.0; the
                    // quantity is set on the item after construction.
                    double qty = Double.parseDouble(jsonObject.getString("Qta").replace(',', '.'));
                    ScaffaleItem item = new ScaffaleItem(location, desc);
                    item.quantity = qty;
                    details.add(item);
                }
            } else {
                // With no rows the list still gets one placeholder item whose description is "-".
                ScaffaleItem item = new ScaffaleItem("", "-");
                details.add(item);
            }
            // The adapter is filled field by field: an empty entries list, the context, the parsed
            // items as lines and kind 4, all set before setAdapter hands it to the list.
            ListAdapter adapter = new ListAdapter(1);
            adapter.entries = new ArrayList<>();
            adapter.context = this.activity.self;
            adapter.lines = details;
            adapter.kind = 4;
            this.activity.locationList.setAdapter(adapter);
            // The panel is made visible only after the new adapter is in place; a JSONException
            // skips both steps.
            this.activity.hiddenPanel.setVisibility(View.VISIBLE);
        }
        catch (JSONException e) {
            AppUtils.showMessage(this.activity.snackbarAnchor, "Errore durante il parsing di LoadLocazioniZero.", 0, android.R.color.holo_red_dark);
            e.printStackTrace();
        }
    }
}
