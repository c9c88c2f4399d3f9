/*
 * Receives the results of the screen's network requests, each tagged with an integer request type
 * fixed when the instance is built, and also answers pull-to-refresh. A successful response is
 * parsed as JSON into lists held by the activity or by AppState, then rebinds a spinner, an
 * autocomplete field or the recycler view. Many branches chain the next load: causali lead to
 * search types, causali with locations also lead to printers, settings lead to order types, and
 * the order-by result leads to movements or printers. A failure prints or logs the error and shows
 * a short red message on the layout tied to that request. onResponse and onErrorResponse switch on
 * different sets of codes, so a code handled by onResponse, such as 0, reaches the default branch
 * in onErrorResponse.
 */
package app.melmetro;

import app.core.AppConfig;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import requests.JsonRequest;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CarichiAdapter;
import app.core.Causale;
import app.core.CausaleEntry;
import app.core.CausaleLocazione;
import model.Destination;
import app.picking.TextHolder;
import app.almelio.AppUtils;

import com.melraren.oasispunta.R;
import com.melraren.oasispunta.MelmetroCarichiLocazioni.SceltaMelmetroCarichiLocazioni;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Implements three callback interfaces, so one instance can serve as both the success and error
 * listener of a request and as the refresh listener of the activity's SwipeRefreshLayout.
 */
public final class ResponseHandler implements Response.Listener<String>, SwipeRefreshLayout.OnRefreshListener, Response.ErrorListener {
    /**
     * Set once in the constructor; selects the branch taken in both onResponse and
     * onErrorResponse.
     */
    public final int requestType;

    /**
     * The screen whose lists, views and layouts the handlers read and replace; its nested activity
     * field is what is passed wherever a Context is needed, such as for adapters and preferences.
     */
    public final SceltaMelmetroCarichiLocazioni activity;

