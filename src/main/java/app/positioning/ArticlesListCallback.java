/*
 * Turns the JSON array returned for the article list into LocationItem rows and shows them in the
 * fragment's resultList through a ListAdapter of kind 3. One object serves as the Volley success
 * listener, the Volley error listener and the swipe-to-refresh listener. A pull reloads through
 * the fragment's loadByFilter, and either outcome of the request comes back here. Every outcome
 * ends by stopping the fragment's refresh spinner, and failures are shown in its summaryPanel.
 */
package app.positioning;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.almelio.AppUtils;
import app.adapter.ListAdapter;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class ArticlesListCallback implements SwipeRefreshLayout.OnRefreshListener, Response.Listener<String>, Response.ErrorListener {
    /**
     * All three callbacks read resultList, refreshLayout, summaryPanel and hostActivity from this
     * fragment, so those must be set before a response or a refresh arrives.
     */
    public final RepositioningFragment fragment;

    public ArticlesListCallback(RepositioningFragment fr) {
        this.fragment = fr;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        // Stopping the spinner here keeps a failed call from leaving the list stuck in the
        // refreshing state.
        this.fragment.refreshLayout.setRefreshing(false);
        AppUtils.showMessage(this.fragment.summaryPanel, "Errore durante la chiamata LoadTuttiArticoli()", 0, android.R.color.holo_red_dark);
    }

    @Override
    public void onResponse(String full) {
        RepositioningFragment rp = this.fragment;
        try {
            // A body that is not a JSON array throws here and is handled by the catch block below.
            JSONArray arr = new JSONArray(full);
            ArrayList<LocationItem> temp = new ArrayList<>();
            // An empty array clears the list.
            if (arr.length() > 0) {

                for (int i = 0; i < arr.length(); i++) {
                    // optString returns an empty string for a missing key, so an incomplete row
                    // still becomes a LocationItem with empty fields instead of failing. Only
                    // lczCliente is trimmed.
                    JSONObject item = arr.getJSONObject(i);

                    item.optString("slpID");
                    String shelf = item.optString("lczScaffale");
                    String artCode = item.optString("artCodLungo");
                    String qty = item.optString("QtaResidua");
                    String packSize = item.optString("lczConfezione");
                    String um = item.optString("lczTipoConf");
                    String lotto = item.optString("lczLottoTes");
                    String lotForn = item.optString("lczLottoFor");
                    String mmtId = item.optString("lczMmtId");
                    String client = item.optString("lczCliente").trim();
                    String provenienza = item.optString("lczProvenienza");
                    String scadenza = item.optString("lczDataScadenza");
                    String etich = item.optString("lczForPro");
                    String labelFlag = item.optString("lczFStEti");
                    String descArticolo = item.optString("artDescrizione");
                    String lczId = item.optString("lczId");
                    item.optString("artCodice");
                    String claRagSoc1 = item.optString("claRagSoc1");
                    item.optString("slaLczParId");

                      LocationItem locationItem = new LocationItem(lczId, artCode, shelf, packSize, um,
                            lotto, lotForn,
                            qty,mmtId, provenienza,
                            scadenza, client,
                            etich, labelFlag,
                            descArticolo,
                            claRagSoc1,
                            "");
                    temp.add(locationItem);
                }
                RecyclerView recyclerView = rp.resultList;
                AppCompatActivity context = rp.hostActivity;
                // A new adapter is built for each response, so the previous list is replaced as a
                // whole. The rows go into lines and entries is left empty.
                ListAdapter listAdapter = new ListAdapter(0);

                listAdapter.entries = new ArrayList();
                listAdapter.lines = temp;
                listAdapter.context = context;
                listAdapter.kind = 3;
                recyclerView.setAdapter(listAdapter);
            } else {
                // With a null adapter the RecyclerView shows nothing, so an empty answer clears
                // any earlier result.
                rp.resultList.setAdapter(null);
            }
            // The spinner is stopped on success, on a parse error and on a network error.
            rp.refreshLayout.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
            rp.refreshLayout.setRefreshing(false);
            AppUtils.showMessage(rp.summaryPanel, "Errore durante il parsing di LoadTuttiArticoli().", 0, android.R.color.holo_red_dark);
        }
    }

    @Override
    public void onRefresh() {
        // A swipe reloads with the filter the fragment currently has.
        this.fragment.loadByFilter();
    }

    public ArticlesListCallback(RepositioningFragment fr, String source) {
        this.fragment = fr;
    }
}
