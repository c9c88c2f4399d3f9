/*
 * Runs a warehouse arrival check screen. The operator enters or scans an article code, and the
 * screen looks the article up for the movements chosen in AppState. It fills a detail panel with
 * residual, checked, stock and availability figures, then sends the entered quantity back to the
 * server. Every server call is a JsonRequest built with AppUtils.buildUrl, given
 * AppUtils.retryPolicy and queued through AppUtils.enqueue, with two listener objects that receive
 * this fragment plus an integer selector or extra values. Confirmation runs as a chain:
 * validateQuantity, checkRowResidual, proceedWithSave, then verifyLocation in display mode 2, or
 * checkMeasuresThenSend into sendArrivalUpdate and, in mode 1, updateCheck. The shared fields
 * currentItem, currentBalance and searchBusy carry state across these steps, and clearForm resets
 * all three.
 */
package app.melmetro;

import app.core.AppConfig;
import requests.JsonRequest;
import app.picking.ArticleResponseHandler;
import app.picking.RigaPrelievo;
import app.picking.MelmetroState;
import app.picking.TextHolder;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.melraren.oasispunta.Generic.ScannerClass;
import com.melraren.oasispunta.ListaDiPrelievoClasses.GestioneLotti;
import com.melraren.oasispunta.MelmetroCarichiLocazioni.ActivityBarcodeNoArt;
import com.melraren.oasispunta.MelmetroCarichiLocazioni.ActivityMisureArticolo;
import com.melraren.oasispunta.TabbedActivity;
import app.handlers.StringUtils;
import app.almelio.AppUtils;
import callbacks.ActivityBox;
import app.common.GradientColors;
import androidx.appcompat.app.AppCompatActivity;
import com.google.zxing.integration.android.IntentIntegrator;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 * Fields are public and the helper methods are static with the fragment as an explicit parameter,
 * so the listener and handler objects built with the fragment can read and change its views and
 * state.
 */
public class ArrivalCheckFragment extends app.base.BaseFragment {
    public TextView availabilityText;
    public Button barcodeButton;
    /**
     * Registered at the end of onViewCreated with FragmentListener(this, 0) as its result
     * callback; openBarcodeNoArticle launches through it, so it is null until the view has been
     * created.
     */
    public ActivityResultLauncher<Intent> barcodeLauncher;
    public TextInputLayout quantityLayout;
    public TextInputEditText articleInput;
    public ImageButton clearArticleButton;
    public ImageButton closeButton;
    /**
     * Set by loadArticleInCheck and set to null by clearForm; the quantity, row number,
     * progressive, location and measure values sent by the save chain are read from it.
     */
    public ArticleItem currentItem;
    /**
     * Holds the residual, checked, stock and availability figures for currentItem; refreshDetails,
     * validateQuantity, checkRowResidual and updateCheck dereference it, so it must be filled
     * before any of them runs.
     */
    public ArticleBalance currentBalance;
    public TextView itemCodeText;
    public TextView itemNameText;
    public TextView locationText;
    public TextView quantityText;
    public TextView residualText;
    public ImageButton confirmButton;
    public SwitchMaterial autoConfirmSwitch;
    public ImageButton increaseButton;
    public ImageButton decreaseButton;
    public TextInputEditText locationEditText;
    /**
     * Re-entry guard for the confirm chain: validateQuantity sets it before any check and
     * resetButtons clears it; while it is true, validateQuantity returns at once.
     */
    public boolean searchBusy = false;
    public ImageButton locationButton;
    public GridLayout labelGrid;
    public LinearLayout labelLayout;
    public TextInputEditText labelCountInput;
    public ImageButton printLabelsButton;
    public SwitchMaterial printLabelsSwitch;
    public TextView locationLabel;
    public TextView locationValueText;
    public GridLayout quantityGrid;
    public TextView locationHintText;
    public ImageButton labelPreviewButton;
    public Button lotsButton;
    public GridLayout lotGrid;
    public GridLayout detailGrid;
    public LinearLayout headerLayout;
    public ImageView articleImage;
    public TextView stockText;
    public RecyclerView rowsList;
    public ImageButton clearLocationButton;
    public ImageButton scanButton;
    public GridLayout articleGrid;
    public ImageView scanImage;
    public LinearLayout detailLayout;
    public ImageView locationImage;
    public TextInputEditText quantityInput;
    public TextInputEditText locationInput;
    /**
     * Assigned in onViewCreated to the activity's messageLayout, not to the inflated view;
     * snackbars, the preference lookups and the measures intent all use it as their context.
     */
    public View rootView;

    // Loads the rows already checked for the current movement
    public static void loadCheckedRows(ArrivalCheckFragment fragment, ArticleItem item) {
        // Modo is fixed at 3 and the ordering clause comes from the OrderByClause setting. The
        // request is queued on AppUtils.currentActivity, not on the fragment's own activity. The
        // item goes to the first listener together with selector 9.
        String orderBy = AppState.getSetting("OrderByClause");
        String url = AppUtils.buildUrl(AppUtils.currentActivity, "/AndroidMelmetroEntrataLocazioni.svc/VisSpunte?IdMov="
                + AppState.joinChosenIds() + "&OrderByClause=" + orderBy + "&Modo=3");
        JsonRequest jsRequest = new JsonRequest(url, new GradientColors(fragment, 9, item), new FragmentListener(fragment, 7));
        TabbedActivity activity = AppUtils.currentActivity;
        jsRequest.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(jsRequest, activity);
    }

