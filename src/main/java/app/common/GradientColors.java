/*
 * Serves as the Volley listener for several unrelated requests: kind picks the reply format, the
 * screen class target is cast to, and what extra carries, so a listener must be built with the
 * kind that matches its request. Successful replies are parsed and handed to static helpers or
 * fields of that screen, and parse errors become red snackbars or a toast there. The failure side
 * reacts only for kind 3. A second constructor makes the object the holder of an operator-code
 * dialog instead, with kind 0, which neither callback handles.
 */
package app.common;

import android.content.Intent;

import com.android.volley.Response;
import com.melraren.oasispunta.ShowArticoliActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.almelio.AppUtils;
import app.almelio.SearchResultMode;
import app.handlers.ArticleMovementFragment;
import app.handlers.Registry;
import app.model.ArticleItem;

/**
 * Success listener shared by several screens; kind says which request it answers and what
 * target and extra are.
 */
public final class GradientColors implements Response.Listener<String>, Response.ErrorListener {

    public final Object target;
    public final int kind;
    /**
     * Per kind: the searched text, the article, the list code, the filter text, the row holder,
     * the message view or null.
     */
    public final Object extra;

    public GradientColors(Object target, int kind, Object extra) {
        this.target = target;
        this.kind = kind;
        this.extra = extra;
    }

