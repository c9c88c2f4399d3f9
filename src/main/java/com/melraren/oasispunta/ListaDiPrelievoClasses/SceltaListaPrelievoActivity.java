/*
 * Lets the user pick one or more pick lists by typing or scanning codes, choose bolle and label
 * printers and an operator mode, and then start picking. Most actions build a service path, turn
 * it into a URL with AppUtils.buildUrl, attach a success and a failure PickListCallback chosen by
 * integer, and enqueue it, so results arrive asynchronously through those callbacks. Shared state
 * lives in MelmetroState statics: cachedItems holds the selected lists, prelMovId and pendingValue
 * carry the list id and operator into later requests, and flagQ mirrors the operator switch.
 * searchList checks a code and asks the server whether it exists, confirmPickList and addPickList
 * add a list, startPicking validates and then either compacts several lists or counts connections
 * for one, and onActivityResult handles scanner results and the status returned with result code
 * 4.
 */
package com.melraren.oasispunta.ListaDiPrelievoClasses;

import app.core.AppConfig;
import app.almelio.AppUtils;
import requests.JsonRequest;
import app.common.GradientColors;



import app.handlers.SearchWatcher;

import app.picking.ButtonKeyListener;
import app.picking.CheckChangeListener;
import app.picking.ConfirmClickListener;
import app.picking.ConfirmKeyListener;
import app.picking.DialogConfirmListener;
import app.picking.EnterKeyListener;
import app.picking.ListSelection;
import app.picking.ConnectionUpdateClickListener;
import app.picking.PickListCallback;
import app.picking.PickListClickListener;
import app.picking.SpinnerSelectionListener;
import app.picking.MelmetroState;

import app.adapter.MultiViewAdapter;


import app.eltevio.EltevioConnectActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.melraren.oasispunta.Generic.ScannerClass;
import com.melraren.oasispunta.R;

import com.google.zxing.integration.android.IntentIntegrator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

import handler.ActivityResultHandler;
import com.melraren.oasispunta.TabbedActivity;


public class SceltaListaPrelievoActivity extends AppCompatActivity {

    public ImageButton refreshButton;
    /**
     * Holds the bolle printer controls; hidden when the second XSPUSTTT flag is '0', and
     * startPicking only demands a bolle printer while it is visible.
     */
    public LinearLayout bolleLayout;
    /**
     * Hidden in onCreate when G_SPEM is "1".
     */
    public GridLayout infoGrid;
    /**
     * Hidden when the first XSPUSTTT flag is '0'; its visibility decides whether startPicking
     * demands a label printer.
     */
    public GridLayout labelPrinterGrid;

    /**
     * Listener index 0; its chosen value is checked in startPicking through
     * MelmetroState.printerSelection.
     */
    public Spinner bollePrinterSpinner;
    /**
     * Listener index 1; selectPrinter moves its selection to a scanned printer by index into
     * printerList, and startPicking checks MelmetroState.printerName.
     */
    public Spinner labelPrinterSpinner;

    public TextView footerText;
    public TextView subtitleText;
    public TextView titleText;

    /**
     * Manual or scanned list code; updateButtons disables it once a list is held in single-list
     * mode, so no second code can be typed.
     */
    public TextInputEditText searchInput;
    public ImageButton addButton;
    /**
     * Enabled only while cachedItems is non-empty; startPicking greys it out as "Attendi..." and
     * resetStartButton restores it when a check fails.
     */
    public Button startButton;
    public Button confirmButton;

    public ImageView listIcon;
    public RecyclerView listRecycler;
    public SwipeRefreshLayout swipeRefresh;

    /**
     * Set to rootLayout in onCreate; every status message is shown against it, and several helpers
     * take their Context from it.
     */
    public LinearLayout messageView;
    public TextView headerText;

    /**
     * Its state is copied into MelmetroState.flagQ by checkOperatorRequired and searchList; when
     * on, the stored Username is used as operator instead of asking in a dialog.
     */
    public SwitchMaterial operatorSwitch;

    /**
     * Set to this in onCreate; the static helpers use it as the Context for preferences and
     * request queueing.
     */
    public SceltaListaPrelievoActivity self;

    public LinearLayout rootLayout;

