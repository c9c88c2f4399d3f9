/*
 * Serves a SearchListFragment in three roles: swipe-to-refresh listener, Volley success listener
 * and Volley error listener. A swipe asks the fragment to load its rows again. On success it stops
 * the refresh spinner, parses the body as a JSON array and rebuilds the fragment's allRows with
 * one Row per element. It then filters those rows again with the text currently in the search box.
 * A request error or a parse error shows a red message in the fragment's root view.
 */
package app.handlers;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.almelio.AppUtils;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class RowsLoadCallback implements SwipeRefreshLayout.OnRefreshListener, 
Response.Listener<String>, Response.ErrorListener {
    public final SearchListFragment fragment;
    public RowsLoadCallback(SearchListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.loadRows();
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        // A network failure leaves allRows and the refresh spinner as they are; this handler does
        // not call setRefreshing(false).
        AppUtils.showMessage(fragment.rootView, "Errore durante la chiamata di [LoadRighe].", 0,
                android.R.color.holo_red_dark);
    }

    @Override
    public void onResponse(String response) {
        SearchListFragment pinstance = this.fragment;
        try {
            // The spinner stops before parsing starts, so it also stops when the body turns out to
            // be malformed.
            pinstance.refreshLayout.setRefreshing(false);
            JSONArray arr = new JSONArray(response);
            // A fresh list replaces the old one, so rows from an earlier load never mix with this
            // one; if parsing fails partway, allRows keeps only the elements read before the bad
            // one and no filtering runs.
            pinstance.allRows = new ArrayList();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject item = arr.getJSONObject(i);
                // getString throws JSONException when a key is absent, so one element missing any
                // of these keys stops the whole load at that point.
                String pMmrID = item.getString("mmrID");
                String pMmrMovID = item.getString("mmrMovId");
                String productId = item.getString("mmrArticolo");
                String code = item.getString("mmrCodLungo").trim();
                String desc = item.getString("mmrDescrizione");
                String lotI = item.getString("mmrUnitaConfez");
                String um = item.getString("mmrUnitaMisura");
                String shelfS = item.getString("mmrScaffaleS").trim();
                String shelfD = item.getString("mmrScaffaleD").trim();
                String lottoTes = item.getString("mmrLottoTes");
                String lottoForn = item.getString("mmrLottoFor");
                // The comma decimal separator is swapped for a dot before parsing, so "12,5"
                // becomes 12.5; a non-numeric value throws NumberFormatException, which this catch
                // does not handle.
                double quantity = Double.parseDouble(item.getString("mmrQuantita").replace(',', '.'));
                String prezzo = item.getString("mmrPrezzoUn");
                String cod_interno = item.getString("artMarchio");
                String brand = item.getString("mchDescrizione");
                String cod_alter = item.getString("artCodCommerciale");

                Row obj = new Row();
                obj.code = code;
                obj.description = desc;
                obj.shelfStart = shelfS;
                obj.shelfEnd = shelfD;
                
                obj.quantity = quantity;
                obj.brand = brand;
                obj.commercialCode = cod_alter;
                pinstance.allRows.add(obj);
            }
            // Filtering again with the current search text keeps the visible list in step with
            // what is typed after each reload.
            SearchListFragment.filterRows(pinstance, pinstance.searchInput.getText().toString());
        } catch (JSONException e) {
            AppUtils.showMessage(pinstance.rootView, "Errore durante il Parsing di [LoadRighe].", 0,
                    android.R.color.holo_red_dark);
        }
    }
}
