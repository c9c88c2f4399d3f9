/*
 * Volley listener for one article's extra-data request. On success it turns the JSON array into
 * ArticleRow items, installs them in the activity's RecyclerView through a new ListAdapter, and
 * then shows the article's details. On a network error it prints the stack trace and shows a red
 * Snackbar that names the article's long code. Both callbacks use the activity and article fixed
 * at construction.
 */
package app.lannelio;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.google.android.material.snackbar.Snackbar;
import com.melraren.oasispunta.LocFromArt.LocazioneDaArticolo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


import app.almelio.AppUtils;
import app.core.AppConfig;
import app.core.Article;
import app.positioning.ArticleRow;
import app.adapter.ListAdapter;

/**
 * Receives the server response for article additional data.
 */
public final class AdditionalDataCallback implements Response.Listener<String>, Response.ErrorListener {

    public final LocazioneDaArticolo activity;
    public final Article             article;

    public AdditionalDataCallback(LocazioneDaArticolo activity, Article article) {
        this.activity = activity;
        this.article  = article;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        AppUtils.showMessage(activity.rootLayout, "Errore durante il caricamento dei dati Aggiuntivi. [" + article.longCode + "]", Snackbar.LENGTH_LONG, android.R.color.holo_red_dark);
    }

    @Override
    public void onResponse(String result) {
        try {
            JSONArray jsonArray = new JSONArray(result);
            ArrayList<ArticleRow> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject  = jsonArray.getJSONObject(i);
                String shelfLoc        = jsonObject.getString("Scaffale");
                // Commas become dots, so a quantity sent as "2,50" is stored as "2.50".
                String qty             = jsonObject.getString("Qta").replace(",", ".");
                String lotCode         = "";
                String lotiForString   = "";
                // Lot fields are read only when this config key is exactly "1". Otherwise they
                // stay empty strings, and the keys need not be in the JSON.
                if (AppConfig.getConfig("XSPULOTE").equals("1")) {
                    lotCode       = jsonObject.getString("LottoTes");
                    lotiForString = jsonObject.getString("LottoFor");
                }
                String lczCliente = "";
                String lczData    = "";
                // Customer and last-date fields follow the same rule under their own key, and are
                // trimmed of surrounding spaces.
                if (AppConfig.getConfig("XSPULOCL").equals("1")) {
                    lczCliente = jsonObject.getString("lczCliente").trim();
                    lczData    = jsonObject.getString("UltimaData").trim();
                }
                list.add(new ArticleRow(shelfLoc, qty, lotCode, lczCliente, lczData, lotiForString));
            }
            // An empty array still yields one placeholder row with quantity "0", so the list is
            // never blank.
            if (list.size() == 0) {
                list.add(new ArticleRow("Dati Assenti", "0", "-", "", "", ""));
            }
            activity.recyclerView.setAdapter(new ListAdapter(list, activity.activity));
            LocazioneDaArticolo.showArticleDetails(activity, article);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
