/*
 * Manages pallet supports loaded on the active inbound movement. onCreate() styles the system
 * bars, binds views, reads the movement from AppState and loads its pallets with LoadBancali. A
 * typed or scanned barcode goes through searchBarcode() to SearchBarcodeImballo, and
 * InsertBancaliResponseCallback handlers receive the outcomes of both calls. showPalletType()
 * reveals the quantity controls for the type held in AppState.session. confirmClearPallets() asks
 * for confirmation before zeroing supports, either for the current type or for the whole movement.
 */
package com.melraren.oasispunta.MelmetroCarichiLocazioni;

import app.almelio.AppUtils;
import requests.JsonRequest;
import app.picking.ButtonKeyListener;

import app.melmetro.InsertBancaliClickListener;
import app.melmetro.InsertBancaliTextWatcher;
import app.melmetro.InsertBancaliResponseCallback;
import app.melmetro.ListenerDispatch;
import app.melmetro.AppState;

import app.calvario.MelmetroClickListener;

import viewsupport.ViewCompatState;
import viewsupport.ViewInsetsHelper;

import windowing.DrawableLoader;

import functions.BooleanResolver;

import checks.ParamChecks;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import edgetoedge.BarStyle;
import edgetoedge.BarStyleDefaults;
import edgetoedge.ScrimColors;
import edgetoedge.SystemBarsApi26;
import edgetoedge.SystemBarsApi28;
import edgetoedge.SystemBarsApi29;
import edgetoedge.SystemBarsApi30;
import edgetoedge.SystemBarsLegacy;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;

import java.util.WeakHashMap;



/**
 * Activity per l'inserimento dei bancali.
 */
public class InsertBancaliActivity extends AppCompatActivity {
    // Costanti
    public static final int DEFAULT_MELMETRO_MODE = 0;

    // Dati della sessione corrente
    public String movementCode = "";

    // UI Elements
    public TextInputEditText barcodeEdit;
    public TextInputEditText quantityEdit;
    public TextInputEditText weightEdit;
    public ImageButton scanButton;
    public ImageButton addButton;
    public ImageButton deleteButton;
    public ImageButton editButton;
    public ImageButton upButton;
    public ImageButton downButton;
    public ImageButton clearButton;
    public ImageButton minusButton;
    public ImageButton resetButton;
    public Button confirmButton;
    public RecyclerView recyclerView;
    public LinearLayout panelLayout;
    public LinearLayout detailsLayout;
    public LinearLayout actionsLayout;
    public LinearLayout listLayout;
    public TextView infoLabel;
    public TextView typeNameText;
    public TextView typeDescriptionText;
    public ImageView searchIcon;
    public TextView movementText;
    public TextView countText;
    public View anchorView; // Vista usata per i messaggi
    public SwitchMaterial firstSwitch;
    public SwitchMaterial secondSwitch;

    /**
     * Dialog di conferma per l'azzeramento dei supporti caricati sul movimento.
     * Può agire sui supporti del tipo corrente o su tutti quelli nel movimento.
     *
     * @param forCurrentPallet true se si azzerano solo i supporti del tipo corrente, false se tutti.
     */
    public static void confirmClearPallets(final InsertBancaliActivity activity, final boolean forCurrentPallet) {
        // Only the per-type clear needs a searched type. When session is null and forCurrentPallet
        // is true, an error is shown and no dialog opens; the clear-all dialog opens whether or
        // not a session exists.
        if (AppState.session == null && forCurrentPallet) {
            AppUtils.showMessage(activity.anchorView, "Errore. Non hai ricercato ancora il tipo Bancale!", 0, android.R.color.holo_red_dark);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            if (forCurrentPallet) {
                // This branch runs only with a non-null session. Example: typeCode "T1" gives a
                // question naming [T1].
                builder.setMessage("Vuoi davvero azzerare tutti i supporti del tipo [" + AppState.session.typeCode + "] caricati su questo movimento?");
            } else {
                builder.setMessage("Vuoi davvero azzerare tutti i supporti caricati su questo movimento?");
            }
            // The dialog cannot be dismissed with Back or an outside tap. NO has no listener and
            // just closes it, while SI passes the flag to MelmetroClickListener with index 2.
            builder.setCancelable(false);
            builder.setNegativeButton("NO", null);
            builder.setPositiveButton("SI", new MelmetroClickListener(activity, forCurrentPallet, 2));
            builder.show();
        }
    }