    /**
     * Binds the views, hides controls according to device type and config flags, wires listeners,
     * and queues the causale request; the last block settles the operator switch from XSPUPREL and
     * G_SPEM.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(AppUtils.screenOrientation);
        setContentView(R.layout.activity_entrate_lista_carichi);

        AppUtils.initActivity(this);
        self = this;
        rootLayout = findViewById(R.id.linearLayout5);

        Spinner spinner = findViewById(R.id.spinnerBollePrinter);
        subtitleText = (TextView) findViewById(2131230858);
        TextInputEditText editText = (TextInputEditText) findViewById(R.id.liPreCodeIn);
        titleText = (TextView) findViewById(R.id.mainTitleText);
        labelPrinterSpinner = (Spinner) findViewById(2131230931);
        bollePrinterSpinner = spinner;
        searchInput = editText;
        barcodeButton = (ImageButton) findViewById(R.id.btn_sca_code_lis_pre);
        listIcon = (ImageView) findViewById(R.id.iconListaPrelievo);
        addButton = (ImageButton) findViewById(R.id.ROW_btn_del_lis_pre);
        listRecycler = (RecyclerView) findViewById(R.id.recyclerViewLisPre);
        startButton = (Button) findViewById(R.id.btn_accept_lis_pre);
        confirmButton = (Button) findViewById(R.id.btn_confirm_code_lis_pre);
        operatorSwitch = (SwitchMaterial) findViewById(R.id.switchQ);
        cancelButton = (ImageButton) findViewById(R.id.btn_cancel_operator_lis_pre);
        labelPrinterGrid = (GridLayout) findViewById(R.id.llaLabelPrinter);
        infoGrid = (GridLayout) findViewById(R.id.gridLayoutInfo);
        bolleLayout = (LinearLayout) findViewById(R.id.lin_ins_bol);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.layoutSwipeLisPre);
        headerText = (TextView) findViewById(R.id.headerRecyclerView);
        footerText = (TextView) findViewById(R.id.footerText);
        printSwitch = (SwitchMaterial) findViewById(R.id.switchStampa);
        refreshButton = (ImageButton) findViewById(R.id.btn_refresh_01);
        // The layout manager must be in place before addPickList sets an adapter, or the
        // RecyclerView shows nothing.
        listRecycler.setLayoutManager(new LinearLayoutManager(this));

        // messageView must be assigned before any listener or callback tries to show a message.
        messageView = rootLayout;
        if (AppUtils.isScannerDevice()) {
            addButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
        }
        titleText.setText(AppConfig.currentUser.getText());
        subtitleText.setText(AppUtils.getLabel(this));
        if (AppConfig.getConfig("G_SPEM").equals("1")) {
            infoGrid.setVisibility(View.GONE);
        }

        // Restores the switch from the static flag first; the XSPUPREL block at the end of
        // onCreate may override it.
        operatorSwitch.setChecked(MelmetroState.flagQ);
        searchInput.requestFocus();

        // Each PickListClickListener gets this activity and an integer that picks its action; the
        // same listener class serves the start, barcode, icon, add, confirm, cancel and refresh
        // controls.
        startButton.setOnClickListener(new PickListClickListener(this, 0));
        barcodeButton.setOnClickListener(new PickListClickListener(this, 1));
        searchInput.addTextChangedListener(new SearchWatcher(3, this));
        searchInput.setOnKeyListener(new ButtonKeyListener(0, this));
        listIcon.setOnClickListener(new PickListClickListener(this, 2));
        addButton.setOnClickListener(new PickListClickListener(this, 3));
        confirmButton.setOnClickListener(new PickListClickListener(this, 4));
        labelPrinterSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, 1));
        bollePrinterSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, 0));
        // The two switches share CheckChangeListener and are told apart by the index, 0 for the
        // operator switch and 1 for the print switch.
        operatorSwitch.setOnCheckedChangeListener(new CheckChangeListener(0));
        cancelButton.setOnClickListener(new PickListClickListener(this, 5));
        refreshButton.setOnClickListener(new PickListClickListener(this, 6));
        // Pull-to-refresh is active only when G_SPEM is "1"; otherwise the layout is disabled so a
        // swipe does nothing, and loadMovements is the only other code here that drives its
        // spinner.
        if (AppConfig.getConfig("G_SPEM").equals("1")) {
            swipeRefresh.setOnRefreshListener(new PickListCallback(this, 6));
        } else {
            swipeRefresh.setEnabled(false);
        }
        printSwitch.setOnCheckedChangeListener(new CheckChangeListener(1));

        if (AppUtils.isScannerDevice()) {
            // "input_method" is the Context.INPUT_METHOD_SERVICE name; on scanner devices the soft
            // keyboard is toggled right after the views are set up.
            InputMethodManager inputManager = (InputMethodManager) getSystemService("input_method");
            inputManager.toggleSoftInput(1, 0);
        }
        // Asks the service for the settings of causale PRV; success is handled by callback 5 and
        // failure by callback 7.
        String melmetroCodeUrl = AppUtils.buildUrl(this, "/AndroidMelmetroPrelievo.svc/GetCausaleSpt?Causale=PRV");
        JsonRequest getSptRequest = new JsonRequest(melmetroCodeUrl, new PickListCallback(this, 5), new PickListCallback(this, 7));

        // Every request in this class copies the shared retry policy before queueing; only the
        // multi-list compaction in startPicking uses the longer one.
        getSptRequest.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(getSptRequest, this);
        // When a scanner connection exists, its incoming data is routed to callback 8;
        // onActivityResult installs the same listener again after request 15 returns RESULT_OK.
        ActivityResultHandler activityResultHandler = AppUtils.eltevio;
        if (activityResultHandler != null) {
            activityResultHandler.dataListener = new PickListCallback(this, 8);
        }
        // XSPUSTTT: first flag shows the label printer, second the bolle printer
        char[] ttt = AppConfig.getConfig("XSPUSTTT").toCharArray();
        // XSPUSTTT must have at least two characters, or indexing the array throws.
        if (ttt[0] == '0') {
            labelPrinterGrid.setVisibility(View.GONE);
        }
        if (ttt[1] == '0') {
            bolleLayout.setVisibility(View.GONE);
        }
        // "1" forces operator mode off and hides the switch, "2" forces it on, and any other value
        // turns it on only on a fresh start with G_SPEM "1"; when recreated from saved state the
        // value from flagQ stays.
        if (AppConfig.getConfig("XSPUPREL").equals("1")) {
            operatorSwitch.setChecked(false);
            operatorSwitch.setVisibility(View.GONE);
        } else if (AppConfig.getConfig("XSPUPREL").equals("2")) {
            operatorSwitch.setChecked(true);
        } else if (savedInstanceState == null && AppConfig.getConfig("G_SPEM").equals("1")) {
            operatorSwitch.setChecked(true);
        }
    }

    /**
     * Sends InsSpunte for the current movement with the MacAddress preference as HostName, which
     * is an empty string when no address is stored; callbacks 19 and 20 handle the reply.
     */
    public static void updateMelmetro(SceltaListaPrelievoActivity activity) {
        String mac = AppUtils.getPreferences(activity.self).getString("MacAddress", "");
        String url = "/AndroidMelmetroPrelievo.svc/InsSpunte?IdMov=" + MelmetroState.prelievo.id + "&HostName=" + mac;
        url = AppUtils.buildUrl(activity.self, url);
        JsonRequest req = new JsonRequest(url, new PickListCallback(activity, 19), new PickListCallback(activity, 20));
        req.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(req, activity.self);
    }