    // Aggiorna la vista dettaglio con tutti i dati del currentItem e sblocca il campo quantità
    public static void refreshDetails(ArrivalCheckFragment fragment) {
        String barcodeMode = AppState.getSetting("FlagBarcodeImb");
        String autoFillQtyFlag = AppState.getSetting("FlagQtaRes");
        String qtyOptionalFlag = AppState.getSetting("FlagChiedeQta");
        String manualBarcodeFlag = AppState.getSetting("FlagInsBarCode");
        // Records that packaging mode was applied, so the lock further down can override the
        // threshold rule of the read-only quantity mode.
        boolean barcodeMode2 = false;

        // Show the add-barcode button only when the backend allows it
        if (manualBarcodeFlag.equals("0") || manualBarcodeFlag.equals("2")) {
            fragment.barcodeButton.setVisibility(View.GONE);
        } else {
            fragment.barcodeButton.setVisibility(View.VISIBLE);
        }

        // Pre-fill the quantity field with the remaining quantity unless auto-verify is active
        if (autoFillQtyFlag.equals("1") && !fragment.autoConfirmSwitch.isChecked()) {
            // With XSPULOTT set to 1 the field is pre-filled with the row residual, otherwise with
            // the total residual. Either way this happens only when FlagQtaRes is 1 and the
            // auto-confirm switch is off.
            if (AppConfig.getConfig("XSPULOTT").equals("1")) {
                fragment.quantityInput.setText(AppConfig.formatAmount(fragment.currentBalance.rowResidual));
            } else {
                fragment.quantityInput.setText(AppConfig.formatAmount(fragment.currentBalance.totalResidual));
            }
        }

        // Packaging barcode mode: use the pack quantity and lock the quantity field
        if (barcodeMode.equals("1") && fragment.currentItem.packQuantity != 0) {
            // Writing packQuantity into currentItem.quantity makes the pack quantity the value
            // that validateQuantity checks and the requests send. Because this block runs after
            // the pre-fill above, its text replaces the pre-filled one.
            fragment.currentItem.quantity = fragment.currentItem.packQuantity;
            fragment.quantityInput.setText(AppConfig.formatAmount(fragment.currentItem.quantity));
            fragment.quantityInput.setTextColor(Color.RED);
            fragment.quantityLayout.setHint("Qta Imballo");
            barcodeMode2 = true;
        } else {
            fragment.quantityInput.setTextColor(Color.BLACK);
            fragment.quantityLayout.setHint("Quantità");
        }

        // Read-only quantity mode: lock the field at low opacity unless remaining allows override
        if (qtyOptionalFlag.equals("0")) {
            fragment.quantityInput.setAlpha(0.4f);
            fragment.quantityInput.setEnabled(false);
            // XSPUQTAM is parsed as an integer and compared with the double total residual.
            // Example: with threshold 10, a residual of 12 re-enables the field at full alpha,
            // while a residual of 8 keeps it disabled at 0.4. A non-integer XSPUQTAM throws
            // NumberFormatException out of refreshDetails.
            int thresholdQty = Integer.parseInt(AppConfig.getConfig("XSPUQTAM"));
            if (fragment.currentBalance.totalResidual >= thresholdQty) {
                fragment.quantityInput.setAlpha(1);
                fragment.quantityInput.setEnabled(true);
            }
        }

        // This check comes after the threshold check, so in packaging mode the field stays locked
        // even when the residual would have re-enabled it.
        if (barcodeMode2) {
            fragment.quantityInput.setAlpha(0.4f);
            fragment.quantityInput.setEnabled(false);
        }

        // The search field is emptied so the next scan starts clean; the name view receives the
        // trimmed code and the location view the description.
        fragment.articleInput.setText("");
        fragment.itemCodeText.setText(fragment.currentItem.articleCode);
        fragment.itemNameText.setText(fragment.currentItem.code.trim());
        fragment.locationText.setText(fragment.currentItem.description);
        fragment.locationText.setText(fragment.currentItem.description);
        // quantityText receives the total residual and residualText the checked quantity; stock
        // and availability get fixed text prefixes.
        fragment.quantityText.setText(AppConfig.formatAmount(fragment.currentBalance.totalResidual));
        fragment.residualText.setText(AppConfig.formatAmount(fragment.currentBalance.checkedQuantity));
        fragment.availabilityText.setText("Disponibilità: " + AppConfig.formatAmount(fragment.currentBalance.availability));
        fragment.stockText.setText("Giacenza: " + AppConfig.formatAmount(fragment.currentBalance.stock));
        // Only this method makes the detail panel visible; onViewCreated and clearForm set it
        // INVISIBLE.
        fragment.detailLayout.setVisibility(View.VISIBLE);

        // In location mode, fetch the list of locations where this article is available
        if (AppState.displayMode == 2) {
            // The location list is requested only when VisViewName is non-empty. With an empty
            // view name the lookup is skipped, but control still reaches the focus logic below.
            String viewName = AppState.getSetting("VisViewName");
            String warehouse = AppUtils.getPreferences(fragment.rootView.getContext()).getString("Magazzino", "");
            if (!TextUtils.isEmpty(viewName)) {
                String url1 = AppUtils.buildUrl(fragment.getActivity(), "/AndroidMelmetroEntrataLocazioni.svc/GetListaLocazioniArt?"
                        + "Articolo=" + fragment.currentItem.articleCode
                        + "&UnitaSorgente=" + warehouse
                        + "&VisViewName=" + viewName
                );

                // The response goes to FragmentListener selectors 9 and 10.
                JsonRequest jsRequest = new JsonRequest(
                        url1,
                        new FragmentListener(fragment, 9),
                        new FragmentListener(fragment, 10));
                AppCompatActivity activity = (AppCompatActivity) fragment.getActivity();
                jsRequest.retryPolicy = AppUtils.retryPolicy;
                AppUtils.enqueue(jsRequest, activity);
            }
        } else if (AppState.getSetting("FlagChiedeQta").equals("0")) {
            // Quantity is pre-set; skip manual confirmation and proceed directly
            fragment.validateQuantity();
            // Returning here skips auto-confirm, focus handling, the label grid, the lot screen
            // and the preset quantity below.
            return;
        }
        // Auto-confirm applies only in mode 1; in mode 2 the else branch focuses the location
        // field and waits for the operator.
        if (fragment.autoConfirmSwitch.isChecked() && AppState.displayMode == 1) {
            fragment.validateQuantity();
        } else {
            if (AppState.displayMode == 2) {
                fragment.locationEditText.requestFocus();
            } else {
                fragment.quantityInput.requestFocus();
                // On a screen not reported as small, the soft keyboard is forced visible so the
                // quantity can be typed at once.
                if (!AppUtils.isSmallScreen()) {
                    fragment.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                }
            }
            // The label grid follows XSPUETIC each time an article loads, undoing the GONE set by
            // onViewCreated and clearForm.
            if (AppConfig.getConfig("XSPUETIC").equals("1")) {
                fragment.labelGrid.setVisibility(View.VISIBLE);
            } else {
                fragment.labelGrid.setVisibility(View.GONE);
            }
            // With XSPUSPLO set to 1, lot management opens right away for this article, and the
            // shared MelmetroState.lotsOpened flag is set before the screen starts.
            if (AppConfig.getConfig("XSPUSPLO").equals("1")) {
                MelmetroState.lotsOpened = true;
                Intent intent = new Intent(AppUtils.currentActivity, GestioneLotti.class);
                intent.putExtra("artCodiceProcLotti", fragment.currentItem.articleCode);
                fragment.startActivity(intent);
            }
            // A value of -1 means no preset. Any other value replaces the field text. Example: 12
            // becomes the string "12", is parsed to 12.0 and is formatted by
            // AppConfig.formatAmount.
            int presetQuantity = fragment.currentItem.presetQuantity;
            if (presetQuantity != -1) {
                fragment.quantityInput.setText(AppConfig.formatAmount(Double.parseDouble(String.valueOf(presetQuantity))));
            }
            // Final fallback: if nothing above filled the quantity field, it becomes 1.
            if (StringUtils.isEmpty(fragment.quantityInput)) {
                fragment.quantityInput.setText(AppConfig.formatAmount(1));
            }
        }
    }

