/*
 * Handles the replies, errors, pull-to-refresh and scanned text for the pick-list selection
 * screen. Each request gets its own instance, and the action code passed to the constructor picks
 * the branch. onResponse parses each service's JSON body into MelmetroState or the activity's
 * views, then usually starts the next step by calling back into the activity, so screen setup runs
 * as a chain. For example, action 26 falls to the default branch, which requests GetOperatori;
 * that reply, handled as action 1, may then load the movements shown by action 3. onErrorResponse
 * only reports the failed call, and for the start-picking calls it also re-enables the start
 * button. A parse failure is caught inside its own branch and shown as a red message, and it never
 * starts the next step.
 */
package app.picking;

import app.bluetooth.DataListener;
import app.core.AppConfig;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import requests.JsonRequest;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;

import com.melraren.oasispunta.ListaDiPrelievoClasses.SceltaListaPrelievoActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.MultiViewAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.core.CausaleEntry;
import app.handlers.DialogClickHandler;
import app.almelio.AppUtils;

// Request, refresh and search callbacks for SceltaListaPrelievoActivity.
// The action code selects which request response or error is handled.

public final class PickListCallback implements Response.ErrorListener, Response.Listener<String>, SwipeRefreshLayout.OnRefreshListener, DataListener {
    /**
     * Chooses the branch in onErrorResponse and onResponse. In the requests built here, 1 and 26
     * are passed as response listeners and 2 and 0 as error listeners.
     */
    public final int action;
    /**
     * Screen whose views, buttons and loader methods every branch reads or drives.
     */
    public final SceltaListaPrelievoActivity activity;

    public PickListCallback(SceltaListaPrelievoActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    // ── Request errors ────────────────────────────────────────────────────

    @Override
    public void onErrorResponse(VolleyError error) {
        SceltaListaPrelievoActivity activity = this.activity;
        // Every branch shows the failed call in activity.messageView with duration 0. The
        // start-flow calls (actions 11, 13 and 16) also call resetStartButton, so the start button
        // is usable again after the failure.
        switch (action) {
            case 0:
                AppUtils.showMessage(activity.messageView,
                        "Errore durante la chiamata GetTipiRicercaArticolo", 0, android.R.color.holo_red_dark);
                break;
            // Action 2 is the error listener paired with the GetOperatori request built in the
            // default branch of onResponse.
            case 2:
                AppUtils.showMessage(activity.messageView,
                        "Errore durante la chiamata GetTipiRicercaArticolo", 0, android.R.color.holo_red_dark);
                break;
            case 4: // movement list failed → also stop the refresh spinner
                activity.swipeRefresh.setRefreshing(false);
                AppUtils.showMessage(activity.messageView,
                        "Errore durante la chiamata GetListaMovimentiSPEM", 0, android.R.color.holo_red_dark);
                break;
            case 7:
                AppUtils.showMessage(activity.messageView,
                        "Errore durante la chiamata GetCausaleSpt", 0, android.R.color.holo_red_dark);
                break;
            case 9:
                AppUtils.showMessage(activity.messageView,
                        "Errore durante la chiamata VerifyExistListaPrelievo", 0, android.R.color.holo_red_dark);
                break;
            case 11:
                AppUtils.showMessage(activity.messageView,
                        "Errore durante la chiamata CompattaListe", 0, android.R.color.holo_red_dark);
                activity.resetStartButton();
                break;
            case 13:
                AppUtils.showMessage(activity.messageView,
                        "Errore durante la chiamata ContaConnessioniLisPre", 0, android.R.color.holo_red_dark);
                activity.resetStartButton();
                break;
            case 16:
                activity.resetStartButton();
                AppUtils.showMessage(activity.messageView,
                        "Errore durante la chiamata CreaMovLisPre", 0, android.R.color.holo_red_dark);
                break;
            case 18:
                AppUtils.showMessage(activity.messageView,
                        "Errore durante la chiamata GetNoteMovimento", 0, android.R.color.holo_red_dark);
                break;
            case 20: // InsSpunte failed → also log error details
                AppUtils.showMessage(activity.messageView,
                        "Errore durante la chiamata InsSpunte", 0, android.R.color.holo_red_dark);
                // The error's message and its full stack trace are written by AppUtils.logMessage
                // as two separate entries.
                String message = error.getMessage();
                AppUtils.logMessage(activity.self, message);
                String stackTraceString = Log.getStackTraceString(error);
                AppUtils.logMessage(activity.self, stackTraceString);
                break;
            case 21:
                AppUtils.showMessage(activity.messageView,
                        "Errore durante la chiamata GetStampanti", 0, android.R.color.holo_red_dark);
                break;
            case 23:
                AppUtils.showMessage(activity.messageView,
                        "Errore durante la chiamata GetStampantiBll", 0, android.R.color.holo_red_dark);
                break;
            // Any action not listed above lands here, so every unlisted error code gets this text.
            default:
                AppUtils.showMessage(activity.messageView,
                        "Errore durante la chiamata CallOrderByInterroga", 0, android.R.color.holo_red_dark);
                break;
        }
    }

    // ── Refresh ───────────────────────────────────────────────────────────

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the movement list. The branches that turn the spinner off are
        // action 3 in onResponse and action 4 in onErrorResponse.
        activity.loadMovements();
    }

