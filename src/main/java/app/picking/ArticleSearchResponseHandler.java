/*
 * Handles the text body of an article search reply for a PickingFragment in one of two modes,
 * fixed by which constructor is used. Mode 0 reads a lookup reply and calls back into
 * owner.searchArticles, with either the original query or the RetDescr value the reply carries.
 * Mode 1 parses a JSON array of articles into Listing objects and adds the valid ones to the
 * shared AppUtils.articleResults list. It then falls back to barcode parsing, loads a single match
 * at once, or opens ShowArticoliActivity so the operator can pick one. Parse failures in either
 * mode are reported on owner.rootView.
 */
package app.picking;

import com.android.volley.Response;
import android.content.Intent;
import android.text.TextUtils;

import app.almelio.AppUtils;
import app.almelio.SearchResultMode;

import com.melraren.oasispunta.ShowArticoliActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ArticleSearchResponseHandler implements Response.Listener<String> {
    /**
     * Set by the constructor and never changed afterwards; 0 selects the lookup branch in
     * onResponse, and every other value falls through to the article-array branch.
     */
    public final int mode;
    public final PickingFragment owner;
    public final String query;
    public final StockItem callback;
    public final boolean flag;
    public final int code;

    /**
     * Builds a mode 0 handler; the second argument becomes query, which is searched again
     * unchanged when the reply body is empty.
     */
    public ArticleSearchResponseHandler(PickingFragment owner, String code, StockItem loc, boolean flag, int code2) {
        mode = 0;
        this.owner = owner;
        this.query = code;
        this.callback = loc;
        this.flag = flag;
        this.code = code2;
    }

    @Override
    public final void onResponse(String response) {
        switch (mode) {
            case 0:
                try {
                    // With an empty or null body there is nothing to parse, so the search is rerun
                    // with the original query and the same callback, flag and code.
                    if (TextUtils.isEmpty(response)) {
                        owner.searchArticles(query, callback, flag, code);
                        return;
                    }
                    // Otherwise the body must be a JSON object holding a RetDescr string, which
                    // replaces the query; a malformed body or a missing key throws JSONException,
                    // and only the parsing error message is shown.
                    owner.searchArticles(new JSONObject(response).getString("RetDescr"), callback, flag, code);
                    return;
                } catch (JSONException error) {
                    AppUtils.showMessage(owner.rootView, "Errore durante la ricerca degli articoli. Errore di parsing.", 0, android.R.color.holo_red_dark);
                    error.printStackTrace();
                    return;
                }
        }
        // Mode 1 expects a JSON array of article objects; any exception from here on, parse or
        // otherwise, reaches the final catch, which shows both a message and a toast.
        try {
            JSONArray jsonArray = new JSONArray(response);
            int i = 0;
            while (true) {
                if (i < jsonArray.length()) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // getString throws when a key is absent, so each element must also carry
                    // Altezza, Lunghezza, Profondita and Peso, or the whole reply fails;
                    // artCodCommerciale and sotCodice are read with optString and may be missing.
                    String artCodLungo = jsonObject.getString("artCodLungo");
                    String artDescrizione = jsonObject.getString("artDescrizione");
                    String artCodice = jsonObject.getString("artCodice");
                    String Input = jsonObject.getString("Input");
                    String Quantita = jsonObject.getString("Quantita");
                    jsonObject.getString("Altezza");
                    jsonObject.getString("Lunghezza");
                    jsonObject.getString("Profondita");
                    jsonObject.getString("Peso");
                    String QuantitaImb = jsonObject.getString("QuantitaImb");
                    String FLottoFor = jsonObject.getString("FLottoFor");
                    String Marchio = jsonObject.getString("Marchio");
                    String UnitaImballo = jsonObject.getString("artUnitaImballo");
                    jsonObject.optString("artCodCommerciale");
                    String Codice = jsonObject.optString("sotCodice");
                    Listing listingItem = new Listing();
                    listingItem.longCode = artCodLungo;
                    listingItem.description = artDescrizione;
                    listingItem.code = artCodice;
                    listingItem.input = Input;
                    // Numeric text that does not parse falls back to 0.0 instead of rejecting the
                    // article, e.g. "12.5" gives 12.5 while "" or "n/d" gives 0.0.
                    double quantity = 0.0;
                    try {
                        quantity = Double.parseDouble(Quantita);
                    } catch (Exception e) {
                        quantity = 0.0;
                    }
                    listingItem.quantity = quantity;
                    double quantityImb = 0.0;
                    try {
                        quantityImb = Double.parseDouble(QuantitaImb);
                    } catch (Exception e2) {
                        quantityImb = 0.0;
                    }
                    listingItem.packageQty = quantityImb;
                    listingItem.trackingType = FLottoFor;
                    listingItem.brand = Marchio;
                    double packSize = 0.0;
                    try {
                        packSize = Double.parseDouble(UnitaImballo);
                    } catch (Exception e3) {
                        packSize = 0.0;
                    }
                    listingItem.packageUnit = packSize;
                    listingItem.subCode = Codice;
                    // Rows whose artCodice is empty or the literal text NULL are skipped. The rest
                    // are appended to the shared AppUtils.articleResults, which this handler never
                    // clears, so the size checks below also count any entries already in it.
                    if (!artCodice.equals("NULL") && !TextUtils.isEmpty(artCodice)) {
                        // The code ZZZZZ stops processing: the long code is shown in an error
                        // message, and break leaves the loop, so none of the result handling below
                        // runs for this reply.
                        if (artCodice.equals("ZZZZZ")) {
                            String message = "Ricerca tramite Codice Lungo Articolo Disabilitata. [" + artCodLungo + "]";
                            AppUtils.showMessage(owner.rootView, message, 0, android.R.color.holo_red_dark);
                            break;
                        }
                        AppUtils.articleResults.add(listingItem);
                    }
                    i++;
                } else {
                    // Reached once every element has been read; with no valid article the query is
                    // handed to PickingFragment.parseBarcode instead.
                    if (AppUtils.articleResults.size() == 0) {
                        PickingFragment.parseBarcode(owner, query);
                        return;
                    }
                    // A single result is loaded directly. The row chosen from the summary is
                    // copied when the flag is set or the owner has one.
                    if (AppUtils.articleResults.size() == 1) {
                        if (this.flag || !TextUtils.isEmpty(owner.lastArticleRow)) {
                            AppUtils.articleResults.get(0).rowNumber = owner.lastArticleRow;
                        }
                        // loadArtInMelmetro receives the single listing together with the original
                        // callback, code and query.
                        PickingFragment.loadArtInMelmetro(owner, AppUtils.articleResults.get(0), callback, code, query);
                        return;
                    }
                    // Two or more results open the picker with request code 3, labelled with the
                    // list id from MelmetroState.prelMovId and shown in
                    // SearchResultMode.NoQuantity; break then ends the loop.
                    Intent intent = new Intent(owner.activity, ShowArticoliActivity.class);
                    intent.putExtra("RifCaricoListaArticoli", "Id Lista: " + MelmetroState.prelMovId);
                    intent.putExtra("ModeArt", SearchResultMode.NoQuantity);
                    owner.activity.startActivityForResult(intent, 3);
                    break;
                }
            }
        } catch (Exception exception) {
            AppUtils.showMessage(owner.rootView, "Errore durante la ricerca degli articoli. Risposta non corretta dal server.", 0, android.R.color.holo_red_dark);
            AppUtils.showToast(owner.activity, "Errore nella ricerca: " + exception.getMessage());
            exception.printStackTrace();
        }
    }

    /**
     * Builds a mode 1 handler for the article-array reply; it takes the same values as the other
     * constructor, in a different argument order.
     */
    public ArticleSearchResponseHandler(PickingFragment owner, String query, boolean flag, StockItem callback, int code) {
        mode = 1;
        this.owner = owner;
        this.query = query;
        this.flag = flag;
        this.callback = callback;
        this.code = code;
    }
}
