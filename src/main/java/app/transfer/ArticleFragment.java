/*
 * Runs the article step of a warehouse transfer check: the user finds an article, sets a quantity
 * and optionally an IMEI, and each change is sent to the transfer web service. searchArticle looks
 * up the typed code or barcode in the shared AppState.articles list and hands the match to
 * showArticle. showArticle sets currentArticle, fills the detail views and adapts the quantity and
 * IMEI controls to the article's IMEI status. changeQuantity validates the input against
 * configuration limits and the article's residual, then either queues an IMEI request or calls
 * sendQuantity. Replies are handled by listener classes built with this fragment and a numeric
 * mode, so they act on its public fields.
 */
package app.transfer;

import app.core.AppConfig;
import requests.JsonRequest;
import app.picking.RequestHandler;

import app.melmetro.MelmetroResponseHandler;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.base.BaseFragment;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.melraren.oasispunta.Generic.ScannerClass;
import com.melraren.oasispunta.R;
import com.melraren.oasispunta.TabbedActivity;

import java.util.Iterator;

import app.almelio.AppUtils;

import app.model.ArticleChoice;

import com.google.zxing.integration.android.IntentIntegrator;


import app.handlers.StringUtils;

/**
 * Views are public fields because the listener classes built in onViewCreated and in the request
 * code read and change them directly.
 */
public class ArticleFragment extends BaseFragment {

    public TextInputEditText searchInput;
    public TextInputEditText imeiInput;
    public ImageButton buttonPrev;
    public ImageButton buttonNext;
    public TextInputEditText quantityInput;
    public ImageButton buttonAddRow;
    public ImageButton buttonRemoveRow;
    public ImageView imageSearch;
    public ImageView imageScan;
    /**
     * Only written from the saved state and in onSaveInstanceState; true when currentArticle was
     * set at save time.
     */
    public boolean hasLastArticle = false;
    public LinearLayout rootLayout;
    public GridLayout gridImei;
    public GridLayout gridQuantity;
    public GridLayout gridArticle;
    public TextView textCode;
    public TextView textDescription;
    public TextView textBarcode;
    public TextView textResidual;
    public TextView textChecked;
    public TextView textUnit;
    public TextView textOrdered;
    public TextView textImeiStatus;
    public LinearLayout layoutArticle;
    public ImageButton buttonPlusQty;
    public ImageButton buttonMinusQty;
    public Button buttonPrint;
    public SwitchMaterial switchDefaultImei;
    public SwitchMaterial switchSecond;
    public Button buttonNoImei;
    public LinearLayout layoutExtra;
    public Button buttonConfirm;
    public LinearLayout layoutDetails;
    public LinearLayout layoutActions;
    public LinearLayout layoutImeiStatus;
    public GridLayout gridSecond;
    public TabbedActivity activity;
    /**
     * Code of the article shown before the fragment was recreated, restored from the
     * "ArticoloScelto" key; nothing in this file reads it back.
     */
    public String savedArticle;
    /**
     * Row of AppState.articles now on screen, or null after clearArticle; changeQuantity and
     * sendQuantity dereference it without a null check, so they must only run after showArticle.
     */
    public Article currentArticle;
    /** The fragment's own root view; MelmetroKeyListener forwards keys of the summary tab to it. */
    public View containerLayout;

