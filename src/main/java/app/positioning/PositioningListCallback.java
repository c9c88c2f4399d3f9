/*
 * Fills SceltaPosizionamenti's list from the JSON array of positioning rows. Each object becomes a
 * CreazioneCausaleItem shown through a MultiViewAdapter of kind 5, and the empty text appears when
 * no rows come back. The same object is the swipe-refresh listener, which reloads through
 * loadPositions, and the Volley error listener. After a parse that succeeds, empty or not,
 * RepositioningFragment2.startTabbedThread is called. A network or parse error skips that call.
 */
package app.positioning;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melraren.oasispunta.Posizionamento.SceltaPosizionamenti;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.almelio.AppUtils;
import app.adapter.MultiViewAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class PositioningListCallback implements SwipeRefreshLayout.OnRefreshListener, Response.Listener<String>, Response.ErrorListener {
    /**
     * onResponse and onErrorResponse use this activity's refreshLayout, recyclerView,
     * placeholderView and emptyText.
     */
    public final SceltaPosizionamenti activity;

    public PositioningListCallback(SceltaPosizionamenti activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        int mode = SceltaPosizionamenti.DEFAULT_MELMETRO_MODE;
        this.activity.loadPositions();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        String err = "Errore durante la chiamata LoadPosizionamenti";
        error.printStackTrace();
        SceltaPosizionamenti sceltaPosizionamenti = this.activity;
        AppUtils.showMessage(sceltaPosizionamenti.placeholderView, err, 0, android.R.color.holo_red_dark);

        // The message is shown before the spinner is stopped, and the list keeps whatever it
        // showed before.
        this.activity.refreshLayout.setRefreshing(false);
    }

    @Override
    public void onResponse(String full) {
        SceltaPosizionamenti sceltaPosizionamenti = this.activity;
        try {
            // The spinner is stopped before parsing; the catch block stops it again in case
            // parsing fails.
            sceltaPosizionamenti.refreshLayout.setRefreshing(false);

            ArrayList<CreazioneCausaleItem> temp = new ArrayList<>();
            JSONArray arr = new JSONArray(full);
            if (arr.length() > 0) {
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject item = arr.getJSONObject(i);
                    // getString throws JSONException when IdMov, Magazzino, Operatore, Hostname or
                    // HostnameDescr is missing. Because the adapter is set only after the loop,
                    // one bad row shows the error message and no rows at all.
                    String refID = item.getString("IdMov");
                    item.getString("Magazzino");
                    String refManager = item.getString("Operatore").trim();
                    item.getString("Hostname");
                    String refHostDescr = item.getString("HostnameDescr");
                    String fAbbassamento;
                    // Optional flags default to "0" and are trimmed, so a missing flag reads the
                    // same as an explicit "0".
                    fAbbassamento = item.optString("sltFAbbassamento", "0").trim();
                    String shelf = item.optString("slaScaffale", "").trim();
                    String shelfDestination = item.optString("lczScaffale", "").trim();
                    String artCode = item.optString("slaArticolo", "").trim();
                    // The description defaults to "" and is the only text field here that is not
                    // trimmed.
                    String artDescr = item.optString("artDescrizione", "");
                    double qtaArrivo;
                    String fMassivo;

                    // Quantities may come with a decimal comma: "2,5" is read as 2.5. A value that
                    // is not a number is read as 0, like a missing one.
                    try {
                        qtaArrivo = Double.parseDouble(item.optString("slpQtaArrivo", "0").trim().replace(',', '.'));
                    } catch (NumberFormatException e) {
                        qtaArrivo = 0;
                    }

                    fMassivo = item.optString("sltFMassivo", "0").trim();
                    CreazioneCausaleItem keyListener = new CreazioneCausaleItem(refID,refManager, refHostDescr,fAbbassamento,shelf, shelfDestination, artCode,qtaArrivo,artDescr, fMassivo);
                    temp.add(keyListener);
                }
                RecyclerView recyclerView = this.activity.recyclerView;
                Context context = this.activity.placeholderView.getContext();
                MultiViewAdapter adapter = new MultiViewAdapter(5);

                adapter.data = temp;
                adapter.context = context;
                // The placeholder view's context is cast to SceltaPosizionamenti, so that view
                // must belong to this activity or the cast throws.
                adapter.extra = (SceltaPosizionamenti) context;
                recyclerView.setAdapter(adapter);
                this.activity.emptyText.setVisibility(View.GONE);
            } else {
                this.activity.recyclerView.setAdapter(null);
                // With no rows, the adapter is removed and the empty-list text is shown instead.
                this.activity.emptyText.setVisibility(View.VISIBLE);
            }
            AppUtils.currentActivity.placementFragment.getClass();
            // This runs after both the filled and the empty branch, but not when parsing fails.
            RepositioningFragment2.startTabbedThread();

        } catch (JSONException e) {
            SceltaPosizionamenti sceltaPosizionamenti2 = this.activity;
            AppUtils.showMessage(sceltaPosizionamenti2.placeholderView, "Errore durante il parsing LoadPosizionamenti", 0, android.R.color.holo_red_dark);
            e.printStackTrace();
            this.activity.refreshLayout.setRefreshing(false);
        }
    }
}