    @Override
    public void onResponse(String response) {
        // Kinds not listed, including 0 of the dialog form, ignore the reply.
        switch (kind) {
            case 6: {
                // POSIZIONAMENTO, tab PREL., RicercaLotto: as in the other lot searches of the
                // app the reply is {RetValue, RetDescr} with the lot's article code in RetDescr,
                // which is then searched; an empty body searches the typed text as an article.
                app.positioning.RepositioningFragment2 f = (app.positioning.RepositioningFragment2) target;
                try {
                    if (android.text.TextUtils.isEmpty(response)) {
                        f.searchArticles((String) extra, "");
                    } else {
                        // A body that is not a JSON object, such as plain text, ends in the
                        // parse-error snackbar.
                        JSONObject obj = new JSONObject(response);
                        // Only RetValue "0" counts as found; any other value shows RetDescr as the
                        // error, and a missing key lands in the catch.
                        if (obj.getString("RetValue").equals("0")) {
                            f.searchArticles(obj.getString("RetDescr"), "");
                        } else {
                            AppUtils.showMessage(f.rootLayout, obj.getString("RetDescr"), 0, android.R.color.holo_red_dark);
                        }
                    }
                } catch (JSONException e) {
                    AppUtils.showMessage(f.rootLayout, "Errore durante il parsing RicercaLotto", 0, android.R.color.holo_red_dark);
                    e.printStackTrace();
                }
                return;
            }
            case 7: {
                // POSIZIONAMENTO, tab RIPO., RicercaLotto: same reply as kind 6.
                app.positioning.PositioningFragment f = (app.positioning.PositioningFragment) target;
                // Differs from kind 6 only in the screen class, its searchArticle method and the
                // messageLayout it reports on.
                try {
                    if (android.text.TextUtils.isEmpty(response)) {
                        f.searchArticle((String) extra, "");
                    } else {
                        JSONObject obj = new JSONObject(response);
                        if (obj.getString("RetValue").equals("0")) {
                            f.searchArticle(obj.getString("RetDescr"), "");
                        } else {
                            AppUtils.showMessage(f.messageLayout, obj.getString("RetDescr"), 0, android.R.color.holo_red_dark);
                        }
                    }
                } catch (JSONException e) {
                    AppUtils.showMessage(f.messageLayout, "Errore durante il parsing RicercaLotto", 0, android.R.color.holo_red_dark);
                    e.printStackTrace();
                }
                return;
            }
            case 4: {
                // LISTA DI PRELIEVO, VisSpunte Modo=3 after GetArtInMelmetro found no open row:
                // an article already checked on the list is complete, any other is not on it.
                app.picking.PickingFragment f = (app.picking.PickingFragment) target;
                app.picking.Listing article = (app.picking.Listing) extra;
                try {
                    JSONArray arr = new JSONArray(response);
                    boolean checked = false;
                    for (int i = 0; i < arr.length(); i++) {
                        // Codes are compared trimmed and ignoring case; a row without artCodice
                        // reads as empty and matches only a blank article code.
                        if (arr.getJSONObject(i).optString("artCodice").trim().equalsIgnoreCase(article.code.trim())) {
                            checked = true;
                        }
                    }
                    if (checked) {
                        AppUtils.showMessage(f.rootView, "Articolo [" + article.longCode.trim() + "] già prelevato completamente.", 0, android.R.color.holo_orange_dark);
                    } else {
                        AppUtils.showMessage(f.rootView, "Articolo [" + article.longCode.trim() + "] non presente nella lista di prelievo.", 0, android.R.color.holo_red_dark);
                    }
                    // Reached after either message but not after a parse error, which leaves the
                    // article in place.
                    f.resetArticle();
                } catch (JSONException e) {
                    AppUtils.showMessage(f.rootView, "Errore durante il parsing di VisSpunte.", 0, android.R.color.holo_red_dark);
                    e.printStackTrace();
                }
                return;
            }
            case 5: {
                // LISTA DI PRELIEVO, LisPreExists: RetValue "0" = the list exists; it is then
                // added (asking the operator first when required).
                com.melraren.oasispunta.ListaDiPrelievoClasses.SceltaListaPrelievoActivity a = (com.melraren.oasispunta.ListaDiPrelievoClasses.SceltaListaPrelievoActivity) target;
                String code = (String) extra;
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getString("RetValue").equals("0")) {
                        // RetDescr, Descrizione and Cliente are read with optString, so missing
                        // ones reach confirmPickList as empty strings.
                        com.melraren.oasispunta.ListaDiPrelievoClasses.SceltaListaPrelievoActivity.confirmPickList(a, code, obj.optString("RetDescr"), obj.optString("Descrizione"), obj.optString("Cliente"));
                    } else {
                        String message = obj.optString("RetDescr");
                        // An empty RetDescr is replaced by a message naming the list code.
                        AppUtils.showMessage(a.messageView, message.isEmpty() ? "Lista di prelievo [" + code + "] non esistente." : message, 0, android.R.color.holo_red_dark);
                    }
                } catch (JSONException e) {
                    AppUtils.showMessage(a.messageView, "Errore durante il parsing VerifyExistListaPrelievo", 0, android.R.color.holo_red_dark);
                    e.printStackTrace();
                }
                return;
            }
            case 11: {
                // MELMETRO IN USCITA, LoadRiepilogo (extra = the article code or null): the rows
                // of the selected movements, summed by code and warehouse, fill the summary tab.
                app.calvario.RiepilogoFragment f = (app.calvario.RiepilogoFragment) target;
                // extra is not read by this kind; only the sender of the request uses it.
                try {
                    JSONArray arr = new JSONArray(response);
                    // Cleared first, so the summary never mixes two replies; an error partway
                    // leaves the rows parsed so far, and the old adapter stays.
                    f.rows.clear();
                    for (int i = 0; i < arr.length(); i++) {
                        f.rows.add(app.calvario.RiepilogoFragment.parseRow(arr.getJSONObject(i)));
                    }
                    // A new adapter over the aggregated rows replaces the old one on every reply.
                    f.recyclerView.setAdapter(new app.adapter.MainListAdapter(app.calvario.RiepilogoFragment.aggregateRows(f)));
                } catch (JSONException e) {
                    AppUtils.showMessage(f.rootView, "Errore durante il parsing degli articoli [LoadRiepilogo]", 0, android.R.color.holo_red_dark);
                    e.printStackTrace();
                }
                // Outside the try, so the refresh spinner stops after a parse error too.
                f.refreshLayout.setRefreshing(false);
                return;
            }
            case 12: {
                // TRASFERIMENTI, GetAlias (extra = the filter text): each alias barcode is added
                // to the rows of its article, then the summary is filtered again.
                app.transfer.TransferFragment f = (app.transfer.TransferFragment) target;
                try {
                    JSONArray arr = new JSONArray(response);
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        // Every transfer article with the alias's article code gets the barcode,
                        // and a barcode already in the list is added again when the same reply
                        // repeats.
                        for (app.transfer.Article a : app.transfer.AppState.articles) {
                            if (a.articleCode.equals(obj.getString("artCodice"))) {
                                a.barcodes.add(obj.getString("Barcode").trim());
                            }
                        }
                    }
                    // Filtering runs once, after all aliases are added, with the switch's current
                    // state.
                    app.transfer.TransferFragment.filterArticles(f, (String) extra, f.differencesOnlySwitch.isChecked());
                } catch (JSONException e) {
                    AppUtils.showMessage(f.rootView, "Errore durante il parsing. [LoadAlias]", 0, android.R.color.holo_red_dark);
                    e.printStackTrace();
                }
                // Both spinners stop even after a parse error; this needs the TRASFERIMENTI page 0
                // built by TabPagerAdapter.
                AppUtils.currentActivity.transferHeaderFragment.refreshLayout.setRefreshing(false);
                f.refreshLayout.setRefreshing(false);
                return;
            }
            case 14: {
                // GetLocazioni of an expanded article row (ArticleAdapter): the shelves of the
                // article go into the row's shelf list; an empty reply shows the placeholder row.
                app.adapter.ArticleAdapter adapter = (app.adapter.ArticleAdapter) target;
                try {
                    JSONArray arr = new JSONArray(response);
                    // Raw list, filled with DetailRow objects in reply order.
                    java.util.ArrayList rows = new java.util.ArrayList();
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        // Numbers may come with a decimal comma, so "1,5" becomes 1.5. A missing
                        // numeric field counts as 0 and a missing tsfCodice as empty, but
                        // artCodice and lczScaffale are required.
                        rows.add(new app.melmetro.DetailRow(obj.getString("artCodice"), obj.getString("lczScaffale"),
                                Double.parseDouble(obj.optString("lczQtaDisp", "0").replace(',', '.')),
                                obj.optString("UltimaData"), obj.optString("lczCliente"),
                                Double.parseDouble(obj.optString("inPrelievo", "0").replace(',', '.')),
                                Double.parseDouble(obj.optString("DispMag", "0").replace(',', '.')),
                                Double.parseDouble(obj.optString("GiacMag", "0").replace(',', '.')),
                                obj.optString("tsfCodice", ""),
                                Double.parseDouble(obj.optString("artSottoscorta", "0").replace(',', '.'))));
                    }
                    // extra is the view holder of the expanded row the shelves belong to.
                    app.adapter.ArticleAdapter.showLocations(adapter, rows, (app.adapter.ArticleViewHolder) extra);
                } catch (JSONException | NumberFormatException e) {
                    // NumberFormatException is caught too, for a numeric field such as "abc" or an
                    // empty string sent by the server.
                    e.printStackTrace();
                    AppUtils.showToast(adapter.context, "Errore durante il parsing di GetLocazioni.");
                }
                return;
            }
            case 1: {
                // CREAZIONE CAUSALI, GetArticoli: one article is checked at once, several are
                // offered in the chooser, none is reported as not found.
                ArticleMovementFragment f = (ArticleMovementFragment) target;
                try {
                    JSONArray arr = new JSONArray(response);
                    // Registry.causaliList is shared and cleared on every reply, so afterwards it
                    // holds only this search's articles.
                    Registry.causaliList.clear();
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        ArticleItem item = new ArticleItem();
                        item.code = obj.getString("artCodice");
                        item.name = obj.getString("artCodLungo");
                        item.description = obj.getString("artDescrizione");
                        // All five fields are required; one missing ends the reply in the
                        // parse-error message with the list already cleared.
                        item.groupCode = obj.getString("artCodCommerciale");
                        item.groupDescription = obj.getString("mchDescrizione");
                        Registry.causaliList.add(item);
                    }
                    if (Registry.causaliList.isEmpty()) {
                        // extra, the searched text, goes to showNotFound.
                        ArticleMovementFragment.showNotFound(f, (String) extra);
                    } else if (Registry.causaliList.size() == 1) {
                        f.article = (ArticleItem) Registry.causaliList.get(0);
                        ArticleMovementFragment.requestArticleCheck(f);
                    } else {
                        Intent intent = new Intent(f.activity, ShowArticoliActivity.class);
                        // The chooser opens in NoQuantity mode through imeiScanLauncher, so its
                        // answer comes back to that launcher's callback in the fragment.
                        intent.putExtra("ModeArt", SearchResultMode.NoQuantity);
                        f.imeiScanLauncher.launch(intent);
                    }
                } catch (JSONException e) {
                    AppUtils.showMessage(f.rootView, "Errore durante il parsing della ricerca articoli.", 0,
                            android.R.color.holo_red_dark);
                    e.printStackTrace();
                }
                return;
            }
        }
    }

    /** The operator dialog of the pick-list screen: builder and its code field (dialog form). */
    public Object builder;
    /**
     * Null in the listener form; set only by the dialog constructor.
     */
    public Object inputField;

    /** Dialog form: an AlertDialog builder whose view is one operator-code field. */
    public GradientColors(android.app.Activity activity) {
        // kind 0 and a null extra leave both callbacks with nothing to do for this form.
        this.target = activity;
        this.kind = 0;
        this.extra = null;
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        // Not cancelable, so back or a tap outside does not close it; only a button can, and none
        // is added here.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setTitle("Operatore");
        dialogBuilder.setMessage("Inserire il codice operatore.");
        com.google.android.material.textfield.TextInputLayout layout = new com.google.android.material.textfield.TextInputLayout(activity, null);
        // setPadding takes pixels, so the side margins look narrower on denser screens.
        layout.setPadding(50, 0, 50, 0);
        com.google.android.material.textfield.TextInputEditText field = new com.google.android.material.textfield.TextInputEditText(activity);
        field.setMaxLines(1);
        // setSingleLine keeps Enter from adding a second line.
        field.setSingleLine(true);
        field.setHint("Operatore");
        layout.addView(field);
        dialogBuilder.setView(layout);
        // Kept as Object, so users must cast them back to the AlertDialog builder and the
        // TextInputEditText.
        this.builder = dialogBuilder;
        this.inputField = field;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        error.printStackTrace();
        // Only kind 3 reacts; every other failure is only printed, so the screen waiting on it
        // gets no message.
        switch (this.kind) {
            // extra here is the view the message anchors on, not a search text.
            case 3: {
                // LISTA DI PRELIEVO, SendInsImei failed: the confirm button is given back.
                AppUtils.showMessage((android.view.View) extra, "Errore durante la chiamata SendInsImei", 0, android.R.color.holo_red_dark);
                ((app.picking.PickingFragment) target).enableConfirm();
                return;
            }
        }
    }
}
