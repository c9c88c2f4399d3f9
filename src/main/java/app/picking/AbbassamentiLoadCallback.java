package app.picking;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ItemAdapter;
import app.almelio.AppUtils;
import com.melraren.oasispunta.ListaDiPrelievoClasses.ActivityAbbassamenti;


import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the LoadAbbassamenti response into the shared MelmetroState.pendingList and binds it to
 * the activity's list; network errors show a red message only.
 */
public final class AbbassamentiLoadCallback implements Response.Listener<String>, Response.ErrorListener {
    public final ActivityAbbassamenti activity;

    public AbbassamentiLoadCallback(ActivityAbbassamenti activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        AppUtils.showMessage(activity.container, "Errore durante la chiamata LoadAbbassamenti.", 0, android.R.color.holo_red_dark);
    }

    @Override
    public void onResponse(String json) {
        ActivityAbbassamenti act = activity;
        try {
            // The shared list is cleared before parsing, so a JSON error partway leaves it holding
            // only the rows read so far and the old adapter is not replaced.
            MelmetroState.pendingList.clear();
            JSONArray arr = new JSONArray(json);
            int i = 0;
            while (i < arr.length()) {
                JSONObject o = arr.getJSONObject(i);

                String sltId = o.getString("sltId");
                // Replace ',' with '.' and parse the quantity
                Double slpQtaArrivo = Double.parseDouble(o.getString("slpQtaArrivo").replace(',', '.'));
                String barcode = o.getString("slaScaffale");
                String name = o.getString("lczScaffale");
                // The value is read and discarded, so a row without "lspCodLungo" still aborts
                // parsing with a JSONException.
                o.getString("lspCodLungo");
                // The stato field arrives as a string and must hold an integer, or parsing stops
                // with the parsing error message.
                int count = Integer.parseInt(o.getString("sltStatoAbbassamento"));

                AbbassamentoItem item = new AbbassamentoItem();
                item.selected = false;
                item.description = sltId;
                item.weight = slpQtaArrivo;
                item.code = barcode;
                item.name = name;
                item.count = count;
                MelmetroState.pendingList.add(item);
                i++;
            }

            ArrayList<AbbassamentoItem> items = MelmetroState.pendingList;
            // With no rows only the empty view is shown and the previous adapter stays attached to
            // the RecyclerView.
            if (items.isEmpty()) {
                act.emptyView.setVisibility(View.VISIBLE);
            } else {
                act.emptyView.setVisibility(View.GONE);
                RecyclerView rv = act.recyclerView;
                Context ctx = act.container.getContext();
                // The adapter receives the shared list itself, so later edits to
                // MelmetroState.pendingList show up in this adapter.
                ItemAdapter adapter = new ItemAdapter(1);
                adapter.items = items;
                adapter.context = ctx;
                rv.setAdapter(adapter);
            }
        } catch (JSONException | NumberFormatException ex) {
            AppUtils.showMessage(act.container, "Errore durante il parsing di LoadAbbassamenti.", 0, android.R.color.holo_red_dark);
            ex.printStackTrace();
        }
    }
}
