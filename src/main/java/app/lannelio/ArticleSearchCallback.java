/*
 * Volley success listener for the article search screen, with behaviour chosen by the mode given
 * at construction. Mode 0 parses a JSON array of articles into the shared AppUtils.articles list.
 * It then loads details for a single hit, rejects more than 100 hits, or opens the choice list.
 * Any other mode reads a lot response and calls activity.search again with the resolved text, or
 * with the original term when the body is empty.
 */
package app.lannelio;

import com.android.volley.Response;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.material.snackbar.Snackbar;
import com.melraren.oasispunta.LocFromArt.LocazioneDaArticolo;
import com.melraren.oasispunta.ShowArticoliActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


import app.almelio.SearchResultMode;
import app.almelio.AppUtils;
import app.core.Article;

/**
 * Receives the server response for an article lookup.
 * A single class serves two distinct request types, selected by {@code mode}:
 *   mode 0 — article list lookup (populates AppUtils.articles, then opens the single article or the choice list)
 *   any other mode — lot lookup (resolves the lot code into an article, then searches again)
 */
public final class ArticleSearchCallback implements Response.Listener<String> {

    public final LocazioneDaArticolo activity;
    public final String              searchTerm;

    /** Request type: 0 = article list, any other value = lot code to article resolution */
    public final int mode;

    /**
     * The search term is kept only to show it in the "not found" message and to repeat the search.
     */
    public ArticleSearchCallback(LocazioneDaArticolo activity, String searchTerm, int mode) {
        this.mode       = mode;
        this.activity   = activity;
        this.searchTerm = searchTerm;
    }

    @Override
    public final void onResponse(String result) {
        switch (mode) {
            case 0:
                try {
                    JSONArray responseArray = new JSONArray(result);
                    // The shared list is cleared before filling, so results from an earlier search
                    // never mix with these.
                    AppUtils.articles.clear();
                    activity.searchField.getText().clear();
                    for (int i = 0; i < responseArray.length(); i++) {
                        JSONObject object = (JSONObject) responseArray.get(i);
                        String artCode        = object.getString("artCodice");
                        String longCode       = object.getString("artCodLungo").trim();
                        String description    = object.getString("artDescrizione");
                        String alphaLot       = AppUtils.normalizeCode(object.getString("artCodCommerciale"));
                        String category       = object.getString("mchDescrizione");
                        // Only code, long code, description, commercial code and category come
                        // from the server; the remaining fields start as zeros and empty strings.
                        Article art = new Article(0.0, 0.0, artCode, longCode, description, alphaLot, category, "", "", "", 0, 0, "", "");
                        AppUtils.articles.add(art);
                    }
                    if (!AppUtils.articles.isEmpty()) {
                        // One hit loads its details directly. More than 100 shows an error with
                        // the count, so 150 hits shows "[150]". Any count from 2 to 100 opens the
                        // choice screen.
                        if (AppUtils.articles.size() == 1) {
                            LocazioneDaArticolo.loadArticleDetails(activity, (Article) AppUtils.articles.get(0));
                        } else if (AppUtils.articles.size() > 100) {
                            AppUtils.showMessage(activity.rootLayout, "La ricerca ha restituito troppi articoli. [" + AppUtils.articles.size() + "]", Snackbar.LENGTH_LONG, android.R.color.holo_red_dark);
                        } else {
                            Intent intentScegliArt = new Intent(activity.activity, ShowArticoliActivity.class);
                            // NoQuantity tells the choice screen which display mode to use for
                            // these articles.
                            intentScegliArt.putExtra("ModeArt", SearchResultMode.NoQuantity);
                            activity.scannerLauncher.launch(intentScegliArt);
                        }
                    } else {
                        AppUtils.showMessage(activity.rootLayout, "Articolo non trovato. [" + searchTerm + "]", Snackbar.LENGTH_LONG, android.R.color.holo_red_dark);
                    }
                } catch (JSONException e) {
                    // Clearing on a parse error leaves no partly filled list for later screens to
                    // read.
                    AppUtils.articles.clear();
                    e.printStackTrace();
                }
                break;
            default:
                try {
                    // An empty body means the lot was not resolved, so the original term is
                    // searched again as typed.
                    if (TextUtils.isEmpty(result)) {
                        activity.search(searchTerm, false);
                    } else {
                        JSONObject jsonObj = new JSONObject(result);
                        // The value is discarded, but getString throws when "RetValue" is missing,
                        // which sends such responses to the parsing-error message.
                        jsonObj.getString("RetValue");
                        String artCodeOrName = jsonObj.getString("RetDescr");
                        // The second argument false is passed for every lot-driven search, while
                        // button and choice-list searches pass true.
                        activity.search(artCodeOrName, false);
                    }
                } catch (JSONException e) {
                    AppUtils.showMessage(activity.rootLayout, "Errore durante la ricerca del lotto. Errore di parsing.", Snackbar.LENGTH_LONG, android.R.color.holo_red_dark);
                    e.printStackTrace();
                }
                break;
        }
    }
}
