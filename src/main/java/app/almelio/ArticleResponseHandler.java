/*
 * Parses a JSON array string from a Volley request and shows it on the ShowArticoliActivity
 * screen. In mode 0 the rows are stock locations for one article, and they become DetailRow items
 * for the location list. In any other mode the rows are article search hits, and they become
 * Article objects. One hit fills the header labels and passes its short code to
 * ShowArticoliActivity.loadArticleLocations, several hits switch the screen to MoreResults and a
 * picking list, and none shows a not-found message. Parse failures appear on the activity's
 * snackbar anchor.
 */
package app.almelio;

import com.android.volley.Response;
import android.text.TextUtils;
import android.view.View;

import app.adapter.ListAdapter;
import app.melmetro.DetailRow;

import com.melraren.oasispunta.ShowArticoliActivity;

import java.util.ArrayList;

import app.core.Article;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ArticleResponseHandler implements Response.Listener<String> {
    /**
     * Picks the branch in onResponse: 0 for the location rows, anything else for the article
     * search.
     */
    public final int mode;
    public final ShowArticoliActivity activity;
    /**
     * Used only for the placeholder row when no location comes back, and in the not-found message.
     */
    public final String articleCode;

    public ArticleResponseHandler(ShowArticoliActivity activity, String articleCode, int mode) {
        super();
        this.mode = mode;
        this.activity = activity;
        this.articleCode = articleCode;
    }

    @Override
    public void onResponse(String string) {
        switch (this.mode) {
            case 0: {
                try {
                    String code;
                    JSONArray jsonArray = new JSONArray(string);
                    // The three counters are zeroed before parsing, so they read "0" even when a
                    // later row fails to parse and the list is left as it was.
                    this.activity.unitText.setText("0");
                    this.activity.priceText.setText("0");
                    this.activity.emptyText.setText("0");
                    ArrayList<DetailRow> details = new ArrayList<DetailRow>();
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            code = jsonObject.getString("artCodice");
                            String location = jsonObject.getString("lczScaffale");
                            String date = jsonObject.getString("UltimaData");
                            String clientCode = jsonObject.getString("lczCliente");
                            // Quantities may arrive with a decimal comma, so "12,5" becomes "12.5"
                            // and then 12.5. A missing key falls back to "0", while a present but
                            // non-numeric value throws NumberFormatException and ends in the catch
                            // below.
                            double available = Double.parseDouble(jsonObject.optString("lczQtaDisp", "0").replace(',', '.'));
                            double inPreparation = Double.parseDouble(jsonObject.optString("inPrelievo", "0").replace(',', '.'));
                            double dispMag = Double.parseDouble(jsonObject.optString("DispMag", "0").replace(',', '.'));
                            double giacMag = Double.parseDouble(jsonObject.optString("GiacMag", "0").replace(',', '.'));
                            double artSottoscorta = Double.parseDouble(jsonObject.optString("artSottoscorta", "0").replace(',', '.'));
                            // tsfCodice is optional and becomes an empty string when absent,
                            // unlike the four getString keys above, whose absence throws
                            // JSONException.
                            String tsfCodice = jsonObject.optString("tsfCodice", "");
                            details.add(new DetailRow(code, location, available, date, clientCode, inPreparation, dispMag, giacMag, tsfCodice, artSottoscorta));
                        }
                    } else {
                        // An empty array still gives the list one row: the searched code, "-" as
                        // location and zero quantities.
                        details.add(new DetailRow(this.articleCode, "-", 0.0, "", "", 0.0, 0.0, 0.0, "", 0.0));
                    }
                    // The adapter is replaced only after every row has parsed, so one bad row
                    // leaves the old list and the hidden panel untouched.
                    this.activity.locationList.setAdapter(new ListAdapter(this.activity.self, details, 1));
                    this.activity.hiddenPanel.setVisibility(View.VISIBLE);
                }
                catch (JSONException | NumberFormatException e) {
                    AppUtils.showMessage(this.activity.snackbarAnchor, "Errore durante il parsing di GetLocazioniReal.", 0, android.R.color.holo_red_dark);
                    e.printStackTrace();
                }
                return;
            }
            default:
        }
        try {
            JSONArray jsonArray = new JSONArray(string);
            ArrayList<Article> articleDetails = new ArrayList<Article>();
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jSONObject = (JSONObject)jsonArray.get(i);
                String codeShort = jSONObject.getString("artCodice");
                String codeLong = jSONObject.getString("artCodLungo");
                String description = jSONObject.getString("artDescrizione");
                String commercialCode = jSONObject.getString("artCodCommerciale");
                String familyDescription = jSONObject.getString("mchDescrizione");
                // Only the five identity fields come from the server; the quantities are zero and
                // the other text fields are empty.
                articleDetails.add(new Article(0.0, 0.0, codeShort, codeLong, description, commercialCode, familyDescription, "", "", "", 0, 0, "", ""));
            }
            if (articleDetails.size() == 1) {
                this.activity.quantityLabel.setText(articleDetails.get(0).longCode.trim());
                // Example: commercial code " AB1 " and description "Vite" give "AB1 - Vite"; a
                // blank commercial code gives just "Vite".
                String displayText = articleDetails.get(0).commercialCode.trim();
                if (!TextUtils.isEmpty(displayText)) {
                    displayText = displayText + " - ";
                }
                displayText = displayText + articleDetails.get(0).description;
                this.activity.quantityValue.setText(displayText);
                ShowArticoliActivity.loadArticleLocations(this.activity, articleDetails.get(0).code);
                return;
            }
            if (articleDetails.size() > 1) {
                // With several hits the location list is cleared and the choice is left to the
                // picking list instead of loading locations.
                this.activity.mode = SearchResultMode.MoreResults;
                this.activity.scrollView.setVisibility(View.VISIBLE);
                this.activity.zeroPanel.setVisibility(View.GONE);
                this.activity.locationList.setAdapter(null);
                this.activity.showPickingList(articleDetails);
                return;
            }
            // With zero hits the message names the searched code and the search field is emptied
            // for the next input.
            AppUtils.showMessage(this.activity.snackbarAnchor, "Errore. Articolo " + this.articleCode + " non trovato.", 0, android.R.color.holo_red_dark);
            this.activity.searchField.setText("");
            return;
        }
        catch (JSONException e) {
            AppUtils.showMessage(this.activity.snackbarAnchor, "Errore durante il parsing di StartSearchArticolo.", 0, android.R.color.holo_red_dark);
            e.printStackTrace();
            return;
        }
    }
}