    // ── Search ────────────────────────────────────────────────────────────

    @Override
    public void onDataReceived(String s) {
        // Blank or whitespace-only text is dropped. Other text goes to searchList untrimmed, so "
        // 123 " is searched with its spaces.
        if (!s.trim().isEmpty()) {
            activity.searchList(s);
        }
    }

    // ── Request responses ─────────────────────────────────────────────────

    @Override
    public void onResponse(String s) {
        // Only action 17 fills listText; it starts empty, so a note list with no entries leaves
        // nothing to show.
        String listText = "";
        SceltaListaPrelievoActivity activity = this.activity;
        switch (action) {
            // ── GetOperatori: parse operator codes → movement list ──
            case 1:
                try {
                    JSONArray jsonArray = new JSONArray(s);
                    // The list is cleared before parsing, so a reply that fails on its third entry
                    // leaves only the first two codes.
                    MelmetroState.pendingItems.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        String code = AppUtils.normalizeCode(obj.getString("opeCodice"));
                        MelmetroState.pendingItems.add(code);
                    }
                    String gspem = AppConfig.getConfig("G_SPEM");
                    // Movements are loaded only when G_SPEM is "1"; any other value ends the chain
                    // here.
                    if (gspem.equals("1")) {
                        activity.loadMovements();
                    }
                } catch (JSONException e) {
                    AppUtils.showMessage(activity.messageView,
                            "Errore durante il parsing GetTipiRicercaArticolo", 0, android.R.color.holo_red_dark);
                }
                break;

            // ── GetListaMovimentiSPEM: parse movement list → adapter ──
            case 3: {
                JSONObject movObj;
                try {
                    // Cached rows are cleared and the footer hidden before parsing, so a shorter
                    // reply leaves neither old rows nor an old count.
                    MelmetroState.cachedItems.clear();
                    activity.footerText.setVisibility(View.GONE);
                    JSONArray movArray = new JSONArray(s);
                    for (int i = 0; i < movArray.length(); i++) {
                        movObj = movArray.getJSONObject(i);
                        ListSelection item = new ListSelection();
                        // optString and optInt return "" and 0 for missing keys, so a movement
                        // with absent fields is still added. Only a body that is not an array of
                        // objects throws.
                        item.code = movObj.optString("IdMov");
                        item.number = movObj.optString("RifDoc");
                        item.docDate = movObj.optString("DataRifDoc");
                        movObj.optString("UnitaDes");
                        item.state = movObj.optInt("FAperta");
                        movObj.optString("HostName");
                        movObj.optString("HostNameDescr");
                        movObj.optString("Fornitore");
                        movObj.optString("Destinazione");
                        item.listCode = movObj.optInt("lptTipoLista");
                        item.name = movObj.optString("tsfDescrizione");
                        item.rowCount = movObj.optInt("Righe");
                        // Every reloaded item starts with an empty group and unchecked, so an
                        // earlier selection is not carried over.
                        item.group = "";
                        item.checked = false;
                        MelmetroState.cachedItems.add(item);
                    }
                    // A new adapter is built on each reload over the refilled cachedItems list.
                    MultiViewAdapter adapter = new MultiViewAdapter(activity.self, MelmetroState.cachedItems, activity.listRecycler);
                    activity.listRecycler.setAdapter(adapter);
                    activity.updateButtons();

                    // Example: three movements with G_SPEM "1" hide the header and show "Liste
                    // Presenti: 3". An empty reply shows the header and leaves the footer hidden.
                    if (MelmetroState.cachedItems.isEmpty()) {
                        activity.headerText.setVisibility(View.VISIBLE);
                    } else {
                        activity.headerText.setVisibility(View.GONE);
                        if (AppConfig.getConfig("G_SPEM").equals("1")) {
                            activity.footerText.setText("Liste Presenti: " + MelmetroState.cachedItems.size());
                            activity.footerText.setVisibility(View.VISIBLE);
                        }
                    }
                    // The spinner stops on success here and in the catch below. resetStartButton
                    // runs only on success, and after a parse failure the adapter and buttons stay
                    // as they were.
                    activity.swipeRefresh.setRefreshing(false);
                    activity.resetStartButton();

                } catch (JSONException e) {
                    AppUtils.showMessage(activity.messageView,
                            "Errore durante il parsing GetListaMovimentiSPEM", 0, android.R.color.holo_red_dark);
                    activity.swipeRefresh.setRefreshing(false);
                }
                break;
            }

            // ── GetCausalePRV: parse causal map → label printers ──
            case 5:
                try {
                    JSONObject obj = new JSONObject(s);
                    // keyValueList is cleared before the empty check. An empty reply therefore
                    // leaves it empty, and the break exits the switch without calling
                    // loadLabelPrinters.
                    MelmetroState.keyValueList.clear();
                    // An empty object names no causale (names() is null), as an empty body, which
                    // fails in the constructor, does: both get the "no causale" message.
                    if (obj.length() == 0) {
                        AppUtils.showMessage(activity.messageView,
                                "Nessuna Causale Disponibile per l'azienda.", 0, android.R.color.holo_red_dark);
                        break;
                    }
                    // Each key becomes a CausaleEntry holding its string value, in the order
                    // names() returns the keys.
                    for (int i = 0; i < obj.names().length(); i++) {
                        String key = obj.names().get(i).toString();
                        MelmetroState.keyValueList.add(new CausaleEntry(key, obj.getString(key)));
                    }
                    activity.loadLabelPrinters();
                } catch (JSONException e) {
                    // A non-empty body that fails to parse gets the parsing message instead of the
                    // no-causale one.
                    if (TextUtils.isEmpty(s)) {
                        AppUtils.showMessage(activity.messageView,
                                "Nessuna Causale Disponibile per l'azienda.", 0, android.R.color.holo_red_dark);
                    } else {
                        AppUtils.showMessage(activity.messageView,
                                "Errore durante il parsing GetCausalePRV", 0, android.R.color.holo_red_dark);
                    }
                }
                break;

            // ── CompattaListe: compact lists → success dialog or error ──
            case 10: {
                JSONObject compatObj;
                try {
                    // Both NewLspId and RetDescr must be present; otherwise getString throws and
                    // the catch re-enables the start button.
                    compatObj = new JSONObject(s);
                    String newLspId = compatObj.getString("NewLspId");
                    String retDescr = compatObj.getString("RetDescr");

                    // An empty RetDescr means success: the new list id becomes
                    // MelmetroState.prelMovId and the flow continues with countConnections. A
                    // non-empty RetDescr is shown as the error text.
                    if (TextUtils.isEmpty(retDescr)) {
                        MelmetroState.prelMovId = newLspId;
                        AppUtils.showMessage(activity.messageView,
                                "Compattazione Lista OK [id:" + newLspId + "]", 0, android.R.color.holo_green_dark);
                        activity.countConnections();
                    } else {
                        activity.resetStartButton();
                        AppUtils.showMessage(activity.messageView, retDescr, 0, android.R.color.holo_red_dark);
                    }
                } catch (JSONException e) {
                    AppUtils.showMessage(activity.messageView,
                            "Errore durante il parsing CompattaListe", 0, android.R.color.holo_red_dark);
                    activity.resetStartButton();
                }
                break;
            }

            // ── ContaConnessioniLisPre: open session check → open melmetro ──
            case 12: {
                JSONObject listartObj;
                try {
                    // An empty body goes straight to createMovement. A non-empty body is read as
                    // an open melmetro, which is either blocked or offered for reopening.
                    if (TextUtils.isEmpty(s)) {
                        SceltaListaPrelievoActivity.createMovement(activity);
                    } else {
                        listartObj = new JSONObject(s);
                        String movId     = listartObj.getString("MovId");
                        // CodiceUnitaS and TipoUnitaD are not kept, but getString still requires
                        // them, so a reply missing either one falls to the parse-error branch.
                        listartObj.getString("CodiceUnitaS");
                        listartObj.getString("TipoUnitaD");
                        String codD      = listartObj.getString("CodiceUnitaD");
                        String dest      = listartObj.getString("Destinatario");
                        String ragSoc    = listartObj.getString("RagSoc");
                        String indir     = listartObj.getString("IndirizzoDest");
                        String pesoTot   = listartObj.getString("PesoTot");
                        String volumeTot = listartObj.getString("VolumeTot");
                        String pezziTot  = listartObj.getString("PezziTot");
                        // HostName and HostDesc are trimmed before use, so padding in the reply
                        // does not prevent a match with the stored MacAddress.
                        String hostName  = listartObj.getString("HostName").trim();
                        String hostDesc  = listartObj.getString("HostDesc").trim();

                        // With FlagMultiSessione "0", a melmetro whose HostName differs from this
                        // device's stored MacAddress blocks the start; the message uses duration
                        // -2 and the start button is re-enabled so the user can retry.
                        if (MelmetroState.getValue("FlagMultiSessione").equals("0")
                                && !hostName.equals(AppUtils.getPreferences(activity.self).getString("MacAddress", ""))) {
                            // Melmetro opened on another device and multi-session is disabled
                            AppUtils.showMessage(activity.messageView,
                                    "Impossibile procedere. Melmetro aperta su altro Dispositivo.\n["
                                            + movId + " - " + hostName.trim() + " - " + hostDesc.trim() + "]",
                                    -2, android.R.color.holo_red_dark);
                            activity.resetStartButton();
                        } else {
                            // Store movement data globally
                            MelmetroState.prelievo = new PickMovement(
                                    movId, codD, dest, ragSoc, indir, pesoTot, volumeTot, pezziTot);

                            SceltaListaPrelievoActivity.showOpenMelmetroDialog(activity, hostName, hostDesc);
                        }
                    }
                } catch (JSONException e) {
                    AppUtils.showMessage(activity.messageView,
                            "Errore durante il parsing ContaConnessioniLisPre", 0, android.R.color.holo_red_dark);
                    activity.resetStartButton();
                }
                break;
            }

            // ── CreaMovLisPre: create list movement → InsSpunte ──
            case 14: {
                JSONObject response;
                try {
                    // An empty body counts as a failed creation and re-enables the start button.
                    if (TextUtils.isEmpty(s)) {
                        AppUtils.showMessage(activity.messageView,
                                "Errore durante la creazione del movimento", 0, android.R.color.holo_red_dark);
                        activity.resetStartButton();
                    } else {
                        response = new JSONObject(s);
                        // Every field, RetDescr included, must be present even on success; a
                        // missing one sends the flow to the parse-error branch.
                        String movId     = response.getString("MovId");
                        response.getString("CodiceUnitaS");
                        response.getString("TipoUnitaD");
                        String codD      = response.getString("CodiceUnitaD");
                        String dest      = response.getString("Destinatario");
                        String ragSoc    = response.getString("RagSoc");
                        String indir     = response.getString("IndirizzoDest");
                        String retDescr  = response.getString("RetDescr");
                        String pesoTot   = response.getString("PesoTot");
                        String volumeTot = response.getString("VolumeTot");
                        String pezziTot  = response.getString("PezziTot");

                        // A non-empty MovId means the movement was created. It is stored as
                        // MelmetroState.prelievo and updateMelmetro continues the flow; otherwise
                        // RetDescr is shown and the start button is reset.
                        if (!TextUtils.isEmpty(movId)) {
                            MelmetroState.prelievo = new PickMovement(
                                    movId, codD, dest, ragSoc, indir, pesoTot, volumeTot, pezziTot);
                            SceltaListaPrelievoActivity.updateMelmetro(activity);
                        } else {
                            AppUtils.showMessage(activity.messageView, retDescr, 0, android.R.color.holo_red_dark);
                            activity.resetStartButton();
                        }
                    }
                } catch (JSONException e) {
                    AppUtils.showMessage(activity.messageView,
                            "Errore durante il parsing CreaMovLisPre", 0, android.R.color.holo_red_dark);
                    activity.resetStartButton();
                }
                break;
            }

            // ── GetStampanti: parse label printer list → bolle printers ──
            case 15: {
                JSONArray printerArray;
                int i;
                try {
                    printerArray = new JSONArray(s);
                    // printerList is cleared first, so a bad third entry leaves only two names.
                    // The return in the inner catch also skips the spinner setup and
                    // loadBollePrinters.
                    activity.printerList.clear();
                    i = 0;
                    while (true) {
                        try {
                            if (i >= printerArray.length()) break;
                            activity.printerList.add(printerArray.getJSONObject(i).getString("Printer"));
                            i++;
                        } catch (JSONException e) {
                            AppUtils.showMessage(activity.messageView,
                                    "Errore durante il parsing GetStampanti", 0, android.R.color.holo_red_dark);
                            return;
                        }
                    }
                    // populate spinner and restore previous selection
                    if (activity.printerList.isEmpty()) {
                        // Examples: [] becomes [noPrinterMessage], and ["A","B"] becomes [prompt,
                        // "A", "B"]. A single printer gets no prompt.
                        activity.printerList.add(MelmetroState.noPrinterMessage);
                    } else if (activity.printerList.size() > 1) {
                        activity.printerList.add(0, MelmetroState.printerSelectPrompt);
                    }
                    activity.labelPrinterSpinner.setAdapter(new ArrayAdapter(
                            activity.self, android.R.layout.simple_list_item_1, activity.printerList));
                    String savedLabel = AppUtils.getPreferences(activity.self)
                            .getString(MelmetroState.previousEtichetteKey, "");
                    String xSPuStam = AppConfig.getConfig("XSPUSTAM");
                    // With XSPUSTAM "0" the printer saved in preferences wins over
                    // MelmetroState.printerName; getPosition returns -1 if the saved name is no
                    // longer in the list.
                    if (xSPuStam.equals("0") && !TextUtils.isEmpty(savedLabel)) {
                        activity.labelPrinterSpinner.setSelection(
                                ((ArrayAdapter) activity.labelPrinterSpinner.getAdapter()).getPosition(savedLabel));
                    } else if (TextUtils.isEmpty(MelmetroState.printerName)) {
                        // With no printerName, position 0 is selected: the prompt, the only
                        // printer or the no-printer entry, depending on the list built above.
                        activity.labelPrinterSpinner.setSelection(0);
                    } else {
                        activity.labelPrinterSpinner.setSelection(
                                ((ArrayAdapter) activity.labelPrinterSpinner.getAdapter()).getPosition(MelmetroState.printerName));
                    }
                } catch (JSONException e) {
                    AppUtils.showMessage(activity.messageView,
                            "Errore durante il parsing GetStampanti", 0, android.R.color.holo_red_dark);
                    // Returning instead of breaking skips loadBollePrinters, so the chain stops
                    // after a parse failure.
                    return;
                }
                // Reached only after the whole printer list parsed and the spinner was filled.
                activity.loadBollePrinters();
                break;
            }

            // ── GetNoteMovimento: parse note list → show notes dialog ──
            case 17: {
                JSONArray noteArray;
                try {
                    noteArray = new JSONArray(s);
                    listText = "";
                    for (int i = 0; i < noteArray.length(); i++) {
                        // Each note adds a trailing newline. For example, ["a","b"] gives
                        // "a\nb\n", which the step below trims to "a\nb".
                        listText += noteArray.getJSONObject(i).getString("mmnNota") + "\n";
                    }
                    // Only the final newline is removed; a note list of one "-" entry counts as no
                    // notes and goes straight to finishing the melmetro.
                    if (listText.endsWith("\n")) {
                        listText = listText.substring(0, listText.length() - 1);
                    }
                    if (!TextUtils.isEmpty(listText) && !listText.equals("-")) {
                        // The notes text is kept in MelmetroState.currentItem before the
                        // non-cancelable dialog opens, so the OK handler (action 4) can use it.
                        MelmetroState.currentItem = listText;
                        Context ctx = activity.messageView.getContext();
                        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                        builder.setCancelable(false);
                        builder.setMessage(listText);
                        builder.setPositiveButton("OK", new DialogClickHandler(4, this));
                        builder.show();
                    } else {
                        SceltaListaPrelievoActivity.initPacking(activity);
                    }
                } catch (JSONException e) {
                    AppUtils.showMessage(activity.messageView,
                            "Errore durante il parsing GetNoteMovimento", 0, android.R.color.holo_red_dark);
                }
                break;
            }

            // ── InsSpunte: insert melmetro → notes or finish ──
            case 19: {
                JSONObject insObj;
                String retValue;
                String retDescr2;
                try {
                    insObj   = new JSONObject(s);
                    // Both RetValue and RetDescr are required. A missing key falls to the catch,
                    // which logs the exception message and stack trace and re-enables the start
                    // button.
                    retValue = insObj.getString("RetValue");
                    retDescr2 = insObj.getString("RetDescr");
                    // RetValue "0" means the insert succeeded; G_SPNM "1" then shows the movement
                    // notes first, otherwise the melmetro finishes at once.
                    if (retValue.equals("0")) {
                        if (AppConfig.getConfig("G_SPNM").equals("1")) {
                            SceltaListaPrelievoActivity.loadMovementNotes(activity);
                        } else {
                            SceltaListaPrelievoActivity.initPacking(activity);
                        }
                    } else {
                        // Any RetValue other than "0" shows RetDescr as the error, and neither
                        // notes nor packing follow.
                        AppUtils.showMessage(activity.messageView, retDescr2, 0, android.R.color.holo_red_dark);
                    }
                } catch (JSONException e) {
                    AppUtils.showMessage(activity.messageView,
                            "Errore durante il parsing InsSpunte", 0, android.R.color.holo_red_dark);
                    String message = e.getMessage();
                    AppUtils.logMessage(activity.self, message);
                    String stackTraceString = Log.getStackTraceString(e);
                    AppUtils.logMessage(activity.self, stackTraceString);
                    activity.resetStartButton();
                }
                break;
            }

            // ── GetStampantiBll: parse bolle printer list ──
            case 22: {
                try {
                    JSONArray jsonArray = new JSONArray(s);
                    // The bolle list is local and goes only to the spinner adapter, unlike the
                    // label list, which is kept in activity.printerList.
                    ArrayList list = new ArrayList();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        list.add(obj.getString("Printer"));
                    }
                    // Same placeholder rule as the label printers: an empty list gets
                    // noPrinterMessage, and more than one printer gets the prompt at position 0.
                    if (list.isEmpty()) {
                        list.add(MelmetroState.noPrinterMessage);
                    } else if (list.size() > 1) {
                        list.add(0, MelmetroState.printerSelectPrompt);
                    }
                    activity.bollePrinterSpinner.setAdapter(
                            new ArrayAdapter(activity.self, android.R.layout.simple_list_item_1, list));
                    String savedBolle = AppUtils.getPreferences(activity.self)
                            .getString(MelmetroState.previousBolleKey, "");
                    String xSPuStam = AppConfig.getConfig("XSPUSTAM");
                    // Same selection rule as the label printers: with XSPUSTAM "0" the saved bolle
                    // printer wins over MelmetroState.printerSelection.
                    if (xSPuStam.equals("0") && !TextUtils.isEmpty(savedBolle)) {
                        activity.bollePrinterSpinner.setSelection(
                                ((ArrayAdapter) activity.bollePrinterSpinner.getAdapter()).getPosition(savedBolle));
                    } else if (TextUtils.isEmpty(MelmetroState.printerSelection)) {
                        // With no printerSelection, position 0 is selected: the prompt, the only
                        // printer or the no-printer entry.
                        activity.bollePrinterSpinner.setSelection(0);
                    } else {
                        activity.bollePrinterSpinner.setSelection(
                                ((ArrayAdapter) activity.bollePrinterSpinner.getAdapter()).getPosition(MelmetroState.printerSelection));
                    }
                    // The chain continues with loadOrderBy only when the whole printer list
                    // parsed.
                    SceltaListaPrelievoActivity.loadOrderBy(activity);
                } catch (JSONException e) {
                    AppUtils.showMessage(activity.messageView,
                            "Errore durante il parsing GetStampantiBll", 0, android.R.color.holo_red_dark);
                }
                break;
            }