    // Opens the screen that links an unknown barcode to an article
    public static void openBarcodeNoArticle(ArrivalCheckFragment fragment, String barcode) {
        // FlagBarcodeImb is parsed as an integer, so a non-numeric setting throws. A value of 1
        // only shows a message. Any other value opens the link screen with the barcode and a
        // prompt, and its result comes back through barcodeLauncher.
        if (Integer.parseInt(AppState.getSetting("FlagBarcodeImb")) == 1) {
            AppUtils.showMessage(fragment.rootView, "Funzionalità non ancora implementata", Snackbar.LENGTH_LONG, android.R.color.holo_red_dark);
        } else {
            Intent intent = new Intent(AppUtils.currentActivity, ActivityBarcodeNoArt.class);
            intent.putExtra("BarcodeToAdd", barcode);
            intent.putExtra("Message",
                    "Con il barcode ricercato non è stata trovata nessuna corrispondenza.\nSeleziona un articolo su cui aggiungerlo.");
            fragment.barcodeLauncher.launch(intent);
        }
    }

    // Starts the camera scanner with the given request code
    public static void startScanner(ArrivalCheckFragment fragment, int requestCode) {
        // The scanner is flagged active in shared state before the capture starts.
        // IntentIntegrator is built on the hosting activity, so the scan result arrives in that
        // activity's result handling, where requestCode tells the callers apart. Orientation stays
        // unlocked and a beep confirms each scan.
        AppUtils.setScannerActive(fragment.rootView.getContext(), true);
        IntentIntegrator scanner = new IntentIntegrator(fragment.getActivity());
        scanner.setCaptureActivity(ScannerClass.class);
        scanner.setOrientationLocked(false);
        scanner.setBeepEnabled(true);
        scanner.setRequestCode(requestCode);
        scanner.initiateScan();
    }

    // Loads the checking data of the selected article
    public static void loadArticleInCheck(ArrivalCheckFragment fragment, ArticleItem item, String rowNumber, String barcode, int presetQuantity) {
        // The passed item becomes currentItem before the server answers, and it is the same object
        // that is then changed. Its row number is overwritten only when a non-empty one is given;
        // otherwise the item keeps its own.
        fragment.currentItem = item;
        if (!TextUtils.isEmpty(rowNumber)) {
            fragment.currentItem.rowNumber = rowNumber;
        }
        ArticleItem selected = fragment.currentItem;
        selected.presetQuantity = presetQuantity;
        // A zero quantity on the item resets the field to 1, so the operator never starts from 0.
        if (selected.quantity.doubleValue() == 0.0) {
            fragment.quantityInput.setText(AppConfig.formatAmount(1));
        }
        // FlagSelRiga is sent as ModoRicerca and also goes to the ActivityBox success handler,
        // along with the item, the barcode and mode 1.
        String refViewName = AppState.getSetting("RifViewName");
        String selectRowFlag = AppState.getSetting("FlagSelRiga");
        String warehouse = AppUtils.getPreferences(fragment.rootView.getContext()).getString("Magazzino", "");
        String url = AppUtils.buildUrl(fragment.getActivity(), "/AndroidMelmetroEntrataLocazioni.svc/GetArtInMelmetro?IdMov="
                + AppState.joinChosenIds()
                + "&Articolo=" + item.articleCode
                + "&NRiga=" + fragment.currentItem.rowNumber
                + "&RifView=" + refViewName
                + "&ModoRicerca=" + selectRowFlag
                + "&CodMag=" + warehouse);
        JsonRequest jsRequest = new JsonRequest(
                url,
                new ActivityBox(fragment, selectRowFlag, item, barcode, 1),
                new FragmentListener(fragment, 8));
        AppCompatActivity activity = (AppCompatActivity) fragment.getActivity();
        jsRequest.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(jsRequest, activity);
    }