    /**
     * Marks the scanner as active and opens the zxing capture screen with ScannerClass, unlocked
     * orientation and a beep; the result comes back to onActivityResult under requestCode, where
     * 39 searches a list and 40 selects a printer.
     */
    public static void startScanAvp(SceltaListaPrelievoActivity activity, int requestCode) {
        AppUtils.setScannerActive(activity.messageView.getContext(), true);
        IntentIntegrator scanBuilder = new IntentIntegrator(activity);
        scanBuilder.setRequestCode(requestCode);
        scanBuilder.setCaptureActivity(ScannerClass.class);
        scanBuilder.setOrientationLocked(false);
        scanBuilder.setBeepEnabled(true);
        scanBuilder.initiateScan();
    }

    /**
     * A code already in cachedItems is rejected at once. When FlagOperatorePrel is "1" and
     * operator mode is off, a dialog asks for the operator and both its OK button and Enter key
     * get the same arguments; listInfo is used only by those listeners. Otherwise the list is
     * added with the stored Username, or with an empty operator when the flag is not "1".
     */
    public static void confirmPickList(SceltaListaPrelievoActivity activity, String code, String listInfo, String first, String second) {
        for (ListSelection listSelection : MelmetroState.cachedItems) {
            if (listSelection.code.equals(code)) {
                AppUtils.showMessage(activity.messageView, "Lista Già inserita.", 0, android.R.color.holo_red_dark);
                return;
            }
        }
        if (MelmetroState.getValue("FlagOperatorePrel").equals("1")) {
            if (!MelmetroState.flagQ) {
                // Ask for the operator before adding the list
                GradientColors operatorDialog = new GradientColors(activity);
                ((androidx.appcompat.app.AlertDialog.Builder) operatorDialog.builder).setPositiveButton("OK", new ConfirmClickListener(activity, operatorDialog, code, listInfo, first, second));
                ((androidx.appcompat.app.AlertDialog.Builder) operatorDialog.builder).setNegativeButton("ANNULLA", null);
                // The GradientColors object exposes an androidx AlertDialog.Builder and an input
                // field; the null negative listener just closes the dialog.
                androidx.appcompat.app.AlertDialog dialog = ((androidx.appcompat.app.AlertDialog.Builder) operatorDialog.builder).create();
                if (!AppUtils.isScannerDevice()) {
                    // Soft input mode 4 is SOFT_INPUT_STATE_VISIBLE, so the keyboard opens with
                    // the dialog on devices without a hardware scanner.
                    dialog.getWindow().setSoftInputMode(4);
                }
                dialog.show();
                ((TextInputEditText) operatorDialog.inputField).setOnKeyListener(new ConfirmKeyListener(activity, operatorDialog, code, listInfo, first, second, dialog));
            } else {
                activity.addPickList(code, AppUtils.getPreferences(activity.self).getString("Username", ""), first, second);
            }
        } else {
            activity.addPickList(code, "", first, second);
        }
    }

