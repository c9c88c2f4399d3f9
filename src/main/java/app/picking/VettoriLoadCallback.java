/*
 * Loads the LoadVettori reply into ActivityVettore's vettori list and shows it through a
 * MultiViewAdapter in the activity's RecyclerView. Each array row becomes a LabelHolder built from
 * its Codice, RagioneSociale and Localita fields. Network errors only print the stack trace and
 * show a red message in the activity's container.
 */
package app.picking;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import app.adapter.MultiViewAdapter;
import app.almelio.AppUtils;
import com.melraren.oasispunta.ListaDiPrelievoClasses.ActivityVettore;


import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VettoriLoadCallback implements Response.Listener<String>, Response.ErrorListener {
    public final ActivityVettore activity;

    public VettoriLoadCallback(ActivityVettore activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        AppUtils.showMessage(activity.container, "Errore durante la chiamata LoadVettori.", 0, android.R.color.holo_red_dark);
    }

    @Override
    public void onResponse(String json) {
        ActivityVettore act = activity;
        try {
            // The list is cleared before parsing, so a reply that fails partway leaves only the
            // rows read so far, and the previously set adapter stays in place.
            act.vettori.clear();
            JSONArray arr = new JSONArray(json);
            int i = 0;
            while (true) {
                if (i >= arr.length()) {
                    break;
                }
                JSONObject o = arr.getJSONObject(i);

                // All three fields are required; a missing one throws JSONException and stops
                // parsing at that row.
                String code = o.getString("Codice");
                String ragSoc = o.getString("RagioneSociale");
                String city = o.getString("Localita");

                LabelHolder item = new LabelHolder();
                item.code = code;
                item.description = ragSoc;
                item.note = city;
                act.vettori.add(item);
                i++;
            }

            ArrayList<LabelHolder> items = act.vettori;
            // A new adapter is built for every reply, using AppUtils.currentActivity and
            // act.extra; an empty array still installs it over an empty list.
            MultiViewAdapter adapter = new MultiViewAdapter(AppUtils.currentActivity, act.extra, items);
            act.recyclerView.setAdapter(adapter);
        } catch (JSONException ex) {
            // Parse errors go to AppUtils.currentActivity.messageLayout, not to act.container as
            // network errors do.
            AppUtils.showMessage(AppUtils.currentActivity.messageLayout, "Errore durante il parsing di LoadVettori.", 0, android.R.color.holo_red_dark);
            ex.printStackTrace();
        }
    }
}