    /**
     * Aggiorna la UI per mostrare il tipo bancale trovato e i controlli di quantità.
     */
    public static void showPalletType(InsertBancaliActivity activity) {
        // AppState.session must be non-null here, since its type code and description are read
        // without a check.
        activity.typeNameText.setText(AppState.session.typeCode);
        activity.typeDescriptionText.setText(AppState.session.typeDescription);
        activity.barcodeEdit.getText().clear();
        // The details panel is hidden, and the info label, actions and panel, all hidden or unset
        // in onCreate(), become visible. Focus goes back to the cleared barcode field.
        activity.detailsLayout.setVisibility(View.GONE);
        activity.infoLabel.setVisibility(View.VISIBLE);
        activity.actionsLayout.setVisibility(View.VISIBLE);
        activity.panelLayout.setVisibility(View.VISIBLE);
        activity.barcodeEdit.requestFocus();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Configurazione delle barre di sistema
        int initialScrim = ScrimColors.lightScrim;
        BooleanResolver darkModeDetector = BarStyleDefaults.darkModeDetector;
        // The status bar style is built with 0 for both colors, while the navigation bar uses the
        // light and dark scrims from ScrimColors; both share one dark-mode detector.
        BarStyle statusBarStyle = new BarStyle(0, 0, darkModeDetector);
        int darkScrim = ScrimColors.darkScrim;
        int lightScrim = ScrimColors.lightScrim;
        BarStyle navigationBarStyle = new BarStyle(lightScrim, darkScrim, darkModeDetector);
        View decorView = getWindow().getDecorView();
        ParamChecks.checkNotNull(decorView, "window.decorView");
        Resources resources = decorView.getResources();
        ParamChecks.checkNotNull(resources, "view.resources");
        // The detector resolves the decor view's resources twice, once for each value passed to
        // setUp().
        boolean isDark = (Boolean) darkModeDetector.resolve(resources);
        Resources resources2 = decorView.getResources();
        ParamChecks.checkNotNull(resources2, "view.resources");
        boolean isDark2 = (Boolean) darkModeDetector.resolve(resources2);
        // The bar implementation is chosen by API level from the top down. Example: an API 29
        // device gets SystemBarsApi29, API 27 gets SystemBarsApi26, and anything below 26 gets the
        // legacy one.
        int i = Build.VERSION.SDK_INT;
        DrawableLoader systemBars;
        if (i >= 30) {
            systemBars = new SystemBarsApi30();
        } else if (i >= 29) {
            systemBars = new SystemBarsApi29();
        } else if (i >= 28) {
            systemBars = new SystemBarsApi28();
        } else if (i >= 26) {
            systemBars = new SystemBarsApi26();
        } else {
            systemBars = new SystemBarsLegacy();
        }
        Window window = getWindow();
        ParamChecks.checkNotNull(window, "window");
        // setUp() and adjustLayout() both run before setContentView(), so the window is configured
        // before the layout is inflated into it.
        systemBars.setUp(statusBarStyle, navigationBarStyle, window, decorView, isDark, isDark2);
        Window window2 = getWindow();
        ParamChecks.checkNotNull(window2, "window");
        systemBars.adjustLayout(window2);
        setRequestedOrientation(AppUtils.screenOrientation);
        setContentView(2131427360);
        AppUtils.initActivity(this);

        // The insets listener goes on the same view id that is later stored in anchorView, so
        // messages and insets use one view.
        View insetsView = findViewById(2131231444);
        ListenerDispatch insetsListener = new ListenerDispatch(0);
        WeakHashMap viewMap = ViewCompatState.viewMap;
        ViewInsetsHelper.setInsetsListener(insetsView, insetsListener);

        barcodeEdit = (TextInputEditText) findViewById(2131231966);
        searchIcon = (ImageView) findViewById(2131231140);
        scanButton = (ImageButton) findViewById(2131231224);
        resetButton = (ImageButton) findViewById(2131231090);
        panelLayout = (LinearLayout) findViewById(2131230838);
        detailsLayout = (LinearLayout) findViewById(2131230787);
        infoLabel = (TextView) findViewById(2131231753);
        typeNameText = (TextView) findViewById(2131231779);
        typeDescriptionText = (TextView) findViewById(2131231794);
        anchorView = findViewById(2131231444);
        actionsLayout = (LinearLayout) findViewById(2131230809);
        movementText = (TextView) findViewById(2131231881);
        countText = (TextView) findViewById(2131231929);
        clearButton = (ImageButton) findViewById(2131231198);
        minusButton = (ImageButton) findViewById(2131231194);
        quantityEdit = (TextInputEditText) findViewById(2131231918);
        addButton = (ImageButton) findViewById(2131231238);
        deleteButton = (ImageButton) findViewById(2131231195);
        editButton = (ImageButton) findViewById(2131231199);
        weightEdit = (TextInputEditText) findViewById(2131231924);
        secondSwitch = (SwitchMaterial) findViewById(2131230954);
        firstSwitch = (SwitchMaterial) findViewById(2131230952);
        upButton = (ImageButton) findViewById(2131231120);
        downButton = (ImageButton) findViewById(2131231121);
        recyclerView = (RecyclerView) findViewById(2131230893);
        listLayout = (LinearLayout) findViewById(2131230831);
        confirmButton = (Button) findViewById(2131231129);

        // Orientation 1 is LinearLayoutManager.VERTICAL, with items in normal order.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, 1, false));

        // Setup iniziale UI
        panelLayout.setVisibility(View.GONE);
        // The panel, info label, details and list all start hidden; showPalletType() later reveals
        // the info label, actions and panel.
        infoLabel.setVisibility(View.GONE);
        detailsLayout.setVisibility(View.GONE);
        listLayout.setVisibility(View.GONE);

        // Scanner devices lose the reset button and its listener index 8.
        if (AppUtils.isScannerDevice()) {
            resetButton.setVisibility(View.GONE);
        }

        // Recupero dati dal movimento scelto
        movementCode = AppState.findActiveItem().id;
        // movementCode, just read from the active item's id, is shown here and later becomes the
        // Movimento parameter of loadPallets(), which is why that call comes last.
        movementText.setText(movementCode);
        // countText shows the active item's supplier, read by a second findActiveItem() call.
        countText.setText(AppState.findActiveItem().supplier);

        barcodeEdit.requestFocus();
        // Clearing the session drops any pallet type from a previous visit, so
        // confirmClearPallets() refuses a per-type clear until a new type is stored.
        AppState.session = null;

        // Listeners
        searchIcon.setOnClickListener(new InsertBancaliClickListener(this, 7));
        // InsertBancaliClickListener receives indices 0 through 10, each bound to exactly one
        // control. InsertBancaliTextWatcher receives 0, 1 and 2 for the weight, barcode and
        // quantity fields. The listener classes decide what each index does.
        barcodeEdit.setOnKeyListener(new ButtonKeyListener(3, this));
        barcodeEdit.addTextChangedListener(new InsertBancaliTextWatcher(this, 1));
        resetButton.setOnClickListener(new InsertBancaliClickListener(this, 8));
        minusButton.setOnClickListener(new InsertBancaliClickListener(this, 9));
        clearButton.setOnClickListener(new InsertBancaliClickListener(this, 10));
        quantityEdit.addTextChangedListener(new InsertBancaliTextWatcher(this, 2));
        scanButton.setOnClickListener(new InsertBancaliClickListener(this, 0));
        addButton.setOnClickListener(new InsertBancaliClickListener(this, 1));
        editButton.setOnClickListener(new InsertBancaliClickListener(this, 2));
        deleteButton.setOnClickListener(new InsertBancaliClickListener(this, 3));
        weightEdit.addTextChangedListener(new InsertBancaliTextWatcher(this, 0));
        upButton.setOnClickListener(new InsertBancaliClickListener(this, 4));
        downButton.setOnClickListener(new InsertBancaliClickListener(this, 5));
        confirmButton.setOnClickListener(new InsertBancaliClickListener(this, 6));

        // The pallet list request is sent last, once every view and listener exists.
        loadPallets();
    }