    /**
     * Returns true when the typed code matches a known operator with the warehouse prefix,
     * ignoring case and surrounding spaces. Example: XSPUUSEC "M1,OP|M2,XX" and Magazzino "M2"
     * give prefix "XX"; if pendingItems holds "123", input " xx123 " matches because "XX123"
     * equals "XX123" after upper-casing and trimming.
     */
    public static boolean validateOperator(SceltaListaPrelievoActivity activity, String operatorCode) {
        // XSPUUSEC holds "warehouse,prefix" pairs separated by '|'
        String prefixes = AppConfig.getConfig("XSPUUSEC");
        SharedPreferences preferences = AppUtils.getPreferences(activity.messageView.getContext());
        String prefix = "";
        String warehouse = preferences.getString("Magazzino", "");
        if (!TextUtils.isEmpty(prefixes)) {
            String[] entries = prefixes.split("\\|");
            // Every entry is scanned and a later entry for the same warehouse overrides an earlier
            // one; with no matching entry the prefix stays empty.
            for (String entry : entries) {
                String[] parts = entry.split(",");
                if (warehouse.equals(parts[0])) {
                    prefix = parts[1];
                }
            }
        }
        // The empty check comes after the prefix lookup, so an empty code still reads the
        // preferences before it is rejected.
        if (TextUtils.isEmpty(operatorCode)) {
            AppUtils.showMessage(activity.messageView, "Operatore non può essere vuoto.", 0, android.R.color.holo_red_dark);
            return false;
        }
        for (String operator : MelmetroState.pendingItems) {
            if ((prefix + operator).toUpperCase().trim().equals(operatorCode.toUpperCase().trim())) {
                return true;
            }
        }
        AppUtils.showMessage(activity.messageView, "Operatore non Valido.", 0, android.R.color.holo_red_dark);
        return false;
    }

    /**
     * A non-empty code is passed to selectPrinter, turns operator mode on and closes the dialog;
     * an empty one sets an error on the field and leaves the dialog open.
     */
    public static void applyPrinterCode(SceltaListaPrelievoActivity activity, EditText codeInput, DialogInterface dialog) {
        if (!TextUtils.isEmpty(codeInput.getText().toString())) {
            activity.selectPrinter(codeInput.getText().toString());
            activity.operatorSwitch.setChecked(true);
            dialog.dismiss();
        } else {
            codeInput.setError("Codice non valido.");
        }
    }

