/*
 * Handles string replies of unrelated server calls by the kind fixed at construction. Each case
 * casts target, first and second to what its call needs, parses the JSON, and then either moves
 * its screen on or shows RetDescr or a parse-error message. Depending on the case, the reply is
 * read as a JSON object or as an array whose element 0 is used. Cases 4, 6, 7 and 24 return
 * instead of break, with the same effect because nothing follows the switch. A kind with no case
 * does nothing, and a target of the wrong type throws ClassCastException before any parsing.
 */
package app.handlers;

import com.android.volley.Response;
import com.melraren.oasispunta.MainActivity;
import com.melraren.oasispunta.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.almelio.AppUtils;
import app.transfer.AppState;
import app.transfer.Article;
import app.transfer.TransferFragment;

/**
 * Answers of several server calls; kind selects the call and how the targets are cast.
 */
public final class ArticleAliasCallback implements Response.Listener<String> {
    /**
     * Owner of the reply, usually the screen or fragment to update; its real type depends on kind.
     */
    public final Object target;
    /**
     * Per-call extras whose types also depend on kind. For 20, first is the article code and
     * second the barcode; for 24, first is the printer list to fill and second the movement id.
     */
    public final Object first;
    public final Object second;
    public final int kind;

    public ArticleAliasCallback(Object target, Object first, Object second, int kind) {
        this.target = target;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public void onResponse(String response) {
        switch (kind) {
            case 2: {
                // LISTA DI PRELIEVO, SendInsImei Mode=1: RetValue "0" stores the IMEI and the
                // quantity is sent; "1" is an IMEI already used; confirm is then given back.
                app.picking.PickingFragment f = (app.picking.PickingFragment) target;
                android.view.View view = (android.view.View) second;
                try {
                    JSONObject result = new JSONObject(response);
                    String retValue = result.getString("RetValue");
                    // Only the "0" path skips enableConfirm. The "1" path, any other value and a
                    // parse failure all re-enable it.
                    if (retValue.equals("0")) {
                        f.updateSpunte();
                    } else if (retValue.equals("1")) {
                        // first is the IMEI, echoed in the message.
                        AppUtils.showMessage(view, "Imei già inserito. [" + first + "]", 0, android.R.color.holo_red_dark);
                        f.enableConfirm();
                    } else {
                        AppUtils.showMessage(view, result.optString("RetDescr"), 0, android.R.color.holo_red_dark);
                        f.enableConfirm();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showMessage(view, "Errore durante il parsing di SendInsImei.", 0, android.R.color.holo_red_dark);
                    f.enableConfirm();
                }
                break;
            }
            case 5: {
                // MELMETRO CARICHI, AddTipoImballo (screen, PesoTotale, Reso): {RetValue, RetDescr};
                // "0" shows the packaging added and reloads the movement's list.
                com.melraren.oasispunta.MelmetroCarichiLocazioni.InsertBancaliActivity screen = (com.melraren.oasispunta.MelmetroCarichiLocazioni.InsertBancaliActivity) target;
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.getString("RetValue").equals("0")) {
                        // The packaging code shown is read from app.melmetro.AppState.session when
                        // the reply arrives, not carried by this callback.
                        AppUtils.showMessage(screen.anchorView, "Imballo [" + app.melmetro.AppState.session.typeCode + "] inserito sul movimento [" + screen.movementCode + "].", 0, android.R.color.holo_green_dark);
                        screen.loadPallets();
                    } else {
                        AppUtils.showMessage(screen.anchorView, result.optString("RetDescr"), 0, android.R.color.holo_red_dark);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showMessage(screen.anchorView, "Errore durante il parsing di AddTipoImballo.", 0, android.R.color.holo_red_dark);
                }
                break;
            }
            case 20: {
                // MELMETRO IN ENTRATA, InsertAlias (fragment, artCodice, barcode):
                // [{RetValue, RetDescr}]; "0" links the barcode, and the article is searched again
                // with it.
                app.almelio.ArticleCheckFragment fragment = (app.almelio.ArticleCheckFragment) target;
                try {
                    // Reply is an array and only element 0 is read. An empty array throws
                    // JSONException and ends in the parse-error message.
                    JSONObject result = new JSONArray(response).getJSONObject(0);
                    if (result.getString("RetValue").equals("0")) {
                        AppUtils.showMessage(fragment.messageLayout, "Barcode abbinato correttamente. [" + first + "] [" + second + "]", -1, android.R.color.holo_green_dark);
                        fragment.searchArticles((String) second, "", false);
                    } else {
                        AppUtils.showMessage(fragment.messageLayout, result.getString("RetDescr") + " [" + first + "] [" + second + "]", 0, android.R.color.holo_red_dark);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showMessage(fragment.messageLayout, "Errore durante il parsing [InsertAlias]. [" + first + "] [" + second + "]", 0, android.R.color.holo_red_dark);
                }
                break;
            }
            case 22: {
                // MELMETRO IN ENTRATA / CANTIERI, sp_PalmProc or SalvaMelmetro (fragment, mac, user):
                // {RetValue, RetDescr}; "0" closes the procedure with result 4, which reloads the
                // list of carichi with "Caricamento Carico Completato.".
                app.almelio.MelmetroFragment fragment = (app.almelio.MelmetroFragment) target;
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.getString("RetValue").equals("0")) {
                        // Result code 4 with TestataCarichiReturn set to true is set before
                        // finish(), so the calling screen receives it when this activity closes.
                        fragment.activity.setResult(4, new android.content.Intent().putExtra("TestataCarichiReturn", true));
                        fragment.activity.finish();
                    } else {
                        // Any value other than "0" leaves the activity open and passes RetDescr to
                        // showSaveError.
                        app.almelio.MelmetroFragment.showSaveError(fragment, result.optString("RetDescr"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    app.almelio.MelmetroFragment.showSaveError(fragment, "Errore durante il parsing di sp_PalmProc.");
                }
                break;
            }
            case 4: {
                // POSIZIONAMENTO, tab RIPO., RicercaArticoli (first = the searched code, second =
                // the start location to narrow to): parsed as the PREL. search does; one article
                // goes on to its picked rows, several open the chooser (request 3).
                app.positioning.PositioningFragment f = (app.positioning.PositioningFragment) target;
                try {
                    // The shared extraItems list is emptied first, so rows from an earlier search
                    // never mix with this reply.
                    app.positioning.StockState.extraItems.clear();
                    JSONArray arr = new JSONArray(response);
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        String id = obj.getString("artCodice");
                        // These getString results are discarded, but each call throws
                        // JSONException if its key is missing, so a row lacking any of them sends
                        // the whole reply to the parse-error branch.
                        obj.getString("Input");
                        obj.getString("Altezza");
                        obj.getString("Lunghezza");
                        obj.getString("Profondita");
                        obj.getString("Peso");
                        obj.getString("FLottoFor");
                        obj.getString("artUnitaImballo");
                        app.positioning.ArticleItem2 item = new app.positioning.ArticleItem2(obj.getString("artCodLungo"), obj.getString("artDescrizione"), id,
                                obj.getString("Quantita"), obj.getString("QuantitaImb"), obj.getString("Marchio"));
                        // Rows whose artCodice is empty or the text NULL are skipped without a
                        // message.
                        if (!id.equals("NULL") && !android.text.TextUtils.isEmpty(id)) {
                            // A ZZZZZ code stops parsing at once and returns without opening
                            // anything. Items added before it stay in extraItems.
                            if (id.equals("ZZZZZ")) {
                                AppUtils.showMessage(f.messageLayout, "Ricerca tramite Codice Lungo Articolo Disabilitata. [" + item.code + "]", 0, android.R.color.holo_red_dark);
                                return;
                            }
                            app.positioning.StockState.extraItems.add(item);
                        }
                    }
                    // Example: three rows, one with artCodice NULL, leave two items and open the
                    // chooser; a single valid row goes straight to loadArticleInLocation with
                    // second as the location.
                    if (app.positioning.StockState.extraItems.isEmpty()) {
                        AppUtils.showMessage(f.messageLayout, "Nessun Articolo trovato. [" + first + "]", 0, android.R.color.holo_red_dark);
                        // The search box is cleared only when nothing was found.
                        f.articleSearchInput.setText("");
                    } else if (app.positioning.StockState.extraItems.size() == 1) {
                        f.article = (app.positioning.ArticleItem2) app.positioning.StockState.extraItems.get(0);
                        app.positioning.PositioningFragment.loadArticleInLocation(f, (String) second);
                    } else {
                        android.content.Intent intent = new android.content.Intent(f.getActivity(), com.melraren.oasispunta.ShowArticoliActivity.class);
                        intent.putExtra("ModeArt", app.almelio.SearchResultMode.NoQuantity);
                        f.getActivity().startActivityForResult(intent, 3);
                    }
                } catch (JSONException e) {
                    AppUtils.showMessage(f.messageLayout, "Errore durante il parsing SearchArticolo", 0, android.R.color.holo_red_dark);
                    e.printStackTrace();
                }
                return;
            }
            case 24: {
                // POSIZIONAMENTO, GetStampanti?Mode=2 after the save (first = the list to fill,
                // second = the saved movement id): the printers go into a spinner in a dialog
                // whose OK prints the shelf labels (DialogConfirmListener 3). As after the print,
                // the flow always ends in the "add another" prompt.
                app.positioning.RepositioningFragment2 f = (app.positioning.RepositioningFragment2) target;
                // Unchecked cast. The caller's own list is cleared and refilled in place, and the
                // spinner adapter is built on that same list.
                java.util.ArrayList<String> printers = (java.util.ArrayList<String>) first;
                try {
                    JSONArray arr = new JSONArray(response);
                    printers.clear();
                    for (int i = 0; i < arr.length(); i++) {
                        printers.add(arr.getJSONObject(i).getString("Printer"));
                    }
                    // With no printers there is nothing to choose, so the dialog is skipped and
                    // the add-another prompt follows directly.
                    if (printers.isEmpty()) {
                        app.positioning.RepositioningFragment2.askAddAnother(f);
                        return;
                    }
                    android.widget.Spinner spinner = new android.widget.Spinner(f.activity);
                    android.widget.ArrayAdapter<String> adapter = new android.widget.ArrayAdapter<>(f.activity, android.R.layout.simple_spinner_item, printers);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(adapter);
                    AppUtils.setSpinnerSelection(spinner, f.scanMode);
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(f.activity);
                    // Not cancelable and with only an OK button, so the dialog closes only through
                    // its listener.
                    builder.setCancelable(false);
                    builder.setTitle("Stampa Etichette Scaffali");
                    builder.setView(spinner);
                    // The listener receives this callback, and with it the target, the printer
                    // list and the movement id, plus the spinner holding the choice.
                    builder.setPositiveButton("OK", new app.picking.DialogConfirmListener(this, 3, spinner));
                    builder.show();
                } catch (JSONException e) {
                    AppUtils.showMessage(f.rootLayout, "Errore durante il parsing GetStampanti", 0, android.R.color.holo_red_dark);
                    e.printStackTrace();
                    // A parse failure still goes on to the add-another prompt after the error
                    // message.
                    app.positioning.RepositioningFragment2.askAddAnother(f);
                }
                return;
            }
            case 8:
            case 9: {
                // DeleteBarcode (8) / DeleteImei (9) from the IMEI-barcode screen: RetValue 0 hides
                // the deleted row and reloads the list; anything else shows the server's text.
                app.adapter.ImeiScanContext adapter = (app.adapter.ImeiScanContext) target;
                String what = kind == 8 ? "Barcode" : "IMEI";
                try {
                    JSONObject result = new JSONArray(response).getJSONObject(0);
                    if (result.getString("RetValue").equals("0")) {
                        ((android.view.View) second).setVisibility(android.view.View.GONE);
                        AppUtils.showMessage(adapter.activity.messageContainer, what + " eliminato correttamente. [" + first + "]", 0, android.R.color.holo_green_dark);
                        // kind, not the reply, decides which list reloads; both reloads reuse
                        // adapter.quantity.
                        if (kind == 8) {
                            adapter.activity.loadBarcodes(adapter.quantity);
                        } else {
                            adapter.activity.loadImeiList(adapter.quantity);
                        }
                    } else {
                        AppUtils.showMessage(adapter.activity.messageContainer, result.optString("RetDescr"), 0, android.R.color.holo_red_dark);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showMessage(adapter.activity.messageContainer, "Errore durante la cancellazione " + what + ". [" + first + "]", 0, android.R.color.holo_red_dark);
                }
                break;
            }
            case 6: {
                // MELMETRO IN USCITA, CheckArt (first = the typed code, second = artCodice): the
                // article's row on the selected movements is bound to the check tab.
                app.calvario.StocktakeFragment f = (app.calvario.StocktakeFragment) target;
                try {
                    JSONArray arr = new JSONArray(response);
                    // An empty array means the article is on none of the selected movements, and
                    // f.article keeps its previous value.
                    if (arr.length() == 0) {
                        AppUtils.showMessage(f.rootView, "Articolo non presente nei movimenti selezionati. [" + first + "]", 0, android.R.color.holo_red_dark);
                        return;
                    }
                    // Only the first row is used, even when the array holds several; the row
                    // format is the one RiepilogoFragment.parseRow reads.
                    f.article = app.calvario.RiepilogoFragment.parseRow(arr.getJSONObject(0));
                    f.bindArticle();
                } catch (JSONException e) {
                    AppUtils.showMessage(f.rootView, "Errore durante il parsing CheckArt. [" + first + "]", 0, android.R.color.holo_red_dark);
                    e.printStackTrace();
                }
                return;
            }
            case 7: {
                // TRASFERIMENTI, GetRiepilogoORDM (first = MagSorg, second = the filter text): the
                // open order rows of the warehouse pair; their aliases are loaded next, the header
                // list is merged and the summary is filtered.
                TransferFragment f = (TransferFragment) target;
                try {
                    JSONArray arr = new JSONArray(response);
                    // AppState.articles is rebuilt from scratch on every reply, so it never holds
                    // rows from an earlier warehouse pair.
                    AppState.articles.clear();
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        Article a = new Article();
                        a.articleCode = obj.getString("artCodice");
                        a.code = obj.getString("artCodLungo");
                        // longCode copies code and description copies name; each pair comes from
                        // one JSON field.
                        a.longCode = a.code;
                        a.name = obj.getString("artDescrizione");
                        a.description = a.name;
                        // optString fields may be absent and become empty strings. getString
                        // fields are required, and a missing one aborts the whole parse.
                        a.extraDescription = obj.optString("artDescrizione2");
                        a.alternateCode = obj.optString("artCodAlternativo");
                        a.barcode = obj.optString("Barcode");
                        a.unit = obj.optString("Unita");
                        a.detail = obj.optString("Dettaglio");
                        a.note = obj.optString("Note");
                        a.lot = obj.optString("Lotto");
                        a.ordered = obj.getString("QtaOrdinata");
                        a.residual = obj.getString("Residuo");
                        a.quantity = obj.getString("QtaSpuntata");
                        a.imeiStatus = obj.getString("TipoImei");
                        a.readQuantity = obj.getString("ImeiLetti");
                        a.total = obj.getString("ImeiRichiesti");
                        AppState.articles.add(a);
                    }
                    // Reached only after the whole array parsed, so a parse failure skips the
                    // alias load, the header update and the filtering.
                    TransferFragment.loadAlias(f, (String) first, (String) second);
                    AppUtils.currentActivity.transferHeaderFragment.updateItemList();
                    // Filters with the same text the request carried and the current state of the
                    // differences-only switch.
                    TransferFragment.filterArticles(f, (String) second, f.differencesOnlySwitch.isChecked());
                } catch (JSONException e) {
                    AppUtils.showMessage(f.rootView, "Errore durante il parsing. [LoadRiepilogoORDM]", 0, android.R.color.holo_red_dark);
                    e.printStackTrace();
                    // On a parse error the header's refresh indicator is stopped here as well.
                    AppUtils.currentActivity.transferHeaderFragment.refreshLayout.setRefreshing(false);
                }
                // Runs on both paths, so this fragment's refresh indicator always stops once a
                // reply arrives.
                f.refreshLayout.setRefreshing(false);
                return;
            }
            case 19: {
                // CheckOperatore: RetValue 0 lets the operator in, 2 is a device not yet
                // registered, anything else is refused with the server's text.
                MainActivity activity = (MainActivity) target;
                try {
                    JSONObject result = new JSONArray(response).getJSONObject(0);
                    String retValue = result.getString("RetValue");
                    // Only RetValue 0 goes on to the license step; "2", any other value and a
                    // parse error all call resetLoginState.
                    if (retValue.equals("0")) {
                        // The token is generated from second, and requestLicense then receives
                        // first, that token and second.
                        String token = MainActivity.generateLicenseToken(activity, activity, (String) second);
                        MainActivity.requestLicense(activity, (String) first, token, (String) second);
                    } else if (retValue.equals("2")) {
                        // For a device not yet registered, the add-device dialog is shown before
                        // the login state is reset.
                        MainActivity.showAddMacDialog(activity);
                        activity.resetLoginState();
                    } else {
                        AppUtils.showMessage(activity.findViewById(R.id.coordLayout), result.getString("RetDescr"), 0, android.R.color.holo_red_dark);
                        activity.resetLoginState();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showMessage(activity.findViewById(R.id.coordLayout), "Errore durante il controllo Operatore. [Accesso]", 0, android.R.color.holo_red_dark);
                    activity.resetLoginState();
                }
                break;
            }
        }
    }
}
