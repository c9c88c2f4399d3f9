/*
 * Lets an operator record lot codes and IMEI codes for one selected article, typed or scanned, and
 * check them against the article's residual quantity before sending them to HTTP service
 * endpoints. The current user text picks the mode: "MELMETRO CARICHI" works on the loading
 * fragment's row and balance and calls the location endpoints, and any other user works on a
 * Listing from AppUtils.articleResults and calls the picking endpoints. Scans come back through
 * onActivityResult to confirmLotto or sendImei. confirmLotto works out a quantity for addLotto,
 * which updates lottiSummary and lottiList, reloads lots from the server and redraws the summary.
 * onCreate must set selectedArticolo or selectedRiga before any summary or add method runs,
 * because those methods read them directly.
 */
package com.melraren.oasispunta.ListaDiPrelievoClasses;

import app.core.AppConfig;
import app.almelio.AppUtils;
import requests.JsonRequest;
import app.handlers.DialogClickHandler;
import app.handlers.SearchWatcher;

import app.picking.ClampTextWatcher;
import app.picking.ConfirmDialogClickListener;
import app.picking.EnterKeyListener2;
import app.picking.GestioneLottiClickListener;
import app.picking.Listing;
import app.picking.LottoJsonCallback;
import app.picking.LottoKeyListener;
import app.picking.LottoResponseHandler;
import app.picking.QuantityStepClickListener;
import app.picking.RigaPrelievo;
import app.picking.MelmetroRecord;
import app.picking.MelmetroState;

import app.melmetro.ArrivalCheckFragment;
import app.melmetro.ArticleItem;
import app.melmetro.AppState;

import app.adapter.LottoListHolder;


import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.melraren.oasispunta.Generic.ScannerClass;
import com.melraren.oasispunta.R;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;



public class GestioneLotti extends AppCompatActivity {

    public static final int initialValue = 0x0;
    /**
     * Per-lot totals added in this session, keyed by lot name without regard to case. It is saved
     * in onSaveInstanceState and is the source of the IMEI target count.
     */
    public List lottiSummary = new ArrayList<>();
    /**
     * Lots shown by the RecyclerView adapter. getTotalQuantity and the limit checks in addLotto
     * read it, and onCreate clears it. addLotto only reorders it and never appends to it.
     */
    public final ArrayList lottiList = new ArrayList<>();
    /**
     * The IMEI count shown in the summary is its size.
     */
    public final ArrayList imeiList = new ArrayList<>();
    public Button confirmButton;
    public Button nextButton, imeiButton;
    public ImageButton scanButton;
    public ImageView scanIconView, imeiIconView;
    public LinearLayout lottoPanel, locationPanel, imeiPanel;
    public GridLayout messageGrid, locationGrid, imeiGrid;
    public TextInputEditText lottoInput, imeiInput;
    public SwitchMaterial autoScanSwitch;
    public SwitchMaterial printLabelSwitch;
    public TextView summaryText;
    public RecyclerView lottiRecyclerView;
    public Listing selectedArticolo;
    public ArticleItem selectedRiga;
    public app.melmetro.ArticleBalance caricoTotals;
    public SwitchMaterial fixedQuantitySwitch;
    public TextInputEditText quantityInput;
    public View rootView;
    public ImageButton previousButton, nextArrowButton;
    /**
     * Both are set to this activity in onCreate and are handed to the adapter and the listeners.
     */
    public GestioneLotti activityRef, contextRef;
    /**
     * Last scan mode passed to startScanner. Auto-scan in addLotto reuses it, so a value of 2
     * keeps the camera on the IMEI request code.
     */
    public int scanMode;

