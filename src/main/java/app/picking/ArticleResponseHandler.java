/*
 * Handles the string body of a Volley request for one of two screens, chosen by the constructor
 * used. The picking constructor sets mode 0: the body is read as a JSON array of picking rows,
 * each turned into a RigaPrelievo. A single row is then bound to the PickingFragment, while
 * several rows are handed to ShowArticoliActivity for a choice. The arrival-check constructor sets
 * mode 1: the body is read as an array of articles collected in AppUtils.foundArticles, and their
 * count decides between not-found handling, loading the single article, or a choice screen. Parse
 * failures show a red message on the calling fragment.
 */
package app.picking;

import com.android.volley.Response;
import app.core.AppGlobals;
import android.content.Intent;
import android.text.TextUtils;

import com.melraren.oasispunta.ShowArticoliActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.melmetro.ArrivalCheckFragment;
import app.melmetro.ArticleItem;
import app.almelio.AppUtils;
import app.almelio.SearchResultMode;
import app.base.BaseFragment;

public final class ArticleResponseHandler implements Response.Listener<String> {
    /**
     * Holds a Listing in mode 0 and a String in mode 1; onResponse casts it according to mode, so
     * it must match the constructor that set mode.
     */
    public final Object primary;
    /**
     * Holds the StockItem, which may be null, in mode 0 and a String in mode 1, cast the same way
     * as primary.
     */
    public final Object secondary;
    /**
     * Cast to PickingFragment in mode 0 and to ArrivalCheckFragment otherwise.
     */
    public final BaseFragment callerFragment;
    /**
     * 0 selects the picking branch of onResponse; any other value, here always 1, selects the
     * arrival-check branch.
     */
    public final int mode;

    /**
     * Mode 0 stores the id argument here and passes it to bindArticle; mode 1 stores the qty
     * argument and passes it to handleArticleNotFound when nothing is found.
     */
    public final String str;

    /**
     * Mode 0 stores the int qty here for bindArticle; mode 1 stores code and passes it on to
     * loadArticleInCheck.
     */
    public final int code;

    // ArrivalCheckFragment
    public ArticleResponseHandler(ArrivalCheckFragment f, String qty, String index2, String mnemonic, int code) {
        this.mode = 1;
        this.callerFragment = f;
        this.code = code;
        this.str = qty;
        this.primary = index2;
        this.secondary = mnemonic;
    }

    // PickingFragment
    public ArticleResponseHandler(PickingFragment f, Listing article, StockItem articleData, int index, int qty, String id) {
        // Mode 0 routes onResponse to the picking branch; when articleData is null the Listing
        // keeps its own source fields.
        this.mode = 0;
        this.callerFragment = f;
        this.primary = article;
        this.secondary = articleData;
        this.code = qty;
        this.str = id;
    }

