/*
 * Lets the user add IMEIs or alias barcodes to one article, either typed into the input field or
 * read with the camera scanner, and shows the article's current list. The intent extras read in
 * onCreate pick the mode: for ScanType.Imei the IMEI list is loaded and each entry goes through
 * insertImei, otherwise the barcode list is loaded and entries go through checkBarcode and then
 * insertAlias. The text of AppConfig.currentUser, compared against fixed labels in loadImeiList
 * and insertImei, decides which server endpoint is called. Requests are queued with
 * AppUtils.enqueue together with handler objects for the reply. onImeiAdded and the static
 * addImeiIf helpers report an IMEI result to the user.
 */
package com.melraren.oasispunta;

import app.core.AppConfig;
import requests.JsonRequest;
import backorder.BackOrderState;


import app.handlers.ActionClickListener;
import app.handlers.SearchWatcher;

import app.picking.ButtonKeyListener;
import app.picking.Listing;
import app.picking.ScrollListener;
import app.picking.MelmetroState;

import app.melmetro.AppState;

import app.calvario.ImeiSession;

import app.almelio.AppUtils;
import app.almelio.BarcodeTaskHandler;
import app.almelio.ImeiListHandler;
import app.almelio.PickMode;
import app.almelio.ScanType;
import app.almelio.SendBarcodeHandler;

import app.tasks.DelayedRunnable;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentResult;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.melraren.oasispunta.Generic.ScannerClass;

import java.util.ArrayList;
import com.google.zxing.integration.android.IntentIntegrator;

public class ActivityAddImeiBarcode extends AppCompatActivity {

    public ImageView scanIcon;
    public TextInputEditText imeiInput;
    public RecyclerView recyclerView;
    public RelativeLayout rootLayout;
    public RelativeLayout messageContainer;
    public TextView headerText;
    public ImageButton closeButton;
    public ImageButton okButton;
    public SwipeRefreshLayout refreshLayout;
    public LinearLayout bottomBar;
    public SwitchMaterial scannerSwitch;
    public TextInputLayout inputLayout;