    /**
     * Needs onViewCreated to have run, since the context comes from rootLayout. The scanner is
     * flagged active in AppUtils before the capture screen opens, and requestCode comes back with
     * the activity result so the caller can tell which field asked for the scan.
     */
    public static void startScanner(ArticleFragment ctx, int requestCode) {
        AppUtils.setScannerActive(ctx.rootLayout.getContext(), true);
        IntentIntegrator scanner = new IntentIntegrator(ctx.getActivity());
        scanner.setCaptureActivity(ScannerClass.class);
        scanner.setOrientationLocked(false);
        scanner.setBeepEnabled(true);
        scanner.setRequestCode(requestCode);
        scanner.initiateScan();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_transfer_article, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        containerLayout = view;
        searchInput = view.findViewById(R.id.search_input);
        buttonPrev = view.findViewById(R.id.melmetro_prev);
        imageSearch = view.findViewById(R.id.search_icon);
        buttonNext = view.findViewById(R.id.melmetro_next);

        textCode = view.findViewById(R.id.article_code);
        textDescription = view.findViewById(R.id.article_description);
        textBarcode = view.findViewById(R.id.article_barcode);
        layoutArticle = view.findViewById(R.id.article_option);
        quantityInput = view.findViewById(R.id.quantity_input);
        textResidual = view.findViewById(R.id.value_residual);
        textChecked = view.findViewById(R.id.value_checked);
        textUnit = view.findViewById(R.id.value_unit);
        textOrdered = view.findViewById(R.id.value_ordered);
        buttonAddRow = view.findViewById(R.id.row_add);
        buttonRemoveRow = view.findViewById(R.id.row_remove);
        buttonPlusQty = view.findViewById(R.id.plus_qty);
        buttonMinusQty = view.findViewById(R.id.minus_qty);
        switchDefaultImei = view.findViewById(R.id.active_imei_default);
        switchSecond = view.findViewById(R.id.active_second);
        layoutActions = view.findViewById(R.id.layout_actions);
        textImeiStatus = view.findViewById(R.id.imei_status);
        buttonConfirm = view.findViewById(R.id.confirm_button);
        imeiInput = view.findViewById(R.id.imei_input);
        LinearLayout layoutImeiInput = view.findViewById(R.id.layout_imei);
        imageScan = view.findViewById(R.id.scan_icon);
        gridImei = view.findViewById(R.id.grid_imei);
        gridQuantity = view.findViewById(R.id.grid_quantity);
        buttonPrint = view.findViewById(R.id.action_a);
        buttonNoImei = view.findViewById(R.id.action_b);
        TextInputEditText extraInput = view.findViewById(R.id.extra_input);
        SwitchMaterial extraSwitch = view.findViewById(R.id.active_extra);
        layoutDetails = view.findViewById(R.id.layout_details);
        ImageButton extraButtonA = view.findViewById(R.id.extra_a);
        ImageButton extraButtonB = view.findViewById(R.id.extra_b);
        layoutExtra = view.findViewById(R.id.layout_extra);
        gridArticle = view.findViewById(R.id.grid_quantity);
        gridSecond = view.findViewById(R.id.grid_second);
        layoutImeiStatus = view.findViewById(R.id.layout_imei_status);

        // Messages go to the hosting activity's messageLayout rather than to this fragment's own
        // view, so they stay visible when the tab changes.
        activity = AppUtils.currentActivity;
        rootLayout = activity.messageLayout;

        // Sections not used by this screen start hidden; showArticle later makes gridArticle
        // visible again.
        layoutExtra.setVisibility(View.GONE);
        layoutDetails.setVisibility(View.GONE);
        gridSecond.setVisibility(View.GONE);
        gridArticle.setVisibility(View.GONE);

        // INVISIBLE keeps the article block's space in the layout before the first search, while
        // clearArticle uses GONE and collapses it.
        layoutArticle.setVisibility(View.INVISIBLE);

        // With XSPU1DEF set to "1", auto-confirm is forced on and locked, so showArticle confirms
        // a quantity of 1 on every non-subtracting display.
        if (AppConfig.getConfig("XSPU1DEF").equals("1")) {
            switchDefaultImei.setChecked(true);
            switchDefaultImei.setEnabled(false);
        }

        if (AppConfig.getConfig("XSPU1VIS").equals("0")) {
            layoutImeiStatus.setVisibility(View.GONE);
        }

        // Devices with a built-in scanner get no camera-scan icon, next button or action row.
        if (AppUtils.isScannerDevice()) {
            imageScan.setVisibility(View.GONE);
            buttonNext.setVisibility(View.GONE);
            layoutActions.setVisibility(View.GONE);
        }

        // The number given to each listener selects its action; the same number means different
        // actions in ButtonClickListener, KeyActionListener and ArticleTextWatcher.
        buttonPrev.setOnClickListener(new ButtonClickListener(this, 4));
        buttonNext.setOnClickListener(new ButtonClickListener(this, 5));
        imageScan.setOnClickListener(new ButtonClickListener(this, 6));
        buttonRemoveRow.setOnClickListener(new ButtonClickListener(this, 7));
        searchInput.setOnKeyListener(new KeyActionListener(this, 2));
        searchInput.addTextChangedListener(new ArticleTextWatcher(this, 1));
        imageSearch.setOnClickListener(new ButtonClickListener(this, 8));
        buttonPrint.setOnClickListener(new ButtonClickListener(this, 9));
        buttonAddRow.setOnClickListener(new ButtonClickListener(this, 10));
        quantityInput.setOnKeyListener(new KeyActionListener(this, 0));
        buttonPlusQty.setOnClickListener(new ButtonClickListener(this, 0));
        buttonMinusQty.setOnClickListener(new ButtonClickListener(this, 1));
        quantityInput.addTextChangedListener(new ArticleTextWatcher(this, 0));
        buttonNoImei.setOnClickListener(new ButtonClickListener(this, 2));
        imeiInput.setOnKeyListener(new KeyActionListener(this, 1));
        buttonConfirm.setOnClickListener(new ButtonClickListener(this, 3));

        // Restores only what onSaveInstanceState stored; on a first creation both fields keep
        // their defaults.
        if (savedInstanceState != null) {
            savedArticle = savedInstanceState.getString("ArticoloScelto", "");
            hasLastArticle = savedInstanceState.getBoolean("LastArticolo", false);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // A null currentArticle stores no code, so a later restore reads "" for ArticoloScelto.
        if (currentArticle != null) {
            outState.putString("ArticoloScelto", currentArticle.code);
            outState.putBoolean("LastArticolo", true);
        } else {
            outState.putBoolean("LastArticolo", false);
        }
    }

    /**
     * Hides the article, quantity and IMEI sections and re-enables add and remove, which
     * changeQuantity may have left disabled.
     */
    public final void clearArticle() {
        currentArticle = null;
        layoutArticle.setVisibility(View.GONE);
        gridArticle.setVisibility(View.GONE);
        gridImei.setVisibility(View.GONE);
        enableActionButtons();
    }

    public final void enableActionButtons() {
        buttonRemoveRow.setEnabled(true);
        buttonRemoveRow.setAlpha(1.0f);
        buttonAddRow.setEnabled(true);
        buttonAddRow.setAlpha(1.0f);
    }

    /**
     * Adds the typed quantity, or with sottrai removes every checked unit of the article. The add
     * and remove buttons are dimmed first; each refusal turns them back on, but when a request is
     * queued they stay disabled here.
     */
    public final void changeQuantity(boolean sottrai) {
        buttonRemoveRow.setEnabled(false);
        buttonRemoveRow.setAlpha(0.4f);
        buttonAddRow.setEnabled(false);
        buttonAddRow.setAlpha(0.4f);
        // An empty field or one that is not a whole number is refused before any other check.
        int q;
        try {
            q = Integer.parseInt(quantityInput.getText().toString());
        } catch (NumberFormatException e) {
            AppUtils.showMessage(rootLayout, "Quantità non valida.", 0, android.R.color.holo_red_dark);
            enableActionButtons();
            return;
        }
        // Zero is only allowed when subtracting, because the subtract path replaces q anyway.
        if (q == 0 && !sottrai) {
            AppUtils.showMessage(rootLayout, StringUtils.appendAndBuild(currentArticle.code, new StringBuilder("Non è possibile aggiungere righe a 0. ["), "]"), 0, android.R.color.holo_red_dark);
            enableActionButtons();
        } else if (q > Integer.parseInt(AppConfig.getConfig("XPDTQMAX"))) {
            AppUtils.showMessage(rootLayout, StringUtils.finishMessage(new StringBuilder("Quantità oltre i limiti - Massimo ["), AppConfig.getConfig("XPDTQMAX"), "]"), 0, android.R.color.holo_red_dark);
            enableActionButtons();
        } else if (AppConfig.getConfig("XSPUIMEI").equals("1") && !sottrai && (currentArticle.imeiStatus.equals("1") || currentArticle.imeiStatus.equals("3")) && TextUtils.isEmpty(imeiInput.getText())) {
            AppUtils.showMessage(rootLayout, "Imei non può essere vuoto.", 0, android.R.color.holo_red_dark);
            enableActionButtons();
        } else {
            // Subtracting sums the quantity of all rows sharing currentArticle's articleCode and
            // negates it. For example, rows holding "3" and "2" give q = -5, which clears the
            // whole checked amount.
            if (sottrai) {
                int total = 0;
                for (Article a : AppState.articles) {
                    if (currentArticle.articleCode.equals(a.articleCode)) {
                        total += Integer.parseInt(a.quantity);
                    }
                }
                q = total * -1;
            }
            // Worked against the row's current checked quantity: with quantity "3", residual "4"
            // and input 2, the sum 5 passes this check but is refused by the next one as exceeding
            // the residual.
            if ((Integer.parseInt(currentArticle.quantity) + q) < 0 && !sottrai) {
                AppUtils.showMessage(rootLayout, "Residuo non può essere inferiore a 0", 0, android.R.color.holo_red_dark);
                enableActionButtons();
            } else if ((Integer.parseInt(currentArticle.quantity) + q) > Integer.parseInt(currentArticle.residual)) {
                AppUtils.showMessage(rootLayout, StringUtils.appendAndBuild(currentArticle.code, new StringBuilder("La quantità spuntata non può essere Maggiore del Residuo. ["), "]"), 0, android.R.color.holo_red_dark);
                enableActionButtons();
            } else if (q > Integer.parseInt(currentArticle.residual)) {
                AppUtils.showMessage(rootLayout, StringUtils.appendAndBuild(currentArticle.code, new StringBuilder("Quantità Maggiore del Residuo. ["), "]"), 0, android.R.color.holo_red_dark);
                enableActionButtons();
            } else {

                // A filled IMEI field sends the IMEI request instead of sendQuantity; finalQ is
                // handed to RequestHandler together with the IMEI.
                if (!StringUtils.isEmpty(imeiInput)) {

                    String imei = imeiInput.getText().toString();
                    String MagSorg = AppUtils.getPreferences(activity).getString("Magazzino", "");
                    String mac = AppUtils.getPreferences(activity).getString("MacAddress", "");
                    String username = AppUtils.getPreferences(activity).getString("Username", "");

                    // Company code of the database selected in the preferences
                    String companyCode = null;
                    // Scans AppUtils.companies for the entry whose companyDb matches the DbAzienda
                    // preference; with no match companyCode stays null and string concatenation
                    // sends the text "null" as CodAzi.
                    Iterator iterator = AppUtils.companies.iterator();
                    while (iterator.hasNext()) {
                        ArticleChoice choice = (ArticleChoice) iterator.next();
                        if (choice.companyDb.equals(AppUtils.getPreferences(activity).getString("DbAzienda", ""))) {
                            companyCode = choice.code;
                            break;
                        }
                    }

                    int finalQ = q;
                    JsonRequest addImeiRequest = new JsonRequest(
                            AppUtils.buildUrl(AppUtils.currentActivity, "/AndroidMelmetroTrasferimenti.svc/AddImeiORDM?&artCodice=" + currentArticle.articleCode + "&MagSorg=" + MagSorg + "&MagDest=" + AppUtils.currentActivity.transferListFragment.selectedWarehouseCode() + "&imei=" + imei + "&CodAzi=" + companyCode + "&Operatore=" + username + "&Hostname=" + mac),
                            new RequestHandler(this, imei, finalQ),
                            new ImeiDeleteCallback(this, imei));

                    addImeiRequest.retryPolicy = AppUtils.retryPolicy;
                    AppUtils.enqueue(addImeiRequest,AppUtils.currentActivity);
                } else {
                    // These values are read from currentArticle before sendQuantity is called, and
                    // the delete request below is built from them rather than from currentArticle.
                    String oldImei = currentArticle.readQuantity;
                    String oldCode = currentArticle.code;
                    String code = currentArticle.articleCode;

                    sendQuantity(q, true);
                    // After a subtraction, a readQuantity other than "0" also queues a
                    // DeleteImeiORDM call with imei=*, covering every IMEI of that article code
                    // for the two warehouses.
                    if (sottrai && !oldImei.equals("0")) {
                        String mag = AppUtils.getPreferences(activity).getString("Magazzino", "");
                        String mac = AppUtils.getPreferences(activity).getString("MacAddress", "");
                        String username = AppUtils.getPreferences(activity).getString("Username", "");
                        JsonRequest delImeiRequest = new JsonRequest(
                                AppUtils.buildUrl(AppUtils.currentActivity, "/AndroidMelmetroTrasferimenti.svc/DeleteImeiORDM?&MagSorg=" + mag + "&MagDest=" + AppUtils.currentActivity.transferListFragment.selectedWarehouseCode() + "&artCodice=" + code + "&imei=*&Operatore=" + username + "&Hostname=" + mac),
                                new ImeiDeleteCallback(this, oldCode),
                                new RequestErrorHandler(this, 0));

                        delImeiRequest.retryPolicy = AppUtils.retryPolicy;
                        AppUtils.enqueue(delImeiRequest,AppUtils.currentActivity);
                    }
                }

            }
        }
    }

    /**
     * Sends a signed quantity (negative subtracts) with Modo=0. MelmetroResponseHandler receives q
     * and resetField to update the screen.
     */
    public final void sendQuantity(int q, boolean resetField) {
        // Starts empty and gains artCodice, Quantita, Operatore and Hostname in turn; the source
        // warehouse comes from preferences and the destination from the transfer list's selected
        // warehouse.
        String myparam = "";
        String mag = AppUtils.getPreferences(activity).getString("Magazzino", "");
        String mac = AppUtils.getPreferences(activity).getString("MacAddress", "");
        String username = AppUtils.getPreferences(activity).getString("Username", "");

        myparam = myparam + "&artCodice=" + currentArticle.articleCode;
        myparam = myparam + "&Quantita=" + String.valueOf(q);
        myparam = myparam + "&Operatore=" + username;
        myparam = myparam + "&Hostname=" + mac;
        // Quantita carries the sign unchanged, so the value -5 from a subtraction is sent as "-5".
        JsonRequest request = new JsonRequest(AppUtils.buildUrl(AppUtils.currentActivity, "/AndroidMelmetroTrasferimenti.svc/PalmProc_OrdM?&Modo=0&MagSorg=" + mag + "&MagDest=" + AppUtils.currentActivity.transferListFragment.selectedWarehouseCode() + myparam), new MelmetroResponseHandler(this, q, resetField, 1), new RequestErrorHandler(this, 1));

        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request,AppUtils.currentActivity);
    }