    // Tries to decode the code with the XSPUREGO pattern, otherwise reports the article as not found
    public static void handleArticleNotFound(ArrivalCheckFragment fragment, String code) {
        // TextUtils.split takes a regular expression, so the escaped pipe splits on a literal "|".
        // By use below, field 0 is the full code length, field 1 a required prefix, fields 2 and 3
        // the start and end of the article code, and field 4 the number of trailing digits read as
        // a quantity.
        String[] parts = TextUtils.split(AppConfig.getConfig("XSPUREGO"), "\\|");
        // The length check comes before the prefix check, so substring only runs on a code of the
        // configured length. A non-numeric first field, or count characters that are not digits,
        // skip decoding and fall through to "not found".
        if (parts.length > 0 && AppUtils.isNumeric(parts[0]) && code.length() == Integer.parseInt(parts[0])
                && code.substring(0, parts[1].length()).equals(parts[1])
                && TextUtils.isDigitsOnly(code.substring(code.length() - Integer.parseInt(parts[4])))) {
            // Example: with XSPUREGO "13|20|2|7|5" and code "2012345000123", the length is 13 and
            // the prefix "20" matches. substring(2,7) gives "12345", and the last five characters
            // "00123" give 123, so the call is searchByCode("12345", "", "", 123).
            fragment.searchByCode(code.substring(Integer.parseInt(parts[2]), Integer.parseInt(parts[3])), "", "",
                    Integer.parseInt(code.substring(code.length() - Integer.parseInt(parts[4]))));
        } else {
            // In the not-found path the message shows the raw code. The input and the form are
            // cleared, so currentItem and currentBalance become null before the optional server
            // check.
            AppUtils.showMessage(fragment.rootView, "Nessun Articolo trovato. [" + code + "]", Snackbar.LENGTH_LONG, android.R.color.holo_red_dark);
            fragment.articleInput.setText("");
            fragment.clearForm();
            if (AppUtils.isNumeric(code)) {
                // Both flags are parsed as integers. The barcode check runs only when
                // FlagInsBarCode is above 0 and FlagCtrBarcode is exactly 1, and single quotes in
                // the code are doubled before it goes into the URL. The reply goes to
                // ResponseHandler2 with selector 3.
                int insertBarcodeFlag = Integer.parseInt(AppState.getSetting("FlagInsBarCode"));
                int checkBarcodeFlag = Integer.parseInt(AppState.getSetting("FlagCtrBarcode"));
                if (insertBarcodeFlag > 0 && checkBarcodeFlag == 1) {
                    String url = AppUtils.buildUrl(AppUtils.currentActivity,
                            "/AndroidMelmetroPrelievo.svc/IsValidBarcode?&Barcode=" + code.replace("'", "''"));
                    JsonRequest jsRequest = new JsonRequest(
                            url,
                            new ResponseHandler2(fragment, code, 3),
                            new FragmentListener(fragment, 17));
                    TabbedActivity activity = AppUtils.currentActivity;
                    jsRequest.retryPolicy = AppUtils.retryPolicy;
                    AppUtils.enqueue(jsRequest, activity);
                }
            }
        }
    }

    // Pubblica l'ordine di stampa etichette ed esegue l'azione post-salvataggio
    public static void printLabelsAndConfirm(ArrivalCheckFragment fragment) {
        // The copy count is 0 when the field is empty, and printing needs both the switch on and a
        // count above 0. Example: switch on with "3" posts InsertStampaEtichette with Num=3 and
        // AppState.selectedPrinter. All other paths go straight to onSaveSuccess.
        if (AppConfig.getConfig("XSPUETIC").equals("1")) {
            int copies = TextUtils.isEmpty(fragment.labelCountInput.getText())
                    ? 0 : Integer.parseInt(String.valueOf(fragment.labelCountInput.getText()));
            if (fragment.printLabelsSwitch.isChecked() && copies > 0) {
                String mag = AppUtils.getPreferences(AppUtils.currentActivity).getString("Magazzino", "");
                String url = AppUtils.buildUrl(AppUtils.currentActivity, "/AndroidMelmetro.svc/InsertStampaEtichette?"
                        + "&Mag=" + mag
                        + "&artCodice=" + fragment.currentItem.articleCode
                        + "&Num=" + copies
                        + "&Stampante=" + AppState.selectedPrinter
                );
                // Both listeners are LabelResponseListener with the same copy count, so success
                // and error are each handled with the number of labels requested.
                JsonRequest jsRequest = new JsonRequest(
                        url,
                        new LabelResponseListener(fragment, copies),
                        new LabelResponseListener(fragment, copies));
                TabbedActivity activity = AppUtils.currentActivity;
                jsRequest.retryPolicy = AppUtils.retryPolicy;
                AppUtils.enqueue(jsRequest, activity);
            } else {
                fragment.onSaveSuccess();
            }
        } else {
            fragment.onSaveSuccess();
        }
    }

    // Binds the views of the host layout and wires the listeners
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // All views are looked up in AppUtils.currentActivity.messageLayout, not in the view
        // passed to this method, so they must exist in that layout when the fragment's view is
        // created.
        articleInput = (TextInputEditText) AppUtils.currentActivity.messageLayout.findViewById(2131231955);
        headerLayout = (LinearLayout) AppUtils.currentActivity.messageLayout.findViewById(2131230785);
        clearArticleButton = (ImageButton) AppUtils.currentActivity.messageLayout.findViewById(2131231221);
        closeButton = (ImageButton) AppUtils.currentActivity.messageLayout.findViewById(2131231092);
        articleImage = (ImageView) AppUtils.currentActivity.messageLayout.findViewById(2131231102);
        quantityInput = (TextInputEditText) AppUtils.currentActivity.messageLayout.findViewById(2131231921);
        locationImage = (ImageView) AppUtils.currentActivity.messageLayout.findViewById(2131231152);
        detailLayout = (LinearLayout) AppUtils.currentActivity.messageLayout.findViewById(2131230918);
        quantityLayout = (TextInputLayout) AppUtils.currentActivity.messageLayout.findViewById(2131230829);
        itemCodeText = (TextView) AppUtils.currentActivity.messageLayout.findViewById(2131231866);
        itemNameText = (TextView) AppUtils.currentActivity.messageLayout.findViewById(2131231774);
        locationText = (TextView) AppUtils.currentActivity.messageLayout.findViewById(2131231797);
        quantityText = (TextView) AppUtils.currentActivity.messageLayout.findViewById(2131231933);
        residualText = (TextView) AppUtils.currentActivity.messageLayout.findViewById(2131231904);
        TextView residualText2 = (TextView) AppUtils.currentActivity.messageLayout.findViewById(2131231923);
        quantityGrid = (GridLayout) AppUtils.currentActivity.messageLayout.findViewById(2131230822);
        lotsButton = (Button) AppUtils.currentActivity.messageLayout.findViewById(2131231147);
        rowsList = (RecyclerView) AppUtils.currentActivity.messageLayout.findViewById(2131230897);
        lotGrid = (GridLayout) AppUtils.currentActivity.messageLayout.findViewById(2131230763);
        detailGrid = (GridLayout) AppUtils.currentActivity.messageLayout.findViewById(2131230765);
        locationEditText = (TextInputEditText) AppUtils.currentActivity.messageLayout.findViewById(2131231841);
        confirmButton = (ImageButton) AppUtils.currentActivity.messageLayout.findViewById(2131231237);
        autoConfirmSwitch = (SwitchMaterial) AppUtils.currentActivity.messageLayout.findViewById(2131230948);
        increaseButton = (ImageButton) AppUtils.currentActivity.messageLayout.findViewById(2131231196);
        decreaseButton = (ImageButton) AppUtils.currentActivity.messageLayout.findViewById(2131231197);
        locationButton = (ImageButton) AppUtils.currentActivity.messageLayout.findViewById(2131231137);
        barcodeButton = (Button) AppUtils.currentActivity.messageLayout.findViewById(2131231085);
        availabilityText = (TextView) AppUtils.currentActivity.messageLayout.findViewById(2131231834);
        stockText = (TextView) AppUtils.currentActivity.messageLayout.findViewById(2131231835);
        labelGrid = (GridLayout) AppUtils.currentActivity.messageLayout.findViewById(2131230845);
        labelLayout = (LinearLayout) AppUtils.currentActivity.messageLayout.findViewById(2131230795);
        labelCountInput = (TextInputEditText) AppUtils.currentActivity.messageLayout.findViewById(2131231886);
        printLabelsButton = (ImageButton) AppUtils.currentActivity.messageLayout.findViewById(2131231204);
        labelPreviewButton = (ImageButton) AppUtils.currentActivity.messageLayout.findViewById(2131231075);
        printLabelsSwitch = (SwitchMaterial) AppUtils.currentActivity.messageLayout.findViewById(2131230741);
        articleGrid = (GridLayout) AppUtils.currentActivity.messageLayout.findViewById(2131230779);
        locationInput = (TextInputEditText) AppUtils.currentActivity.messageLayout.findViewById(2131231953);
        scanImage = (ImageView) AppUtils.currentActivity.messageLayout.findViewById(2131231135);
        clearLocationButton = (ImageButton) AppUtils.currentActivity.messageLayout.findViewById(2131231219);
        scanButton = (ImageButton) AppUtils.currentActivity.messageLayout.findViewById(2131231091);
        locationLabel = (TextView) AppUtils.currentActivity.messageLayout.findViewById(2131231765);
        locationValueText = (TextView) AppUtils.currentActivity.messageLayout.findViewById(2131231987);
        locationHintText = (TextView) AppUtils.currentActivity.messageLayout.findViewById(2131231823);