    public ResponseHandler(SceltaMelmetroCarichiLocazioni activity, int requestType) {
        this.requestType = requestType;
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        // The branch depends on the exact text of the current user: "MELMETRO USCITA LOTTI" runs a
        // movement search with code 2 and an empty string, and any other text reloads movements.
        // The spinner started by the pull is cleared by a successful code 26 response or by a code
        // 5 error.
        if (AppConfig.currentUser.getText().equals("MELMETRO USCITA LOTTI")) {
            activity.searchMovements(2, "", false);
        } else {
            SceltaMelmetroCarichiLocazioni.loadMovements(activity);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Each case shows its message on either searchLayout or messageLayout, always with a short
        // duration and a red colour.
        switch (requestType) {

            case 2: {
                error.printStackTrace();
                AppUtils.showMessage(activity.searchLayout, "Errore durante la chiamata LoadCausaliUscitaLotti.", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                break;
            }

            case 4: {
                error.printStackTrace();
                AppUtils.showMessage(activity.searchLayout, "Errore durante la ricerca degli articoli.", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                break;
            }

            case 5: {
                error.printStackTrace();
                // This is the only error case that stops the refresh indicator; every other
                // failure leaves it in its current state.
                activity.refreshLayout.setRefreshing(false);
                AppUtils.showMessage(activity.searchLayout, "Errore durante la chiamata SearchCarico.", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                break;
            }

            case 7: {
                error.printStackTrace();
                AppUtils.showMessage(activity.messageLayout, "Errore durante la chiamata DefSaveMelmetro", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                break;
            }

            case 10: {
                error.printStackTrace();
                AppUtils.showMessage(activity.messageLayout, "Errore durante la chiamata AggiornaConnessioni", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                break;
            }

            case 12: {
                error.printStackTrace();
                AppUtils.showMessage(activity.messageLayout, "Errore durante la chiamata ProseguiMelmetro", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                break;
            }

            case 14: {
                // Unlike the other cases, this one writes both the error message and the full
                // stack trace through AppUtils.logMessage rather than printing the trace to
                // standard error.
                AppUtils.showMessage(activity.messageLayout, "Errore durante la chiamata InsSpunte", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                String message = error.getMessage();
                AppUtils.logMessage(activity.activity, message);
                message = Log.getStackTraceString(error);
                AppUtils.logMessage( activity.activity, message );
                break;
            }

            case 16: {
                error.printStackTrace();
                AppUtils.showMessage(activity.searchLayout, "Errore durante la ricerca del Fornitore (Chiamata).", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                break;
            }

            case 18: {
                error.printStackTrace();
                AppUtils.showMessage(activity.searchLayout, "Errore durante la chiamata LoadCausali_NotSpem.", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                break;
            }
            case 20: {
                error.printStackTrace();
                AppUtils.showMessage(activity.searchLayout, "Errore durante la chiamata LoadCausali_Spem.", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                break;
            }
            case 21: {
                error.printStackTrace();
                AppUtils.showMessage(activity.messageLayout, "Errore durante la chiamata GetTipiRicercaArticolo", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                break;
            }

            case 23: {
                error.printStackTrace();
                AppUtils.showMessage(activity.messageLayout, "Errore durante la chiamata GetCausaleSptLocazioni", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                break;
            }

            case 25: {
                error.printStackTrace();
                AppUtils.showMessage(activity.messageLayout, "Errore durante la chiamata CallOrderByInterroga", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                break;
            }

            case 27: {
                error.printStackTrace();
                AppUtils.showMessage(activity.messageLayout, "Errore durante la chiamata GetMovimentiSPEM", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                break;
            }
            default: {
                // Reached by every code not listed above, and it always reports GetStampanti,
                // whichever request actually failed.
                error.printStackTrace();
                AppUtils.showMessage(activity.messageLayout, "Errore durante la chiamata GetStampanti", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                break;
            }
        }
    }

    @Override
    public void onResponse(String response) {
        SceltaMelmetroCarichiLocazioni activity = this.activity; // Capture outer reference
        // Every case catches its own parse exception and shows a red message, so a malformed body
        // never escapes this method; all cases end in break.
        switch (requestType) {


            // Request 0
            case (0): { // LoadCausaliUscitaLotti
                // Parses an array whose objects carry cmpCodice and cmpDescrizione; a missing key
                // throws and skips all later steps. Rows are appended to activity.causali without
                // clearing it first, unlike locationCausali in case 9.
                try {
                    JSONArray jsonArray = new JSONArray(response);

                    for (int i = 0; i < jsonArray.length(); ++i) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String code = jsonObject.getString("cmpCodice");
                        String description = jsonObject.getString("cmpDescrizione");

                        Causale causale = new Causale(code, description);

                        activity.causali.add(causale);
                    }

                    // Guarantees at least one row: a response of "[]" leaves a single entry with
                    // an empty code and the text "Nessuna Causale Disponibile", so the spinner is
                    // never empty.
                    if (activity.causali.isEmpty()) {
                        Causale none = new Causale("", "Nessuna Causale Disponibile");
                        activity.causali.add(none);
                    }

                    ArrayList<String> names = SceltaMelmetroCarichiLocazioni.buildCausaliList(activity);

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity.activity,
                            android.R.layout.simple_spinner_item, names);

                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    activity.filterSpinner.setAdapter(adapter);

                    // Restores the last chosen causale position from preferences, defaulting to 0
                    // when nothing was saved.
                    int index = AppUtils.getPreferences(activity.activity).getInt(AppState.lastCausaleKey, 0);

                    AppUtils.setSpinnerSelection(activity.filterSpinner, index);

                    String mode = AppConfig.currentUser.getText();

                    // In "MELMETRO USCITA LOTTI" mode search types are not loaded; in any other
                    // mode they are, and the inner break leaves the switch straight away.
                    if( !mode.equals("MELMETRO USCITA LOTTI") ) {
                        SceltaMelmetroCarichiLocazioni.loadSearchTypes(activity);
                        break;
                    }

                } catch (JSONException e) {
                    AppUtils.showMessage(activity.messageLayout, "Errore durante il Parsing di LoadCausaliUscitaLotti.", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                    e.printStackTrace();
                }
                break;
            }

            // Request 3
            case (3): {
                // Supplier lookup for the secondary search field. Rows whose RagSoc is "?
                // Inesistente" are always added, as "Non Trovato" with CodDest "000". Other rows
                // are added only when containsCausale finds no entry with the same RagSoc, so two
                // rows named "ACME" add just one Destination.
                try {
                    JSONArray jsonArray = new JSONArray(response);

                    for (int i = 0; i < jsonArray.length(); ++i) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String code = jsonObject.getString("Codice");
                        String ragSoc = jsonObject.getString("RagSoc");
                        String codDest = jsonObject.getString("CodDest");
                        String address = jsonObject.getString("IndirizzoDest");

                        if( ragSoc.equals( "? Inesistente" ) ) {
                            Destination destination = new Destination( code, "Non Trovato", "000", address );
                            activity.selectedCarichi.add( destination );
                        }
                        else {
                            boolean exists = SceltaMelmetroCarichiLocazioni.containsCausale( ragSoc, activity.selectedCarichi );
                            if( !exists ) {
                                Destination destination = new Destination( code, ragSoc, codDest, address );
                                activity.selectedCarichi.add( destination );
                            }
                        }
                    }

                    // The adapter is rebuilt from the whole selectedCarichi list, including
                    // entries from earlier responses, and showDropDown opens the suggestions
                    // without waiting for further typing.
                    AutoCompleteTextView locationsAutoComplete = activity.secondarySearchField;
                    ArrayList<Destination> suppliers = activity.selectedCarichi;
                    ArrayList<String> names = SceltaMelmetroCarichiLocazioni.buildTopLocations( activity, suppliers );
                    ArrayAdapter<String> defaultAdapter = new ArrayAdapter<String>( activity.activity, android.R.layout.simple_list_item_1, names);

                    locationsAutoComplete.setAdapter( defaultAdapter );
                    locationsAutoComplete.showDropDown();
                }
                catch (JSONException e) {
                    AppUtils.showMessage(activity.messageLayout, "Errore durante la ricerca del Fornitore (Parsing).", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                    e.printStackTrace();
                }
                break;
            }

            // Request 6
            case (6): { // ContaConnessioni
                // A RetValue of exactly "0" means no other connections are open, so the flow goes
                // on to insertSpunte; any other value stops here with a message. This case catches
                // any Exception, not just JSONException.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String retValue = jsonObject.getString("RetValue");

                    if (retValue.equals("0")) {
                        activity.insertSpunte();
                    } else {
                        AppUtils.showMessage(activity.messageLayout, "Altre connessioni presenti nella melmetro. Impossibile procedere.", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    AppUtils.showMessage(activity.messageLayout, "Errore durante il parsing di ContaConnessioni().", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                }
                break;
            }

            // Request 8
            case (8): { // AggiornaConnessioni
                // A RetValue of "0" confirms the selection; otherwise the server's own RetDescr
                // text is shown to the user.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String retValue = jsonObject.getString("RetValue");
                    String retDesc = jsonObject.getString("RetDescr");

                    if (retValue.equals("0")) {
                        AppUtils.confirmSelection(activity.activity, activity.activity, activity.searchLayout);
                    } else {
                        AppUtils.showMessage(activity.messageLayout, retDesc, Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                    }
                } catch (JSONException e) {
                    AppUtils.showMessage(activity.messageLayout, "Errore durante il parsing AggiornaConnessioni", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                    e.printStackTrace();
                }
                break;
            }

            // Request 9
            case (9): { // LoadCausali_Spem
                try {
                    // Cleared before parsing so the list reflects only this response; if parsing
                    // then fails partway, it keeps the rows read before the failure.
                    activity.locationCausali.clear();

                    JSONArray jsonArray = new JSONArray(response);

                    for (int i = 0; i < jsonArray.length(); ++i) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String code = jsonObject.getString("CodiceCau");
                        String description = jsonObject.getString("Descrizione");
                        String customViewName = jsonObject.getString("CustomViewName");
                        String suspendedFlag = jsonObject.getString("FlagSospeso");
                        String movementNumber = jsonObject.getString("NroMov");
                        // The value is discarded, but getString still throws when the key is
                        // missing, so every row must contain Ordinamento or the whole response is
                        // rejected.
                        jsonObject.getString("Ordinamento");
                        String registryType = jsonObject.getString("camTipoAnagD");

                        ArrayList<CausaleLocazione> spemCausali = activity.locationCausali;

                        CausaleLocazione causale = new CausaleLocazione();
                        causale.code = code;
                        causale.description = description;
                        causale.customView = customViewName;
                        causale.flagSospeso = suspendedFlag;
                        causale.codice = movementNumber;
                        causale.partyType = registryType;

                        spemCausali.add(causale);
                    }

                    ArrayList<String> names = SceltaMelmetroCarichiLocazioni.buildCausaliList(activity);

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>( activity.activity,
                            android.R.layout.simple_spinner_item, names);

                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    activity.filterSpinner.setAdapter(adapter);

                    int index = AppUtils.getPreferences(activity.activity).getInt(AppState.lastCausaleKey, 0);

                    AppUtils.setSpinnerSelection(activity.filterSpinner, index);

                    // Printers come from loadPrinters only when XSPUETIC is not "0" and the user
                    // is not "MELMETRO PREBOLLE". Otherwise GetStampanti is called with Mode=1,
                    // and a separate PrinterListCallback instance handles each of success and
                    // error.
                    if (!AppConfig.getConfig("XSPUETIC").equals("0") && !AppConfig.currentUser.getText().equals("MELMETRO PREBOLLE")) {
                        SceltaMelmetroCarichiLocazioni.loadPrinters(activity);
                    } else {
                        String url = AppUtils.buildUrl(activity, "/AndroidMelmetroPrelievo.svc/GetStampanti?Mode=1");

                        JsonRequest request = new JsonRequest(url, new PrinterListCallback(activity), new PrinterListCallback(activity));
                        request.retryPolicy = AppUtils.retryPolicy;

                        AppUtils.enqueue(request, activity);
                    }

                    // Runs after either printer branch, so search types are requested while the
                    // printer request may still be pending.
                    SceltaMelmetroCarichiLocazioni.loadSearchTypes(activity);

                } catch (JSONException e) {
                    AppUtils.showMessage(activity.messageLayout, "Errore durante il Parsing di LoadCausali_Spem.", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                    e.printStackTrace();
                }
                break;
            }

            // Request 11
            case (11): { // ProseguiMelmetro
                // A RetValue of "0" continues with updateConnections, and "1" first asks
                // IsMelmetroLocazioni about the chosen movement ids. Any other value produces no
                // action and no message.
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    String retValue = jsonObject.getString("RetValue");
                    String retDesc = jsonObject.getString("RetDescr");

                    if (retValue.equals("0")) {
                        activity.updateConnections();
                    }

                    if (retValue.equals("1")) {
                        String path = "/AndroidMelmetroEntrataLocazioni.svc/IsMelmetroLocazioni";

                        // The ids are joined into one IdMov query value by AppState.joinChosenIds
                        // before the URL is built.
                        String idMov = AppState.joinChosenIds();
                        String params = "?IdMov=" + idMov;
                        String url = AppUtils.buildUrl(activity.activity, path + params);

                        // This handler itself, not the activity, is given to the callback, so the
                        // callback reaches the screen through it.
                        JsonRequest request = new JsonRequest(url, new IsMelmetroLocazioniCallback(this), new IsMelmetroLocazioniCallback(this));
                        request.retryPolicy = AppUtils.retryPolicy;

                        AppUtils.enqueue(request, activity.activity);
                    }
                } catch (JSONException e) {
                    AppUtils.showMessage(activity.messageLayout, "Errore durante il parsing ProseguiMelmetro", Toast.LENGTH_SHORT, android.R.color.holo_red_dark );
                    e.printStackTrace();
                }
                break;
            }

            // Request 13
            case (13): { // InsSpunte
                // A RetValue of "0" moves on to checkMelmetroStarted; anything else shows
                // RetDescr. Parse failures are written to the app log with their stack trace, as
                // in error case 14.
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String retValue = jsonObject.getString("RetValue");
                    String retDesc = jsonObject.getString("RetDescr");

                    if (retValue.equals("0")) {
                        activity.checkMelmetroStarted();
                    } else {
                        AppUtils.showMessage(activity.messageLayout, retDesc, Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                    }

                } catch (JSONException e) {
                    AppUtils.showMessage(activity.messageLayout, "Errore durante il parsing InsSpunte", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                    String message = e.getMessage();
                    AppUtils.logMessage(activity.activity, message);
                    message = Log.getStackTraceString(e);
                    AppUtils.logMessage( activity.activity, message );
                }
                break;
            }

            // Request 15
            case (15): {
                // Same parsing and de-duplication as case 3, but results go into pendingCarichi
                // and the primary searchField, shown with the causale_list_item layout and its
                // FrazioneText view.
                try {
                    JSONArray jsonArray = new JSONArray(response);

                    for (int i = 0; i < jsonArray.length(); ++i) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String code = jsonObject.getString("Codice");
                        String ragSoc = jsonObject.getString("RagSoc");
                        String codDest = jsonObject.getString("CodDest");
                        String address = jsonObject.getString("IndirizzoDest");

                        if( ragSoc.equals( "? Inesistente" ) ) {
                            Destination destination = new Destination( code, "Non Trovato", "000", address );
                            activity.pendingCarichi.add( destination );
                        }
                        else {
                            boolean exists = SceltaMelmetroCarichiLocazioni.containsCausale( ragSoc, activity.pendingCarichi );
                            if( !exists ) {
                                Destination destination = new Destination( code, ragSoc, codDest, address );
                                activity.pendingCarichi.add( destination );
                            }
                        }
                    }

                    AutoCompleteTextView locationsAutoComplete = activity.searchField;
                    ArrayList<Destination> suppliers = activity.pendingCarichi;
                    ArrayList<String> names = SceltaMelmetroCarichiLocazioni.buildTopLocations( activity, suppliers );
                    ArrayAdapter<String> topRelevantAdapter =
                            new ArrayAdapter<String>( activity.activity, R.layout.causale_list_item, R.id.FrazioneText, names);

                    locationsAutoComplete.setAdapter( topRelevantAdapter );
                    locationsAutoComplete.showDropDown();
                }
                catch (JSONException e) {
                    AppUtils.showMessage(activity.messageLayout, "Errore durante la ricerca del Fornitore (Parsing).", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                    e.printStackTrace();
                }
                break;
            }

            // Request 17
            case (17): { // LoadCausali_NotSpem
                // Like case 0 but reads camCodice and camDescrizione, and always goes on to load
                // search types, whatever the user mode.
                try {
                    JSONArray jsonArray = new JSONArray(response);

                    for (int i = 0; i < jsonArray.length(); ++i) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String code = jsonObject.getString("camCodice");
                        String description = jsonObject.getString("camDescrizione");

                        Causale causale = new Causale(code, description);
                        activity.causali.add(causale);
                    }

                    if (activity.causali.isEmpty()) {
                        Causale none = new Causale("", "Nessuna Causale Disponibile");
                        activity.causali.add(none);
                    }

                    ArrayList<String> names = SceltaMelmetroCarichiLocazioni.buildCausaliList(activity);

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>( activity.activity,
                            android.R.layout.simple_spinner_item, names);

                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    activity.filterSpinner.setAdapter(adapter);

                    int index = AppUtils.getPreferences(activity.activity).getInt(AppState.lastCausaleKey, 0);

                    AppUtils.setSpinnerSelection(activity.filterSpinner, index);
                    SceltaMelmetroCarichiLocazioni.loadSearchTypes(activity);

                } catch (JSONException e) {
                    AppUtils.showMessage(activity.messageLayout, "Errore durante il Parsing di LoadCausali_NotSpem.", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                    e.printStackTrace();
                }
                break;
            }

            // Request 19
            case (19): { // GetTipiRicercaArticolo
                try {
                    JSONArray jsonArray = new JSONArray(response);

                    // AppState.items is emptied first so it holds only this response. Each row
                    // becomes a TextHolder built from Codice alone, although Descrizione must also
                    // be present or getString throws.
                    AppState.items.clear();

                    for( int i=0; i<jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        ArrayList<TextHolder> items = AppState.items;
                        String code = jsonObject.getString("Codice");
                        String description = jsonObject.getString("Descrizione");

                        TextHolder item = new TextHolder( code );
                        items.add( item );
                    }
                } catch( JSONException e ) {
                    AppUtils.showMessage( activity.messageLayout, "Errore durante il parsing GetTipiRicercaArticolo", Toast.LENGTH_SHORT, android.R.color.holo_red_dark );
                    e.printStackTrace();
                }
                break;
            }

            // Request 22
            case (22): { // GetCausaleSptLocazioni
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // Settings are rebuilt from scratch. Each key of the object becomes one
                    // CausaleEntry, with getString turning numbers into text, so {"Flag":1} adds
                    // the pair ("Flag", "1").
                    AppState.settings.clear();

                    // names() returns null for an empty object, which leaves the settings empty.
                    for( int i=0; jsonObject.names() != null && i<jsonObject.names().length(); i++ ) {
                        String campo = jsonObject.names().get( i ).toString();
                        ArrayList<CausaleEntry> settings = AppState.settings;
                        String valore = jsonObject.getString( campo );

                        CausaleEntry item = new CausaleEntry( campo, valore );
                        settings.add( item );
                    }

                    // Both calls run only after AppState.settings is filled, so they see the new
                    // values.
                    SceltaMelmetroCarichiLocazioni.updateLocationVisibility(activity);
                    SceltaMelmetroCarichiLocazioni.loadOrderTypes( activity );
                } catch( JSONException e ) {
                    AppUtils.showMessage( activity.messageLayout, "Errore durante il parsing GetCausaleSptLocazioni", Toast.LENGTH_SHORT, android.R.color.holo_red_dark );
                    e.printStackTrace();
                }
                break;
            }

            // Request 24
            case (24): { // CallOrderByInterroga
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // The values are stored with get().toString(), so numbers become text and a
                    // JSON null is stored as "null"; a missing key throws and skips the follow-up
                    // load.
                    AppState.setSetting( "NroOrderByInter", jsonObject.get( "NroOrderOut" ).toString() );
                    AppState.setSetting( "OrderByClause", jsonObject.get( "OrderByClause" ).toString() );

                    // For a location melmetro, movements are loaded; otherwise printers are loaded
                    // only when XSPUETIC is exactly "1", and for any other value nothing further
                    // is requested.
                    if( SceltaMelmetroCarichiLocazioni.isLocazioneMelmetro() ) {
                        SceltaMelmetroCarichiLocazioni.loadMovements( activity );
                    } else if( AppConfig.getConfig("XSPUETIC").equals("1") ) {
                        SceltaMelmetroCarichiLocazioni.loadPrinters( activity );
                    }

                } catch(JSONException e) {
                    AppUtils.showMessage( activity.messageLayout, "Errore durante il parsing CallOrderByInterroga", Toast.LENGTH_SHORT, android.R.color.holo_red_dark );
                    e.printStackTrace();
                }
                break;
            }

            // Request 26
            case (26): { // GetMovimentiSPEM
                try {
                    // parseCarichi fills the movement lists from the raw response and can throw
                    // JSONException, which skips everything below, including turning the refresh
                    // indicator off.
                    SceltaMelmetroCarichiLocazioni.parseCarichi( activity, response );


                    if( SceltaMelmetroCarichiLocazioni.isLocazioneMelmetro() && AppConfig.isLicensed() ) {
                        // Without a selected supplier the filter is "$"; otherwise it is the
                        // supplier's name.
                        String ragSoc = activity.selectedSupplier == null ? "$" : activity.selectedSupplier.name;
                        SceltaMelmetroCarichiLocazioni.filterCarichi( activity, ragSoc );
                    } else {
                        // Without filtering, the list shows AppState.selectedItems directly, and
                        // the empty-text view is shown only when that list has no rows.
                        RecyclerView recyclerView  = activity.carichiList;
                        ArrayList carichi          = AppState.selectedItems;
                        CarichiAdapter  adapter    = new CarichiAdapter( activity.activity, carichi, activity.activity );

                        recyclerView.setAdapter( adapter );

                        TextView emptyText = activity.emptyText;

                        if (carichi.isEmpty()) {
                            emptyText.setVisibility(View.VISIBLE);
                        } else {
                            emptyText.setVisibility(View.GONE);
                        }
                    }

                    activity.refreshLayout.setRefreshing( false );

                } catch( JSONException e ) {
                    AppUtils.showMessage( activity.messageLayout, "Errore durante il parsing GetMovimentiSPEM", Toast.LENGTH_SHORT, android.R.color.holo_red_dark );
                    e.printStackTrace();
                }
                break;
            }

            default: { // GetStampanti
                try {

                    JSONArray jsonArray = new JSONArray( response );

                    // Printer names reuse activity.filteredCarichi, which is cleared so that only
                    // this response's "Printer" values remain.
                    activity.filteredCarichi.clear();

                    for( int i=0; i<jsonArray.length(); ++i ) {
                        JSONObject jsonObject = jsonArray.getJSONObject( i );
                        ArrayList<String> filteredCarichi = activity.filteredCarichi;
                        String printer = jsonObject.getString( "Printer" );
                        filteredCarichi.add( printer );
                    }

                    ArrayList<String> filteredCarichi = activity.filteredCarichi;

                    // An empty result gives one row with noPrinterMessage. Two or more printers
                    // get printerPlaceholder inserted at index 0, so ["P1","P2"] becomes
                    // [placeholder, "P1", "P2"]. A single printer is left alone so it is the only
                    // row.
                    if( filteredCarichi.isEmpty() ) {
                        filteredCarichi.add( AppState.noPrinterMessage );
                    } else if( filteredCarichi.size() > 1 ) {
                        filteredCarichi.add( 0, AppState.printerPlaceholder );
                    }

                    Spinner shippingSpinner = activity.shippingSpinner;
                    SceltaMelmetroCarichiLocazioni listActivity = activity.activity;

                    shippingSpinner.setAdapter( new ArrayAdapter<>( listActivity, android.R.layout.simple_list_item_1, filteredCarichi) );

                    // Restores the saved label printer position, defaulting to 0 when none is
                    // stored.
                    int printerIndex = AppUtils.getPreferences( activity.activity ).getInt( AppState.labelPrinterKey, 0 );

                    AppUtils.setSpinnerSelection( activity.shippingSpinner, printerIndex );

                } catch ( JSONException e ) {
                    AppUtils.showMessage( activity.messageLayout, "Errore durante il parsing GetStampanti", Toast.LENGTH_SHORT, android.R.color.holo_red_dark );
                    e.printStackTrace();
                }

                break;
            }
        }
    }
}
