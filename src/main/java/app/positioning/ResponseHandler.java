/*
 * Handles the Volley results of the positioning screen's server calls, with the integer mode
 * naming the call an instance belongs to and writing results into the shared PositioningFragment.
 * Errors print the stack trace and show a red message naming the call. Mode 2 fills the shared
 * StockState.scannedItems with source locations and then selects one or opens a chooser. Mode 4
 * resolves a typed shelf code, mode 6 reads the outcome of a move, and any other mode fills the
 * fragment's result list with stock rows. JSON parsing failures are shown as messages, except in
 * the default branch, which only prints them.
 */
package app.positioning;

import app.core.AppConfig;
import app.almelio.AppUtils;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import android.content.Intent;

import com.melraren.oasispunta.ShowArticoliActivity;
import com.melraren.oasispunta.MelmetroCarichiLocazioni.ShowScaffali;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.ListAdapter;
import app.melmetro.ScaffaleItem;
import app.almelio.SearchResultMode;

public final class ResponseHandler implements Response.ErrorListener, Response.Listener<String> {
    /**
     * The same value selects both the error branch and the success branch, so one instance serves
     * one kind of request.
     */
    public final int mode;
    public final PositioningFragment fragment;

    public ResponseHandler(PositioningFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        PositioningFragment target = this.fragment;
        switch(this.mode) {
            case 0: {
                error.printStackTrace();
                AppUtils.showMessage(target.messageLayout, "Errore durante la chiamata RicercaLotto", 0, android.R.color.holo_red_dark);
                return;
            }
            case 1: {
                error.printStackTrace();
                AppUtils.showMessage(target.messageLayout, "Errore durante la chiamata SearchArticolo", 0, android.R.color.holo_red_dark);
                return;
            }
            case 3: {
                error.printStackTrace();
                AppUtils.showMessage(target.messageLayout, "Errore durante la chiamata GetArtInLczPartenza", 0, android.R.color.holo_red_dark);
                return;
            }
            case 5: {
                error.printStackTrace();
                AppUtils.showMessage(target.messageLayout, "Errore durante la chiamata SearchLocazione", 0, android.R.color.holo_red_dark);
                return;
            }
            case 7: {
                error.printStackTrace();
                AppUtils.showMessage(target.messageLayout, "Errore durante la chiamata. [VerifyArticolo]", 0, android.R.color.holo_red_dark);
                return;
            }
        }

        error.printStackTrace();
        // Modes not matched above, such as 2, 4 and 6, fall through to this generic message, which
        // reads the code of the fragment's current article.
        AppUtils.showMessage(target.messageLayout, "Errore durante il caricamento dei dati Aggiuntivi. [" + target.article.code + "]", 0, android.R.color.holo_red_dark);
    }

