/*
 * Handles the LoadArticoli response for a movement: each JSON row becomes a DeliveryTarget in the
 * screen's articles list, then the adapter is refreshed and the empty view is hidden. Network
 * errors and malformed rows are both logged and reported through AppUtils.showMessage.
 */
package app.delivery;

import app.core.AppConfig;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import android.view.View;

import com.melraren.oasispunta.MelmetroVettori.VettoriArticoliMovimento;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.almelio.AppUtils;

public final class ArticoliCallback implements Response.Listener<String>, Response.ErrorListener {
    public final VettoriArticoliMovimento movimento;

    public ArticoliCallback(VettoriArticoliMovimento movimento) {
        this.movimento = movimento;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        AppUtils.showMessage(movimento.context, "Errore durante la chiamata LoadArticoli", 0, android.R.color.holo_red_dark);
    }

    @Override
    public void onResponse(String response) {
        VettoriArticoliMovimento ArticoliVettori = movimento;
        try {
            JSONArray array = new JSONArray(response);
            DeliveryTarget target;
            JSONObject obj;
            // The list is emptied before the size check, so an empty response clears the old
            // articles. In that branch the adapter is not notified and only the empty view's text
            // changes.
            ArticoliVettori.articles.clear();
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    obj = array.getJSONObject(i);
                    target = new DeliveryTarget();
                    // Here the DeliveryTarget fields hold article data: code is the long code,
                    // company the quantity, name the description, address the commercial code and
                    // city the operator.
                    target.code = obj.getString("mmrCodLungo");
                    // The quantity arrives with a comma decimal separator, e.g. "2,5" becomes 2.5
                    // before formatting. A non-numeric value throws NumberFormatException, which
                    // the catch below reports as a parsing error.
                    target.company = AppConfig.formatAmount(Double.parseDouble(obj.getString("mmrQuantita").replace(",", ".")));
                    target.name = obj.getString("mmrDescrizione");
                    target.address = obj.getString("artCodCommerciale");
                    target.city = obj.getString("mmrOperatore");
                    ArticoliVettori.articles.add(target);
                }
                // The adapter is notified once, after the whole loop. A parse failure mid-loop
                // skips this call, so the empty view stays as it was.
                ArticoliVettori.adapter.notifyDataSetChanged();
                ArticoliVettori.emptyView.setVisibility(View.GONE);
            } else
                ArticoliVettori.emptyView.setText("Nessun Articolo valido nel documento.");
        } catch (JSONException | NumberFormatException e) {
            AppUtils.showMessage(ArticoliVettori.context, "Errore durante il parsing LoadArticoli", 0, android.R.color.holo_red_dark);
            e.printStackTrace();
        }
    }
}