    @Override
    public final void onResponse(String response) {
        BaseFragment caller;
        String str = this.str;
        int code = this.code;
        Object secondary = this.secondary;
        Object primary = this.primary;
        caller = this.callerFragment;
        switch(this.mode) {
            case 0: {
                Exception e;
                try {
                    ArrayList al = new ArrayList();
                    JSONArray ja = new JSONArray(response);
                    int i2 = ja.length();
                    // An empty array means no picking row matched, so the checked-off items for
                    // the Listing are loaded instead and no RigaPrelievo is built.
                    if (i2 >= 1) {
                        int i = 0;
                        i2 = i;
                        while (i2 < ja.length()) {
                            JSONObject jo2 = ja.getJSONObject(i2);
                            jo2.optString("IdMov");
                            String rowNumber = jo2.optString("NRiga");
                            // Quantities may use a decimal comma, so it is swapped for a point
                            // before parsing. A missing or empty field makes parseDouble throw
                            // NumberFormatException, which is reported as a parsing error.
                            Double qty = Double.parseDouble(jo2.optString("QtaMov").replace(',', '.'));
                            Double qtaResiduo = Double.parseDouble(jo2.optString("ResiduoRiga").replace(',', '.'));
                            Double zSimbolo = Double.parseDouble(jo2.optString("ResiduoTot").replace(',', '.'));
                            Double qtaEvasa = Double.parseDouble(jo2.optString("QtaLetta").replace(',', '.'));
                            Double qtaNonEvasa = Double.parseDouble(jo2.optString("CasellaResiduo").replace(',', '.'));
                            Double qtaInCoda = Double.parseDouble(jo2.optString("QtaNonEvasa").replace(',', '.'));
                            Double qtaLettaTot = Double.parseDouble(jo2.optString("LettaTot").replace(',', '.'));
                            Double qtaInCodaTot = Double.parseDouble(jo2.optString("Giacenza").replace(',', '.'));
                            Double id2 = Double.parseDouble(jo2.optString("Disponibilita").replace(',', '.'));
                            String descrizione = jo2.optString("Articolo");
                            jo2.optString("sprMovId");
                            String imballo = jo2.optString("artUnitaImballo").replace(',', '.');
                            ArrayList arrayList = AppUtils.articles;
                            double d2 = 0.0;
                            try {
                                // Unlike the quantities above, a missing or malformed packing unit
                                // does not abort the response: it falls back to 0.0.
                                d2 = Double.parseDouble(imballo);
                            } catch (Exception e2) {
                            }
                            Double fqt = d2;
                            // Optional fields get defaults: artFQtaMinConf becomes "0" and
                            // Scaffale becomes "", and the last argument is true only when
                            // ObbScaffale equals "1".
                            al.add(new RigaPrelievo(rowNumber, qty, qtaResiduo, zSimbolo, qtaEvasa, descrizione, qtaNonEvasa, qtaInCoda, qtaLettaTot, qtaInCodaTot, id2, fqt, AppUtils.normalizeCode(jo2.optString("uniDescrizione")), jo2.optString("artFQtaMinConf", "0"), jo2.optString("Scaffale", ""), jo2.optString("ObbScaffale", "0").equals("1")));
                            i2++;
                        }
                    } else {
                        PickingFragment.loadSpunte((PickingFragment)((Object)caller), (Listing)primary);
                        return;
                    }
                    // The empty case has already returned, so this splits exactly one row from two
                    // or more.
                    if (al.size() == 1) {
                        Listing article = (Listing)primary;
                        StockItem articleData = (StockItem)secondary;
                        // Source fields are copied from the stock record onto the Listing, and its
                        // status is reset to MelmetroState.defaultStatus, before it is logged and
                        // bound.
                        if (articleData != null) {
                            article.sourceCode = articleData.sourceCode;
                            article.sourceName = articleData.sourceName;
                            article.sourceRef = articleData.sourceRef;
                            article.sourceNote = articleData.sourceNote;
                            article.status = MelmetroState.defaultStatus;
                        }
                        // Logs the found article with the fixed tag "PRV", the formatted current
                        // time, the stored MacAddress and Username preferences (empty when absent)
                        // and the current prelievo id.
                        AppGlobals.logFoundArticle(article.code, "PRV", AppUtils.formatTime(AppUtils.currentTime()), AppUtils.getPreferences(AppUtils.currentActivity).getString("MacAddress", ""), AppUtils.getPreferences(AppUtils.currentActivity).getString("Username", ""), AppUtils.currentActivity, MelmetroState.prelievo.id);
                        PickingFragment.loadVettore((PickingFragment)((Object)caller), article);
                        // bindArticle receives the single row together with the qty and id given
                        // to the constructor.
                        PickingFragment.bindArticle((PickingFragment)((Object)caller), article, (RigaPrelievo)al.get(0), code, str);
                    } else {
                        Intent intent = new Intent(((PickingFragment)((Object)caller)).activity, ShowArticoliActivity.class);
                        intent.putExtra("ModeArt", SearchResultMode.ListaPrelievo);
                        // The rows reach ShowArticoliActivity through the shared
                        // AppUtils.pickingRows rather than the Intent, so it is set before the
                        // activity starts; the choice comes back under request code 12.
                        AppUtils.pickingRows = al;
                        ((PickingFragment)((Object)caller)).activity.startActivityForResult(intent, 12);
                    }
                } catch (JSONException | NumberFormatException e3) {
                    // JSONException covers malformed JSON and NumberFormatException covers any
                    // quantity that fails to parse; either one aborts the whole response and
                    // nothing is bound.
                    e = e3;
                    AppUtils.showMessage(((PickingFragment)((Object)caller)).rootView, "Errore durante il parsing di GetArtInMelmetro.", 0, android.R.color.holo_red_dark);
                    e.printStackTrace();
                }
                return;
            }
            default: {
                ArrivalCheckFragment fragment = (ArrivalCheckFragment)caller;
                try {
                    JSONArray array = new JSONArray(response);

                    for(int index = 0; index < array.length(); ++index) {
                        JSONObject item = array.getJSONObject(index);
                        // getString throws JSONException when a key is missing, so in this branch
                        // every listed field is required in every element, and one bad element
                        // aborts the whole response.
                        String codLungo = item.getString("artCodLungo");
                        String descrizione = item.getString("artDescrizione");
                        String codice = item.getString("artCodice");
                        item.getString("Input");
                        Double quantita = Double.parseDouble(item.getString("Quantita").replace(',', '.'));
                        String altezza = item.getString("Altezza");
                        String lunghezza = item.getString("Lunghezza");
                        String profondita = item.getString("Profondita");
                        String peso = item.getString("Peso");
                        Double quantitaImb = Double.parseDouble(item.getString("QuantitaImb").replace(',', '.'));
                        String lottoFor = item.getString("FLottoFor");
                        Double.parseDouble(item.getString("artUnitaImballo").replace(',', '.'));
                        String marchio = item.getString("Marchio");
                        item.getString("artCodCommerciale");
                        ArticleItem article = new ArticleItem(codLungo, descrizione, codice, quantita, altezza, lunghezza, profondita, peso, quantitaImb, lottoFor, marchio);
                        // Elements whose artCodice is the literal "NULL" or empty are skipped, but
                        // only after their fields have been read and parsed, so a bad number in a
                        // skipped element still fails the response.
                        if(codice.equals("NULL") || (TextUtils.isEmpty(((CharSequence)codice)))) {
                            continue;
                        }

                        // The code "ZZZZZ" stops the loop at once: the message shows the long
                        // code, the form is cleared, and the count-based handling below is not
                        // reached.
                        if(codice.equals("ZZZZZ")) {
                            AppUtils.showMessage(fragment.rootView, "Ricerca tramite Codice Lungo Articolo Disabilitata. [" + codLungo + "]", 0, android.R.color.holo_red_dark);
                            fragment.clearForm();
                            return;
                        }

                        // Results are appended to the shared AppUtils.foundArticles, which this
                        // handler does not clear, and the switch below counts the whole list.
                        AppUtils.foundArticles.add(article);
                    }

                    ArrayList found = AppUtils.foundArticles;
                    switch(found.size()) {
                        case 0: {
                            ArrivalCheckFragment.handleArticleNotFound(fragment, str);
                            return;
                        }
                        case 1: {
                            // A single match is loaded directly, passing the two String values and
                            // the code given to the constructor.
                            ArrivalCheckFragment.loadArticleInCheck(fragment, (ArticleItem)found.get(0), ((String)primary), ((String)secondary), code);
                            break;
                        }
                        default: {
                            // Two or more matches open ShowArticoliActivity in NoQuantity mode
                            // with request code 3, started from AppUtils.currentActivity; no
                            // article data is put in the Intent.
                            Intent intent = new Intent(AppUtils.currentActivity, ShowArticoliActivity.class);
                            intent.putExtra("ModeArt", SearchResultMode.NoQuantity);
                            AppUtils.currentActivity.startActivityForResult(intent, 3);
                            break;
                        }
                    }

                    return;
                }
                catch(JSONException | NumberFormatException e) {
                    AppUtils.showMessage(fragment.rootView, "Errore durante la ricerca degli articoli. Errore di parsing.", 0, android.R.color.holo_red_dark);
                    e.printStackTrace();
                    return;
                }
            }
        }
    }
}