    /**
     * Recupera la lista dei bancali presenti in questo movimento.
     */
    public final void loadPallets() {
        // Example: movementCode "123" gives
        // "/AndroidMelmetroEntrataLocazioni.svc/LoadBancali?&Movimento=123", which is passed to
        // AppUtils.buildUrl.
        String query = "/AndroidMelmetroEntrataLocazioni.svc/LoadBancali?&Movimento=" + this.movementCode;

        String url = AppUtils.buildUrl(this, query);
        // InsertBancaliResponseCallback handles both outcomes, with index 0 for success and 4 for
        // error.
        JsonRequest request = new JsonRequest(
                url,
                new InsertBancaliResponseCallback(this, 0),
                new InsertBancaliResponseCallback(this, 4)
        );
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, this);
    }

    /**
     * Cerca il codice a barre del bancale sul server.
     *
     * @param barcode Il codice scansionato o digitato.
     */
    public final void searchBarcode(String barcode) {
        // A null or empty barcode marks the field with an error and sends nothing.
        if (TextUtils.isEmpty(barcode)) {
            barcodeEdit.setError("Il campo non può essere vuoto.");
            return;
        }
        // Example: barcode "ABC" gives
        // "/AndroidMelmetroEntrataLocazioni.svc/SearchBarcodeImballo?Barcode=ABC".
        String query = "/AndroidMelmetroEntrataLocazioni.svc/SearchBarcodeImballo?Barcode=" + barcode;

        String url = AppUtils.buildUrl(this, query);
        // Success goes to callback index 2 and failure to index 3.
        JsonRequest request = new JsonRequest(
                url,
                new InsertBancaliResponseCallback(this, 2),
                new InsertBancaliResponseCallback(this, 3)
        );
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, this);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 5 is treated as a scan. Its content is written to the field, which
        // also fires the barcode text watcher, and is then searched. A null content or intent is
        // ignored.
        if (requestCode == 5) {
            String content = (String) IntentIntegrator.parseActivityResult(resultCode, data).getContents();
            if (content != null && data != null) {
                barcodeEdit.setText(content);
                searchBarcode(content);
            }
        }
    }

}
