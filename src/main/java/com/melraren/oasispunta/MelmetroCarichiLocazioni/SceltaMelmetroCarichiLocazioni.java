/*
 * Lets an operator pick one or more loads (carichi) and start a melmetro on them. The layout, the
 * causali source and the checks depend on configuration flags, on the current user's text and on
 * isLocazioneMelmetro. Network calls go through JsonRequest and AppUtils.enqueue. Their success
 * and error handlers are ResponseHandler or MelmetroResponseHandler objects that take this
 * activity, so results come back by callback and not as return values. State is shared through the
 * static AppState: searchText holds the chosen causale code, parseCarichi fills selectedItems, and
 * validateCarichi copies the ticked items into chosenItems before any request reads
 * AppState.joinChosenIds(). When a melmetro screen returns under request code 4, onActivityResult
 * reloads the causali.
 */
package com.melraren.oasispunta.MelmetroCarichiLocazioni;

import app.core.AppConfig;
import app.almelio.AppUtils;
import requests.JsonRequest;
import app.adapter.CarichiAdapter;
import app.adapter.ScaffaliAdapter;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import app.core.Causale;
import app.core.CausaleLocazione;
import model.Destination;
import app.picking.CheckChangeListener;
import app.picking.DismissDialogListener;
import com.google.zxing.integration.android.IntentResult;
import com.google.zxing.integration.android.IntentIntegrator;
import app.melmetro.AppState;
import app.melmetro.CaricoItem;
import app.melmetro.ItemClickListener;
import app.melmetro.ItemSelectedListener;
import app.melmetro.LocazioniClickListener;
import app.melmetro.ResponseHandler;
import app.melmetro.SearchKeyListener;
import app.melmetro.SearchTextWatcher;
import app.melmetro.MelmetroResponseHandler;
import app.melmetro.ViewClickListener;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.melraren.oasispunta.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SceltaMelmetroCarichiLocazioni extends AppCompatActivity {

    public static final int DEFAULT_INDEX = 0;

    public Toolbar toolbar;
    public LinearLayout searchLayout;
    public Spinner filterSpinner;
    public TextView headerText;
    public TextView titleText;
    public Spinner modeSpinner;
    public AutoCompleteTextView searchField;
    public ImageView scanButton;
    public RadioButton normalRadio;
    public GridLayout locationGrid;
    public RadioButton alternateRadio;
    public Button newMelmetroButton;
    public ImageView barcodeIcon;
    public TextInputEditText codeInput;
    public ImageButton searchButton;
    public GridLayout searchGrid;
    public LinearLayout formLayout;
    public RecyclerView carichiList;
    public SwipeRefreshLayout refreshLayout;
    public Spinner printerSpinner;
    public LinearLayout printerLayout;
    public LinearLayout lottiLayout;
    public ImageView clearIcon;
    public AutoCompleteTextView secondarySearchField;
    public TextView emptyText;
    public LinearLayout sospesaLayout;
    public Button closeButton;
    public LinearLayout closeLayout;
    public LinearLayout etichetteLayout;
    public TextInputLayout searchInputLayout;
    public Spinner shippingSpinner;

    /**
     * Holds Causale objects. buildCausaliList reads it outside location mode and in MELMETRO
     * USCITA LOTTI mode. loadCausali and loadEleCausali empty it before they send their request.
     */
    public final ArrayList causali = new ArrayList();
    /**
     * Holds CausaleLocazione objects. Location mode builds its spinner labels from it, and
     * findSelectedCausale and findExactCausale search it by code against AppState.searchText.
     */
    public final ArrayList locationCausali = new ArrayList();
    public final ArrayList pendingCarichi = new ArrayList();
    public final ArrayList selectedCarichi = new ArrayList();
    public final ArrayList filteredCarichi = new ArrayList();

    /**
     * Anchor view for almost every snackbar on this screen. onCreate points it at searchLayout, so
     * messages appear over the search area.
     */
    public LinearLayout messageLayout;
    /**
     * Must be set before a type 0 search. searchMovements reads its code and destCode as the unit
     * and recipient filters, and it stops with a message while this is null.
     */
    public Destination selectedSupplier;
    /**
     * Optional filter for the type 2 (uscita lotti) search. When it is null, CodiceUnitaD is sent
     * empty.
     */
    public Destination selectedDestination;
    /**
     * Self reference kept so confirmSelection can hand the activity to AppUtils.confirmDialog as a
     * separate argument.
     */
    public SceltaMelmetroCarichiLocazioni activity;

    /**
     * Sets up the layout for one of three modes: lotti exit, location melmetro or plain melmetro. It
     * then attaches the listeners, loads the matching causali and sets the default radio.
     */
    @Override
    public final void onCreate(Bundle b) {
        super.onCreate(b);
        setRequestedOrientation(AppUtils.screenOrientation);
        setContentView(R.layout.activity_movement_selection_lottery);
        AppUtils.initActivity(this);
        this.toolbar = (Toolbar) findViewById(R.id.movSelToolbar);
        this.searchLayout = (LinearLayout) findViewById(R.id.spntCarichiLayMovSearch);
        this.filterSpinner = (Spinner) findViewById(R.id.movSelSpinFilter);
        this.headerText = (TextView) findViewById(R.id.movSelTxtSessionValue);
        this.titleText = (TextView) findViewById(R.id.movSelTxtTitle);
        this.modeSpinner = (Spinner) findViewById(R.id.movSelSpinSearchMode);
        this.searchField = (AutoCompleteTextView) findViewById(R.id.movSelAutoTxtBill);
        this.scanButton = (ImageView) findViewById(R.id.movSelImgScan);
        this.normalRadio = (RadioButton) findViewById(R.id.movSelRdbNormal);
        this.locationGrid = (GridLayout) findViewById(R.id.spntCarichiGridLocazioni);
        this.alternateRadio = (RadioButton) findViewById(R.id.movSelRdbAlternate);
        this.newMelmetroButton = (Button) findViewById(R.id.movSelBtnNuovaRicerca);
        this.barcodeIcon = (ImageView) findViewById(R.id.movSelImgBarcode);
        this.codeInput = (TextInputEditText) findViewById(R.id.movSelInputBarcode);
        this.searchButton = (ImageButton) findViewById(R.id.movSelImgSearch);
        this.searchGrid = (GridLayout) findViewById(R.id.spntCarichiGridSearch);
        this.formLayout = (LinearLayout) findViewById(R.id.movSelLayForm);
        this.carichiList = (RecyclerView) findViewById(R.id.movSelRecCarichi);
        this.refreshLayout = (SwipeRefreshLayout) findViewById(R.id.movSelSwipeRecCarichi);
        this.printerSpinner = (Spinner) findViewById(R.id.movSelSpinnerPrinterStamp);
        this.printerLayout = (LinearLayout) findViewById(R.id.movSelLayPrinterStamp);
        this.lottiLayout = (LinearLayout) findViewById(R.id.spntCarichiLayLotti);
        this.clearIcon = (ImageView) findViewById(R.id.movSelImgClear);
        this.secondarySearchField = (AutoCompleteTextView) findViewById(R.id.movSelAutoTxtOrderType);
        this.emptyText = (TextView) findViewById(R.id.spntCarichiTxtRecordVuoto);
        this.sospesaLayout = (LinearLayout) findViewById(R.id.spntCarichiLayButton);
        this.closeButton = (Button) findViewById(R.id.spntCarichiBtnClose);
        this.closeLayout = (LinearLayout) findViewById(R.id.spntCarichiLayClose);
        this.etichetteLayout = (LinearLayout) findViewById(R.id.spntCarichiLayEtichette);
        this.searchInputLayout = (TextInputLayout) findViewById(R.id.moveSelLayBarcode);
        this.shippingSpinner = (Spinner) findViewById(R.id.movSelSpinnerPrinterShipping);
        // The layout manager must be in place before filterCarichi attaches an adapter, or the
        // RecyclerView would not lay out any rows.
        this.carichiList.setLayoutManager(new LinearLayoutManager(this));
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The snackbar anchor is fixed here, before any request can be sent, so error handlers can
        // use it.
        this.messageLayout = this.searchLayout;
        this.activity = this;

        // A device with a built-in scanner hides the manual search button. The location branches
        // below may hide it again, but nothing here shows it again.
        if (AppUtils.isScannerDevice()) {
            this.searchButton.setVisibility(View.GONE);
        }

        // The search grid is hidden only when XSPUSMOV is "0" and the user is not MELMETRO USCITA
        // LOTTI. The location branches below can still make it visible again.
        if (AppConfig.getConfig("XSPUSMOV").equals("0") && !AppConfig.currentUser.getText().equals("MELMETRO USCITA LOTTI")) {
            this.searchGrid.setVisibility(View.GONE);
        } else {
            this.searchGrid.setVisibility(View.VISIBLE);
        }

        // Lotti exit mode uses only the lotti panel and the close button. The form, the location
        // grid, the printer row and the new-search button are all hidden.
        if (AppConfig.currentUser.getText().equals("MELMETRO USCITA LOTTI")) {
            this.printerLayout.setVisibility(View.GONE);
            this.formLayout.setVisibility(View.GONE);
            this.locationGrid.setVisibility(View.GONE);
            this.lottiLayout.setVisibility(View.VISIBLE);
            this.newMelmetroButton.setVisibility(View.GONE);
            this.sospesaLayout.setVisibility(View.GONE);
            this.closeButton.setVisibility(View.VISIBLE);
        } else {
            // In every mode except lotti exit, the empty-list label and the lotti panel start
            // hidden. filterCarichi can show the label again later.
            this.emptyText.setVisibility(View.GONE);
            this.lottiLayout.setVisibility(View.GONE);
            // Unlicensed location mode works from a list: the form is hidden, the refreshable
            // carichi list is shown and the bolle printer row becomes visible.
            if (isLocazioneMelmetro() && !AppConfig.isLicensed()) {
                this.formLayout.setVisibility(View.GONE);
                this.newMelmetroButton.setVisibility(View.GONE);
                this.searchGrid.setVisibility(View.VISIBLE);
                this.carichiList.setVisibility(View.VISIBLE);
                refreshLayout.setEnabled(true);
                this.printerLayout.setVisibility(View.VISIBLE);
                this.closeLayout.setVisibility(View.GONE);
                this.closeButton.setVisibility(View.GONE);
                // Only the hint text changes between prebolle and other location users: one
                // searches by customer, the other by supplier.
                if (AppConfig.currentUser.getText().equals("MELMETRO PREBOLLE"))
                    this.searchInputLayout.setHint("Cerca Mov. / Cliente");
                else
                    this.searchInputLayout.setHint("Cerca Mov. / Forni.");

                // With XSPUMULT "1", the close button replaces the sospesa buttons and the manual
                // search button, so several lists can be worked at once.
                if (AppConfig.getConfig("XSPUMULT").equals("1")) {
                    this.sospesaLayout.setVisibility(View.GONE);
                    this.closeButton.setVisibility(View.VISIBLE);
                    this.searchButton.setVisibility(View.GONE);
                }
            } else {
                // Plain mode, and also licensed location mode (which the next block then adjusts),
                // uses the form and the new-search button, with no list and pull-to-refresh
                // disabled.
                formLayout.setVisibility(View.VISIBLE);
                this.newMelmetroButton.setVisibility(View.VISIBLE);
                this.carichiList.setVisibility(View.GONE);
                refreshLayout.setEnabled(false);
                printerLayout.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
            }
            // Runs after the branch above. For licensed location mode it hides the code field and
            // the search buttons and turns refresh back on. It leaves formLayout, carichiList and
            // printerLayout as the plain branch set them.
            if (isLocazioneMelmetro() && AppConfig.isLicensed()) {
                newMelmetroButton.setVisibility(View.GONE);
                searchGrid.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
                codeInput.setVisibility(View.GONE);
                searchButton.setVisibility(View.GONE);
                refreshLayout.setEnabled(true);
            }
        }

        // Runs after the mode layout so it can override printerLayout. With label printing on
        // (XSPUETIC "1"), the label printer row replaces the bolle printer row for every user
        // except lotti exit and prebolle.
        if (AppConfig.getConfig("XSPUETIC").equals("1") && !AppConfig.currentUser.getText().equals("MELMETRO USCITA LOTTI")
                && !AppConfig.currentUser.getText().equals("MELMETRO PREBOLLE")) {
            printerLayout.setVisibility(View.GONE);
            etichetteLayout.setVisibility(View.VISIBLE);
        } else {
            etichetteLayout.setVisibility(View.GONE);
        }

        // Lotti exit starts on the code field, where scanned movement ids are typed or pasted.
        // Every other mode starts on the causale search field.
        if (AppConfig.currentUser.getText().equals("MELMETRO USCITA LOTTI"))
            this.codeInput.requestFocus();
        else
            this.searchField.requestFocus();

        // All listeners are attached before the causali load starts and before the default radio
        // is set, so the callbacks from those later steps find them in place.
        this.filterSpinner.setOnItemSelectedListener(new ItemSelectedListener(this, 3));
        this.searchField.addTextChangedListener(new SearchTextWatcher(this, 0));
        this.secondarySearchField.addTextChangedListener(new SearchTextWatcher(this, 1));
        this.secondarySearchField.setOnItemClickListener(new ItemClickListener(this, 0));
        this.searchField.setOnItemClickListener(new ItemClickListener(this, 1));
        this.scanButton.setOnClickListener(new ViewClickListener(this, 0));
        this.clearIcon.setOnClickListener(new ViewClickListener(this, 1));
        this.modeSpinner.setOnItemSelectedListener(new ItemSelectedListener(this, 0));
        this.normalRadio.setOnCheckedChangeListener(new CheckChangeListener(2));
        this.alternateRadio.setOnCheckedChangeListener(new CheckChangeListener(3));
        this.newMelmetroButton.setOnClickListener(new ViewClickListener(this, 2));
        // codeInput gets two text watchers, here and again further down. Both run on every text
        // change, in the order they were added.
        this.codeInput.addTextChangedListener(new SearchTextWatcher(this, 2));

        // Outside location mode the code field always gets key listener 0, even for lotti exit
        // users. In location mode only lotti exit gets a key listener, and other location users
        // get none.
        if (!isLocazioneMelmetro()) {
            this.codeInput.setOnKeyListener(new SearchKeyListener(this, 0));
        } else {
            if (AppConfig.currentUser.getText().equals("MELMETRO USCITA LOTTI"))
                this.codeInput.setOnKeyListener(new SearchKeyListener(this, 1));
        }

        this.barcodeIcon.setOnClickListener(new ViewClickListener(this, 3));
        this.searchButton.setOnClickListener(new ViewClickListener(this, 4));
        this.codeInput.addTextChangedListener(new SearchTextWatcher(this, 3));
        this.refreshLayout.setOnRefreshListener(new ResponseHandler(this, 1));
        this.printerSpinner.setOnItemSelectedListener(new ItemSelectedListener(this, 1));
        this.shippingSpinner.setOnItemSelectedListener(new ItemSelectedListener(this, 2));
        this.closeButton.setOnClickListener(new ViewClickListener(this, 5));
        // The title shows the same current-user text that the whole class compares against to pick
        // its mode.
        this.titleText.setText(AppConfig.currentUser.getText());
        this.headerText.setText(AppUtils.getLabel(this));

        // The lotti exit check comes first, so that user always loads through loadCausali, even
        // when isLocazioneMelmetro is true.
        if (AppConfig.currentUser.getText().equals("MELMETRO USCITA LOTTI"))
            loadCausali();
        else if (isLocazioneMelmetro())
            loadEleCausaliMT();
        else
            loadEleCausali();

        // The change listeners were attached above. When setChecked changes a radio's state, its
        // CheckChangeListener fires for this default choice as well.
        if (AppConfig.getConfig("XSPUDEFP").equals("1"))
            alternateRadio.setChecked(true);
        else
            normalRadio.setChecked(true);
    }

    /**
     * Loads the causali for lotti exit mode. It empties causali first, so entries from an earlier
     * load do not stay when the new response arrives.
     */
    public final void loadCausali() {
        causali.clear();

        // The XSPUCAUL configuration value is appended exactly as stored and becomes the
        // CausaliList the server filters on.
        String path = "/AndroidMelmetroUscitaLotti.svc/GetCausali?CausaliList=" +
                AppConfig.getConfig("XSPUCAUL");
        String url = AppUtils.buildUrl(this, path);

        JsonRequest request = new JsonRequest(url,
                new ResponseHandler(this, 0),
                new ResponseHandler(this, 2));
        // Every request in this class uses the shared AppUtils retry policy and is queued through
        // AppUtils.enqueue with this activity.
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, this);
    }

    /**
     * Loads the causali for plain melmetro mode, using the fixed type filter PC-PS. Like
     * loadCausali, it empties causali first.
     */
    public final void loadEleCausali() {
        causali.clear();

        String path = "/AndroidMelmetroEntrataLocazioni.svc/GetEleCausaliSpt?TipoCau=PC-PS";
        String url = AppUtils.buildUrl(this, path);

        JsonRequest request = new JsonRequest(url,
                new ResponseHandler(this, 17),
                new ResponseHandler(this, 18));
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, this);
    }

    /**
     * Loads the location-mode causali for the warehouse stored under "Magazzino". If no warehouse
     * was ever saved, CodMag is sent empty.
     */
    public final void loadEleCausaliMT() {
        String warehouse = AppUtils.getPreferences(this)
                .getString("Magazzino", "");
        // Prebolle users ask only for causale PB. Every other location user asks for PC-MM.
        String url = AppConfig.currentUser.getText().equals("MELMETRO PREBOLLE") ?
                AppUtils.buildUrl(this, "/AndroidMelmetroEntrataLocazioni.svc/GetEleCausaliSpt_MT?" +
                        "CodMag=" + warehouse +
                        "&Causali=PB") :
                AppUtils.buildUrl(this, "/AndroidMelmetroEntrataLocazioni.svc/GetEleCausaliSpt_MT?" +
                        "CodMag=" + warehouse +
                        "&Causali=PC-MM");

        JsonRequest request = new JsonRequest(url,
                new ResponseHandler(this, 9),
                new ResponseHandler(this, 20));
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, this);
    }

    /**
     * When FlagLocazione is "1", the server is asked whether the melmetro has started. Otherwise
     * only location mode goes on, by updating the connections.
     */
    public final void checkMelmetroStarted() {
        if (AppState.getSetting("FlagLocazione").equals("1")) {
            // The movement ids come from AppState.chosenItems, which validateCarichi fills before
            // it calls this method.
            String url = AppUtils.buildUrl(this, "/AndroidMelmetroEntrataLocazioni.svc/IsMelmetroIniziata?" +
                    "IdMov=" + AppState.joinChosenIds());

            JsonRequest request = new JsonRequest(url,
                    new ResponseHandler(this, 11),
                    new ResponseHandler(this, 12));
            request.retryPolicy = AppUtils.retryPolicy;
            AppUtils.enqueue(request, this);
        } else {
            if (isLocazioneMelmetro()) {
                updateConnections();
            } else {
                AppUtils.showMessage(this.messageLayout, "Parametro G_SPEM non Attivo.", 0, android.R.color.holo_red_dark);
            }
        }
    }

    /**
     * Tells the server that this device is working the chosen movements. The device is identified
     * by the MacAddress stored in preferences, or an empty string if none was stored.
     */
    public final void updateConnections() {
        final String macAddress = AppUtils.getPreferences(this)
                .getString("MacAddress", "");
        // Stato=0 and Tipo=S are fixed values, sent the same way on every call.
        String url = AppUtils.buildUrl(this, "/AndroidMelmetroEntrataLocazioni.svc/AggiornaConnessioni?" +
                "IdMov=" + AppState.joinChosenIds() +
                "&HostName=" + macAddress +
                "&Stato=0" +
                "&Tipo=S");

        JsonRequest request = new JsonRequest(url,
                new ResponseHandler(this, 8),
                new ResponseHandler(this, 10));
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, this);
    }

    /**
     * Registers the check (spunta) of the chosen movements for this device. validateCarichi calls
     * it directly in multi-list mode when none of the chosen items is open.
     */
    public final void insertSpunte() {
        String macAddress = AppUtils.getPreferences(this)
                .getString("MacAddress", "");
        String url = AppUtils.buildUrl(this, "/AndroidMelmetroEntrataLocazioni.svc/InsSpunte?" +
                "IdMov=" + AppState.joinChosenIds() +
                "&HostName=" + macAddress);

        JsonRequest request = new JsonRequest(url,
                new ResponseHandler(this, 13),
                new ResponseHandler(this, 14));
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, this);
    }

    /**
     * Builds one of three GetListaMovimenti queries: type 0 by supplier, type 1 by movement id,
     * and type 2 for lotti exit. It sends the query with a MelmetroResponseHandler that receives
     * type and auto.
     */
    public final void searchMovements(int type, String docId, boolean auto) {
        // AppState.searchText holds the chosen causale code. Without it no query is built,
        // whatever the type.
        if (TextUtils.isEmpty(AppState.searchText)) {
            AppUtils.showMessage(this.messageLayout, "Causale non Valida.", 0, android.R.color.holo_red_dark);
            return;
        }

        final String causale = AppState.getSetting("CodiceCau");
        final String customView = AppState.getSetting("CustomViewName");
        final String flagSospeso = AppState.getSetting("FlagSospeso");
        final String warehouse = AppUtils.getPreferences(this)
                .getString("Magazzino", "");
        String path = null;

        // The supplier search leaves MovId empty and filters by warehouse, supplier code and
        // supplier destination code. It also sends the causale, custom view and FlagSospeso
        // settings from AppState.
        if (type == 0) {
            if (selectedSupplier == null) {
                AppUtils.showMessage(this.messageLayout, "Selezionare un Fornitore prima della ricerca.", 0, android.R.color.holo_red_dark);
                return;
            }

            path = "/AndroidMelmetroEntrataLocazioni.svc/GetListaMovimenti?" +
                    "MovId=" +
                    "&CausaleGruppo=" + causale +
                    "&CodiceUnitaS=" + warehouse +
                    "&CodiceUnitaD=" + selectedSupplier.code +
                    "&Destinatario=" + selectedSupplier.destCode +
                    "&CustomView=" + customView +
                    "&FlagSospeso=" + flagSospeso +
                    "&Operatore=";
        }

        // The search by id puts docId into MovId and leaves both supplier filters empty. The other
        // filters are the same as for type 0.
        if (type == 1) {
            path = "/AndroidMelmetroEntrataLocazioni.svc/GetListaMovimenti?" +
                    "MovId=" + docId +
                    "&CausaleGruppo=" + causale +
                    "&CodiceUnitaS=" + warehouse +
                    "&CodiceUnitaD=" +
                    "&Destinatario=" +
                    "&CustomView=" + customView +
                    "&FlagSospeso=" + flagSospeso +
                    "&Operatore=";
        }

        // The lotti exit search uses another service. It sends searchText itself as CausaleGruppo,
        // XSPUCAUA as the custom view and a fixed FlagSospeso of 2.
        if (type == 2) {
            // The current list is removed before the request is sent, so rows from an earlier
            // search are not shown while the new one loads.
            carichiList.setAdapter(null);
            String unitaDes = selectedDestination != null ? selectedDestination.code : "";
            final String opuCaua = AppConfig.getConfig("XSPUCAUA");

            path = "/AndroidMelmetroUscitaLotti.svc/GetListaMovimenti?" +
                    "MovId=" + docId +
                    "&CausaleGruppo=" + AppState.searchText +
                    "&CodiceUnitaS=" + warehouse +
                    "&CodiceUnitaD=" + unitaDes +
                    "&Destinatario=" +
                    "&CustomView=" + opuCaua +
                    "&FlagSospeso=" + 2 +
                    "&OperatoreSpu=";
        }

        String url = AppUtils.buildUrl(this, path);

        JsonRequest request = new JsonRequest(url,
                new MelmetroResponseHandler(this, type, auto, 0),
                new ResponseHandler(this, 5));
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, this);
    }

    /**
     * Chooses the search type from XSPUSMOV and from whether the text came from a scan or lookup
     * (auto) or was typed.
     */
    public final void searchCarichi(String text, boolean auto) {
        // With XSPUSMOV "1", any search is by id and needs at least three characters. For example
        // "AB" is rejected as too short, while "ABC" becomes a type 1 search.
        if (AppConfig.getConfig("XSPUSMOV").equals("1")) {
            if (TextUtils.isEmpty(text)) {
                AppUtils.showMessage(this.searchLayout, "La ricerca non è valida: Campo Vuoto.", 0, android.R.color.holo_red_dark);
            } else if (text.length() < 3) {
                AppUtils.showMessage(this.searchLayout, "La ricerca non è valida: Campo troppo corto.", 0, android.R.color.holo_red_dark);
            } else {
                searchMovements(1, text, auto);
            }
        } else if (auto) {
            searchMovements(1, text, true);
        } else {
            searchMovements(0, null, false);
        }
    }

    /**
     * Static helper that takes the activity as a parameter. It asks the picking service for the
     * article search types, and the handlers receive the activity.
     */
    public static void loadSearchTypes(SceltaMelmetroCarichiLocazioni activity) {
        String path = "/AndroidMelmetroPrelievo.svc/GetTipiRicercaArticolo?";
        String url = AppUtils.buildUrl(activity, path);

        JsonRequest request = new JsonRequest(url,
                new ResponseHandler(activity, 19),
                new ResponseHandler(activity, 21));
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, activity);
    }

    /**
     * Asks for the order-by choices, using the OrdViewName and NroOrderByInter settings held in
     * AppState.
     */
    public static void loadOrderTypes(SceltaMelmetroCarichiLocazioni activity) {
        final String orderView = AppState.getSetting("OrdViewName");
        final String nroOrder = AppState.getSetting("NroOrderByInter");
        String url = AppUtils.buildUrl(activity, "/AndroidMelmetroEntrataLocazioni.svc/OrderByInterroga?" +
                "OrderView=" + orderView +
                "&NroOrderIn=" + nroOrder);

        JsonRequest request = new JsonRequest(url,
                new ResponseHandler(activity, 24),
                new ResponseHandler(activity, 25));
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, activity);
    }

    /**
     * Pull-to-refresh reload of the location list for the current causale. Like searchMovements,
     * it stops when no causale is in AppState.searchText.
     */
    public static void loadMovements(SceltaMelmetroCarichiLocazioni activity) {
        if (TextUtils.isEmpty(AppState.searchText)) {
            AppUtils.showMessage(activity.messageLayout, "Causale non Valida.", 0, android.R.color.holo_red_dark);
            return;
        }

        // The refresh spinner is turned on before the request is queued. The request is sent only
        // when the causale check above has passed.
        activity.refreshLayout.setRefreshing(true);
        final String warehouse = AppUtils.getPreferences(activity)
                .getString("Magazzino", "");
        // The custom view and FlagSospeso come from the CausaleLocazione whose trimmed code equals
        // the trimmed searchText. findSelectedCausale is called once for each of the two values.
        String url = AppUtils.buildUrl(activity, "/AndroidMelmetroEntrataLocazioni.svc/GetListaMovimenti?" +
                "MovId=%" +
                "&CausaleGruppo=" + AppState.searchText +
                "&CodiceUnitaS=" + warehouse +
                "&CodiceUnitaD=" +
                "&Destinatario=" +
                "&CustomView=" + activity.findSelectedCausale().customView +
                "&FlagSospeso=" + activity.findSelectedCausale().flagSospeso +
                "&Operatore=");

        JsonRequest request = new JsonRequest(url,
                new ResponseHandler(activity, 26),
                new ResponseHandler(activity, 27));
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, activity);
    }

    /**
     * Asks for the printer list with Mode=0. The ResponseHandler pair receives the result.
     */
    public static void loadPrinters(SceltaMelmetroCarichiLocazioni activity) {
        String url = AppUtils.buildUrl(activity, "/AndroidMelmetroPrelievo.svc/GetStampanti?Mode=0");

        JsonRequest request = new JsonRequest(url,
                new ResponseHandler(activity, 28),
                new ResponseHandler(activity, 29));
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, activity);
    }

    // Rows with the same IdMov are merged into one item, marked open if any of them is open.
    public static void parseCarichi(SceltaMelmetroCarichiLocazioni activity, String json) throws JSONException {
        // The list is emptied first, so each response replaces the previous list completely
        // instead of adding to it.
        AppState.selectedItems.clear();
        JSONArray array = new JSONArray(json);

        for (int i = 0; i < array.length(); i++) {
            final JSONObject object = array.getJSONObject(i);
            final String movId = object.optString("IdMov");
            final String rifDoc = object.optString("RifDoc");
            final String dataRifDoc = object.optString("DataRifDoc");
            final String unitaDes = object.optString("UnitaDes");
            // Trimmed so that a padded " 1" still counts as open in the equals("1") checks below
            // and in validateCarichi.
            final String openFlag = object.optString("FAperta").trim();
            final String hostName = object.optString("HostName");
            final String hostNameDescr = object.optString("HostNameDescr");
            final String fornitore = object.optString("Fornitore");
            final String destinazione = object.optString("Destinazione");
            final String codiceUnitaD = object.optString("mmtCodiceUnitaD");
            final String tsfDescrizione = object.optString("tsfDescrizione");
            // optInt returns 0 when Righe is missing. validateCarichi treats only -1 as a
            // non-conforming load.
            final int rows = object.optInt("Righe");
            final int tipoLista = object.optInt("lptTipoLista");

            final CaricoItem item = new CaricoItem();
            item.kind = "";
            item.id = movId;
            item.title = rifDoc;
            item.docDate = dataRifDoc;
            item.unitaDes = unitaDes;
            item.openFlag = openFlag;
            // Trimmed because it is compared with the device's stored MacAddress when deciding who
            // holds an open melmetro.
            item.hostName = hostName.trim();
            item.hostNameDescr = hostNameDescr;
            item.supplier = fornitore;
            item.destinazione = destinazione;
            item.codiceUnitaD = codiceUnitaD;
            item.rows = rows;
            item.status = tipoLista;
            item.location = tsfDescrizione;

            // Example: rows {IdMov "10", FAperta "0"} and {IdMov "10", FAperta "1"} give one item
            // with openFlag "1". All other fields keep the values of the first row, and later rows
            // only raise the flag.
            boolean found = false;
            for (Iterator it = AppState.selectedItems.iterator(); it.hasNext(); ) {
                final CaricoItem existing = (CaricoItem) it.next();

                if (existing.id.equals(item.id)) {
                    if (item.openFlag.equals("1"))
                        existing.openFlag = "1";
                    found = true;
                }
            }

            if (!found)
                AppState.selectedItems.add(item);
        }
    }

    /**
     * Rebuilds the list adapter from AppState.selectedItems, filtered by text. Lotti exit uses
     * ScaffaliAdapter, and every other mode uses CarichiAdapter.
     */
    public static void filterCarichi(SceltaMelmetroCarichiLocazioni activity, String text) {
        // Empty text shows the whole list. In lotti exit mode it also hides the empty label.
        if (TextUtils.isEmpty(text)) {
            if (AppConfig.currentUser.getText().equals("MELMETRO USCITA LOTTI")) {
                activity.carichiList.setAdapter(new ScaffaliAdapter(activity, AppState.selectedItems, 1));
                activity.emptyText.setVisibility(View.GONE);
            } else {
                activity.carichiList.setAdapter(new CarichiAdapter(activity, AppState.selectedItems, activity));
            }
            return;
        }

        final ArrayList result = new ArrayList();
        for (Iterator i = AppState.selectedItems.iterator(); i.hasNext(); ) {
            final CaricoItem item = (CaricoItem) i.next();

            // Matching ignores case and tests fields in order. Once one field matches, continue
            // stops the item from being added twice. For example "ab" matches the title "LAB-12".
            // The title test does not trim, but the supplier, id and unitaDes tests trim both
            // sides.
            if (item.title.toUpperCase().contains(text.toUpperCase())) {
                result.add(item);
                continue;
            }
            if (item.supplier.trim().toUpperCase().contains(text.trim().toUpperCase())) {
                result.add(item);
                continue;
            }
            if (item.id.trim().toUpperCase().contains(text.trim().toUpperCase())) {
                result.add(item);
                continue;
            }
            if (item.unitaDes.trim().toUpperCase().contains(text.trim().toUpperCase()))
                result.add(item);
        }

        if (AppConfig.currentUser.getText().equals("MELMETRO USCITA LOTTI"))
            activity.carichiList.setAdapter(new ScaffaliAdapter(activity, result, 1));
        else
            activity.carichiList.setAdapter(new CarichiAdapter(activity, result, activity));

        // The empty label is managed only in lotti exit mode and licensed location mode. In the
        // other modes its visibility stays as onCreate set it.
        if (AppConfig.currentUser.getText().equals("MELMETRO USCITA LOTTI") || isLocazioneMelmetro() && AppConfig.isLicensed()) {
            if (result.isEmpty())
                activity.emptyText.setVisibility(View.VISIBLE);
            else
                activity.emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * Builds "code - name" labels for the Destination entries whose destCode is "000", in the
     * order given.
     */
    public static ArrayList buildTopLocations(SceltaMelmetroCarichiLocazioni activity, ArrayList items) {
        final ArrayList result = new ArrayList();
        int maxResults = 20;

        for (Iterator i = items.iterator(); i.hasNext(); ) {
            final Destination destination = (Destination) i.next();

            if (!destination.destCode.equals("000"))
                continue;

            result.add(destination.code + " - " + destination.name);
            maxResults--;

            // The counter starts at 20 and the method returns once it drops below zero. The
            // twenty-first entry added brings it to -1, so the list holds at most 21 labels.
            if (maxResults < 0)
                return result;
        }

        return result;
    }

    /**
     * Builds the causale spinner labels. Plain mode and lotti exit give "code - description", and
     * location mode gives "(codice) code - description". For example, location mode could give
     * "(3) PC - Carico".
     */
    public static ArrayList buildCausaliList(SceltaMelmetroCarichiLocazioni activity) {
        ArrayList result = new ArrayList();

        if (!isLocazioneMelmetro() || AppConfig.currentUser.getText().equals("MELMETRO USCITA LOTTI")) {
            for (Iterator i = activity.causali.iterator(); i.hasNext(); ) {
                final Causale causale = (Causale) i.next();
                result.add(causale.code + " - " + causale.description);
            }
        } else {
            for (Iterator i = activity.locationCausali.iterator(); i.hasNext(); ) {
                final CausaleLocazione causale = (CausaleLocazione) i.next();
                result.add("(" + causale.codice + ") " +
                        causale.code + " - " + causale.description);
            }
        }

        // A single placeholder label is added when there are no causali, so the spinner always has
        // at least one entry.
        if (result.isEmpty())
            result.add("Causali non presenti.");

        return result;
    }

    /**
     * Reports whether any Destination's "code - name" label equals the given string, ignoring
     * case. For example "f01 - nord" matches code F01 with name NORD.
     */
    public static boolean containsCausale(String code, List items) {
        for (Iterator i = items.iterator(); i.hasNext(); ) {
            final Destination causale = (Destination) i.next();

            if ((causale.code + " - " + causale.name).equalsIgnoreCase(code)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Trims both sides before comparing, so a searchText of "PC " still finds code "PC". It
     * returns null when no causale matches.
     */
    public final CausaleLocazione findSelectedCausale() {
        for (Iterator i = this.locationCausali.iterator(); i.hasNext(); ) {
            final CausaleLocazione foundCausale = (CausaleLocazione) i.next();

            if (foundCausale.code.trim().equals(AppState.searchText.trim()))
                return foundCausale;
        }

        return null;
    }

    /**
     * Exact comparison without trimming. With the same "PC " searchText as above, this returns
     * null where findSelectedCausale finds a match.
     */
    public final CausaleLocazione findExactCausale() {
        for (Iterator i = this.locationCausali.iterator(); i.hasNext(); ) {
            final CausaleLocazione causale = (CausaleLocazione) i.next();

            if (causale.code.equals(AppState.searchText))
                return causale;
        }

        return null;
    }

    /**
     * Lists "destCode - description" for every entry that shares the given destination's code. The
     * destination argument must not be null, because its code is read on each pass.
     */
    public static ArrayList buildDestinationList(SceltaMelmetroCarichiLocazioni activity, ArrayList items, Destination destination) {
        final ArrayList destinations = new ArrayList();
        for (Iterator i = items.iterator(); i.hasNext(); ) {
            final Destination causale = (Destination) i.next();

            if (destination.code.equals(causale.code))
                destinations.add(causale.destCode + " - " + causale.description);
        }

        return destinations;
    }

    /**
     * Handles three kinds of result: a barcode scan, a movement id returned under request code 18,
     * and the end of a melmetro under request code 4.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IntentResult scanResult = null;

        // result of the barcode scan
        if (requestCode == 49374) {
            scanResult = IntentIntegrator.parseActivityResult(resultCode, data);
        }

        // A scan counts only when there is content and a returned Intent. A cancelled scan changes
        // nothing.
        if (scanResult != null) {
            final String contents = (String) scanResult.getContents();

            if ((contents != null) && (data != null)) {
                // In location mode the scan goes into the code field, which fires its text
                // watchers. Lotti exit also ticks the matching carico straight away, and other
                // modes search by the scanned id.
                if (isLocazioneMelmetro()) {
                    codeInput.setText(contents);

                    if (AppConfig.currentUser.getText().equals("MELMETRO USCITA LOTTI"))
                        markMatchingCarico();
                } else {
                    searchCarichi(contents, true);
                }
            }
        }

        // Request code 18 returns a movement id under MovIDCarico. It is searched as an automatic
        // id search, so with XSPUSMOV "1" it still needs at least three characters.
        if (requestCode == 18) {
            if (data != null) {
                final String movId = data.getStringExtra("MovIDCarico");
                searchCarichi(movId, true);
            }
        }

        if (requestCode == 4) {
            // After a melmetro ends, whatever the outcome, the code field is cleared and the causali
            // are reloaded below.
            codeInput.setText("");

            if (resultCode == 19) {
                AppUtils.showMessage(this.messageLayout, "Melmetro Sospesa con successo. ID: [" +
                        AppState.joinChosenIds() + "]", 0, android.R.color.holo_green_dark);
            }

            if (resultCode == 21) {
                AppUtils.showMessage(this.messageLayout, "Melmetro Salvata con successo. ID: [" +
                        AppState.joinChosenIds() + "]", 0, android.R.color.holo_green_dark);
            }

            if (resultCode == 20) {
                AppUtils.showMessage(messageLayout, "Melmetro Chiusa con successo. ID: [" +
                        AppState.joinChosenIds() + "]", 0, android.R.color.holo_green_dark);
            }

            if (resultCode == 50) {
                AppUtils.showMessage(messageLayout, "Inserimento in elaborazione generazione bolle da prebolle " +
                        "per mov [" + AppState.joinChosenIds() + "] effettuato con successo", 0, android.R.color.holo_green_dark);
            }

            // The timeout message uses an indefinite snackbar, so it stays on screen until it is
            // dismissed, while the other outcomes use duration 0.
            if (resultCode == 16) {
                AppUtils.showMessage(messageLayout, "Chiusura Melmetro " + AppState.joinChosenIds() +
                        " forzata per TimeOut.", BaseTransientBottomBar.LENGTH_INDEFINITE, android.R.color.holo_red_dark);
            }

            if (resultCode == 17) {
                final String message = data.getStringExtra("RetDescForResultTimerNotOk");
                AppUtils.showMessage(messageLayout, "Errore durante durante la chiusura " +
                        "forzata per timeout: " + message, 0, android.R.color.holo_red_dark);
            }

            // Result codes 43, 44 and 46 are reported only for lotti exit and prebolle users.
            // Their messages list AppState.selectedNames() instead of the chosen ids.
            if (AppConfig.currentUser.getText().equals("MELMETRO USCITA LOTTI")
                    || AppConfig.currentUser.getText().equals("MELMETRO PREBOLLE")) {
                if (resultCode == 43) {
                    final String username = AppUtils.getPreferences(this)
                            .getString("Username", "");
                    AppUtils.showMessage(messageLayout, "Melmetro sospesa da Operatore: " +
                            username + " [" + AppState.selectedNames() + "]", 0, android.R.color.holo_green_dark);
                }

                if (resultCode == 44) {
                    final String username = AppUtils.getPreferences(this)
                            .getString("Username", "");
                    AppUtils.showMessage(messageLayout, "Melmetro Azzerata da Operatore: " +
                            username + " [" + AppState.selectedNames() + "]", 0, android.R.color.holo_green_dark);
                }

                if (resultCode == 46) {
                    AppUtils.showMessage(messageLayout, "Melmetro Chiusa con Successo [" +
                            AppState.selectedNames() + "]", 0, android.R.color.holo_green_dark);
                }

                // For these two users the reload always goes through loadCausali. Other users
                // reload through the same choice of method that onCreate made for them.
                loadCausali();
            } else {
                if (isLocazioneMelmetro())
                    loadEleCausaliMT();
                else
                    loadEleCausali();
            }
        }
    }

    /**
     * Ticks every item whose id equals the code field, ignoring case and outer spaces, and asks
     * for confirmation once for each match. parseCarichi merges rows that share an IdMov, so a
     * list built there yields at most one match.
     */
    public final void markMatchingCarico() {
        for (Iterator i = AppState.selectedItems.iterator(); i.hasNext(); ) {
            final CaricoItem item = (CaricoItem) i.next();

            if (item.id.trim().toUpperCase().equals(codeInput.getText().toString().toUpperCase().trim())) {
                item.selected = true;
                confirmSelection();
            }
        }
    }

    /**
     * Counts the ticked items in AppState.selectedItems. With none ticked it shows a message;
     * otherwise it hands over to AppUtils.confirmDialog.
     */
    public final void confirmSelection() {
        int selectedItems = 0;
        for (Iterator i = AppState.selectedItems.iterator(); i.hasNext(); ) {
            final CaricoItem item = (CaricoItem) i.next();
            if (item.selected)
                selectedItems++;
        }

        if (selectedItems < 1) {
            AppUtils.showMessage(this.messageLayout, "Nessun carico Selezionato!", 0, android.R.color.holo_red_dark);
            return;
        }

        AppUtils.confirmDialog(this, this.activity, this.searchLayout);
    }

    /**
     * Final check before a melmetro starts. It copies the ticked items from AppState.selectedItems
     * into AppState.chosenItems and then runs the checks in a fixed order. It stops at the first
     * failure and shows a snackbar for it. No request is sent until every check has passed.
     */
    public final void validateCarichi() {
        // chosenItems is rebuilt from scratch, so items ticked in an earlier attempt and unticked
        // since then are not carried over.
        AppState.chosenItems.clear();

        for (Iterator i = AppState.selectedItems.iterator(); i.hasNext(); ) {
            final CaricoItem item = (CaricoItem) i.next();
            if (item.selected)
                AppState.chosenItems.add(item);
        }

        if (isLocazioneMelmetro()) {
            // The label printer check applies only when its row is visible and XSPUETIC is "1".
            // Both the placeholder entry and the no-printer message count as no choice.
            if ((etichetteLayout.getVisibility() == View.VISIBLE) && AppConfig.getConfig("XSPUETIC").equals("1")) {
                if ((AppState.selectedPrinter.equals(AppState.printerPlaceholder))
                        || (AppState.selectedPrinter.equals(AppState.noPrinterMessage))) {
                    AppUtils.showMessage(messageLayout, "Selezionare una Stampante Etichette.", 0, android.R.color.holo_red_dark);
                    return;
                }
            }

            // The bolle printer is required whenever its row is visible. onCreate shows that row
            // only in unlicensed location mode, unless the label printing setting hid it again.
            if (printerLayout.getVisibility() == View.VISIBLE) {
                if ((AppState.selectedBollePrinter.equals(AppState.printerPlaceholder))
                        || (AppState.selectedBollePrinter.equals(AppState.noPrinterMessage))) {
                    AppUtils.showMessage(messageLayout, "Selezionare una Stampante Bolle.", 0, android.R.color.holo_red_dark);
                    return;
                }
            }
        }

        // XSPUSPCA is split on "-". For example "PC-MM" gives PC and MM. If the current causale is
        // one of these and XSPUSPLO is "1", any chosen item with rows -1 blocks the start.
        final String[] carichi = AppConfig.getConfig("XSPUSPCA").split("-");
        if (Arrays.asList(carichi).contains(AppState.searchText)) {
            if (AppConfig.getConfig("XSPUSPLO").equals("1")) {
                for (Iterator i = AppState.chosenItems.iterator(); i.hasNext(); ) {
                    final CaricoItem item = (CaricoItem) i.next();

                    if (item.rows == -1) {
                        AppUtils.showMessage(this.messageLayout, "Il carico [" + item.id + "] non è conforme.", 0, android.R.color.holo_red_dark);
                        return;
                    }
                }
            }
        }

        // This check comes before any use of chosenItems.get(0) below, so those reads always find
        // at least one item.
        if (AppState.chosenItems.isEmpty()) {
            AppUtils.showMessage(this.messageLayout, "Nessun carico Selezionato!", 0, android.R.color.holo_red_dark);
            return;
        }

        // The three spinner positions are saved with commit, which writes synchronously, before
        // any request is sent. This way they are stored even if the flow stops at a later check.
        AppUtils.getPreferences(this)
                .edit()
                .putInt(AppState.bollePrinterKey, printerSpinner.getSelectedItemPosition())
                .commit();
        AppUtils.getPreferences(this)
                .edit()
                .putInt(AppState.lastCausaleKey, filterSpinner.getSelectedItemPosition())
                .commit();
        AppUtils.getPreferences(this)
                .edit()
                .putInt(AppState.labelPrinterKey, shippingSpinner.getSelectedItemPosition())
                .commit();
        // Stores this activity in AppState.selection before the requests and dialogs below are
        // started.
        AppState.selection = this;

        // With XSPUMULT "0", only the first chosen item decides the path. A closed item leads to a
        // count of connections for this device.
        if (AppConfig.getConfig("XSPUMULT").equals("0")) {
            if (((CaricoItem) AppState.chosenItems.get(0)).openFlag.equals("0")) {
                final String macAddress = AppUtils.getPreferences(this)
                        .getString("MacAddress", "");
                String url = AppUtils.buildUrl(this, "/AndroidMelmetroEntrataLocazioni.svc/ContaConnessioni?" +
                        "IdMov=" + AppState.joinChosenIds() +
                        "&HostName=" + macAddress);

                JsonRequest request = new JsonRequest(url,
                        new ResponseHandler(this, 6),
                        new ResponseHandler(this, 7));
                request.retryPolicy = AppUtils.retryPolicy;
                AppUtils.enqueue(request, this);
            } else {
                // With FlagMultiSessione on, an open melmetro goes through the started check.
                // Otherwise it may be resumed only from the device whose stored MacAddress matches
                // the item's host name. The comparison ignores case.
                if (AppState.getSetting("FlagMultiSessione").equals("1")) {
                    checkMelmetroStarted();
                } else {
                    final String macAddress = AppUtils.getPreferences(this)
                            .getString("MacAddress", "");
                    if (((CaricoItem) AppState.chosenItems.get(0)).hostName.equalsIgnoreCase(macAddress)) {
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                        alertBuilder.setMessage("Melmetro Aperta, Vuoi Procedere?");
                        alertBuilder.setNegativeButton("NO", new DismissDialogListener(5));
                        alertBuilder.setPositiveButton("SI", new LocazioniClickListener(this, 1));
                        alertBuilder.show();
                    } else {
                        AppUtils.showMessage(this.messageLayout, "Impossibile procedere. Melmetro aperta su altro Dispositivo.\n[" +
                                ((CaricoItem) AppState.chosenItems.get(0)).hostName + " - " +
                                ((CaricoItem) AppState.chosenItems.get(0)).hostNameDescr + "]", -2, android.R.color.holo_red_dark);
                    }
                }
            }
        } else {
            // Any XSPUMULT value other than "0" takes this multi-list path. Each open item is
            // checked against this device's MacAddress, and this comparison is case-sensitive.
            boolean openFlag = false;
            final String macAddress = AppUtils.getPreferences(this)
                    .getString("MacAddress", "");
            for (Iterator i = AppState.chosenItems.iterator(); i.hasNext(); ) {
                final CaricoItem item = (CaricoItem) i.next();

                if (item.openFlag.equals("1")) {
                    final String hostName = item.hostName;
                    if (!hostName.equals(macAddress)) {
                        // An item open on another device blocks the start only when XSPUPROH is
                        // "1". Otherwise it is let through and still counts as open.
                        if (AppConfig.getConfig("XSPUPROH").equals("1")) {
                            AppUtils.showMessage(this.messageLayout,
                                    "Impossibile procedere. Melmetro aperta su altro Dispositivo.\n[" +
                                            hostName + " - " + item.hostNameDescr + "]",
                                    BaseTransientBottomBar.LENGTH_INDEFINITE,
                                    android.R.color.holo_red_dark);
                            return;
                        }
                    }

                    openFlag = true;
                }
            }

            // Every chosen item must have the same open flag as the first one. For example, flags
            // "1" and "0" together stop the start with a message.
            final String firstFlag = ((CaricoItem) AppState.chosenItems.get(0)).openFlag;
            for (Iterator i = AppState.chosenItems.iterator(); i.hasNext(); ) {
                final CaricoItem item = (CaricoItem) i.next();

                if (!item.openFlag.equals(firstFlag)) {
                    AppUtils.showMessage(this.messageLayout,
                            "Impossibile procedere. Non si possono spuntare carichi aperti e chiusi contemporaneamente.\n[" +
                                    AppState.joinChosenIds() + "]", 0, android.R.color.holo_red_dark);
                    return;
                }
            }

            // When the first item's kind is "F" or "M", every item must share its codiceUnitaD.
            if (((CaricoItem) AppState.chosenItems.get(0)).kind.equals("F") || ((CaricoItem) AppState.chosenItems.get(0)).kind.equals("M")) {
                final String unitaDes = ((CaricoItem) AppState.chosenItems.get(0)).codiceUnitaD;
                for (Iterator i = AppState.chosenItems.iterator(); i.hasNext(); ) {
                    final CaricoItem item = (CaricoItem) i.next();
                    if (!unitaDes.equals(item.codiceUnitaD)) {
                        AppUtils.showMessage(this.messageLayout, "Impossibile procedere. Non si possono spuntare " +
                                        "movimenti di fornitori o clienti differenti.\n[" + AppState.joinChosenIds() + "]",
                                0, android.R.color.holo_red_dark);
                        return;
                    }
                }
            }

            // In MELMETRO PREBOLLE with kind "C", all items must share both codiceUnitaD and
            // destinazione.
            if (((CaricoItem) AppState.chosenItems.get(0)).kind.equals("C")
                    && AppConfig.currentUser.getText().equals("MELMETRO PREBOLLE")) {
                final String unitaDes = ((CaricoItem) AppState.chosenItems.get(0)).codiceUnitaD;
                final String destinazione = ((CaricoItem) AppState.chosenItems.get(0)).destinazione;
                for (Iterator i = AppState.chosenItems.iterator(); i.hasNext(); ) {
                    final CaricoItem item = (CaricoItem) i.next();
                    if (!unitaDes.equals(item.codiceUnitaD) || !destinazione.equals(item.destinazione)) {
                        AppUtils.showMessage(this.messageLayout, "Impossibile procedere. Non si possono spuntare " +
                                        "movimenti di clienti differenti.\n[" + AppState.joinChosenIds() + "]",
                                0, android.R.color.holo_red_dark);
                        return;
                    }
                }
            }

            // If any item is open, a dialog that cannot be dismissed asks for confirmation, but
            // only when XSPUMULT is exactly "1". For any other value the start is refused.
            if (openFlag) {
                if (AppConfig.getConfig("XSPUMULT").equals("1")) {
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
                    alertBuilder.setCancelable(false);
                    alertBuilder.setMessage("Uno dei carichi selezionati risulta aperto, vuoi proseguire ugualmente?");
                    alertBuilder.setNegativeButton("NO", null);
                    alertBuilder.setPositiveButton("SI", new LocazioniClickListener(this, 0));
                    alertBuilder.show();
                } else {
                    AppUtils.showMessage(this.messageLayout, "Impossibile procedere. Flag Liste Multiple disattivo.",
                            0, android.R.color.holo_red_dark);
                }
            } else {
                // All chosen items are closed, so the checks are registered at once without
                // asking.
                insertSpunte();
            }
        }
    }

    /**
     * Static helper that hides the alternate radio when XSPULOTT is "1". It shows the location
     * grid only when the FlagLocazione setting is "1".
     */
    public static void updateLocationVisibility(SceltaMelmetroCarichiLocazioni activity) {
        if (AppConfig.getConfig("XSPULOTT").equals("1")) {
            activity.alternateRadio.setVisibility(View.GONE);
        }

        if (AppState.getSetting("FlagLocazione").equals("1")) {
            activity.locationGrid.setVisibility(View.VISIBLE);
        } else {
            activity.locationGrid.setVisibility(View.GONE);
        }
    }

    /**
     * True when either G_SPEM or XSPUOVSF is "1". Almost every branch in this screen depends on
     * it: the layout, which causali list is loaded, how scans are handled and which checks run
     * before a melmetro starts.
     */
    public static boolean isLocazioneMelmetro() {
        return AppConfig.getConfig("G_SPEM").equals("1") || AppConfig.getConfig("XSPUOVSF").equals("1");
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button. The item is still passed to the
        // superclass afterwards.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