    /**
     * Merges records into outerInstance.lottiList by name, ignoring case. A match adds the
     * quantity and takes the incoming done flag, and a miss appends a new copy. For example, a
     * list holding "A1" with 2 merged with "a1" with 3 gives "A1" with 5. If the input has the
     * same name twice, the second one merges into the copy the first one added.
     */
    public static void mergeLotti(GestioneLotti outerInstance, List list) {

        for (Iterator it = list.iterator(); it.hasNext(); ) {

            final MelmetroRecord next = (MelmetroRecord) it.next();
            boolean exists = false;

            for (Iterator it2 = outerInstance.lottiList.iterator(); it2.hasNext(); ) {
                final MelmetroRecord next2 = (MelmetroRecord) it2.next();

                if (next.name.equalsIgnoreCase(next2.name)) {
                    next2.quantity += next.quantity;
                    next2.done = next.done;
                    exists = true;
                    // Only the first matching entry in lottiList is updated.
                    break;
                }
            }
            if (!exists) outerInstance.lottiList.add(new MelmetroRecord(next.name, next.quantity, next.done));
        }
    }

    @Override
    public final void onActivityResult(int i, int i2, Intent intent) {

        super.onActivityResult(i, i2, intent);
        // The barcode text comes from the ZXing result. Request codes 14 and 49 are the ones
        // startScanner sets.
        String str = (String) IntentIntegrator.parseActivityResult(i2, intent).getContents();

        if (str == null || intent == null) return;

        // Code 14 confirms a scanned lot and code 49 sends a scanned IMEI, the code startScanner
        // picks when the mode is 2.
        if (i == 14) {
            confirmLotto(str);
        } else if (i == 49) {
            sendImei(str);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {

        super.onCreate(bundle);
        setContentView(R.layout.activity_gestione_lotti);

        activityRef = this;
        rootView = findViewById(R.id.root);
        contextRef = this;
        // If both extras are present, the later "artCodiceProcLotti" value wins.
        String artCodice = "";

        if (this.getIntent().hasExtra("artCodiceLisPreLotti")) {
            artCodice = this.getIntent().getStringExtra("artCodiceLisPreLotti");
        }

        if (this.getIntent().hasExtra("artCodiceProcLotti")) {
            artCodice = this.getIntent().getStringExtra("artCodiceProcLotti");
        }

        // In loading mode the row and balance are read from the current activity's loading
        // fragment. In the other modes the article is found by code, and if several results share
        // the code, the last one is kept.
        if (AppConfig.currentUser.getText().equals("MELMETRO CARICHI")) {
            this.selectedRiga = AppUtils.currentActivity.loadingFragment.currentItem;
            this.caricoTotals = AppUtils.currentActivity.loadingFragment.currentBalance;
        } else {
            for (Listing next : (ArrayList<Listing>) AppUtils.articleResults) {
                if (next.code.equals(artCodice)) {
                    this.selectedArticolo = next;
                }
            }
        }
        AppUtils.initActivity(this);
        this.summaryText = findViewById(R.id.textRiepilogo);
        this.lottoInput = findViewById(R.id.editTextLotti);
        this.scanIconView = (ImageView) findViewById(R.id.ibScanBarre);
        this.scanButton = (ImageButton) findViewById(R.id.ibScanBarreButton);
        this.confirmButton = (Button) findViewById(R.id.confirmButton);
        this.messageGrid = (GridLayout) findViewById(R.id.gridLayout5);
        this.lottiRecyclerView = (RecyclerView) findViewById(R.id.recyclerViewCarichiTurni);
        this.fixedQuantitySwitch = (SwitchMaterial) findViewById(R.id.switchQtaFissa);
        this.nextButton = (Button) findViewById(R.id.btClear);
        this.autoScanSwitch = (SwitchMaterial) findViewById(R.id.switchAutoScan);
        this.lottoPanel = (LinearLayout) findViewById(R.id.linearLayoutLotti);
        this.imeiPanel = (LinearLayout) findViewById(R.id.linearLayoutImei);
        this.imeiGrid = findViewById(R.id.gridLayoutImei);
        this.imeiIconView = findViewById(R.id.ibScanBarreImei);
        this.imeiButton = findViewById(R.id.gestImeiResetButton);
        this.imeiInput = findViewById(R.id.editTextImei);
        this.quantityInput = findViewById(R.id.editTextEntrataTransferQuantita);
        this.locationGrid = findViewById(R.id.gridLocazione);
        this.locationPanel = findViewById(R.id.linearLayoutLocazione);
        this.previousButton = findViewById(R.id.ibLocazioneBack);
        this.nextArrowButton = findViewById(R.id.ibLocazioneAvanti);
        this.printLabelSwitch = findViewById(R.id.switchPrintLabelMelmetroCarichi);
        // lottiList starts empty on every creation and is not part of the saved state.
        this.lottiList.clear();

        // With no article selected, the IMEI widgets keep their layout visibility.
        if (this.selectedArticolo == null) {
        } else if (this.selectedArticolo.imeiRequired) {
            this.imeiGrid.setVisibility(View.VISIBLE);
            this.imeiButton.setVisibility(View.VISIBLE);
        } else {
            this.imeiGrid.setVisibility(View.GONE);
            this.imeiButton.setVisibility(View.GONE);
        }

        // When this config flag is "1", the lot and IMEI panels are hidden in favour of the
        // location panel, and the summary is drawn at once. Otherwise the location panel is
        // hidden.
        if (AppConfig.getConfig("XSPUSPLO").equals("1")) {
            this.imeiGrid.setVisibility(View.GONE);
            this.imeiButton.setVisibility(View.GONE);
            this.locationGrid.setVisibility(View.GONE);
            this.lottoPanel.setVisibility(View.GONE);
            this.imeiPanel.setVisibility(View.GONE);
            this.updateSummary();
        } else {
            this.locationPanel.setVisibility(View.GONE);
        }
        this.lottiRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        this.lottiRecyclerView.setHasFixedSize(true);
        this.lottiRecyclerView.setAdapter(new LottoListHolder(this.activityRef, this.lottiList, this.lottiSummary, this.lottiRecyclerView, this));

        // Scanner devices read codes through the hardware receiver, so the camera scan icons and
        // the IMEI panel are hidden.
        if (AppUtils.isScannerDevice()) {
            this.scanIconView.setVisibility(View.GONE);
            this.imeiPanel.setVisibility(View.GONE);
            this.imeiIconView.setVisibility(View.GONE);
        }

        if (AppConfig.getConfig("XSPU1LOT").equals("0")) {
            this.lottoPanel.setVisibility(View.GONE);
        }

        // In the picking user mode no label is printed, so the switch is cleared and hidden.
        if (AppConfig.currentUser.getText().equals("LISTA DI PRELIEVO")) {
            this.printLabelSwitch.setChecked(false);
            this.printLabelSwitch.setVisibility(View.GONE);
        }

        // The integer passed to each listener picks which action it runs for this activity: 0 to 7
        // for clicks and 0 to 2 for keys.
        this.scanButton.setOnClickListener(new GestioneLottiClickListener(this, 0));
        this.confirmButton.setOnClickListener(new GestioneLottiClickListener(this, 1));
        this.imeiButton.setOnClickListener(new GestioneLottiClickListener(this, 2));
        this.lottoInput.setOnKeyListener(new LottoKeyListener(this, 0));

        // USER ENTERS NEW IMEI OR READS IMEI FROM SCANNER
        this.imeiInput.setOnKeyListener(new LottoKeyListener(this, 1));
        this.nextButton.setOnClickListener(new GestioneLottiClickListener(this, 3));
        this.scanIconView.setOnClickListener(new GestioneLottiClickListener(this, 4));
        this.imeiIconView.setOnClickListener(new GestioneLottiClickListener(this, 5));
        // The quantity field gets a search watcher in mode 2 as well as an Enter key listener.
        this.quantityInput.addTextChangedListener(new SearchWatcher(2, this));
        this.quantityInput.setOnKeyListener(new LottoKeyListener(this, 2));
        this.nextArrowButton.setOnClickListener(new GestioneLottiClickListener(this, 6));
        this.previousButton.setOnClickListener(new GestioneLottiClickListener(this, 7));

        // After recreation the restored summary list is handed to a new adapter, which still
        // shows lottiList.
        if (bundle != null) {
            this.lottiSummary = (List) bundle.getSerializable("ArrayLotti");
            this.lottiRecyclerView.setAdapter(new LottoListHolder(this.activityRef, this.lottiList, this.lottiSummary, this.lottiRecyclerView, this));
            this.updateSummary();
        }

        // In loading mode with the location flag, existing location lots are loaded and the
        // quantity field takes focus. Otherwise the lot field takes focus, after the server lots
        // are loaded for an article that has a row number.
        if (AppConfig.currentUser.getText().equals("MELMETRO CARICHI")) {
            if (AppConfig.getConfig("XSPUSPLO").equals("1")) this.loadLottiLocazione();

            this.quantityInput.requestFocus();
            this.quantityInput.selectAll();
        } else {
            if (!TextUtils.isEmpty(this.selectedArticolo.rowNumber)) {
                this.loadLotti("");
            }
            this.lottoInput.requestFocus();
        }
        // When the hardware scanner helper exists, its data goes to this activity's response
        // handler in mode 3. finish() releases its receiver.
        if (AppUtils.eltevio != null) {
            AppUtils.eltevio.dataListener = new LottoResponseHandler(this, 3);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {

        // Only the summary list is saved. lottiList is rebuilt empty in onCreate.
        bundle.putSerializable("ArrayLotti", (Serializable) this.lottiSummary);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public final void finish() {

        super.finish();

        // The receiver is released after super.finish(), so the scanner stops feeding this
        // activity.
        if (AppUtils.eltevio != null) {
            AppUtils.eltevio.releaseReceiver();
        }

        // Leaving loading mode with the location flag clears the fragment form if it still holds
        // an item.
        if (AppConfig.currentUser.getText().equals("MELMETRO CARICHI")) {
            if (AppConfig.getConfig("XSPUSPLO").equals("1")) {
                ArrivalCheckFragment arrivalCheckFragment = AppUtils.currentActivity.loadingFragment;

                if (arrivalCheckFragment.currentItem != null) arrivalCheckFragment.clearForm();
            }
        }
    }

    /**
     * super is not called, so the back key does not close this screen.
     */
    @Override
    public final void onBackPressed() {
    }

    /**
     * An empty argument falls back to the IMEI field text. Values shorter than 3 characters get a
     * red message and no request is sent.
     */
    public final void sendImei(String str) {

        if (TextUtils.isEmpty(str)) {
            str = this.imeiInput.getText().toString();
        }

        if (str.length() < 3) {
            GridLayout gridLayout = this.messageGrid;
            StringBuilder message = new StringBuilder("Attenzione. Imei [");
            message.append(str);
            message.append("] non valido su articolo [");
            message.append(this.selectedArticolo.description);
            message.append("].");
            AppUtils.showMessage(gridLayout, message.toString(), 0, android.R.color.holo_red_dark);
            return;
        }

        // The request carries the picking movement id, the article row number, Mode=0 and the
        // selected pallet from MelmetroState. The callback keeps the IMEI string (mode 0), and
        // handler mode 1 receives the other response path.
        final StringBuilder sb = new StringBuilder("/AndroidMelmetroPrelievo.svc/SendInsImei?Imei=");
        sb.append(str);
        sb.append("&MovID=");
        sb.append(MelmetroState.prelievo.id);
        sb.append("&Riga=");
        sb.append(this.selectedArticolo.rowNumber);
        sb.append("&Mode=0&Pallet=");
        sb.append(MelmetroState.selectedItem);
        final String sb2 = AppUtils.buildUrl(AppUtils.currentActivity, sb.toString());
        JsonRequest lottoJsonRequest = new JsonRequest(sb2, new LottoJsonCallback(this, str, 0), new LottoResponseHandler(this, 1));
        lottoJsonRequest.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(lottoJsonRequest, AppUtils.currentActivity);
    }

    /**
     * In loading mode the argument is ignored and the location entry is sent instead.
     */
    public final void confirmLotto(String str) {

        if (AppConfig.currentUser.getText().equals("MELMETRO CARICHI")) {
            this.addLottoLocazione();
            return;
        }

        // An empty argument falls back to the lot field text. Codes of 2 characters or fewer are
        // rejected.
        if (TextUtils.isEmpty(str)) {
            str = this.lottoInput.getText().toString();
        }

        if (str.length() <= 2) {
            AppUtils.showMessage(this.messageGrid, "ID lotto troppo breve.", 0, android.R.color.holo_red_dark);
            return;
        }

        // With the fixed-quantity switch on, every lot counts as 1 and no package rules apply.
        if (this.fixedQuantitySwitch.isChecked()) {
            addLotto(1.0d, str);
            return;
        }

        final Listing listing = this.selectedArticolo;

        // When this config flag is "1" and the article has no package quantity and a package unit
        // of exactly 1, a dialog asks for the quantity. The OK button or the Enter key passes the
        // typed value and the lot code on.
        if (AppConfig.getConfig("XSPUMANL").equals("1") && listing.packageQty == 0d && listing.packageUnit == 1d) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            View linearLayout = this.getLayoutInflater().inflate(R.layout.popup_scan_quantity_layout, null);
            TextInputEditText e_t = linearLayout.findViewById(R.id.editTextPopupScan);
            ImageButton e_b = linearLayout.findViewById(R.id.buttonDecrementaMelmetroManualePopUp);
            ImageButton increment_btn = linearLayout.findViewById(R.id.buttonQtaMelmetroQuantitaPopup);
            TextView tv = linearLayout.findViewById(R.id.prompt_confirm);
            tv.setText("Inserisci la Quantità:");
            // ClampTextWatcher and the two step buttons edit the dialog's quantity field. Modes 0
            // and 1 select the two buttons.
            e_t.addTextChangedListener(new ClampTextWatcher(e_t, 0));

            e_b.setOnClickListener(new QuantityStepClickListener(e_b, e_t, 0));
            increment_btn.setOnClickListener(new QuantityStepClickListener(increment_btn, e_t, 1));

            builder.setView(linearLayout);
            builder.setNeutralButton("ANNULLA", new DialogClickHandler(2, this));
            builder.setPositiveButton("OK", new ConfirmDialogClickListener(this, e_t, str));

            AlertDialog show = builder.show();

            e_t.setOnKeyListener(new EnterKeyListener2(this, e_t, str, show));
        } else {
            // Without a dialog, the package quantity is used. If it is 0, the package unit is
            // used, and a unit of 0 becomes 1. So packageQty 0 with packageUnit 0 adds 1.0, and
            // packageQty 6 adds 6.
            if (listing.packageQty == 0d) {
                Double m = listing.packageUnit;
                if (m == 0d) {
                    m = 1.0d;
                }
                this.addLotto(m, str);
            } else {
                this.addLotto(listing.packageQty, str);
            }
        }
    }

    public final void updateSummary() {

        String str = "";
        // In loading mode the summary shows the inserted quantity against the balance residual.
        // For example, a residual of 10 with 4 inserted shows "Residuo Tot: 6".
        if (AppConfig.currentUser.getText().equals("MELMETRO CARICHI")) {
            final StringBuilder sb = new StringBuilder("Articolo: ");
            sb.append(this.selectedRiga.description);
            sb.append("\n");
            sb.append("Qta inserite: ");
            sb.append(AppConfig.formatAmount(getTotalQuantity()));
            sb.append(" / Qta Tot: ");
            sb.append(AppConfig.formatAmount(this.caricoTotals.totalResidual));
            sb.append("\n");
            sb.append("Residuo Tot: ");
            sb.append(AppConfig.formatAmount(this.caricoTotals.totalResidual - getTotalQuantity()));
            str = sb.toString();
        } else {
            final StringBuilder sb2 = new StringBuilder("Articolo: ");
            sb2.append(this.selectedArticolo.description);
            sb2.append("\n");
            sb2.append("Lotti inseriti: ");
            // In picking mode it shows the lot count, the summed quantity and the listing residual
            // minus that sum.
            sb2.append(this.lottiList.size());
            sb2.append(" / Qta Tot: ");
            sb2.append(AppConfig.formatAmount(getTotalQuantity()));
            sb2.append("\n");
            sb2.append("Residuo Tot: ");
            sb2.append(AppConfig.formatAmount(this.selectedArticolo.totalResidual - getTotalQuantity()));

            // For IMEI articles it adds the IMEI count against the total quantity in lottiSummary,
            // which is not the same list as lottiList.
            if (this.selectedArticolo.imeiRequired) {
                final StringBuilder sb4 = new StringBuilder(sb2.toString()).append("\n");
                sb4.append("Imei Tot: ");
                sb4.append(this.imeiList.size());
                sb4.append(" su ");
                double n = 0;

                for (Iterator it = this.lottiSummary.iterator(); it.hasNext(); ) {
                    n += ((MelmetroRecord) it.next()).quantity;
                }
                sb4.append(AppConfig.formatAmount(n));
                str = sb4.toString();
            } else {
                str = sb2.toString();
            }
        }
        this.summaryText.setText(str);
    }

    /**
     * Sums quantities over lottiList, giving 0 when the list is empty. It does not read
     * lottiSummary.
     */
    public final double getTotalQuantity() {

        double n = 0;
        for (Iterator it = this.lottiList.iterator(); it.hasNext(); ) {
            n += ((MelmetroRecord) it.next()).quantity;
        }
        return n;
    }

    public final void addLotto(Double d, String str) {

        // Any quantity below 1, including 0.5, is replaced by the article's default quantity.
        if (d < 1d) {
            d = this.selectedArticolo.defaultQuantity;
        }

        // The new total may equal the residual but not exceed it. For example, 8 already added
        // plus 3 against a residual of 10 gives 11, which is refused.
        if (getTotalQuantity() + d > this.selectedArticolo.totalResidual) {
            AppUtils.showMessage(this.messageGrid, "Attenzione. Superato Residuo Totale.", 0, android.R.color.holo_red_dark);
            return;
        }

        final Listing listing = this.selectedArticolo;

        // With a package quantity set, the number of lots is capped at quantity divided by package
        // unit. For example, 12 / 4 allows 3 entries, and a fourth is refused.
        if (listing.packageQty != 0d) {
            try {
                if (this.lottiList.size() >= listing.quantity / listing.packageUnit) {
                    AppUtils.showMessage(this.messageGrid, "Attenzione. Superato Numero massimo Lotti. MAX: " + (listing.quantity / listing.packageUnit), 0, android.R.color.holo_red_dark);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.showMessage(this.messageGrid, "Attenzione. Errore nella divisione tra aimQuantita e artUnitaImballo.", 0, android.R.color.holo_red_dark);
                return;
            }
        }
        MelmetroRecord melmetroRecord = new MelmetroRecord(str, d, false);
        // The lot field is cleared before the summary update so the next code can be typed at
        // once.
        this.lottoInput.setText("");
        boolean x = false;
        // Every summary entry whose name matches is incremented (there is no break). A new record
        // is added only when none matched.
        Iterator it = this.lottiSummary.iterator();
        while (it.hasNext()) {
            MelmetroRecord melmetroRecord2 = (MelmetroRecord) it.next();
            if (melmetroRecord2.name.equalsIgnoreCase(str)) {
                melmetroRecord2.quantity += d;
                x = true;
            }
        }
        if (!x) this.lottiSummary.add(melmetroRecord);

        // A matching lot is swapped to position 0 and the adapter is notified, so the latest lot
        // is shown first. Collections.swap only sets elements, so the iteration continues.
        for (Iterator it2 = this.lottiList.iterator(); it2.hasNext(); ) {

            MelmetroRecord melmetroRecord3 = (MelmetroRecord) it2.next();
            if (melmetroRecord3.name.equalsIgnoreCase(str)) {
                int indexOf = this.lottiList.indexOf(melmetroRecord3);
                Collections.swap(this.lottiList, indexOf, 0);
                this.lottiRecyclerView.getAdapter().notifyItemMoved(indexOf, 0);
                this.lottiRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }
        // The lot lists are reloaded from the server, with the code passed to the callback. The
        // summary is then redrawn, and scanning resumes with the last scan mode if auto-scan is
        // on.
        this.loadLotti(str);
        this.updateSummary();
        AppUtils.setScannerActive(this, true);
        if (this.autoScanSwitch.isChecked()) {
            this.startScanner(this.scanMode);
        }
    }

    /**
     * Fetches the lots of the current picking movement and article row. articleID is passed
     * unchanged to the callback in mode 1, and handler mode 4 takes the other response path.
     */
    public final void loadLotti(String articleID) {
        /*
         * QUERY FOR ALL BATCHES ASSIGNED TO AN ARTICLE
         * */

        final StringBuilder sb = new StringBuilder("/AndroidMelmetroPrelievo.svc/GetLotti?IdMov=");
        sb.append(MelmetroState.prelMovId);
        sb.append("&Riga=");
        sb.append(this.selectedArticolo.rowNumber);
        final String sb2 = AppUtils.buildUrl(this, sb.toString());
        JsonRequest lottoJsonRequest = new JsonRequest(sb2, new LottoJsonCallback(this, articleID, 1), new LottoResponseHandler(this, 4));
        lottoJsonRequest.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(lottoJsonRequest, this);
    }

    /**
     * Builds the location-lot query from the chosen movement ids and the row's article code. The
     * stored "Username" and "MacAddress" preferences are sent as operator and hostname, and each
     * defaults to an empty string.
     */
    public final void loadLottiLocazione() {
        /*
         * QUERY FOR ALL BATCHES ASSIGNED TO AN ARTICLE
         * */

        final SharedPreferences pref = AppUtils.getPreferences(AppUtils.currentActivity);
        String str = pref.getString("MacAddress", "");
        String str2 = pref.getString("Username", "");
        final StringBuilder sb = new StringBuilder("/AndroidMelmetroEntrataLocazioni.svc/GetLottiLocazione?IdMov=");
        sb.append(AppState.joinChosenIds());
        sb.append("&ArtCodice=");
        sb.append(this.selectedRiga.articleCode);
        sb.append("&Operatore=");
        sb.append(str2);
        sb.append("&Hostname=");
        sb.append(str);
        final String sb2 = AppUtils.buildUrl(this, sb.toString());
        // Handler mode 0 and handler mode 2 receive the two response paths.
        JsonRequest lottoJsonRequest = new JsonRequest(sb2, new LottoResponseHandler(this, 0), new LottoResponseHandler(this, 2));
        lottoJsonRequest.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(lottoJsonRequest, this);
    }

    /**
     * Sends one location lot with the quantity field text as it stands and a print flag of "1" or
     * "0" from the label switch.
     */
    public final void addLottoLocazione() {

        String pLabel = "0";
        if (this.printLabelSwitch.isChecked()) {
            pLabel = "1";
        }
        final StringBuilder sb = new StringBuilder("/AndroidMelmetroEntrataLocazioni.svc/AddLottoLocazione?IdMov=");
        sb.append(AppState.joinChosenIds());
        sb.append("&ArtCodice=");
        sb.append(this.selectedRiga.articleCode);
        sb.append("&DataScadenza=99990101&Quantita=");
        sb.append(this.quantityInput.getText().toString());
        sb.append("&PrintEtichetta=");
        sb.append(pLabel);
        final String sb2 = AppUtils.buildUrl(this, sb.toString());
        // Handler modes 6 and 7 receive the two response paths.
        JsonRequest lottoJsonRequest = new JsonRequest(sb2, new LottoResponseHandler(this, 6), new LottoResponseHandler(this, 7));
        lottoJsonRequest.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(lottoJsonRequest, this);
    }

    /**
     * Stores the mode and opens the ScannerClass camera in any orientation with a beep. Mode 2
     * asks for request code 49, which leads to sendImei, and any other mode asks for 14, which
     * leads to confirmLotto.
     */
    public final void startScanner(int req) {

        AppUtils.setScannerActive(this.rootView.getContext(), true);
        this.scanMode = req;
        IntentIntegrator builder = new IntentIntegrator(this);
        builder.setCaptureActivity(ScannerClass.class);
        builder.setOrientationLocked(false);
        builder.setBeepEnabled(true);

        if (req == 2) {
            builder.setRequestCode(49);
        } else {
            builder.setRequestCode(14);
        }
        builder.initiateScan();
    }
}