        // A RecyclerView lays out no rows without a layout manager, so it is set here before any
        // adapter is attached.
        rowsList.setLayoutManager(new LinearLayoutManager(AppUtils.currentActivity));
        // Hide the label printing grid until an article has been selected
        labelGrid.setVisibility(View.GONE);
        // With QTABASED set to 0, the quantity keyboard allows signed whole numbers only: a minus
        // sign is accepted, a decimal point is not.
        if (AppConfig.getConfig("QTABASED").equals("0")) {
            quantityInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        }
        if (AppConfig.getConfig("XSPULOCQ").equals("0")) {
            locationHintText.setVisibility(View.GONE);
        }
        // On small screens the close button, header, article image and scan button are hidden to
        // save space.
        if (AppUtils.isSmallScreen()) {
            closeButton.setVisibility(View.GONE);
            headerLayout.setVisibility(View.GONE);
            articleImage.setVisibility(View.GONE);
            scanButton.setVisibility(View.GONE);
        }
        // rootView is set here, before the listeners are attached and before the restore search
        // below, both of which can show snackbars through it.
        rootView = AppUtils.currentActivity.messageLayout;
        // Keep full detail hidden until an article row has been selected
        detailLayout.setVisibility(View.INVISIBLE);
        lotGrid.setVisibility(View.INVISIBLE);
        // FlagVisQtaNC controls the quantity grid, and display mode 2 is the only mode that shows
        // the detail grid.
        if (AppState.getSetting("FlagVisQtaNC").equals("1")) {
            quantityGrid.setVisibility(View.VISIBLE);
        } else {
            quantityGrid.setVisibility(View.GONE);
        }
        if (AppState.displayMode == 2) {
            detailGrid.setVisibility(View.VISIBLE);
        } else {
            detailGrid.setVisibility(View.GONE);
        }
        // With FlagQtaRes set to 1, auto-confirm starts unchecked, which is the condition
        // refreshDetails needs to pre-fill the residual.
        if (AppState.getSetting("FlagQtaRes").equals("1")) {
            autoConfirmSwitch.setChecked(false);
        }
        // Text change listeners
        articleInput.addTextChangedListener(new EditTextWatcher(this, 3));
        // Click listeners
        locationImage.setOnClickListener(new ClickActionListener(this, 10));
        // Each ClickActionListener gets a different integer from 0 to 14, one per view, and that
        // integer is the only thing that tells the instances apart.
        clearArticleButton.setOnClickListener(new ClickActionListener(this, 11));
        // EnterKeyListener selectors are likewise distinct: 0 for the location edit, 1 for
        // quantity, 2 for the article field and 3 for the location input.
        articleInput.setOnKeyListener(new EnterKeyListener(this, 2));
        locationInput.setOnKeyListener(new EnterKeyListener(this, 3));

        lotsButton.setOnClickListener(new ClickActionListener(this, 12));

        articleImage.setOnClickListener(new ClickActionListener(this, 13));
        closeButton.setOnClickListener(new ClickActionListener(this, 14));

        locationEditText.setOnKeyListener(new EnterKeyListener(this, 0));
        confirmButton.setOnClickListener(new ClickActionListener(this, 0));
        quantityInput.setOnKeyListener(new EnterKeyListener(this, 1));
        locationButton.setOnClickListener(new ClickActionListener(this, 1));
        increaseButton.setOnClickListener(new ClickActionListener(this, 2));
        decreaseButton.setOnClickListener(new ClickActionListener(this, 3));
        // EditTextWatcher selectors: 0 for quantity, 1 for the label count, 2 for the location
        // input and 3 for the article field.
        quantityInput.addTextChangedListener(new EditTextWatcher(this, 0));
        barcodeButton.setOnClickListener(new ClickActionListener(this, 4));
        printLabelsButton.setOnClickListener(new ClickActionListener(this, 5));
        labelPreviewButton.setOnClickListener(new ClickActionListener(this, 6));
        labelCountInput.addTextChangedListener(new EditTextWatcher(this, 1));
        locationInput.addTextChangedListener(new EditTextWatcher(this, 2));
        scanImage.setOnClickListener(new ClickActionListener(this, 7));
        clearLocationButton.setOnClickListener(new ClickActionListener(this, 8));
        scanButton.setOnClickListener(new ClickActionListener(this, 9));