    /**
     * The button is always made visible; when disabled it stays on screen but is dimmed to 0.4
     * alpha.
     */
    public final void setConfirmEnabled(boolean enabled) {
        if (enabled) {
            buttonConfirm.setAlpha(1.0f);
        } else {
            buttonConfirm.setAlpha(0.4f);
        }
        buttonConfirm.setEnabled(enabled);
        buttonConfirm.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces currentArticle and resets the input fields: quantity to "1" and IMEI to empty.
     */
    public final void showArticle(Article a, boolean sottrai) {

        currentArticle = a;

        textDescription.setText(a.description);
        textCode.setText(a.code);
        textBarcode.setText(a.barcode);
        textResidual.setText(a.residual);
        textChecked.setText(a.quantity);
        textUnit.setText(a.unit);
        textOrdered.setText(a.ordered);

        layoutArticle.setVisibility(View.VISIBLE);
        gridArticle.setVisibility(View.VISIBLE);
        quantityInput.setText("1");
        imeiInput.setText("");

        // Status "0" is optional IMEI, "1" and "3" mandatory, "-1" not managed. For "-1" the IMEI
        // grid is hidden and confirm disabled; any other value leaves the grids and confirm button
        // as they were.
        switch (currentArticle.imeiStatus) {
            case "0":
                textImeiStatus.setText("Stato Imei: Facoltativo");
                gridQuantity.setVisibility(View.VISIBLE);
                gridImei.setVisibility(View.VISIBLE);
                setConfirmEnabled(true);
                break;
            case "1":
            case "3":
                textImeiStatus.setText("Stato Imei: Obbligatorio");
                gridQuantity.setVisibility(View.VISIBLE);
                gridImei.setVisibility(View.VISIBLE);
                setConfirmEnabled(true);
                break;
            case "-1":
                textImeiStatus.setText("Stato Imei: Non Gestito");
                gridQuantity.setVisibility(View.VISIBLE);
                setConfirmEnabled(false);
                gridImei.setVisibility(View.GONE);
                break;
        }

        // XSPUNEBA "0" disables the no-IMEI button; any other value enables it.
        if (AppConfig.getConfig("XSPUNEBA").equals("0")) {
            buttonNoImei.setAlpha(0.4f);
            buttonNoImei.setEnabled(false);
        } else {
            buttonNoImei.setAlpha(1.0f);
            buttonNoImei.setEnabled(true);
        }

        // A mandatory IMEI under enforcement locks the quantity at the "1" set above, so each
        // confirmation adds one unit per IMEI.
        if((currentArticle.imeiStatus.equals("1") || currentArticle.imeiStatus.equals("3")) && AppConfig.getConfig("XSPUIMEI").equals("1")){
            quantityInput.setEnabled(false);
            quantityInput.setAlpha(0.4f);
            buttonMinusQty.setEnabled(false);
            buttonMinusQty.setAlpha(0.4f);
            buttonPlusQty.setEnabled(false);
            buttonPlusQty.setAlpha(0.4f);
        }else{
            quantityInput.setEnabled(true);
            quantityInput.setAlpha(1f);
            buttonMinusQty.setEnabled(true);
            buttonMinusQty.setAlpha(1f);
            buttonPlusQty.setEnabled(true);
            buttonPlusQty.setAlpha(1f);
        }

        AppUtils.currentActivity.footerFragment.setTitle(currentArticle.code.trim());
        AppUtils.currentActivity.footerFragment.setSubtitle(currentArticle.barcode);
        // Auto-confirm calls changeQuantity at once with the preset quantity of 1; it is skipped
        // when subtracting so a removal cannot trigger an add.
        if (switchDefaultImei.isChecked() && !sottrai) {
            //accetta al primo
            changeQuantity(false);
        } else {
            quantityInput.requestFocus();
        }

        // Runs after the branch above, so with the quantity locked the IMEI field takes focus.
        if(!quantityInput.isEnabled()){
            imeiInput.requestFocus();
        }
    }

    /**
     * The search text comes from s when it is non-empty, otherwise from the search field when
     * article is null, otherwise from article.code. The first match is shown with sot passed on as
     * the subtract flag.
     */
    public final void searchArticle(String s, Article article, boolean sot) {
        String search = "";
        if(!TextUtils.isEmpty(s)) {
            search = s;
        }else if (article == null) {
            search = searchInput.getText().toString();
        } else {
            search = article.code;
        }
        boolean found = false;

        // First pass prefers a code match whose residual and checked quantity differ as strings,
        // so among rows with the same code one still open wins.
        for (Article a : AppState.articles) {
            if (a.code.equalsIgnoreCase(search)) {
                if (!a.residual.equals(a.quantity)) {
                    showArticle(a, sot);
                    found = true;
                    break;
                }
            }
        }

        // Second pass takes the first row with that code even if it is already fully checked.
        if (!found) {
            for (Article a : AppState.articles) {
                if (a.code.equalsIgnoreCase(search)) {
                    showArticle(a, sot);
                    found = true;
                    break;
                }
            }
        }

        // Last pass matches the trimmed text against each row's barcode list; the code passes
        // compare the untrimmed text ignoring case.
        if (!found) {
            for (Article a : AppState.articles) {
                if (a.barcodes.contains(search.trim())) {
                    showArticle(a, sot);
                    found = true;
                    break;
                }
            }
        }

        if (!found) {
            AppUtils.showMessage(rootLayout, StringUtils.concat("Articolo non trovato. [", search, "]"), 0, android.R.color.holo_red_dark);

        }
        // The search field is cleared whether or not an article was found.
        searchInput.setText("");
    }
}