    @Override
    public void onResponse(String response) {
        PositioningFragment target = this.fragment;
        switch(this.mode) {
            case 2: {
                try {
                    // optString returns an empty string for a missing key, so incomplete rows
                    // still produce a LocationItem instead of failing the parse.
                    JSONArray items = new JSONArray(response);
                    // The shared list is emptied before refilling, so after this call it holds
                    // only the rows of this response.
                    StockState.scannedItems.clear();
                    for(int index = 0; index < items.length(); ++index) {
                        JSONObject item = items.getJSONObject(index);
                        item.optString("slpID");
                        String lczId = item.optString("slpLczId");
                        String articleCode = item.optString("artCodLungo");
                        item.optString("lczMagazzino");
                        String shelf = item.optString("lczScaffale");
                        String packaging = item.optString("lczConfezione");
                        String packagingType = item.optString("lczTipoConf");
                        String lotTes = item.optString("lczLottoTes");
                        String lotFor = item.optString("lczLottoFor");
                        String availableQuantity = item.optString("lczQtaDisp");
                        String movementId = item.optString("lczMmtId");
                        String origin = item.optString("lczProvenienza");
                        String expiryDate = item.optString("lczDataScadenza");
                        String customer = item.optString("lczCliente");
                        String supplier = item.optString("lczForPro");
                        String labelFlag = item.optString("lczFStEti");
                        String description = item.optString("lczDescrizione");
                        item.optString("lczArticolo");
                        String customerName = item.optString("claRagSoc1");
                        String destinationShelf = item.optString("slaScaffale");
                        LocationItem location = new LocationItem(lczId, articleCode, shelf, packaging, packagingType, lotTes, lotFor, availableQuantity, movementId, origin, expiryDate, customer, supplier, labelFlag, description, customerName, destinationShelf);
                        StockState.scannedItems.add(location);
                    }

                    // One row selects that location at once, two or more open ShowArticoliActivity
                    // with request code 32 so the user can choose, and zero rows fall through to
                    // the error below.
                    if(StockState.scannedItems.size() > 0) {
                        if(StockState.scannedItems.size() == 1) {
                            LocationItem first = (LocationItem) StockState.scannedItems.get(0);
                            target.selectItem(first.articleCode, first.shelf, first.id);
                        }
                        else {
                            Intent intent = new Intent(target.getHostActivity(), ShowArticoliActivity.class);
                            intent.putExtra("ModeArt", SearchResultMode.LocazionePosRiponi);
                            target.getHostActivity().startActivityForResult(intent, 32);
                        }

                        return;
                    }

                    // The message names the typed search text when no article is loaded, otherwise
                    // the article code; the form is reset in both cases.
                    if(target.article == null) {
                        AppUtils.showMessage(target.messageLayout, "Errore. Articolo non trovato. [" + target.articleSearchInput.getText().toString() + "]", 0, android.R.color.holo_red_dark);
                    }
                    else {
                        AppUtils.showMessage(target.messageLayout, "Errore. Articolo [" + target.article.code.trim() + "] non prelevato.", 0, android.R.color.holo_red_dark);
                    }

                    PositioningFragment.resetForm(target);
                }
                catch(JSONException e) {
                    AppUtils.showMessage(target.messageLayout, "Errore durante il parsing GetArtInLczPartenza", 0, android.R.color.holo_red_dark);
                    e.printStackTrace();
                }

                return;
            }
            case 4: {
                try {
                    JSONArray locations = new JSONArray(response);
                    // An empty result clears the typed shelf so another can be entered.
                    if(locations.length() <= 0) {
                        AppUtils.showMessage(target.messageLayout, "Scaffale non trovato.", 0, android.R.color.holo_red_dark);
                        target.locationInput.setText("");
                        return;
                    }

                    ArrayList<ScaffaleItem> shelves = new ArrayList<ScaffaleItem>();
                    for(int index = 0; index < locations.length(); ++index) {
                        JSONObject location = locations.getJSONObject(index);
                        String code = location.getString("asfCodice").trim();
                        String description = location.getString("asfDescrizione");
                        shelves.add(new ScaffaleItem(code, description));
                    }

                    // Several matches open ShowScaffali only when config XSPUSCES is "1", passing
                    // the raw JSON response under "Locazioni" with request code 34; otherwise they
                    // are treated as no match.
                    if(shelves.size() != 1) {
                        if(AppConfig.getConfig("XSPUSCES").equals("1")) {
                            Intent intent = new Intent(target.host, ShowScaffali.class);
                            intent.putExtra("ResultScaffale", 34);
                            intent.putExtra("Locazioni", response);
                            // Starts through the fragment itself, unlike mode 2, which starts
                            // through the host activity.
                            target.startActivityForResult(intent, 34);
                            return;
                        }

                        AppUtils.showMessage(target.messageLayout, "Scaffale non trovato.", 0, android.R.color.holo_red_dark);
                        target.locationInput.setText("");
                        return;
                    }

                    // A single match whose code is blank after trimming counts as not found.
                    if(shelves.get(0).code.trim().isEmpty()) {
                        AppUtils.showMessage(target.messageLayout, "Scaffale non trovato.", 0, android.R.color.holo_red_dark);
                        target.locationInput.setText("");
                        return;
                    }

                    String shelfCode = AppUtils.normalizeCode(shelves.get(0).code);
                    // During a lowering the shelf must equal the selected item's destination
                    // shelf, both normalized, and on a mismatch the input is kept for correction.
                    // The && short-circuits, so selectedItem is read only while lowering.
                    if(StockState.currentOrEmpty().isLowering() && !AppUtils.normalizeCode(target.selectedItem.destinationShelf).equals(shelfCode)) {
                        AppUtils.showMessage(target.messageLayout, "Errore. Scaffale di destinazione non valido [" + shelfCode + "]", 0, android.R.color.holo_red_dark);
                        return;
                    }

                    // Success locks the field until the location clear button re-enables it and
                    // moves focus to quantity, the next field to fill.
                    target.locationInput.setText(shelfCode);
                    target.locationInput.setEnabled(false);
                    target.quantityInput.requestFocus();
                }
                catch(JSONException e) {
                    AppUtils.showMessage(target.messageLayout, "Errore durante il parsing SearchLocazione", 0, android.R.color.holo_red_dark);
                    e.printStackTrace();
                }

                return;
            }
            case 6: {
                try {
                    JSONObject result = new JSONObject(response);
                    // getString throws JSONException if RetValue or RetDescr is missing, which
                    // leads to the parsing message below.
                    String retValue = result.getString("RetValue");
                    String retDescription = result.getString("RetDescr");
                    // "0" means success; any other value shows the server's description in red and
                    // leaves the form as it is.
                    if(retValue.equals("0")) {
                        // The message and footer are built from the fragment's current article,
                        // selected item and location field before resetForm is called.
                        AppUtils.showMessage(target.messageLayout, "Spostamento Articolo [" + target.article.code.trim() + "] da Scaffale di Partenza [" + target.selectedItem.shelf + "]  a Scaffale di arrivo [" + target.locationInput.getText().toString() + "] con quantità [" + target.article.quantity + "].", 0, android.R.color.holo_green_dark);
                        AppUtils.currentActivity.footerFragment.setTitle("[Riposto] " + target.article.code.trim());
                        AppUtils.currentActivity.footerFragment.setSubtitle(target.article.description);
                        AppUtils.currentActivity.footerFragment.loadLog();
                        PositioningFragment.resetForm(target);
                        return;
                    }

                    AppUtils.showMessage(target.messageLayout, retDescription, 0, android.R.color.holo_red_dark);
                }
                catch(JSONException e) {
                    AppUtils.showMessage(target.messageLayout, "Errore durante il parsing. [VerifyArticolo]", 0, android.R.color.holo_red_dark);
                    e.printStackTrace();
                }

                return;
            }
        }

        try {
            JSONArray rows = new JSONArray(response);
            ArrayList<ArticleRow> articleRows = new ArrayList<ArticleRow>();
            for(int index = 0; index < rows.length(); ++index) {
                JSONObject row = rows.getJSONObject(index);
                String shelf = row.getString("Scaffale");
                // Decimal commas become dots, so "2,5" becomes "2.5".
                String quantity = row.getString("Qta").replace(",", ".");
                String lotFor;
                String lotTes;
                String customer;
                String lastDate;
                // XSPULOTE is checked first, so if both flags are "1" only the lot columns are
                // read; with neither set the extra columns stay empty.
                if(AppConfig.getConfig("XSPULOTE").equals("1")) {
                    lotTes = row.getString("LottoTes");
                    lotFor = row.getString("LottoFor");
                    customer = "";
                    lastDate = "";
                }
                else if(AppConfig.getConfig("XSPULOCL").equals("1")) {
                    customer = row.getString("lczCliente").trim();
                    lastDate = row.getString("UltimaData").trim();
                    lotTes = "";
                    lotFor = "";
                }
                else {
                    lotTes = "";
                    customer = "";
                    lastDate = "";
                    lotFor = "";
                }

                articleRows.add(new ArticleRow(shelf, quantity, lotTes, customer, lastDate, lotFor));
            }

            // An empty response still shows one placeholder row with quantity "0" instead of a
            // blank list.
            if(articleRows.isEmpty()) {
                articleRows.add(new ArticleRow("Dati Assenti", "0", "-", "", "", ""));
            }

            target.resultList.setAdapter(new ListAdapter(articleRows, target.host));
        }
        catch(JSONException e) {
            // A parse failure only prints the trace, and the list keeps its previous adapter.
            e.printStackTrace();
        }
    }
}