        // On restore, the key written by onSaveInstanceState is read back and the search is
        // repeated with empty article code and barcode and a search mode of -1.
        if (savedInstanceState != null) {
            String articleCode = savedInstanceState.getString("artCodiceRigheCarichiLocazioni");
            if (!TextUtils.isEmpty(articleCode)) {
                searchByCode(articleCode, "", "", -1);
            }
        }
        // Show the labels layout only when labels are enabled and lot split is off
        if (AppConfig.getConfig("XSPUETIC").equals("1")
                && AppConfig.getConfig("XSPUSPLO").equals("0")) {
            labelLayout.setVisibility(View.VISIBLE);
        } else {
            labelLayout.setVisibility(View.GONE);
        }
        // XSPUARTF set to 0 hides the article grid; any other value shows it.
        if (AppConfig.getConfig("XSPUARTF").equals("0")) {
            articleGrid.setVisibility(View.GONE);
        } else {
            articleGrid.setVisibility(View.VISIBLE);
        }
        // Hide location label and value when not configured to show
        if (AppConfig.getConfig("XSPULOCL").equals("0")) {
            locationLabel.setVisibility(View.GONE);
            locationValueText.setVisibility(View.GONE);
        }

        // AndroidX requires result launchers to be registered before the fragment is started;
        // onViewCreated runs before onStart, so registering here meets that rule.
        barcodeLauncher = (ActivityResultLauncher<Intent>) registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new FragmentListener(this, 0));
    }

    // Resets all form state
    public final void clearForm() {
        // Both state fields become null, so any step that reads them needs a new article loaded
        // first. Quantity and label count go back to "1", the shared AppUtils.foundArticles list
        // is emptied, and resetButtons clears searchBusy.
        currentBalance = null;
        currentItem = null;
        articleInput.setText("");
        quantityInput.setText("1");
        locationEditText.setText("");
        articleInput.requestFocus();
        AppUtils.foundArticles.clear();
        detailLayout.setVisibility(View.INVISIBLE);
        lotGrid.setVisibility(View.INVISIBLE);
        labelGrid.setVisibility(View.GONE);
        labelCountInput.setText("1");
        resetButtons();
    }

    // Re-enables the confirm and location buttons
    public final void resetButtons() {
        // The counterpart of validateQuantity's lock: it clears the guard and restores both
        // buttons to enabled at full alpha. Each rejection in the confirm chain calls it.
        searchBusy = false;
        confirmButton.setEnabled(true);
        confirmButton.setAlpha(1);
        locationButton.setAlpha(1);
        locationButton.setEnabled(true);
    }

    // Searches articles by code
    public final void searchArticles(String query, String articleCode, String barcode, int searchMode) {
        // TipoRicerca is the value of the first AppState.items entry, read as a TextHolder,
        // followed by "|MELMETRO CARICHI". AppState.items must therefore hold at least one entry.
        // The response goes to ArticleResponseHandler with all four arguments.
        String url1 = AppUtils.buildUrl(getActivity(), "/AndroidMelmetroEntrataLocazioni.svc/RicercaArticoli?"
                + "Codice=" + query
                + "&TipoRicerca=" + ((TextHolder) (AppState.items.get(0))).value + "|MELMETRO CARICHI");

        JsonRequest jsRequest = new JsonRequest(
                url1,
                new ArticleResponseHandler(this, query, articleCode, barcode, searchMode),
                new FragmentListener(this, 6));
        TabbedActivity activity = AppUtils.currentActivity;
        jsRequest.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(jsRequest, activity);
    }

    // Removes a row from the arrival list by ID riga
    public final void removeRow(String id_riga, double quantity, String articleCode, String articleDescription) {
        // The Magazzino preference is sent as the Magazzino parameter.
        String company = AppUtils.getPreferences(rootView.getContext()).getString("Magazzino", "");

        // Only a positive quantity triggers a removal request. Zero or a negative quantity only
        // shows a message that the article is already at zero.
        if (quantity > 0) {
            String url = AppUtils.buildUrl(getActivity(), "/AndroidMelmetroEntrataLocazioni.svc/RemoveRowLoc?IdMov="
                    + AppState.joinChosenIds() + "&Riga=" + id_riga + "&ArtCodice=" + articleCode + "&Magazzino=" + company);

            JsonRequest jsRequest = new JsonRequest(
                    url,
                    new ResponseHandler2(this, articleDescription, 1),
                    new FragmentListener(this, 2));
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            jsRequest.retryPolicy = AppUtils.retryPolicy;
            AppUtils.enqueue(jsRequest, activity);
        } else {
            AppUtils.showMessage(rootView, "Articolo " + articleDescription + " già a quantità 0", Snackbar.LENGTH_LONG, android.R.color.holo_red_dark);
        }
    }

    // In location mode updates the arrival location, otherwise updates the checked row
    public final void sendArrivalUpdate() {
        if (AppState.displayMode == 1) {
            updateCheck();
            return;
        }
        String warehouse = AppUtils.getPreferences(rootView.getContext()).getString("Magazzino", "");
        // XSPUMULTI set to 0 picks AggiornaLczArrivo, any other value AggiornaLczArrivoMulti. Both
        // send the same movement ids, warehouse, article, currentItem.location and quantity, and
        // both replies go to selectors 11 and 12.
        String url = AppConfig.getConfig("XSPUMULTI").equals("0")
                ? "/AndroidMelmetroEntrataLocazioni.svc/AggiornaLczArrivo?IdMov=" + AppState.joinChosenIds() + "&UnitaSorgente=" + warehouse
                + "&Articolo=" + currentItem.articleCode + "&ScaffaleArrivo=" + currentItem.location + "&Quantita=" + currentItem.quantity
                : "/AndroidMelmetroEntrataLocazioni.svc/AggiornaLczArrivoMulti?IdMov=" + AppState.joinChosenIds() + "&UnitaSorgente="
                + warehouse + "&Articolo=" + currentItem.articleCode + "&ScaffaleArrivo=" + currentItem.location + "&Quantita=" + currentItem.quantity;
        String fullUrl = AppUtils.buildUrl(getActivity(), url);
        JsonRequest jsRequest = new JsonRequest(
                fullUrl,
                new FragmentListener(this, 11),
                new FragmentListener(this, 12));
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        jsRequest.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(jsRequest, activity);
    }

    // Sends the checked quantity of the current row
    public final void updateCheck() {
        // The update is skipped only when G_MATU is "1" and the item's matuType is "2" together;
        // in that case the method returns without a request.
        if (!AppState.getSetting("G_MATU").equals("1") || !currentItem.matuType.equals("2")) {
            String packingFlag = AppState.getSetting("FlagPacking");
            String updateType = AppState.getSetting("TipoAggMelmetro");
            // The row residual is formatted with AppConfig.formatAmount. Pallet and NColli are
            // always sent empty, and the reply goes to selectors 15 and 16.
            String url = AppUtils.buildUrl(getActivity(), "/AndroidMelmetroEntrataLocazioni.svc/UpdSpunte?FGesPacking=" + packingFlag
                    + "&IdMov=" + AppState.joinChosenIds()
                    + "&NRiga=" + currentItem.rowNumber
                    + "&NProgressivo=" + currentItem.progressive
                    + "&Articolo=" + currentItem.articleCode
                    + "&Quantita=" + currentItem.quantity
                    + "&QuantitaResidua=" + AppConfig.formatAmount(currentBalance.rowResidual)
                    + "&TipoAgg=" + updateType
                    + "&Pallet=&NColli=");
            JsonRequest jsRequest = new JsonRequest(
                    url,
                    new FragmentListener(this, 15),
                    new FragmentListener(this, 16));
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            jsRequest.retryPolicy = AppUtils.retryPolicy;
            AppUtils.enqueue(jsRequest, activity);
        }
    }

    // Prompts for measurements if the configuration requires them, then sends the update
    public final void checkMeasuresThenSend() {
        // With FlagChiedeMisure set to 1, a measure stored as the string "0" opens the measures
        // screen instead of sending. Example: weight "2" and width "0" open it. The array order is
        // weight, length, width, height, and the result returns with request code 26.
        if (AppState.getSetting("FlagChiedeMisure").equals("1")) {
            if (!currentItem.weight.equals("0") && !currentItem.width.equals("0")
                    && !currentItem.height.equals("0") && !currentItem.length.equals("0")) {
                sendArrivalUpdate();
            } else {
                Intent intent = new Intent(rootView.getContext(), ActivityMisureArticolo.class);
                intent.putExtra("Misure", new String[]{
                        currentItem.weight, currentItem.length, currentItem.width, currentItem.height
                });
                startActivityForResult(intent, 26);
            }
        } else {
            sendArrivalUpdate();
        }
    }

    /**
     * Normalizes a typed or scanned code and sends it either to the lot search or to the article
     * search; the last three arguments are passed through to searchArticles unchanged.
     */
    public final void searchByCode(String rawQuery, String articleCode, String barcode, int searchMode) {
        AppUtils.foundArticles.clear();
        // All spaces are removed, not only the outer ones, so "AB 1234" becomes "AB1234".
        String query = rawQuery.replace(" ", "");
        if (TextUtils.isEmpty(query)) {
            articleInput.setText("");
            return;
        }
        // Codes shorter than 3 characters are rejected with a message, and codes longer than 25
        // are cut to their first 25.
        if (query.length() < 3) {
            AppUtils.showMessage(rootView, "Ricerca troppo Corta.", Snackbar.LENGTH_LONG, android.R.color.holo_red_dark);
            return;
        } else if (query.length() > 25) {
            query = query.substring(0, 25);
        }
        // A loaded article is cleared before the new search, which also empties the article field
        // and the shared result list.
        if (currentItem != null) {
            clearForm();
        }
        // Lot search runs only when XSPULOTT is 1 and the code is exactly 8 characters long. It
        // sends the Username and MacAddress preferences, and its reply goes to ResponseHandler2
        // with selector 2.
        if (AppConfig.getConfig("XSPULOTT").equals("1") && query.length() == 8) {
            String macAddress = AppUtils.getPreferences(AppUtils.currentActivity).getString("MacAddress", "");
            String operator = AppUtils.getPreferences(AppUtils.currentActivity).getString("Username", "");
            String url = AppUtils.buildUrl(getActivity(), "/AndroidMelmetroEntrataLocazioni.svc/SearchLotto"
                    + "?MovID=" + AppState.joinChosenIds()
                    + "&textSearched=" + query
                    + "&Operatore=" + operator
                    + "&HostName=" + macAddress);

            JsonRequest jsRequest = new JsonRequest(
                    url,
                    new ResponseHandler2(this, query, 2),
                    new FragmentListener(this, 5));
            TabbedActivity activity = AppUtils.currentActivity;
            jsRequest.retryPolicy = AppUtils.retryPolicy;
            AppUtils.enqueue(jsRequest, activity);
        } else {
            searchArticles(query, articleCode, barcode, searchMode);
        }
    }

    /**
     * Searches by supplier article code. Unlike searchByCode it keeps spaces and applies no length
     * cap, and it rejects only codes shorter than 3 characters.
     */
    public final void searchBySupplierCode(String rawQuery) {
        if (rawQuery.length() < 3) {
            AppUtils.showMessage(rootView, "Codice Articolo fornitore non valido. [" + rawQuery + "]", Snackbar.LENGTH_LONG, android.R.color.holo_red_dark);
        } else {
            String mac = AppUtils.getPreferences(rootView.getContext()).getString("MacAddress", "");
            String username = AppUtils.getPreferences(rootView.getContext()).getString("Username", "");
            // The supplier comes from the first entry of AppState.chosenItems, read as a
            // CaricoItem, so at least one movement must be chosen.
            String url = AppUtils.buildUrl(getActivity(), "/AndroidMelmetroEntrataLocazioni.svc/SearchArtCodForn?TextSearched=" + rawQuery
                    + "&Fornitore=" + ((CaricoItem) AppState.chosenItems.get(0)).supplier
                    + "&Hostname=" + mac
                    + "&Operatore=" + username);
            JsonRequest jsRequest = new JsonRequest(
                    url,
                    new ResponseHandler2(this, rawQuery, 0),
                    new FragmentListener(this, 1));
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            jsRequest.retryPolicy = AppUtils.retryPolicy;
            AppUtils.enqueue(jsRequest, activity);
        }
    }

    // Passa al tab articoli se configurato e pulisce la form
    public final void onSaveSuccess() {
        // The AutoTabArticoli preference defaults to false. When it is set, tab 2 is selected
        // before the form is cleared.
        if (AppUtils.getPreferences(AppUtils.currentActivity).getBoolean("AutoTabArticoli", false)) {
            AppUtils.currentActivity.selectTab(2);
        }
        clearForm();
    }

    // Validates the entered quantity against limits and remaining stock before sending
    public final void validateQuantity() {
        // This guard is what keeps a double tap or a repeated Enter from sending two updates.
        if (searchBusy) {
            return;
        }
        searchBusy = true;
        confirmButton.setEnabled(false);
        confirmButton.setAlpha(0.4f);
        locationButton.setAlpha(0.4f);
        locationButton.setEnabled(false);
        try {
            // QtaMassima is parsed on every call, and a non-numeric setting throws into the catch
            // below. The checks run in order: maximum, then negative residual, then total
            // residual.
            double qtaMax = Double.parseDouble(AppState.getSetting("QtaMassima"));
            String packingFlag = AppState.getSetting("FlagPacking");
            if (currentItem.quantity > qtaMax) {
                AppUtils.showMessage(rootView, "Errore. Quantità massima superata. Max: " + qtaMax, Snackbar.LENGTH_LONG, android.R.color.holo_red_dark);
                resetButtons();
            } else {
                // Negative quantities are allowed as long as they do not take the checked total
                // below zero. Example: with 5 already checked, a quantity of -5 passes while -7
                // gives -2 and is rejected.
                if (currentItem.quantity + currentBalance.checkedQuantity < 0.0) {
                    AppUtils.showMessage(rootView, "Errore. Il residuo non può essere negativo.", Snackbar.LENGTH_LONG, android.R.color.holo_red_dark);
                    resetButtons();
                } else {
                    // Example: with a total residual of 10, a quantity of 12 is refused when
                    // FlagPacking is "2" or "6" or XSPUMRES is "0". Otherwise the operator is
                    // asked to confirm.
                    if (currentItem.quantity > currentBalance.totalResidual) {
                        // Block confirmation in packing modes 2 and 6 or when exceeding the residual is not allowed
                        if (packingFlag.equals("2") || packingFlag.equals("6") || AppConfig.getConfig("XSPUMRES").equals("0")) {
                            AppUtils.showMessage(rootView, "Errore. Quantità maggiore del residuo totale.", Snackbar.LENGTH_LONG, android.R.color.holo_red_dark);
                            resetButtons();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage("Quantità maggiore del residuo totale, procedere ugualmente?");
                            // NO is a neutral button with DialogClickHandler selector 0 and SI a
                            // positive one with selector 1; searchBusy stays set while the dialog
                            // is open.
                            builder.setNeutralButton("NO", new DialogClickHandler(this, 0));
                            builder.setPositiveButton("SI", new DialogClickHandler(this, 1));
                            builder.show();
                        }
                    } else {
                        checkRowResidual();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception in the checks, including a null currentItem or currentBalance, ends
            // here with a message and a printed stack trace.
            AppUtils.showMessage(rootView, "Errore durante la verifica del residuo.", Snackbar.LENGTH_LONG, android.R.color.holo_red_dark);
            e.printStackTrace();
        }
    }

    // Asks for confirmation when the quantity exceeds the row residual
    public final void checkRowResidual() {
        // With XSPUCRIG set to 1, confirmation is asked only when the quantity fits the total
        // residual but exceeds the row residual. Example: total 10 and row 4 ask for 6 but proceed
        // for 3. The dialog uses selectors 2 and 3.
        if (AppConfig.getConfig("XSPUCRIG").equals("1")) {
            if (currentItem.quantity <= currentBalance.totalResidual && currentItem.quantity > currentBalance.rowResidual) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Quantità maggiore del residuo riga, procedere ugualmente?");
                builder.setNeutralButton("NO", new DialogClickHandler(this, 2));
                builder.setPositiveButton("SI", new DialogClickHandler(this, 3));
                builder.show();
            } else {
                proceedWithSave();
            }
        } else {
            proceedWithSave();
        }
    }

    // In location mode verifies the location first, otherwise continues with the measures check
    public final void proceedWithSave() {
        // FlagPacking "1" is rejected only at this step, after the quantity checks have passed.
        if (AppState.getSetting("FlagPacking").equals("1")) {
            AppUtils.showMessage(rootView, "Errore. Colli in ingresso non gestiti.", Snackbar.LENGTH_LONG, android.R.color.holo_red_dark);
            resetButtons();
            return;
        }
        if (AppState.displayMode == 2) {
            // In mode 2 the location is uppercased before verifyLocation normalizes it.
            verifyLocation(locationEditText.getText().toString().toUpperCase());
        } else {
            checkMeasuresThenSend();
        }
    }

    // Looks up the entered location among the warehouse shelves
    public final void verifyLocation(String rawLocation) {
        // The code is normalized first; an empty result or one shorter than 3 characters is
        // rejected and the buttons are released.
        String location = AppUtils.normalizeCode(rawLocation);
        if (TextUtils.isEmpty(location)) {
            AppUtils.showMessage(rootView, "Locazione non valida.", Snackbar.LENGTH_LONG, android.R.color.holo_red_dark);
            resetButtons();
            return;
        }
        if (location.length() < 3) {
            AppUtils.showMessage(rootView, "Locazione troppo corta.", Snackbar.LENGTH_LONG, android.R.color.holo_red_dark);
            resetButtons();
            return;
        }
        // Shelves are matched by code or name in the warehouse from the Magazzino preference, and
        // the reply goes to selectors 3 and 4.
        String url = AppUtils.buildUrl(getActivity(), "/AndroidMelmetroEntrataLocazioni.svc/GetListaScaffali?CodeOrName=" + location
                + "&UnitaSorgente=" + AppUtils.getPreferences(rootView.getContext()).getString("Magazzino", ""));
        JsonRequest jsRequest = new JsonRequest(
                url,
                new FragmentListener(this, 3),
                new FragmentListener(this, 4));
        TabbedActivity activity = AppUtils.currentActivity;
        jsRequest.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(jsRequest, activity);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(2131427401, container, false);
    }

    // Saves the current article code so the search can be repeated on restore
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // The trimmed item code, not articleCode, is saved under the key onViewCreated reads back;
        // when no article is loaded, nothing is saved.
        ArticleItem item = this.currentItem;
        if (item != null) {
            outState.putString("artCodiceRigheCarichiLocazioni", item.code.trim());
        }
    }

}