    /**
     * Shows which device and operator already have the list open; NO goes to
     * ConnectionUpdateClickListener 0 and SI to ConnectionUpdateClickListener 1.
     */
    public static void showOpenMelmetroDialog(SceltaListaPrelievoActivity activity, String device, String operator) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Avviso");
        builder.setMessage("Melmetro Aperta su [" + device + " - " + operator + "]  vuoi procedere?");
        builder.setNeutralButton("NO", new ConnectionUpdateClickListener(activity, 0));
        builder.setPositiveButton("SI", new ConnectionUpdateClickListener(activity, 1));
        builder.show();
    }

    /**
     * The view name and order number come from MelmetroState values and are concatenated into the
     * query as they are; callbacks 24 and 25 handle the reply.
     */
    public static void loadOrderBy(SceltaListaPrelievoActivity activity) {
        String url = AppUtils.buildUrl(activity,
                "/AndroidMelmetroPrelievo.svc/OrderByInterroga?OrderView=" + MelmetroState.getValue("OrdViewName") + "&NroOrderIn="
                + MelmetroState.getValue("NroOrderByInter"));
        JsonRequest orderRequest = new JsonRequest(url, new PickListCallback(activity, 24), new PickListCallback(activity, 25));
        orderRequest.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(orderRequest, activity);
    }

    /**
     * Creates the movement for MelmetroState.prelMovId under causale CodiceCau; callback 14
     * handles success and 16 failure.
     */
    public static void createMovement(SceltaListaPrelievoActivity activity) {
        String causale = MelmetroState.getValue("CodiceCau");
        String path = "/AndroidMelmetroPrelievo.svc/CreaMovLisPre?IdLisPre=" + MelmetroState.prelMovId + "&Causale=" + causale;
        String url = AppUtils.buildUrl(activity.self, path);
        JsonRequest createRequest = new JsonRequest(url, new PickListCallback(activity, 14), new PickListCallback(activity, 16));
        createRequest.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(createRequest, activity.self);
    }

    /**
     * MelmetroState.currentItem is cleared before the notes request is queued; callbacks 17 and 18
     * receive the reply.
     */
    public static void loadMovementNotes(SceltaListaPrelievoActivity activity) {
        String path = "/AndroidMelmetroPrelievo.svc/GetNoteMovimento?IdMov=" + MelmetroState.prelievo.id;
        String url = AppUtils.buildUrl(activity.self, path);
        MelmetroState.currentItem = "";
        JsonRequest notesRequest = new JsonRequest(url, new PickListCallback(activity, 17), new PickListCallback(activity, 18));
        notesRequest.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(notesRequest, activity.self);
    }

    /**
     * Adds one list at the front of cachedItems and rebuilds the adapter, so the newest list shows
     * first. In single-list mode (FlagListeMultiple "0") the operator moves into
     * MelmetroState.pendingValue, the stored entry keeps an empty operator, and picking starts at
     * once unless checkOperatorRequired opened the operator dialog.
     */
    public final void addPickList(String barcode, String operatorCode, String operatorName, String cod4Doc) {
        String multipleValue = MelmetroState.getValue("FlagListeMultiple");
        if (multipleValue.equals("0")) {
            MelmetroState.pendingValue = operatorCode;
            operatorCode = "";
        }

        ArrayList<ListSelection> listPrel = MelmetroState.cachedItems;
        ListSelection listaPrelievo = new ListSelection();
        listaPrelievo.code = barcode;
        listaPrelievo.operator = operatorCode;
        listaPrelievo.name = operatorName;
        // number and code both hold the scanned barcode.
        listaPrelievo.number = barcode;
        listaPrelievo.siteCode = cod4Doc;
        listPrel.add(0, listaPrelievo);

        MultiViewAdapter adapter = new MultiViewAdapter(this, listPrel, listRecycler);
        listRecycler.setAdapter(adapter);
        updateButtons();
        searchInput.setText("");
        if (multipleValue.equals("0") && !checkOperatorRequired()) {
            startPicking();
        }
    }

    /**
     * Shows the refresh spinner and asks GetListaMovimenti for the movements of the CodiceCau
     * group with the Magazzino preference as source unit; MovId, destination unit, recipient and
     * operator are sent empty, and callbacks 3 and 4 handle the reply.
     */
    public final void loadMovements() {
        swipeRefresh.setRefreshing(true);
        SharedPreferences preferences = getSharedPreferences(getString(R.string.sp_name), 0);
        String warehouse = preferences.getString("Magazzino", "");
        String causale = MelmetroState.getValue("CodiceCau");
        String customView = MelmetroState.getValue("CustomViewName");
        String showPending = MelmetroState.getValue("FlagSospeso");
        StringBuilder listaPrelieviUrl = new StringBuilder("/AndroidMelmetroEntrataLocazioni.svc/GetListaMovimenti?MovId=&CausaleGruppo=").append(causale).append("&CodiceUnitaS=").append(warehouse).append("&CodiceUnitaD=");
        listaPrelieviUrl.append("&Destinatario=").append("&CustomView=").append(customView).append("&FlagSospeso=").append(showPending);
        listaPrelieviUrl.append("&Operatore=");
        String operatorUrl = AppUtils.buildUrl(this, listaPrelieviUrl.toString());
        JsonRequest operatorReq = new JsonRequest(operatorUrl, new PickListCallback(this, 3), new PickListCallback(this, 4));
        operatorReq.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(operatorReq, this);
    }

    /**
     * Mode=1 asks for the bolle printers; callbacks 22 and 23 handle the list.
     */
    public final void loadBollePrinters() {
        String url = AppUtils.buildUrl(this, "/AndroidMelmetroPrelievo.svc/GetStampanti?Mode=1");
        JsonRequest printersRequest = new JsonRequest(url, new PickListCallback(this, 22), new PickListCallback(this, 23));
        printersRequest.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(printersRequest, this);
    }

    /**
     * Mode=0 asks for the label printers; callbacks 15 and 21 handle the list.
     */
    public final void loadLabelPrinters() {
        String url = AppUtils.buildUrl(this, "/AndroidMelmetroPrelievo.svc/GetStampanti?Mode=0");
        JsonRequest printersRequest = new JsonRequest(url, new PickListCallback(this, 15), new PickListCallback(this, 21));
        printersRequest.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(printersRequest, this);
    }

    /**
     * Used by the single-list path of startPicking: counts the connections open on list prelMovId
     * under causale CodiceCau, with callbacks 12 and 13.
     */
    public final void countConnections() {
        StringBuilder sb = new StringBuilder();
        sb.append("/AndroidMelmetroPrelievo.svc/ContaConnessioniLisPre?Causale=").append(MelmetroState.getValue("CodiceCau"));
        sb.append("&IdLisPre=").append(MelmetroState.prelMovId);

        String url = AppUtils.buildUrl(this, sb.toString());
        JsonRequest countCnnctnRequest = new JsonRequest(url, new PickListCallback(this, 12), new PickListCallback(this, 13));
        countCnnctnRequest.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(countCnnctnRequest, this);
    }

    /**
     * The toolbar home arrow acts like the back key; the item still goes to the superclass
     * afterwards.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * With at least one list held, start is enabled at full opacity; single-list mode also locks
     * the code field and hides the list icon. With none, start is dimmed to 0.4 and the field is
     * unlocked.
     */
    public final void updateButtons() {
        if (!MelmetroState.cachedItems.isEmpty()) {
            startButton.setEnabled(true);
            startButton.setAlpha(1.0f);
            if (MelmetroState.getValue("FlagListeMultiple").equals("0")) {
                searchInput.setEnabled(false);
                listIcon.setVisibility(View.GONE);
            } else {
                searchInput.setEnabled(true);
            }
        } else {

            startButton.setEnabled(false);
            startButton.setAlpha(0.4f);
            searchInput.setEnabled(true);
        }
    }

    /**
     * Undoes the "Attendi..." state that startPicking sets before its checks.
     */
    public final void resetStartButton() {
        startButton.setText("Inizia");
        startButton.setAlpha(1.0f);
        startButton.setEnabled(true);
    }

    public SwitchMaterial printSwitch;
    public ImageButton cancelButton;
    public ImageButton barcodeButton;

    /**
     * Releases the scanner receiver as the activity finishes; onDestroy does the same for the
     * other way the activity can end.
     */
    @Override
    public final void finish() {
        super.finish();
        EltevioConnectActivity scannerConnection = AppUtils.eltevio;
        if (scannerConnection != null) {
            scannerConnection.releaseReceiver();
        }
    }

    /**
     * Locks the start button, then checks in order the bolle printer, the label printer, an empty
     * selection and, with G_SPEM "1", that at least one list is ticked; the first failure shows a
     * message and restores the button. Passing all checks, it either compacts several lists on the
     * server or counts connections for one.
     */
    public final void startPicking() {
        startButton.setText("Attendi...");
        startButton.setAlpha(0.4f);
        startButton.setEnabled(false);
        // A printer counts as missing when it is empty or still equals the prompt text or the
        // no-printer text.
        if (bolleLayout.getVisibility() == View.VISIBLE && (MelmetroState.printerSelection.equals(MelmetroState.printerSelectPrompt) || MelmetroState.printerSelection.equals(MelmetroState.noPrinterMessage) || TextUtils.isEmpty(MelmetroState.printerSelection))) {
            AppUtils.showMessage(messageView, "Stampante Bolle Non Valida.", 0, android.R.color.holo_red_dark);
            resetStartButton();
            return;
        }
        if (labelPrinterGrid.getVisibility() == View.VISIBLE && (MelmetroState.printerName.equals(MelmetroState.printerSelectPrompt) || MelmetroState.printerName.equals(MelmetroState.noPrinterMessage) || TextUtils.isEmpty(MelmetroState.printerName))) {
            AppUtils.showMessage(messageView, "Stampante Etichette Non Valida.", 0, android.R.color.holo_red_dark);
            resetStartButton();
            return;
        }
        if (MelmetroState.cachedItems.isEmpty()) {
            AppUtils.showMessage(messageView, "Nessuna Lista di prelievo Selezionata.", 0, android.R.color.holo_red_dark);
            resetStartButton();
            return;
        }
        if (AppConfig.getConfig("G_SPEM").equals("1")) {
            int listesSelected = 0;
            for (ListSelection cached : MelmetroState.cachedItems) {
                if (cached.checked) {
                    listesSelected++;
                }
            }
            if (listesSelected < 1) {
                AppUtils.showMessage(messageView, "Nessuna Lista di prelievo Selezionata.", 0, android.R.color.holo_red_dark);
                resetStartButton();
                return;
            }
        }

        StringBuilder operatoriSb;
        // Multi-list mode clears prelMovId and pendingValue first, so each cached code and each
        // cached operator is joined with a trailing '-'. Example: lists A and B with operators X
        // and empty give ListePrel=A-B-&OperatoriPrel=X--.
        if (MelmetroState.getValue("FlagListeMultiple").equals("1")) {
            MelmetroState.prelMovId = "";
            MelmetroState.pendingValue = "";

            StringBuilder listeSb = new StringBuilder("/AndroidMelmetroPrelievo.svc/LisPreCompatta?ListePrel=");
            if (TextUtils.isEmpty(MelmetroState.prelMovId)) {
                for (ListSelection cached : MelmetroState.cachedItems) {
                    listeSb.append(cached.code).append("-");
                }
            } else {
                listeSb.append(MelmetroState.prelMovId).append("-");
            }

            String listeUrl = listeSb.append("&OperatoriPrel=").toString();

            operatoriSb = new StringBuilder();
            if (TextUtils.isEmpty(MelmetroState.pendingValue)) {
                for (ListSelection cached : MelmetroState.cachedItems) {
                    operatoriSb.append(cached.operator).append("-");
                }
            } else operatoriSb.append(MelmetroState.pendingValue).append("-");

            String url = AppUtils.buildUrl(this, listeUrl + operatoriSb.toString());
            JsonRequest selRequest = new JsonRequest(url, new PickListCallback(this, 10), new PickListCallback(this, 11));
            // This request uses the longer retry policy; callbacks 10 and 11 handle the reply.
            selRequest.retryPolicy = AppUtils.longRetryPolicy;
            AppUtils.enqueue(selRequest, this);
        } else {
            // With G_SPEM "1" the first ticked list becomes prelMovId; otherwise prelMovId keeps
            // the value searchList stored in single-list mode.
            if (AppConfig.getConfig("G_SPEM").equals("1")) {
                for (ListSelection cached : MelmetroState.cachedItems) {
                    if (cached.checked) {
                        MelmetroState.prelMovId = cached.code;
                        break;
                    }

                }
            }

            countConnections();
        }
    }


    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A scan result needs both text and data; request 39 trims the text and searches a list,
        // 40 passes it unchanged to selectPrinter.
        String text = (String) IntentIntegrator.parseActivityResult(resultCode, data).getContents();
        if (text != null && data != null) {
            if (requestCode == 39) searchList(text.trim());
            if (requestCode == 40) selectPrinter(text);
            return;
        } else if (resultCode == 4) {
            int val = data.getIntExtra("TestataCarichiReturnLisPre", 1000);

            if (val == 10) {
                AppUtils.showMessage(messageView, "Lista Azzerata con successo. ID: [" + MelmetroState.prelMovId + "]", 0, android.R.color.holo_green_dark);

            }
            if (val == 16) {
                AppUtils.showMessage(messageView, "Chiusura Melmetro " + MelmetroState.prelMovId + " forzata per TimeOut.", -2, android.R.color.holo_red_dark);
            }

            if (val == 17) {
                String err = data.getStringExtra("RetDescForResultTimerNotOk");
                AppUtils.showMessage(messageView, "Errore durante durante la chiusura forzata per timeout: " + err, 0, android.R.color.holo_red_dark);

            }
            if (val == 9) {
                AppUtils.showMessage(messageView, "Lista Sospesa con successo. ID: [" + MelmetroState.prelMovId + "]", 0, android.R.color.holo_green_dark);
            }

            if (val == 11) {

                AppUtils.showMessage(messageView, "Lista Salvata con successo. ID: [" + MelmetroState.prelMovId + "]", 0, android.R.color.holo_green_dark);
            }

            if (val == 1000) {
                AppUtils.showMessage(messageView, "ERRORE. Parametri in Intent Testata Errato. Contattare Acme Soluzioni.", 0, android.R.color.holo_red_dark);
            }
            // Whatever the status, the selection is cleared and the buttons are reset so the next
            // list starts from nothing.
            MelmetroState.cachedItems.clear();

            listRecycler.setAdapter(null);
            updateButtons();

            if (AppConfig.getConfig("G_SPEM").equals("1")) {
                loadMovements();

            } else {
                startButton.setText("Inizia");
            }

            // With XSPUSTAM "1" both printer choices are cleared and both printer lists are
            // requested again.
            if (AppConfig.getConfig("XSPUSTAM").equals("1")) {
                MelmetroState.printerSelection = "";
                MelmetroState.printerName = "";
                loadBollePrinters();
                loadLabelPrinters();
            }
        }
        // -1 is Activity.RESULT_OK.
        if (requestCode == 15 && resultCode == -1) {
            AppUtils.eltevio.dataListener = new PickListCallback(this, 8);
        }


    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        EltevioConnectActivity scannerConnection = AppUtils.eltevio;
        if (scannerConnection != null) {
            scannerConnection.releaseReceiver();
        }
    }

    /**
     * Returns true only when it has opened the operator dialog, in which case the caller must stop
     * and let the dialog listeners continue. When G_SPEM and FlagOperatorePrel are both "1" and
     * operator mode is on, the stored Username goes into pendingValue; in every other case nothing
     * is shown and it returns false.
     */
    public final boolean checkOperatorRequired() {
        // The switch state is copied into MelmetroState.flagQ here, so later code reads the value
        // from the moment of this call.
        MelmetroState.flagQ = operatorSwitch.isChecked();
        if (AppConfig.getConfig("G_SPEM").equals("1") && MelmetroState.getValue("FlagOperatorePrel").equals("1")) {
            if (!MelmetroState.flagQ) {
                GradientColors dialogFragment = new GradientColors(this);
                ((androidx.appcompat.app.AlertDialog.Builder) dialogFragment.builder).setPositiveButton("OK", new DialogConfirmListener(this, 0, dialogFragment));
                ((androidx.appcompat.app.AlertDialog.Builder) dialogFragment.builder).setNegativeButton("ANNULLA", null);
                Dialog dialog = ((androidx.appcompat.app.AlertDialog.Builder) dialogFragment.builder).create();
                if (!AppUtils.isScannerDevice()) {
                    dialog.getWindow().setSoftInputMode(4);
                }
                dialog.show();
                TextInputEditText editText = (TextInputEditText) dialogFragment.inputField;
                editText.setOnKeyListener(new EnterKeyListener(this, dialogFragment, dialog, 0));
                return true;
            }
            MelmetroState.pendingValue = AppUtils.getPreferences(self).getString("Username", "");
        }
        return false;
    }

    /**
     * FlagPacking "2" or "6" sets selectedItem to "000"; any other value uses the last character
     * of Magazzino plus "01", so "MAG2" gives "201", and an empty Magazzino throws. TabbedActivity
     * is then started with request code 4.
     */
    public static void initPacking(SceltaListaPrelievoActivity activity) {
        String flagPacking = MelmetroState.getValue("FlagPacking");
        if (!flagPacking.equals("2") && !flagPacking.equals("6")) {
            SharedPreferences preferences = activity.getSharedPreferences(activity.getString(R.string.sp_name), 0);
            String magazzino = preferences.getString("Magazzino", "");
            MelmetroState.selectedItem = magazzino.charAt(magazzino.length() - 1) + "01";
        } else {
            MelmetroState.selectedItem = "000";
        }
        MelmetroState.isAbbassamentoMode = false;
        activity.startActivityForResult(new Intent(activity, TabbedActivity.class), 4);
    }

    /**
     * Rejects codes under three characters, codes already selected, and a second list in
     * single-list mode. Numeric codes not nine long are zero-padded, so "1234" becomes
     * "000001234"; a numeric code too large for an int, such as "12345678901", makes parseInt
     * throw and shows the error message instead.
     */
    public final void searchList(String id) {
        String prelMovId = AppUtils.normalizeCode(id);
        MelmetroState.flagQ = operatorSwitch.isChecked();
        if (prelMovId.length() < 3) {
            AppUtils.showMessage(messageView, "Ricerca troppo corta.", 0, android.R.color.holo_red_dark);
            return;
        }
        for (ListSelection listSelection : MelmetroState.cachedItems) {
            if (prelMovId.equals(listSelection.code)) {
                AppUtils.showMessage(messageView, "Lista di prelievo già Selezionata.", 0, android.R.color.holo_red_dark);
                return;
            }
        }
        if (!MelmetroState.cachedItems.isEmpty() && MelmetroState.getValue("FlagListeMultiple").equals("0")) {
            AppUtils.showMessage(messageView, "Non è possibile selezionare più liste di prelievo.", 0, android.R.color.holo_red_dark);
            return;
        }
        try {
            if (prelMovId.length() != 9 && AppUtils.isNumeric(prelMovId)) {
                prelMovId = new DecimalFormat("000000000").format(Integer.parseInt(prelMovId));
            }
        } catch (Exception e) {
            AppUtils.showMessage(messageView, "Errore durante la chiamata VerifyExistListaPrelievo, verificare il Barcode Inserito.", 0, android.R.color.holo_red_dark);
            return;
        }
        // CHIAMATA LISPREEXISTS
        if (MelmetroState.getValue("FlagListeMultiple").equals("0")) {
            // In single-list mode the padded code is stored as prelMovId before the existence
            // check, so later requests use it.
            MelmetroState.prelMovId = prelMovId;
        }
        String url = AppUtils.buildUrl(this, "/AndroidMelmetroPrelievo.svc/LisPreExists?ListPrel=" + prelMovId);
        // Success is handled by a GradientColors built with index 5 and the padded code; failure
        // goes to callback 9.
        JsonRequest listExistsRequest = new JsonRequest(url, new GradientColors(this, 5, prelMovId), new PickListCallback(this, 9));
        listExistsRequest.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(listExistsRequest, this);
    }


    /**
     * Matching needs the exact string. printerList holds the label spinner's items, so its index
     * selects the scanned label printer.
     */
    public final void selectPrinter(String qrCodeContent) {
        // The first equal entry wins and indexOf returns its first position, so duplicate names
        // select the earliest one; with no match the spinner is unchanged and the scanned text is
        // shown in the error.
        Iterator<String> it = printerList.iterator();
        while (it.hasNext()) {
            String printer = it.next();
            if (printer.equals(qrCodeContent)) {
                labelPrinterSpinner.setSelection(printerList.indexOf(printer));
                return;
            }
        }
        AppUtils.showMessage(messageView, "Stampante non trovata. [" + qrCodeContent + "]", 0, android.R.color.holo_red_dark);

    }

    /**
     * Starts empty; while it is empty every selectPrinter call ends in the not-found message.
     */
    public final ArrayList<String> printerList = new ArrayList<>();
}