    /**
     * Read from the BarcodeOrImeiString extra. ScanType.Imei selects the IMEI path in onCreate,
     * onActivityResult and btnImeiBarcodeOK_Click, and any other value selects the barcode path.
     */
    public ScanType inputMode;
    /**
     * Set from nRiga only in ListaPrelievo mode, or in NormalMode when currentUser is CANTIERI; in
     * every other case it stays null.
     */
    public String rowNumber;
    /**
     * Filled from PrelMovID, MovIDOrdine or MovIDCarico depending on the mode handled in onCreate,
     * and null in the other modes.
     */
    public String movId;
    /**
     * Article code from the artImeiToAdd extra, placed in the list, insert and alias URLs.
     */
    public String artImei;
    /**
     * Shown in brackets in every IMEI result message; insertImei trims it only for the
     * maximum-count message.
     */
    public String artLongImei;
    /**
     * Kept as text and parsed with Integer.parseInt only in the two count checks of insertImei. It
     * is not read when currentUser is CREAZIONE CAUSALI, and that mode never reaches those checks.
     */
    public String requiredQuantity;
    /**
     * Its size is the count compared against requiredQuantity before an IMEI is sent in the
     * "MELMETRO IN USCITA" and "LISTA DI PRELIEVO" modes.
     */
    public final ArrayList scannedImeis = new ArrayList();
    /**
     * Points to this same instance and is used as the context for AppUtils.getPreferences.
     */
    public ActivityAddImeiBarcode activity;
    /**
     * Zero. It is sent back as the ImeiCount result extra in finish and passed as the list index
     * when onImeiAdded reloads.
     */
    public static final int defaultCount = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_imei_barcode);
        this.scanIcon = (ImageView) findViewById(R.id.img_barcode);
        this.imeiInput = (TextInputEditText) findViewById(R.id.txt_new_barcode);
        this.recyclerView = (RecyclerView) findViewById(R.id.imei_list);
        this.rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        this.headerText = (TextView) findViewById(R.id.txt_valita);
        this.closeButton = (ImageButton) findViewById(R.id.btn_close);
        this.okButton = (ImageButton) findViewById(R.id.btnImeiBarcodeOK);
        this.refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh_imei);
        this.bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
        this.scannerSwitch = (SwitchMaterial) findViewById(R.id.switchScan);
        this.inputLayout = (TextInputLayout) findViewById(R.id.txtImei_BarcodeLayout);
        // Messages are shown on the root layout. MelmetroState.rootLayout is given this same
        // container in picking mode.
        this.messageContainer = this.rootLayout;
        this.activity = this;
        // On a dedicated scanner device the camera icon and the bottom bar are hidden, so input
        // arrives through the text field.
        if (AppUtils.isScannerDevice()) {
            this.scanIcon.setVisibility(View.GONE);
            this.bottomBar.setVisibility(View.GONE);
        }
        this.scanIcon.setOnClickListener(new ActionClickListener(13, this));
        this.imeiInput.setOnKeyListener(new ButtonKeyListener(7, this));
        this.imeiInput.addTextChangedListener(new SearchWatcher(12, this));
        this.refreshLayout.setOnRefreshListener(new BarcodeTaskHandler(this, 5));
        if (AppUtils.eltevio != null) {
            // This is started only when an Eltevio instance exists. Without one there is nothing
            // for the delayed task to attach to.
            new Thread(new DelayedRunnable(18, this)).start();
        }
        this.recyclerView.addOnScrollListener(new ScrollListener(2, this));
        this.artImei = getIntent().getStringExtra("artImeiToAdd");
        this.artLongImei = getIntent().getStringExtra("artLungoImei");
        this.inputMode = (ScanType) getIntent().getSerializableExtra("BarcodeOrImeiString");
        if (!AppConfig.currentUser.getText().equals("CREAZIONE CAUSALI")) {
            this.requiredQuantity = getIntent().getStringExtra("QntArticoloAddImei");
        }
        // In IMEI mode the list load and the early return skip the barcode hint below, and the
        // TypeImeiString extra decides which identifiers are read.
        if (this.inputMode == ScanType.Imei) {
            this.inputLayout.setHint("Codice Imei:");
            PickMode type = (PickMode) getIntent().getSerializableExtra("TypeImeiString");
            if (type == PickMode.ListaPrelievo) {
                this.rowNumber = getIntent().getStringExtra("nRiga");
                this.movId = getIntent().getStringExtra("PrelMovID");
            } else if (type == PickMode.NormalMode) {
                if (AppConfig.currentUser.getText().equals("CANTIERI")) {
                    this.rowNumber = getIntent().getStringExtra("nRiga");
                    this.movId = getIntent().getStringExtra("MovIDOrdine");
                }
                // Registers this screen on the causal fragment, and finish clears that link again.
                if (AppConfig.currentUser.getText().equals("CREAZIONE CAUSALI")) {
                    this.movId = getIntent().getStringExtra("MovIDCarico");
                    AppUtils.currentActivity.causalFragment.barcodeActivity = this;
                }
            }
            // The first load passes index -1, while onImeiAdded later passes 0.
            loadImeiList(-1);
            return;
        }
        loadBarcodes(-1);
        this.inputLayout.setHint("Nuovo Barcode:");
    }

    /**
     * The back key does nothing, so the screen closes only through finish, for example from
     * btn_close_Click.
     */
    @Override
    public final void onBackPressed() {
    }

    /**
     * Opens the ZXing capture screen with ScannerClass as its activity, the orientation unlocked
     * and a beep on each read. The scanned text comes back in onActivityResult.
     */
    public final void startScanner() {
        IntentIntegrator scanner = new IntentIntegrator(this);
        scanner.setCaptureActivity(ScannerClass.class);
        scanner.setOrientationLocked(false);
        scanner.setBeepEnabled(true);
        scanner.initiateScan();
    }

    /**
     * Fades the close button in, then closes the screen through the overridden finish.
     */
    public void btn_close_Click(View view) {
        this.closeButton.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        finish();
    }

    @Override
    public final void finish() {
        // Result code 6 is returned with ImeiCount set to 0 on every close, however many IMEIs
        // were added.
        getIntent().putExtra("ImeiCount", defaultCount);
        setResult(6, getIntent());
        // For CREAZIONE CAUSALI the link set in onCreate is cleared before the causal form is
        // reset, so the fragment no longer holds this closing screen.
        if (AppConfig.currentUser.getText().equals("CREAZIONE CAUSALI")) {
            AppUtils.currentActivity.causalFragment.barcodeActivity = null;
            AppUtils.currentActivity.causalFragment.resetForm();
        }
        super.finish();
    }

    /**
     * Turns on the refresh spinner and requests the alias barcode list for artImei. The reply goes
     * to ImeiListHandler in mode 0 with the given index, and an error goes to BarcodeTaskHandler
     * in mode 2. AppUtils.buildUrl completes the service path, and the shared retry policy is
     * applied.
     */
    public final void loadBarcodes(int index) {
        this.refreshLayout.setRefreshing(true);
        String url = AppUtils.buildUrl(this, new StringBuilder("/AndroidMelmetro.svc/GetListaBarcode?&artCodice=" + this.artImei).toString());
        JsonRequest request = new JsonRequest(url,
                new ImeiListHandler(this, index, 0),
                new BarcodeTaskHandler(this, 2));
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, this);
    }

    /**
     * Builds the IMEI list query for the mode named by AppConfig.currentUser, using warehouse,
     * device and operator values from the saved preferences, each defaulting to an empty string.
     * The reply goes to ImeiListHandler in mode 1 and an error to BarcodeTaskHandler in mode 6.
     */
    public final void loadImeiList(int index) {
        String baseUrl = "";
        this.refreshLayout.setRefreshing(true);
        String magazzino = AppUtils.getPreferences(this.activity).getString("Magazzino", "");
        String currentMmrId = AppUtils.getPreferences(this.activity).getString("MacAddress", "");
        String currentUser = AppUtils.getPreferences(this.activity).getString("Username", "");
        // TRASFERIMENTI also sends the destination warehouse picked in the transfer list fragment.
        if (AppConfig.currentUser.getText().equals("TRASFERIMENTI")) {
            baseUrl = "/AndroidMelmetroTrasferimenti.svc/GetListaImeiORDM?&artCodice="
                    + this.artImei + "&MagSorg=" + magazzino + "&MagDest="
                    + AppUtils.currentActivity.transferListFragment.selectedWarehouseCode() + "&Operatore=" + currentUser + "&Hostname=" + currentMmrId;
        } else {
            if (AppConfig.currentUser.getText().equals("MELMETRO IN USCITA")) {
                baseUrl = "/AndroidMelmetroUscita.svc/GetListaImei?&artCodice=" + this.artImei + "&Operatore=" + currentUser + "&Hostname=" + currentMmrId + "&MovID=" + ImeiSession.joinImeiCodes();
            } else if (AppConfig.currentUser.getText().equals("LISTA DI PRELIEVO")) {
                // Picking queries by movement and row, plus the pallet held in
                // MelmetroState.selectedItem.
                baseUrl = "/AndroidMelmetroPrelievo.svc/GetListaImeiPrel?&MovID="
                        + this.movId + "&Operatore=" + currentUser + "&Hostname=" + currentMmrId + "&nRiga="
                        + this.rowNumber + "&Pallet=" + MelmetroState.selectedItem;
            } else if (AppConfig.currentUser.getText().equals("DA BACKORDER")) {
                baseUrl = "/AndroidMelmetro.svc/GetListaImei?&artCodice=" + this.artImei + "&mmrListID=" + AppUtils.getMovId();
            } else if (AppConfig.currentUser.getText().equals("CANTIERI")) {
                baseUrl = "/AndroidMelmetroCantieri.svc/GetListaImei?&mmmID=" + this.movId + this.rowNumber;
            } else if (AppConfig.currentUser.getText().equals("CREAZIONE CAUSALI")) {
                baseUrl = "/AndroidMelmetroCreaMov.svc/GetImei?&mmmID=" + this.movId + "&Articolo=" + this.artImei;
            } else if (AppConfig.currentUser.getText().equals("MELMETRO PREBOLLE")) {
                baseUrl = "/AndroidMelmetroPrebolle.svc/GetListaImei?&artCodice=" + this.artImei + "&mmrListID=" + AppState.selectedNames();
            } else {
                // Any label without its own branch uses the general GetListaImei call keyed by
                // AppUtils.getMovId(), the same call DA BACKORDER builds.
                baseUrl = "/AndroidMelmetro.svc/GetListaImei?&artCodice=" + this.artImei + "&mmrListID=" + AppUtils.getMovId();
            }
        }
        String url = AppUtils.buildUrl(this, baseUrl);
        JsonRequest request = new JsonRequest(url,
                new ImeiListHandler(this, index, 1),
                new BarcodeTaskHandler(this, 6));
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, this);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result stays null for any other request code, so those results are ignored below.
        IntentResult result = null;
        // request code used by the barcode scanner
        if (requestCode == 49374) {
            result = IntentIntegrator.parseActivityResult(resultCode, data);
        }
        // A cancelled scan returns no contents and nothing happens. The contents are trimmed, so "
        // 123 " becomes "123", then routed by inputMode just like a typed entry.
        if (result != null && result.getContents() != null && data != null) {
            if (this.inputMode == ScanType.Imei) {
                insertImei(((String) result.getContents()).trim());
            } else {
                checkBarcode(((String) result.getContents()).trim());
            }
        }
    }

    /**
     * Applies the count limit first, then sends newImei to the insert endpoint of the current
     * mode, or hands it to the picking or causal fragment and returns. A sent IMEI is handled by
     * SendBarcodeHandler in mode 3 for the reply and mode 4 for an error.
     */
    public final void insertImei(String newImei) {
        String url;
        if (AppConfig.currentUser.getText().equals("MELMETRO IN USCITA")) {
            // The limit blocks once the list is full: with requiredQuantity "2" and two scanned
            // IMEIs, 2 <= 2 shows the red message and nothing is sent.
            if (Integer.parseInt(this.requiredQuantity) <= this.scannedImeis.size()) {
                AppUtils.showMessage(this.messageContainer, "Numero Massimo IMEI raggiunto. [" + this.artLongImei.trim() + "] [" + newImei + "]", 0, android.R.color.holo_red_dark);
                return;
            }
        } else if (AppConfig.currentUser.getText().equals("LISTA DI PRELIEVO")
                && AppConfig.getConfig("XSPUMRES").equals("0")
                && Integer.parseInt(this.requiredQuantity) <= this.scannedImeis.size()) {
            // In picking the same limit applies only when the XSPUMRES setting is "0"; with any
            // other value the count is not checked.
            AppUtils.showMessage(this.messageContainer, "Numero Massimo IMEI raggiunto. [" + this.artLongImei.trim() + "] [" + newImei + "]", 0, android.R.color.holo_red_dark);
            return;
        }
        String magazzino = AppUtils.getPreferences(this.activity).getString("Magazzino", "");
        String currentMmrId = AppUtils.getPreferences(this.activity).getString("MacAddress", "");
        String currentUser = AppUtils.getPreferences(this.activity).getString("Username", "");
        if (AppConfig.currentUser.getText().equals("TRASFERIMENTI")) {
            url = "/AndroidMelmetroTrasferimenti.svc/AddImeiORDM?&artCodice="
                    + this.artImei + "&MagSorg=" + magazzino + "&MagDest=" + AppUtils.currentActivity.transferListFragment.selectedWarehouseCode() + "&imei=" + newImei + "&Operatore="
                    + currentUser + "&Hostname=" + currentMmrId;
        } else if (AppConfig.currentUser.getText().equals("MELMETRO IN USCITA")) {
            url = "/AndroidMelmetroUscita.svc/AddImei?&MovID=" + ImeiSession.joinImeiCodes() + "&ArtCodice="
                    + this.artImei + "&NewImei=" + newImei;
        } else if (AppConfig.currentUser.getText().equals("LISTA DI PRELIEVO")) {
            // In picking mode the IMEI is not sent from here. It is written on the current picking
            // row and confirmed through that screen, which reaches back through MelmetroState.
            MelmetroState.imeiActivity = this;
            MelmetroState.rootLayout = this.messageContainer;
            // The current picking row receives the IMEI and is marked as needing one before
            // confirmQuantity runs.
            Listing listing = AppUtils.currentActivity.pickingListFragment.currentRow;
            listing.imei = newImei;
            listing.imeiRequired = true;
            AppUtils.currentActivity.pickingListFragment.confirmQuantity();
            return;
        } else if (AppConfig.currentUser.getText().equals("DA BACKORDER")) {
            // The back-order insert also sends the warehouse and the supplier code held in
            // BackOrderState.
            url = "/AndroidBackOrder.svc/InsertImei?artCodice="
                    + this.artImei + "&Magazzino=" + magazzino + "&Fornitore=" + BackOrderState.selectedSupplier.code + "&NewImei=" + newImei;
        } else if (AppConfig.currentUser.getText().equals("MELMETRO PREBOLLE")) {
            url = "/AndroidMelmetroPrebolle.svc/InsertImei?&MovID=" + AppState.selectedNames() + "&artCodice="
                    + this.artImei + "&NewImei=" + newImei;
        } else if (AppConfig.currentUser.getText().equals("CANTIERI")) {
            String cantieriId = this.movId;
            String cantieriRow = this.rowNumber;
            url = "/AndroidMelmetroCantieri.svc/InsertImei?&MovID=" + cantieriId + "&artCodice="
                    + this.artImei + "&NewImei=" + newImei + "&NRiga=" + cantieriRow;
        } else if (AppConfig.currentUser.getText().equals("CREAZIONE CAUSALI")) {
            // Causal creation sends a quantity of 1 with this IMEI through the causal fragment
            // instead of a request from here.
            AppUtils.currentActivity.causalFragment.sendQuantity("1", newImei, false);
            return;
        } else {
            // Modes without their own branch use the general InsertImei call keyed by
            // AppUtils.getMovId().
            url = "/AndroidMelmetro.svc/InsertImei?&MovID=" + AppUtils.getMovId() + "&artCodice="
                    + this.artImei + "&NewImei=" + newImei;
        }
        JsonRequest request = new JsonRequest(AppUtils.buildUrl(this, url),
                new SendBarcodeHandler(this, newImei, 3),
                new SendBarcodeHandler(this, newImei, 4));
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, this);
    }

    /**
     * Validates a barcode on the server only when the FlagCtrBarcode setting parses to 1. Any
     * other number, for example 0 or 2, goes straight to insertAlias. The validity reply goes to
     * SendBarcodeHandler in mode 0 and an error to mode 1, each holding the original barcode.
     */
    public final void checkBarcode(String barcode) {
        String encoded;
        String flag = AppState.getSetting("FlagCtrBarcode");
        int flagValue = 0;
        try {
            flagValue = Integer.parseInt(flag);
        } catch (Exception e) {
            // a missing or non-numeric flag leaves the check disabled
        }
        if (flagValue == 1) {
            // Single quotes are doubled before the barcode goes, encoded, to IsValidBarcode.
            // insertAlias receives the original, undoubled text.
            encoded = Uri.encode(barcode.replace("'", "''"));
            JsonRequest request = new JsonRequest(AppUtils.buildUrl(this, "/AndroidMelmetroPrelievo.svc/IsValidBarcode?&Barcode=" + encoded),
                    new SendBarcodeHandler(this, barcode, 0),
                    new SendBarcodeHandler(this, barcode, 1));
            request.retryPolicy = AppUtils.retryPolicy;
            AppUtils.enqueue(request, this);
        } else {
            insertAlias(barcode);
        }
    }

    /**
     * Adds the barcode as an alias of artImei. The barcode is URL-encoded, so "A B" is sent as
     * "A%20B". The reply goes to SendBarcodeHandler in mode 2 and an error to BarcodeTaskHandler
     * in mode 3.
     */
    public final void insertAlias(String barcode) {
        String encoded = Uri.encode(barcode);
        JsonRequest request = new JsonRequest(AppUtils.buildUrl(this, "/AndroidMelmetro.svc/InsertAlias?&artCodice=" + this.artImei + "&Barcode=" + encoded),
                new SendBarcodeHandler(this, barcode, 2),
                new BarcodeTaskHandler(this, 3));
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, this);
    }

    /**
     * Confirms an added IMEI: it shows a green message with the article and the IMEI, clears the
     * field, reopens the camera when the scanner switch is checked, and reloads the list with
     * index 0.
     */
    public final void onImeiAdded(String imei) {
        AppUtils.showMessage(this.messageContainer, "IMEI aggiunto correttamente. [" + this.artLongImei + "] [" + imei + "]", -1, android.R.color.holo_green_dark);
        this.imeiInput.setText("");
        if (this.scannerSwitch.isChecked()) {
            startScanner();
        }
        loadImeiList(defaultCount);
        // When the article quantity is exactly 1, a successful IMEI in "MELMETRO IN USCITA" also
        // inserts the stocktake row.
        if (AppConfig.currentUser.getText().equals("MELMETRO IN USCITA") && AppUtils.currentActivity.exitFragment.article.quantityRequested == 1) {
            AppUtils.currentActivity.exitFragment.insertRow(1, false);
        }
    }

    public static void addImeiIfNotEmpty(ActivityAddImeiBarcode activity, String imei, String errorMessage) {
        if (!TextUtils.isEmpty(errorMessage)) {
            activity.onImeiAdded(imei);
        } else {
            AppUtils.showMessage(activity.messageContainer, errorMessage + "\n [" + activity.artLongImei + "] [" + imei + "]", 0, android.R.color.holo_red_dark);
            activity.imeiInput.setText("");
        }
    }

    /**
     * Treats a null or empty errorMessage as success. Any other text is shown in red with the
     * article and the IMEI, and the field is cleared for the next entry.
     */
    public static void addImeiIfEmpty(ActivityAddImeiBarcode activity, String imei, String errorMessage) {
        if (TextUtils.isEmpty(errorMessage)) {
            activity.onImeiAdded(imei);
        } else {
            AppUtils.showMessage(activity.messageContainer, errorMessage + "\n [" + activity.artLongImei + "] [" + imei + "]", 0, android.R.color.holo_red_dark);
            activity.imeiInput.setText("");
        }
    }

    /**
     * Succeeds only when codeValue is exactly "0"; a code such as "1" shows errorMessage in red.
     * codeValue must not be null, since equals is called on it.
     */
    public static void addImeiIfCodeZero(ActivityAddImeiBarcode activity, String imei, String codeValue, String errorMessage) {
        if (codeValue.equals("0")) {
            activity.onImeiAdded(imei);
        } else {
            AppUtils.showMessage(activity.messageContainer, errorMessage + "\n [" + activity.artLongImei + "] [" + imei + "]", 0, android.R.color.holo_red_dark);
            activity.imeiInput.setText("");
        }
    }

    /**
     * Same pattern as addImeiIfCodeZero, but the success code is "A01".
     */
    public static void addImeiIfCodeA01(ActivityAddImeiBarcode activity, String imei, String codeValue, String errorMessage) {
        if (codeValue.equals("A01")) {
            activity.onImeiAdded(imei);
        } else {
            AppUtils.showMessage(activity.messageContainer, errorMessage + "\n [" + activity.artLongImei + "] [" + imei + "]", 0, android.R.color.holo_red_dark);
            activity.imeiInput.setText("");
        }
    }

    /**
     * Rejects an empty field and any entry under 3 characters, then routes the trimmed text by
     * inputMode. The length is checked before trimming, so "  ab" passes with length 4 and is sent
     * as "ab".
     */
    public void btnImeiBarcodeOK_Click(View view) {
        this.okButton.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        String inputValue = this.imeiInput.getText().toString();
        if (TextUtils.isEmpty(inputValue)) {
            this.imeiInput.setError("Il campo non può essere vuoto.");
        } else if (inputValue.length() < 3) {
            this.imeiInput.setError("Il campo non può essere minore di 3 caratteri.");
        } else if (this.inputMode == ScanType.Imei) {
            insertImei(inputValue.trim());
        } else {
            checkBarcode(inputValue.trim());
        }
    }

    /**
     * Requests the picking IMEI list for the activity's movement and row with the Pallet parameter
     * left empty, unlike loadImeiList. It does not turn on the refresh spinner, and the reply and
     * the error go to BarcodeTaskHandler modes 0 and 1.
     */
    public static void loadPrelievoImeiList(ActivityAddImeiBarcode activity) {
        String currentMmrId = AppUtils.getPreferences(activity.activity).getString("MacAddress", "");
        String currentUser = AppUtils.getPreferences(activity.activity).getString("Username", "");
        String url = AppUtils.buildUrl(
                activity,
                "/AndroidMelmetroPrelievo.svc/GetListaImeiPrel?&MovID="
                        + activity.movId + "&Operatore=" + currentUser + "&Hostname=" + currentMmrId + "&nRiga="
                        + activity.rowNumber + "&Pallet=");
        JsonRequest request = new JsonRequest(url,
                new BarcodeTaskHandler(activity, 0),
                new BarcodeTaskHandler(activity, 1));
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, activity);
    }
}