            // ── CallOrderByInterroga ──
            case 24:
                parseOrderByInterroga(s);
                break;

            // ── parse code list → GetOperatori ──
            default:
                try {
                    JSONArray jsonArray = new JSONArray(s);
                    // items is cleared first. Each entry must carry both Codice and Descrizione,
                    // though only Codice is kept, wrapped in a TextHolder.
                    MelmetroState.items.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        String codice = obj.getString("Codice");
                        obj.getString("Descrizione");
                        MelmetroState.items.add(new TextHolder(codice));
                    }
                    // GetOperatori is requested only after the whole list parsed: action 1 handles
                    // the reply, action 2 the error, and the request uses the shared
                    // AppUtils.retryPolicy.
                    String url = AppUtils.buildUrl(activity, "/AndroidMelmetroPrelievo.svc/GetOperatori?");
                    PickListCallback listener = new PickListCallback(activity, 1);
                    PickListCallback errorListener = new PickListCallback(activity, 2);
                    JsonRequest request = new JsonRequest(url, listener, errorListener);
                    request.retryPolicy = AppUtils.retryPolicy;
                    AppUtils.enqueue(request, activity);
                } catch (JSONException e) {
                    AppUtils.showMessage(activity.messageView,
                            "Errore durante il parsing GetTipiRicercaArticolo", 0, android.R.color.holo_red_dark);
                }
                break;
        }
    }

    /**
     * Stores the ordering returned by CallOrderByInterroga, then requests GetTipiRicercaArticolo.
     * Its reply is handled by action 26, the default branch of onResponse, and its failure by
     * action 0.
     */
    private void parseOrderByInterroga(String s) {
        SceltaListaPrelievoActivity activity = this.activity;
        try {
            JSONObject obj = new JSONObject(s);
            // get(...).toString() stores each value as text whatever its JSON type, so a number 3
            // is stored as "3". A missing key throws, and no further request is sent.
            MelmetroState.setValue("NroOrderByInter", obj.get("NroOrderOut").toString());
            MelmetroState.setValue("OrderByClause", obj.get("OrderByClause").toString());
            String url2 = AppUtils.buildUrl(activity, "/AndroidMelmetroPrelievo.svc/GetTipiRicercaArticolo?");
            JsonRequest jsonRequest = new JsonRequest(url2,
                    new PickListCallback(activity, 26), new PickListCallback(activity, 0));
            jsonRequest.retryPolicy = AppUtils.retryPolicy;
            AppUtils.enqueue(jsonRequest, activity);
        } catch (JSONException e) {
            AppUtils.showMessage(activity.messageView, "Errore durante il parsing CallOrderByInterroga", 0, android.R.color.holo_red_dark);
        }
    }
}
