/*
 * Drives a warehouse picking screen where an article is looked up, bound to a list row, checked
 * and sent to the server. onViewCreated binds the widgets and hides optional sections according to
 * AppConfig flags and MelmetroState values. A search runs search, then searchLotto or
 * searchArticles, while loadArtInMelmetro and bindArticle fill currentRow and currentList and end
 * in checkImei or afterArticleLoaded. Confirming runs confirmQuantity, checkResidual, sendImei and
 * updateSpunte, and the tail updateLotti, updateMatricole, printColloLabel ends in completeArticle
 * or closeCollo. The open or closed package state lives in MelmetroState.isAbbassamentoMode and
 * selectedItem, and resetArticle clears the per-article state.
 */
package app.picking;

import app.core.AppConfig;
import requests.JsonRequest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.melraren.oasispunta.ActivityAddImeiBarcode;
import com.melraren.oasispunta.Generic.ScannerClass;
import com.melraren.oasispunta.ListaDiPrelievoClasses.GestioneLotti;
import com.melraren.oasispunta.TabbedActivity;

import app.base.BaseFragment;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;
import app.common.GradientColors;
import app.handlers.ArticleAliasCallback;
import app.handlers.StringUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import app.almelio.AppUtils;
import app.ui.ColloPrintCallback;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Picking screen for one list: the operator searches an article, binds it to a list row, validates
 * the quantity and sends it. Per-article state lives in currentRow and currentList, and list-wide
 * state lives in MelmetroState.
 */
public class PickingFragment extends BaseFragment {
    /**
     * Set in onViewCreated by casting getActivity(); used as the context for server requests,
     * dialogs and theme drawables, and its footerFragment shows the last completed article.
     */
    public TabbedActivity activity;
    /**
     * Set by bindArticle and cleared to null by resetArticle; the validation and send methods
     * dereference it without a null check, so they need an article bound first.
     */
    public Listing currentRow;
    /**
     * List row paired with currentRow in bindArticle; supplies the shelf, confirmed quantity and
     * unit of measure, and is nulled together with currentRow.
     */
    public RigaPrelievo currentList;
    /**
     * Row number restored from the saved instance state; resetArticle sets it to an empty string
     * rather than null.
     */
    public String lastArticleRow;

    public View rootView;

    public TextInputEditText barcodeField, qtyField, scaffaleField, imeiField;
    public GridLayout qtyGrid, imeiGrid, scaffaleGrid, packingGrid;
    public GridLayout qtyNcGrid;
    public ImageButton scanButton, searchButton, quickAddButton, quickRemoveButton, decrementButton, incrementButton, skipIconButton, confirmButton;
    public Button resetButton, lotsButton, packageButton, matricolaButton, insertBarcodeButton, imeiButton, vettoreButton, listTabButton;
    public TextView titleText, articleCodeText, descriptionText;
    public LinearLayout listLayout, detailsLayout;
    public ImageView infoIcon, statusIcon, barcodeIcon;
    public LinearLayout optionsLayout;
    public TextInputEditText packageField;
    public TextInputLayout qtyInputLayout;
    public SwitchMaterial scannerSwitch, autoSendSwitch;
    public TextView confirmedQtyText, packageCountText, packUnitText;
    public TextView residualText, availabilityText, stockText, infoText;
    public LinearLayout articleLayout, vettoreLayout;

    public final ArrayList<String> articleList = new ArrayList<>();

    /**
     * Re-entry guard for confirmQuantity: set to true when a confirm starts and set back to false
     * only by enableConfirm, so taps arriving while a check, dialog or request is pending are
     * ignored.
     */
    public boolean isProcessing = false;

    /**
     * The four launchers are registered at the end of onViewCreated, each with a PickingCallbacks
     * carrying this fragment and a distinct index (0, 1, 5 and 12).
     */
    public ActivityResultLauncher<Intent> imeiScanLauncher;
    public ActivityResultLauncher<Intent> colloLauncher;
    public ActivityResultLauncher<Intent> lotLauncher;
    public ActivityResultLauncher<Intent> printLauncher;

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        if (currentRow != null) {
            outState.putString("LastArticolo", currentRow != null ? currentRow.code : null);
            outState.putString("LastArticoloNRiga", currentRow != null ? currentRow.rowNumber : null);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // Inflates without attaching to the container; the fragment framework attaches the
        // returned view itself.
        return inflater.inflate(2131427488, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        rootView = view;
        activity = (TabbedActivity) getActivity();
        scanButton = rootView.findViewById(2131231087);
        barcodeField = rootView.findViewById(2131231959);
        qtyField = rootView.findViewById(2131231920);
        qtyGrid = rootView.findViewById(2131230808);
        decrementButton = rootView.findViewById(2131231205);
        incrementButton = rootView.findViewById(2131231076);
        resetButton = rootView.findViewById(2131231080);
        titleText = rootView.findViewById(2131231865);
        articleCodeText = rootView.findViewById(2131231780);
        descriptionText = rootView.findViewById(2131231796);
        packageCountText = rootView.findViewById(2131231932);
        TextView qtyLabel = rootView.findViewById(2131231922);
        qtyNcGrid = rootView.findViewById(2131230821);
        searchButton = rootView.findViewById(2131231217);
        lotsButton = rootView.findViewById(2131231180);
        packageButton = rootView.findViewById(2131231165);
        packingGrid = rootView.findViewById(2131230745);
        packageField = rootView.findViewById(2131231783);
        quickAddButton = rootView.findViewById(2131231167);
        quickRemoveButton = rootView.findViewById(2131231176);
        confirmButton = rootView.findViewById(2131231236);
        matricolaButton = rootView.findViewById(2131231181);
        skipIconButton = rootView.findViewById(2131231136);
        residualText = rootView.findViewById(2131231903);
        optionsLayout = rootView.findViewById(2131230746);
        autoSendSwitch = rootView.findViewById(2131230736);
        scannerSwitch = rootView.findViewById(2131230734);
        insertBarcodeButton = rootView.findViewById(2131231082);
        NestedScrollView scrollView = rootView.findViewById(2131230926);
        qtyInputLayout = rootView.findViewById(2131230829);
        listLayout = rootView.findViewById(2131230777);
        articleLayout = rootView.findViewById(2131230775);
        statusIcon = rootView.findViewById(2131231153);
        confirmedQtyText = rootView.findViewById(2131231782);
        packUnitText = rootView.findViewById(2131231990);
        detailsLayout = rootView.findViewById(2131230791);
        stockText = rootView.findViewById(2131231896);
        imeiButton = rootView.findViewById(2131231175);
        infoIcon = rootView.findViewById(2131231099);
        availabilityText = rootView.findViewById(2131231895);
        imeiField = rootView.findViewById(2131231821);
        imeiGrid = rootView.findViewById(2131230759);
        vettoreButton = rootView.findViewById(2131231190);
        vettoreLayout = rootView.findViewById(2131230851);
        infoText = rootView.findViewById(2131231994);
        listTabButton = rootView.findViewById(2131231066);
        scaffaleGrid = rootView.findViewById(2131231425);
        scaffaleField = rootView.findViewById(2131231945);
        barcodeIcon = rootView.findViewById(2131231109);

        // Article-specific sections start hidden and are shown only by bindArticle; the quick add
        // and remove buttons start dimmed to 0.4, matching the closed-package look that closeCollo
        // restores.
        packingGrid.setVisibility(View.GONE);
        packageButton.setVisibility(View.GONE);
        listLayout.setVisibility(View.GONE);
        imeiGrid.setVisibility(View.GONE);
        detailsLayout.setVisibility(View.GONE);
        imeiButton.setVisibility(View.GONE);
        quickRemoveButton.setAlpha(0.4f);
        quickAddButton.setAlpha(0.4f);
        qtyGrid.setVisibility(View.GONE);
        if (AppUtils.isScannerDevice())
            scanButton.setVisibility(View.GONE);

        // LPTABBAS defaults to "0" when not configured, so the list tab button stays hidden unless
        // it is switched on explicitly.
        if (AppConfig.getConfig("LPTABBAS", "0").equals("0"))
            listTabButton.setVisibility(View.GONE);

        // FlagPacking must hold an integer, or parseInt throws and view creation fails; the values
        // 2 and 6 are the only ones that show the package controls below.
        final int packing = Integer.parseInt(MelmetroState.getValue("FlagPacking"));

        if (AppUtils.isScannerDevice()) {
            optionsLayout.setVisibility(View.GONE);
            scanButton.setVisibility(View.GONE);
        }

        if (packing == 2 || packing == 6) {
            packingGrid.setVisibility(View.VISIBLE);
            packageButton.setVisibility(View.VISIBLE);
        }

        // With QTABASED set to "0" the quantity field accepts signed numbers, so a negative
        // quantity can be typed; confirmQuantity later rejects it when quantity plus residual
        // drops below zero.
        if (AppConfig.getConfig("QTABASED").equals("0"))
            qtyField.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);

        if (AppConfig.getConfig("XSPUVETT").equals("0")) {
            vettoreButton.setVisibility(View.GONE);
            vettoreLayout.setVisibility(View.GONE);
        }

        scaffaleGrid.setVisibility(View.GONE);

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks the input method to show the soft keyboard implicitly as soon as the view is ready.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

        // A single listener class serves many widgets; each instance is told which action to run
        // by the index passed with this fragment.
        scanButton.setOnClickListener(new FormClickListener(this, 16));

        barcodeField.addTextChangedListener(new QuantityTextWatcher(this, 1));

        statusIcon.setOnClickListener(new FormClickListener(this, 17));

        // Separate key listeners for the barcode, IMEI, shelf and (further down) quantity fields,
        // told apart by index 0 to 3.
        barcodeField.setOnKeyListener(new FormKeyListener(this, 0));
        imeiField.setOnKeyListener(new FormKeyListener(this, 1));
        scaffaleField.setOnKeyListener(new FormKeyListener(this, 2));

        searchButton.setOnClickListener(new FormClickListener(this, 0));
        incrementButton.setOnClickListener(new FormClickListener(this, 1));
        decrementButton.setOnClickListener(new FormClickListener(this, 2));
        resetButton.setOnClickListener(new FormClickListener(this, 3));
        packageButton.setOnClickListener(new FormClickListener(this, 4));
        lotsButton.setOnClickListener(new FormClickListener(this, 5));
        quickRemoveButton.setOnClickListener(new FormClickListener(this, 6));
        quickAddButton.setOnClickListener(new FormClickListener(this, 7));
        confirmButton.setOnClickListener(new FormClickListener(this, 8));
        skipIconButton.setOnClickListener(new FormClickListener(this, 9));

        qtyField.setOnKeyListener(new FormKeyListener(this, 3));

        insertBarcodeButton.setOnClickListener(new FormClickListener(this, 10));
        infoIcon.setOnClickListener(new FormClickListener(this, 11));
        barcodeIcon.setOnClickListener(new FormClickListener(this, 12));
        imeiButton.setOnClickListener(new FormClickListener(this, 13));
        vettoreButton.setOnClickListener(new FormClickListener(this, 14));
        listTabButton.setOnClickListener(new FormClickListener(this, 15));

        qtyField.addTextChangedListener(new QuantityTextWatcher(this, 0));

        // On recreation, an open package is reloaded first through handleCollo(1), then the saved
        // article is searched again with count -1, which bindArticle treats as no override of the
        // quantity.
        if (savedInstanceState != null) {
            final String articoloOriginale = savedInstanceState.getString("LastArticolo");
            lastArticleRow = savedInstanceState.getString("LastArticoloNRiga");

            if (MelmetroState.isAbbassamentoMode)
                handleCollo(1);

            if (!TextUtils.isEmpty(articoloOriginale))
                search(articoloOriginale, null, true, -1);
        }

        if (AppConfig.getConfig("XSPU1VIS").equals("0")) {
            articleLayout.setVisibility(View.GONE);
        }

        // Launchers must be registered while the fragment is being created; these are registered
        // once per view creation, after listeners and state restore.
        imeiScanLauncher = (ActivityResultLauncher<Intent>) registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new PickingCallbacks(this, 0));
        colloLauncher = (ActivityResultLauncher<Intent>) registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new PickingCallbacks(this, 1));
        lotLauncher = (ActivityResultLauncher<Intent>) registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new PickingCallbacks(this, 5));
        printLauncher = (ActivityResultLauncher<Intent>) registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new PickingCallbacks(this, 12));
    }

    /**
     * Called after an article is bound and needs no further IMEI check; with auto-send on it
     * confirms right away, otherwise it moves focus to the quantity and hides the keyboard.
     */
    public final void afterArticleLoaded() {
        if (autoSendSwitch.isChecked()) {
            // Auto-send stops when XSPUAIMB is "1" and the pack unit is not exactly 1.0; for
            // example a pack unit of 6.0 shows the orange warning and leaves the quantity for the
            // operator to confirm by hand.
            if (AppConfig.getConfig("XSPUAIMB").equals("1") && !currentRow.packageUnit.equals(1.0)) {
                AppUtils.showMessage(rootView, "Invio Automatico articolo [" + currentRow.longCode + "] stoppato per Unità Imballo diversa da 1.", -1, android.R.color.holo_orange_dark);
            } else {
                confirmQuantity();
            }
        } else {
            qtyField.requestFocus();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(barcodeField.getWindowToken(), 0);
        }
    }

    public final boolean isScaffaleRequired() {
        // Short-circuit order keeps currentList untouched unless XSPUSCOB is "1" and a row is
        // selected; the shelf is required only when the row carries a non-blank shelf and its
        // shelfRequired flag is set.
        return AppConfig.getConfig("XSPUSCOB").equals("1") && MelmetroState.rowSelected && !TextUtils.isEmpty(currentList.shelf.trim()) && currentList.shelfRequired;
    }

    // Accepts the first 15-digit code (of a "|"-separated list) that passes the Luhn check digit
    public final boolean isValidImei(String barcode) {
        // TextUtils.split takes a regular expression, so the pipe is escaped; a barcode without
        // any pipe is checked as a single candidate.
        ArrayList<String> codici = new ArrayList<>();

        if (barcode.contains("|")) {
            String[] array = TextUtils.split(barcode, "\\|");
            codici = new ArrayList<>(Arrays.asList(array));
        } else {
            codici.add(barcode);
        }

        boolean result = false;
        for (String codice : codici) {
            if (AppUtils.isNumeric(codice) && codice.length() == 15) {
                // A 15-digit value fits in a long, so the digits can be peeled off with modulo and
                // division instead of indexing the string.
                long numero = Long.parseLong(codice);
                final int length = codice.length();
                int sum = 0;

                // Walks the digits from right to left while i counts down from 15, so the
                // rightmost (check) digit is at odd i and stays as is, and the one before it at i
                // = 14 is doubled.
                for (int i = length; i >= 1; i--) {
                    int digit = (int) (numero % 10);

                    if (i % 2 == 0) {
                        digit *= 2;
                    }

                    // A doubled digit contributes the sum of its own digits: 7 doubled is 14,
                    // which adds 1 + 4 = 5 to the total.
                    int somma = 0;

                    while (digit > 0) {
                        somma += digit % 10;
                        digit /= 10;
                    }
                    sum += somma;

                    numero /= 10;
                }

                // The first candidate whose total is a multiple of 10 wins; passing also changes
                // the screen, revealing the IMEI row, locking the quantity and putting that
                // candidate into the IMEI field.
                if (sum % 10 == 0) {
                    imeiGrid.setVisibility(View.VISIBLE);
                    imeiField.requestFocus();
                    imeiButton.setVisibility(View.VISIBLE);
                    lockQuantity();
                    imeiField.setText(codice);
                    result = true;
                    break;
                }
            }
        }

        // False when no candidate is 15 numeric digits or none passes the check digit; in that
        // case the screen is left unchanged.
        return result;
    }

    /**
     * Needs a bound currentRow; it marks lots as opened, which makes bindArticle skip the lot-mode
     * checkImei call for later articles, and its result comes back through request code 13 rather
     * than through the registered launchers.
     */
    public static void startLotti(PickingFragment fragment) {
        fragment.lotsButton.startAnimation(AnimationUtils.loadAnimation(fragment.activity, android.R.anim.fade_in));
        MelmetroState.lotsOpened = true;
        final Intent intent = new Intent(fragment.activity, GestioneLotti.class);
        intent.putExtra("artCodiceLisPreLotti", fragment.currentRow.code);
        fragment.startActivityForResult(intent, 13);
    }

    public final void closeCollo() {
        // Clears the open-package flag first, so printColloLabel and confirmQuantity treat the
        // package as closed from here on.
        MelmetroState.isAbbassamentoMode = false;
        // Landscape places the icon to the left of the text and portrait places it above; the same
        // rule is used by updatePackageIcon and openCollo.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Drawable aperto = getContext().getResources().getDrawable(2131165367, activity.getTheme());

            packageButton.setCompoundDrawablesWithIntrinsicBounds(aperto, null, null, null);
            packageButton.setText("APRI COLLO");
        } else {
            Drawable aperto = getContext().getResources().getDrawable(2131165366, activity.getTheme());

            packageButton.setCompoundDrawablesWithIntrinsicBounds(null, aperto, null, null);
            packageButton.setText("APRI COLLO");
        }

        packageButton.setTextColor(Color.WHITE);
        packageField.setTextColor(Color.GRAY);
        quickRemoveButton.setAlpha(0.4F);
        quickAddButton.setAlpha(0.4F);
        // Replaces the drawable set just above with the icon chosen for the white state, so this
        // call decides the final icon.
        updatePackageIcon(Color.WHITE);
        // "000" is the same pallet value bindArticle assigns when no package is open.
        MelmetroState.selectedItem = "000";
    }

    public final void updatePackageIcon(final int color) {
        // White selects one icon pair and any other colour the other; orientation then picks the
        // left or top position for the drawable.
        if (color == Color.WHITE) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Drawable chiuso = getContext().getResources().getDrawable(2131165380, activity.getTheme());

                packageButton.setCompoundDrawablesWithIntrinsicBounds(chiuso, null, null, null);
            } else {
                Drawable chiuso = getContext().getResources().getDrawable(2131165379, activity.getTheme());

                packageButton.setCompoundDrawablesWithIntrinsicBounds(null, chiuso, null, null);
            }
        } else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Drawable chiudi = getContext().getResources().getDrawable(2131165381, activity.getTheme());

                packageButton.setCompoundDrawablesWithIntrinsicBounds(chiudi, null, null, null);
            } else {
                Drawable chiudi = getContext().getResources().getDrawable(2131165382, activity.getTheme());

                packageButton.setCompoundDrawablesWithIntrinsicBounds(null, chiudi, null, null);
            }
        }
    }

    /**
     * Freezes the quantity by disabling and dimming the +/- buttons and greying the field; only
     * resetArticle re-enables them.
     */
    public final void lockQuantity() {
        incrementButton.setEnabled(false);
        decrementButton.setEnabled(false);
        decrementButton.setAlpha(0.4F);
        incrementButton.setAlpha(0.4F);
        qtyField.setEnabled(false);
        qtyField.setTextColor(Color.GRAY);
    }

    public final void printColloLabel(boolean close, boolean showDialog) {
        final String flagGesPacking = MelmetroState.getValue("FlagPacking");

        // A label request is sent only when XSPUPRET is "1", the package is being closed or is not
        // open, a row is selected or FlagPacking is "6", and the package is being closed or
        // XSPUSPLO is "0"; for example a non-closing call with a package open skips straight to
        // completeArticle.
        if (AppConfig.getConfig("XSPUPRET").equals("1") && (close || !MelmetroState.isAbbassamentoMode) && (MelmetroState.rowSelected || flagGesPacking.equals("6")) && (close || AppConfig.getConfig("XSPUSPLO").equals("0"))) {
            SharedPreferences prefs = AppUtils.getPreferences(rootView.getContext());
            String username = prefs.getString("Username", "");
            String macAddress = prefs.getString("MacAddress", "");
            // showDialog is sent as Print=1 or Print=0, and the close flag goes to
            // ColloPrintCallback so the response can continue with the right step.
            String urlStampa = "/AndroidMelmetroPrelievo.svc/StampaEtichettaCollo?IdMov=" + MelmetroState.prelievo.id + "&EtichettePrinter=" + MelmetroState.printerName + "&Operatore=" + username + "&Hostname=" + macAddress + "&Print=" + (showDialog ? "1" : "0");
            urlStampa = AppUtils.buildUrl(activity, urlStampa);
            JsonRequest jsonStampa = new JsonRequest(urlStampa, new ColloPrintCallback(this, close, 1), new PickingCallbacks(this, 11));
            jsonStampa.retryPolicy = AppUtils.retryPolicy;
            AppUtils.enqueue(jsonStampa, activity);
        } else {
            // Without a label request the flow continues at once: closing ends in closeCollo,
            // otherwise the article is completed.
            if (close) {
                closeCollo();
            } else {
                completeArticle();
            }
        }
    }

    public final void completeArticle() {
        if (MelmetroState.getValue("FlagChiedeMisure").equals("1")) {
            AppUtils.showMessage(AppUtils.currentActivity.messageLayout, "Gestione Chiedi Misure non implementata, contattare Nordsoft Sistemi.", 0, android.R.color.holo_red_dark);
        }

        // The footer is filled before resetArticle, because resetArticle nulls currentRow and the
        // title and subtitle are read from it.
        activity.footerFragment.setTitle(currentRow.longCode.trim());
        activity.footerFragment.setSubtitle(currentRow.description);

        resetArticle();

        // After completion either a new camera scan starts with request code 2, or, when
        // AutoTabArticoli is set, the activity switches to tab 2; with neither, the form just
        // waits for the next barcode.
        if (scannerSwitch.isChecked()) {
            startScanner(2);
        } else if (AppUtils.getPreferences(AppUtils.currentActivity).getBoolean("AutoTabArticoli", false)) {
            AppUtils.currentActivity.selectTab(2);
        }
    }

    public final void enableConfirm() {
        // The only place that clears isProcessing, so every path out of a confirm must reach here
        // (directly or through resetArticle) before another confirm is accepted.
        isProcessing = false;

        confirmButton.setEnabled(true);
        confirmButton.setAlpha(1.0F);
        skipIconButton.setEnabled(true);
        skipIconButton.setAlpha(1.0F);
    }

    public final void confirmQuantity() {
        if (!isProcessing) {
            isProcessing = true;

            confirmButton.setEnabled(false);
            confirmButton.setAlpha(0.4F);
            skipIconButton.setEnabled(false);
            skipIconButton.setAlpha(0.4F);

            // Messages go to MelmetroState.messageView when one is set, otherwise to this
            // fragment's root view; resetArticle clears messageView.
            final View snackbarView = MelmetroState.messageView != null ? MelmetroState.messageView : rootView;

            // Each failed check leaves the labelled block with break and falls to the tail, which
            // re-enables confirm; paths that pass hand off to a dialog or to checkResidual and
            // return without reaching the tail.
            validation:
            {
                // For lot-tracked articles (G_LOFO "1" and tracking type "1") the field is only
                // checked for emptiness and currentRow.quantity keeps its earlier value; otherwise
                // an empty field is set to a formatted zero and quantity becomes 0.
                if (!(AppConfig.getConfig("G_LOFO").equals("1") && currentRow.trackingType.equals("1"))) {
                    final String qtyText = qtyField.getText().toString();

                    if (TextUtils.isEmpty(qtyText)) {
                        qtyField.setText(AppConfig.formatAmount(0.0));
                        currentRow.quantity = Double.parseDouble("0");
                    } else {
                        try {
                            currentRow.quantity = Double.parseDouble(qtyText);
                        } catch (NumberFormatException e) {
                            AppUtils.showMessage(snackbarView, "La quantità inserita non è valida.", 0, android.R.color.holo_red_dark);
                            break validation;
                        }
                    }
                } else {
                    if (StringUtils.isEmpty(qtyField)) {
                        AppUtils.showMessage(snackbarView, "La quantità deve essere diversa da vuoto.", 0, android.R.color.holo_red_dark);
                        break validation;
                    }
                }

                // QtaMassima must be an integer string, or parseInt throws before any quantity
                // check runs.
                final int qtaMassima = Integer.parseInt(MelmetroState.getValue("QtaMassima"));

                // The checks run in order, and the first that fails shows its message: zero only
                // when XSPUNOPR is "0", then above the maximum, then a negative residual; for
                // example quantity -3 with residual 2 gives -1 and is rejected.
                if (currentRow.quantity == 0 && AppConfig.getConfig("XSPUNOPR").equals("0")) {
                    AppUtils.showMessage(snackbarView, "La quantità deve essere diversa da 0.", 0, android.R.color.holo_red_dark);
                } else if (currentRow.quantity > qtaMassima) {
                    AppUtils.showMessage(snackbarView, "La quantità non può essere superiore a: " + qtaMassima, 0, android.R.color.holo_red_dark);
                } else if (currentRow.quantity + currentRow.residual < 0) {
                    AppUtils.showMessage(snackbarView, "Il residuo non può essere negativo.", 0, android.R.color.holo_red_dark);
                } else if (Integer.parseInt(MelmetroState.getValue("FlagPacking")) == 1) {
                    AppUtils.showMessage(snackbarView, "N.ro Colli da Quantità non implementata, contattare Nordsoft Sistemi.", 0, android.R.color.holo_red_dark);
                } else {
                    // With XSPUIMEP "1" an IMEI-required article needs an IMEI of at least 3
                    // characters, taken from currentRow.imei when set, otherwise from the field,
                    // and with tracking type "0" the quantity must be exactly 1.
                    if (AppConfig.getConfig("XSPUIMEP").equals("1")) {
                        if (currentRow.imeiRequired) {
                            final String imei = TextUtils.isEmpty(currentRow.imei) ? imeiField.getText().toString() : currentRow.imei;

                            if (TextUtils.isEmpty(imei) || imei.length() < 3) {
                                AppUtils.showMessage(snackbarView, "Imei Articolo Obbligatorio inserito non valido.", 0, android.R.color.holo_red_dark);
                                break validation;
                            }

                            if (currentRow.quantity != 1.0 && currentRow.trackingType.equals("0")) {
                                AppUtils.showMessage(snackbarView, "Imei Articolo Obbligatorio. La quantità deve essere obbligatoriamente 1.", 0, android.R.color.holo_red_dark);
                                break validation;
                            }
                        }

                        // Rejects an IMEI field that equals the article barcode after
                        // normalizeCode; an empty field is not compared.
                        if (imeiField.getText().toString().equals(AppUtils.normalizeCode(currentRow.barcode)) && !StringUtils.isEmpty(imeiField)) {
                            AppUtils.showMessage(snackbarView, "Imei non valido, è uguale al barcode articolo. [" + imeiField.getText().toString() + "]", 0, android.R.color.holo_red_dark);
                            break validation;
                        }
                    }

                    // With XSPUARTU "1" the quantity must be a multiple of packageQty, or of
                    // packageUnit when packageQty is 0; values 0 and 1 skip the check, and for
                    // example packageQty 6 rejects 14 (remainder 2) but accepts 12.
                    if (AppConfig.getConfig("XSPUARTU").equals("1")) {
                        if (currentRow.packageQty == 0) {
                            if (currentRow.packageUnit != 0 && currentRow.packageUnit != 1 && (currentRow.quantity % currentRow.packageUnit) != 0) {
                                AppUtils.showMessage(snackbarView, "La quantità deve essere un multiplo di " + currentRow.packageUnit, 0, android.R.color.holo_red_dark);
                                break validation;
                            }
                        } else if (currentRow.packageQty != 0 && currentRow.packageQty != 1 && (currentRow.quantity % currentRow.packageQty) != 0) {
                            AppUtils.showMessage(snackbarView, "La quantità deve essere un multiplo di " + currentRow.packageQty, 0, android.R.color.holo_red_dark);
                            break validation;
                        }
                    }

                    // When XSPUSPLO is "1" a package must be open before anything is sent;
                    // otherwise the "open the package" message is shown.
                    if (!AppConfig.getConfig("XSPUSPLO").equals("1") || MelmetroState.isAbbassamentoMode) {
                        String imeiArticles;
                        // The IMEI passes when it is not required, XSPUIMER is "NOT_SET", the
                        // field is empty, no dash-separated XSPUIMER entry matches
                        // ArticleCodePredicate, or the check digit is valid; isValidImei runs only
                        // when all earlier conditions are false, and on success it also updates
                        // the IMEI widgets.
                        if (!currentRow.imeiRequired || (imeiArticles = AppConfig.getConfig("XSPUIMER")).equals("NOT_SET") || StringUtils.isEmpty(imeiField)
                                || !Arrays.stream(TextUtils.split(imeiArticles, "-")).anyMatch(new ArticleCodePredicate(this))
                                || isValidImei(imeiField.getText().toString())) {
                            if (isScaffaleRequired()) {
                                final String scaffale = scaffaleField.getText().toString().trim();

                                if (TextUtils.isEmpty(scaffale)) {
                                    scaffaleField.setError("Scaffale Obbligatorio");
                                    scaffaleField.requestFocus();
                                    AppUtils.showMessage(snackbarView, "Per questo articolo [" + currentRow.code + "] è necessario l'inserimento manuale dello scaffale.", 0, android.R.color.holo_red_dark);
                                    break validation;
                                }

                                // The shelf is compared without regard to case against the
                                // XSPUSCAP prefix followed by the trimmed list shelf; with prefix
                                // "S" and shelf " A12 " both "SA12" and "sa12" are accepted.
                                if (!scaffale.equalsIgnoreCase(AppConfig.getConfig("XSPUSCAP") + currentList.shelf.trim().trim())) {
                                    scaffaleField.setError("Scaffale Non Corretto");
                                    scaffaleField.requestFocus();
                                    AppUtils.showMessage(snackbarView, "Lo scaffale inserito su Art. [" + currentRow.code + "] non è corretto.", 0, android.R.color.holo_red_dark);
                                    break validation;
                                }
                            }

                            // Dialogs use the IMEI activity as context while one is registered in
                            // MelmetroState, so they appear over that screen instead of the
                            // fragment.
                            ActivityAddImeiBarcode imeiActivity = MelmetroState.imeiActivity;
                            Context themedContext = imeiActivity == null ? getContext() : imeiActivity.activity;

                            // A quantity above the row residual on a selected row is refused
                            // outright when XSPURIGA is "1"; otherwise a non-cancelable dialog
                            // asks, and confirm stays disabled until one of its buttons runs
                            // PickingDialogListener with index 3 or 4.
                            if (currentRow.quantity > currentRow.rowResidual && MelmetroState.rowSelected) {
                                if (AppConfig.getConfig("XSPURIGA").equals("1")) {
                                    AppUtils.showMessage(rootView, "La quantità non può essere maggiore del residuo riga.", 0, android.R.color.holo_red_dark);
                                    enableConfirm();
                                    return;
                                }

                                AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
                                builder.setCancelable(false);
                                builder.setMessage("Quantità maggiore del residuo Riga,\nProcedere ugualmente?");
                                builder.setPositiveButton("SI", new PickingDialogListener(this, 3));
                                builder.setNeutralButton("NO", new PickingDialogListener(this, 4));

                                builder.show();
                                return;
                            }

                            checkResidual();
                            return;
                        }

                        // Reached only when the IMEI condition above failed, which means the check
                        // digit did not validate.
                        AppUtils.showMessage(snackbarView, "Imei non valido, controllo check digit non superato. [" + imeiField.getText().toString() + "]", 0, android.R.color.holo_red_dark);
                    } else {
                        AppUtils.showMessage(snackbarView, "Devi aprire il Collo.", 0, android.R.color.holo_red_dark);
                    }
                }
            }

            // For lot-tracked articles a failed check resets the whole article (which also
            // re-enables confirm); every other failure only re-enables confirm and keeps the
            // entered data.
            if (AppConfig.getConfig("G_LOFO").equals("1") && currentRow.trackingType.equals("1")) {
                resetArticle();
            } else {
                enableConfirm();
            }
        }
    }

    /**
     * Second quantity gate, run after row-level checks: compares against the total residual, then
     * hands the IMEI (from currentRow or the field) on to sendImei.
     */
    public final void checkResidual() {
        final View snackbarView = MelmetroState.messageView != null ? MelmetroState.messageView : rootView;

        String barcode = TextUtils.isEmpty(currentRow.imei) ? imeiField.getText().toString() : currentRow.imei;

        // For example quantity 5 with total residual 3 is refused when XSPUMRES is "0"; otherwise
        // a dialog asks, and its confirm button continues with the same IMEI and message view.
        if (currentRow.quantity > currentRow.totalResidual) {
            if (AppConfig.getConfig("XSPUMRES").equals("0")) {
                AppUtils.showMessage(snackbarView, "La quantità non può essere maggiore del residuo totale: \nQuantità: " + currentRow.quantity + " - ResiduoTot: " + currentRow.totalResidual, 0, android.R.color.holo_red_dark);
                enableConfirm();
            } else {
                ActivityAddImeiBarcode imeiActivity = MelmetroState.imeiActivity;
                Context themedContext = imeiActivity == null ? getContext() : imeiActivity.activity;

                AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
                builder.setCancelable(false);
                builder.setMessage("Quantità maggiore del residuo totale,\nProcedere ugualmente?");
                builder.setPositiveButton("SI", new ConfirmDialogClickListener(this, barcode, snackbarView));
                builder.setNeutralButton("NO", new PickingDialogListener(this, 5));

                builder.show();
            }
        } else {
            sendImei(barcode);
        }
    }

    /**
     * Mode 2 closes the package, asking first when XSPUMEXC is "1" or else printing the label and
     * closing; modes 1 and 3 reload the packed packages from the server, and other values do
     * nothing.
     */
    public final void handleCollo(int btnAperturaColloMode) {
        if (btnAperturaColloMode == 2) {
            if (AppConfig.getConfig("XSPUMEXC").equals("1")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("Mando in stampa l'etichetta?");
                builder.setNeutralButton("NO", new PickingDialogListener(this, 6));
                builder.setPositiveButton("SI", new PickingDialogListener(this, 7));

                builder.show();
            } else {
                printColloLabel(true, true);
            }
        }

        if (btnAperturaColloMode == 1 || btnAperturaColloMode == 3) {
            final String urlGet = "/AndroidMelmetroPrelievo.svc/GetColliConfezionati?IdMov=" + MelmetroState.prelievo.id;

            JsonRequest requestConfezionati = new JsonRequest(AppUtils.buildUrl(activity, urlGet), new PickingCallbacks(this, 13), new PickingCallbacks(this, 14));
            requestConfezionati.retryPolicy = AppUtils.retryPolicy;
            AppUtils.enqueue(requestConfezionati, activity);
        }
    }

    public final void sendImei(String qrScanedImei) {
        final View snackbarView = MelmetroState.messageView != null ? MelmetroState.messageView : rootView;

        // The IMEI is registered on the server only when XSPUIMEP is "1", an IMEI is present and
        // the tracking type is "0"; it is sent with Mode=1 and the currently selected pallet, and
        // any other case goes straight to updateSpunte.
        if (AppConfig.getConfig("XSPUIMEP").equals("1") && !TextUtils.isEmpty(qrScanedImei) && currentRow.trackingType.equals("0")) {
            final String urlCheck = "/AndroidMelmetroPrelievo.svc/SendInsImei?Imei=" + qrScanedImei + "&MovID=" + MelmetroState.prelievo.id + "&Riga=" + currentRow.rowNumber + "&Mode=1&Pallet=" + MelmetroState.selectedItem;
            JsonRequest requestCheck = new JsonRequest(AppUtils.buildUrl(activity, urlCheck), new ArticleAliasCallback(this, qrScanedImei, snackbarView, 2), new GradientColors(this, 3, snackbarView));
            requestCheck.retryPolicy = AppUtils.retryPolicy;
            AppUtils.enqueue(requestCheck, activity);
        } else {
            updateSpunte();
        }
    }

    public final void updateSpunte() {
        // A zero quantity reaches this point only when XSPUNOPR is "1"; the operator then confirms
        // or rejects the missed pick through PickingDialogListener indexes 2 and 1.
        if (currentRow.quantity == 0 && AppConfig.getConfig("XSPUNOPR").equals("1")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.currentActivity);
            builder.setCancelable(false);
            builder.setMessage("Hai inserito una quantità a 0 sull'articolo: " + currentRow.longCode + "\nVuoi confermare il mancato prelievo?");
            builder.setNegativeButton("NO", new PickingDialogListener(this, 1));
            builder.setPositiveButton("SI", new PickingDialogListener(this, 2));

            builder.show();
        } else {
            final String flagPacking = MelmetroState.getValue("FlagPacking");
            String tipoAgg = MelmetroState.getValue("TipoAggMelmetro");
            // Sends the confirmed pick with the row, progressive, quantity, row residual, pallet
            // and package count of currentRow; TipoAggMelmetro is also passed to the response
            // handler.
            final String urlUpd = "/AndroidMelmetroPrelievo.svc/UpdSpunte?FGesPacking=" + flagPacking + "&IdMov=" + MelmetroState.prelievo.id + "&NRiga=" + currentRow.rowNumber + "&NProgressivo=" + currentRow.progressive + "&Articolo=" + currentRow.code + "&Quantita=" + currentRow.quantity + "&QuantitaResidua=" + currentRow.rowResidual + "&TipoAgg=" + tipoAgg + "&Pallet=" + currentRow.pallet + "&NColli=" + currentRow.colliCount;

            JsonRequest requestUpd = new JsonRequest(AppUtils.buildUrl(activity, urlUpd), new UpdateResponseHandler(0, this, tipoAgg), new PickingCallbacks(this, 4));
            requestUpd.retryPolicy = AppUtils.retryPolicy;
            AppUtils.enqueue(requestUpd, activity);
        }
    }

    /**
     * Asks the server about IMEIs for the article's long code in the current list; nRiga and the
     * mode go to RequestHandler, and bindArticle uses mode 1 for lot-tracked articles and mode 2
     * otherwise.
     */
    public final void checkImei(String nRiga, int modalita) {
        final SharedPreferences prefs = AppUtils.getPreferences(rootView.getContext());

        final String username = prefs.getString("Username", "");
        final String macAddress = prefs.getString("MacAddress", "");

        final String apriCollo = "/AndroidMelmetroPrelievo.svc/CheckImei?CodCliente=" + MelmetroState.prelievo.clientCode + "&IdListaPrel=" + MelmetroState.prelMovId + "&Articolo=" + currentRow.longCode + "&Hostname=" + macAddress + "&Operatore=" + username;

        JsonRequest requestImei = new JsonRequest(AppUtils.buildUrl(activity, apriCollo), new RequestHandler(modalita, this, nRiga), new PickingCallbacks(this, 18));
        requestImei.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(requestImei, activity);
    }

    public final void startScanner(int startIndex) {
        // Marks the scanner as active first; IntentIntegrator is built on the activity, so the
        // result comes back to the activity with startIndex as the request code.
        AppUtils.setScannerActive(rootView.getContext(), true);

        IntentIntegrator scanner = new IntentIntegrator(activity);
        scanner.setRequestCode(startIndex);
        scanner.setCaptureActivity(ScannerClass.class);
        scanner.setOrientationLocked(false);
        scanner.setBeepEnabled(true);
        scanner.initiateScan();
    }

    public final void resetArticle() {
        // A locked article is left completely untouched; with no article bound the reset still
        // runs.
        if (currentRow == null || !currentRow.locked) {
            barcodeField.setText("");
            qtyField.setText(AppConfig.formatAmount(1.0));
            barcodeField.requestFocus();

            // Clears search results, both current objects, the IMEI and shelf inputs, and the
            // shared IMEI activity and message view, then undoes lockQuantity and re-enables
            // confirm, leaving quantity 1 with focus on the barcode field.
            AppUtils.articleResults.clear();

            currentRow = null;
            currentList = null;
            listLayout.setVisibility(View.GONE);
            detailsLayout.setVisibility(View.GONE);
            qtyGrid.setVisibility(View.GONE);
            imeiGrid.setVisibility(View.GONE);
            imeiField.getText().clear();
            imeiButton.setVisibility(View.GONE);
            scaffaleField.setText("");
            scaffaleField.setError(null);
            lastArticleRow = "";
            MelmetroState.imeiActivity = null;
            MelmetroState.messageView = null;
            incrementButton.setEnabled(true);
            decrementButton.setEnabled(true);
            decrementButton.setAlpha(1.0F);
            incrementButton.setAlpha(1.0F);
            qtyField.setEnabled(true);
            qtyField.setTextColor(Color.BLACK);
            enableConfirm();
        }
    }

    /**
     * Binds a found article to its list row and decides the starting quantity; later steps
     * overwrite earlier ones, and the result is shown in qtyField, which confirmQuantity parses
     * again.
     */
    public static void bindArticle(PickingFragment fragment, Listing articolo, final RigaPrelievo rigaPrelievo, int nArticolo, String stockItem) {
        final String visQtaNc = MelmetroState.getValue("FlagVisQtaNC");
        final String imbballoBase = MelmetroState.getValue("FlagBarcodeImb");
        final String qtaResidua = MelmetroState.getValue("FlagQtaRes");
        final String insBarcode = MelmetroState.getValue("FlagInsBarCode");

        fragment.currentRow = articolo;
        // nArticolo is stored as count and read back near the end; -1 means no override.
        articolo.count = nArticolo;
        fragment.currentList = rigaPrelievo;

        fragment.qtyGrid.setVisibility(View.VISIBLE);
        fragment.listLayout.setVisibility(View.VISIBLE);
        fragment.detailsLayout.setVisibility(View.VISIBLE);

        if (visQtaNc.equals("0"))
            fragment.qtyNcGrid.setVisibility(View.GONE);
        else
            fragment.qtyNcGrid.setVisibility(View.VISIBLE);

        if (!(insBarcode.equals("0") || insBarcode.equals("2")))
            fragment.insertBarcodeButton.setVisibility(View.VISIBLE);
        else
            fragment.insertBarcodeButton.setVisibility(View.GONE);

        fragment.titleText.setText(fragment.currentRow.longCode);
        fragment.articleCodeText.setText(fragment.currentRow.longCode.trim());

        fragment.descriptionText.setText(fragment.currentRow.description);

        fragment.confirmedQtyText.setText("Qta Conf: " + AppConfig.formatAmount(fragment.currentList.confirmedQty));

        fragment.packUnitText.setText("Un. Mis: ".concat(fragment.currentList.unitOfMeasure));

        fragment.availabilityText.setText("Disponibilità: " + AppConfig.formatAmount(rigaPrelievo.available));
        fragment.stockText.setText("Giacenza: " + AppConfig.formatAmount(rigaPrelievo.stock));


        boolean isImballoBaseActive = false;

        // Package-base mode (FlagBarcodeImb "1" with a non-zero packageQty) starts from the
        // package quantity and zeroes packageUnit; for example packageQty 6 sets quantity 6 and
        // shows the field in red with the "Qta Imballo" hint.
        if (imbballoBase.equals("1") && fragment.currentRow.packageQty != 0) {
            fragment.currentRow.quantity = fragment.currentRow.packageQty;
            fragment.qtyField.setText(AppConfig.formatAmount(fragment.currentRow.quantity));
            fragment.currentRow.packageUnit = 0d;
            isImballoBaseActive = true;
        }

        if (isImballoBaseActive) {
            fragment.qtyField.setTextColor(Color.RED);
            fragment.qtyInputLayout.setHint("Qta Imballo");
        } else {
            fragment.qtyField.setTextColor(Color.BLACK);
            fragment.qtyInputLayout.setHint("Quantità");
            // Outside package-base mode a non-zero pack unit becomes the starting quantity, and a
            // quantity still at 0 is raised to 1.
            if (fragment.currentRow.packageUnit != 0) {
                fragment.currentRow.quantity = fragment.currentRow.packageUnit;
                fragment.qtyField.setText(AppConfig.formatAmount(fragment.currentRow.quantity));
            }
        }

        if (fragment.currentRow.quantity == 0) {
            fragment.currentRow.quantity = 1.0;
            fragment.qtyField.setText(AppConfig.formatAmount(1.0));
        }

        // With FlagQtaRes "1" the row residual replaces the quantity, except in package-base mode
        // with packageQty above 0, where the package quantity is kept.
        if (qtaResidua.equals("1")) {
            if (imbballoBase.equals("1") && articolo.packageQty > 0) {
                articolo.quantity = articolo.packageQty;
            } else {
                articolo.quantity = rigaPrelievo.rowResidual;
                fragment.qtyField.setText(AppConfig.formatAmount(articolo.quantity));
            }
        }

        // Copies the residual figures from the row into the article, because confirmQuantity,
        // checkResidual and updateSpunte read them from currentRow.
        articolo.rowNumber = rigaPrelievo.rowNumber;
        articolo.residual = rigaPrelievo.residual;
        articolo.rowResidual = rigaPrelievo.rowResidual;
        articolo.totalResidual = rigaPrelievo.totalResidual;
        articolo.rowReference = rigaPrelievo.rowReference;

        fragment.packageCountText.setText(AppConfig.formatAmount(rigaPrelievo.packageCount));
        fragment.residualText.setText(AppConfig.formatAmount(articolo.residual));

        // An open package assigns its selected pallet to the article; otherwise the default "000"
        // is used.
        if (MelmetroState.isAbbassamentoMode) {
            articolo.pallet = MelmetroState.selectedItem;
        } else
            articolo.pallet = "000";

        if (AppConfig.getConfig("G_MATU").equals("1") && articolo.trackingType.equals("2")) {
            fragment.matricolaButton.setVisibility(View.VISIBLE);
        } else {
            fragment.matricolaButton.setVisibility(View.GONE);
        }

        // With FlagChiedeQta "0" the quantity is editable only when the total residual reaches
        // XSPUQTAM; for example XSPUQTAM 10 and a total residual of 4 disable and dim the field.
        if (MelmetroState.getValue("FlagChiedeQta").equals("0")) {
            int qtaMaxSemiLavorati = Integer.parseInt(AppConfig.getConfig("XSPUQTAM"));

            if (fragment.currentRow.totalResidual >= qtaMaxSemiLavorati) {
                if (!isImballoBaseActive) {
                    fragment.qtyField.setAlpha(1.0f);
                    fragment.qtyField.setEnabled(true);
                }
            } else {
                fragment.qtyField.setAlpha(0.4f);
                fragment.qtyField.setEnabled(false);
            }
        }

        // Only warns about a zero residual; binding continues.
        if (AppConfig.getConfig("XSPUMEXP").equals("1") && fragment.currentRow.totalResidual.equals(0.0)) {
            AppUtils.showMessage(fragment.rootView, "ATTENZIONE! Il residuo dell'articolo [" + fragment.currentRow.longCode + "] è 0.", 0, android.R.color.holo_orange_dark);
        }

        // With XSPUSPLO "1" and no package open, the packed packages are loaded as soon as the
        // article is bound.
        if (AppConfig.getConfig("XSPUSPLO").equals("1") && !MelmetroState.isAbbassamentoMode) {
            fragment.handleCollo(1);
        }

        // A count other than -1 replaces only the field text, not currentRow.quantity; since
        // confirmQuantity parses the field, this text is what gets confirmed.
        int quantitaMultipla = fragment.currentRow.count;
        if (quantitaMultipla != -1) {
            fragment.qtyField.setText(AppConfig.formatAmount(Double.parseDouble(String.valueOf(quantitaMultipla))));
        }

        // XSPUDISQ is read as two characters: a first "1" enables the rule and the second is
        // compared with the row status; a matching row gets a locked quantity when XSPUNOPR is
        // "0", and the setting must have at least two characters.
        String xspudisq = AppConfig.getConfig("XSPUDISQ", "00");
        String fase1 = String.valueOf(xspudisq.charAt(0));
        String fase2 = String.valueOf(xspudisq.charAt(1));

        if (fase1.equals("1") && fase2.equals(rigaPrelievo.status) && AppConfig.getConfig("XSPUNOPR").equals("0")) {
            fragment.lockQuantity();
        }

        fragment.scaffaleGrid.setVisibility(View.GONE);

        if (fragment.isScaffaleRequired()) {
            fragment.scaffaleGrid.setVisibility(View.VISIBLE);
        }


        if (StringUtils.isEmpty(fragment.qtyField))
            fragment.qtyField.setText(AppConfig.formatAmount(1.0));

        fragment.barcodeField.setText("");

        // For lot-tracked articles the lots button is shown, and until lots have been opened with
        // XSPUIMEP "1" the flow continues in checkImei mode 1 instead of afterArticleLoaded.
        if (AppConfig.getConfig("G_LOFO").equals("1") && articolo.trackingType.equals("1")) {
            fragment.lotsButton.setVisibility(View.VISIBLE);

            if (!MelmetroState.lotsOpened && AppConfig.getConfig("XSPUIMEP").equals("1")) {
                fragment.checkImei(stockItem, 1);
                return;
            }
        } else {
            fragment.lotsButton.setVisibility(View.GONE);
        }

        // Otherwise XSPUIMEP "1" routes through checkImei mode 2, and only when it is off does the
        // article go straight to afterArticleLoaded.
        if (AppConfig.getConfig("XSPUIMEP").equals("1")) {
            fragment.checkImei(stockItem, 2);
        } else {
            fragment.afterArticleLoaded();
        }
    }

    public final void search(String value, StockItem articoloAddizionale, boolean previousListRemoval, int count) {
        final String txtString;

        // All spaces are removed before measuring, so "AB 1" becomes "AB1" and passes the
        // 3-character minimum; an empty result just clears the field, and more than 200 characters
        // is rejected.
        final String textTrim = value.replace(" ", "");
        if (TextUtils.isEmpty(textTrim)) {
            barcodeField.setText("");
            return;
        } else if (textTrim.length() < 3) {
            AppUtils.showMessage(rootView, "Ricerca troppo Corta.", 0, android.R.color.holo_red_dark);
            return;
        } else if (textTrim.length() > 200) {
            AppUtils.showMessage(rootView, "Ricerca troppo Lunga.", 0, android.R.color.holo_red_dark);
            return;
        }

        // A previous article is reset before searching; if it is locked, resetArticle leaves it in
        // place.
        if (currentRow != null)
            resetArticle();

        AppUtils.articleResults.clear();
        final String xspusbac = AppConfig.getConfig("XSPUSBAC");

        // When XSPUSBAC is set, its first character acts as a trigger: a search starting with that
        // character opens a password dialog, and the rest of the setting goes to
        // DialogShowListener together with all the search arguments.
        if (!xspusbac.equals("NOT_SET")) {
            final String xspusbacPrimo = xspusbac.substring(0, 1);
            final String barcodePrimo = textTrim.substring(0, 1);
            final String xspusbacSecondo = xspusbac.substring(1);

            if (xspusbacPrimo.equals(barcodePrimo)) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity, 2131886372);
                builder.setCancelable(false);
                builder.setTitle("Richiesta Password");
                builder.setMessage("Necessaria Password Amministratore.");

                final TextInputLayout textInputLayoutPasswordAmministratore = new TextInputLayout(activity, null);
                textInputLayoutPasswordAmministratore.setPadding(50, 0, 50, 0);

                final EditText editTextPasswordAmministratore = new EditText(activity);
                editTextPasswordAmministratore.setInputType(0x00000001 | 0x00000080);
                editTextPasswordAmministratore.setMaxLines(1);
                textInputLayoutPasswordAmministratore.addView(editTextPasswordAmministratore);
                editTextPasswordAmministratore.setHint("Password");

                builder.setView(textInputLayoutPasswordAmministratore);
                // The buttons get no listener here; DialogShowListener is attached when the dialog
                // is shown and receives the password field.
                builder.setPositiveButton("OK", null);
                builder.setNegativeButton("ANNULLA", null);

                final Dialog dialog = builder.create();
                dialog.setOnShowListener(new DialogShowListener(this, editTextPasswordAmministratore, xspusbacSecondo, textTrim, articoloAddizionale, previousListRemoval, count));
                dialog.show();
                return;
            }
        }

        txtString = textTrim;
        searchLotto(txtString, articoloAddizionale, previousListRemoval, count);
    }

    public final void searchLotto(final String txtString, StockItem articoloAddizionale, boolean previousListRemoval, int count) {
        // With XSPULOTT "1", a search of exactly 8 characters is first sent to the lot lookup; any
        // other length goes straight to the article search.
        if (AppConfig.getConfig("XSPULOTT").equals("1") && txtString.length() == 8) {
            final String urlLotto = "/AndroidMelmetroEntrataLocazioni.svc/SearchLotto?MovID=" + MelmetroState.prelMovId + "&textSearched=" + txtString;
            JsonRequest requestLotto = new JsonRequest(AppUtils.buildUrl(getActivity(), urlLotto), new ArticleSearchResponseHandler(this, txtString, articoloAddizionale, previousListRemoval, count), new PickingCallbacks(this, 16));
            requestLotto.retryPolicy = AppUtils.retryPolicy;
            AppUtils.enqueue(requestLotto, AppUtils.currentActivity);
        } else {
            searchArticles(txtString, articoloAddizionale, previousListRemoval, count);
        }
    }

    public static void parseBarcode(PickingFragment fragment, String barcode) {
        // XSPUREGO is pipe-separated: entry 0 is the total barcode length, entry 1 the required
        // prefix, entries 2 and 3 the start and end of the article code, and entry 4 the number of
        // trailing digits read as the count.
        String[] xspurego = TextUtils.split(AppConfig.getConfig("XSPUREGO"), "\\|");

        // For example, the setting "12|99|2|8|4" with barcode 990012345678 matches on length and
        // prefix, searches article code 001234 and uses count 5678; a matching setting therefore
        // needs all five entries.
        if (xspurego.length > 0 && AppUtils.isNumeric(xspurego[0]) && barcode.length() == Integer.parseInt(xspurego[0]) && barcode.substring(0, xspurego[1].length()).equals(xspurego[1])) {
            String codiceArticolo = barcode.substring(Integer.parseInt(xspurego[2]), Integer.parseInt(xspurego[3]));
            String INCROCIO = barcode.substring(barcode.length() - Integer.parseInt(xspurego[4]));

            int count;
            try {
                // A non-numeric trailing part is reported as "no article found" and clears the
                // field, just like a barcode that does not match the pattern.
                count = Integer.parseInt(INCROCIO);
            } catch (NumberFormatException e) {
                AppUtils.showMessage(fragment.rootView, "Nessun Articolo trovato. [" + barcode + "]", 0, android.R.color.holo_red_dark);
                fragment.barcodeField.setText("");
                return;
            }
            fragment.search(codiceArticolo, null, false, count);
        } else {
            AppUtils.showMessage(fragment.rootView, "Nessun Articolo trovato. [" + barcode + "]", 0, android.R.color.holo_red_dark);
            fragment.barcodeField.setText("");

            if (AppUtils.isNumeric(barcode) && Integer.parseInt(MelmetroState.getValue("FlagInsBarCode")) > 0) {
                AppUtils.showMessage(fragment.rootView, "Funzionalità caricamento barcode non implementata, contattare Nordsoft Sistemi", 0, android.R.color.holo_red_dark);
            }
        }
    }

    public final void searchArticles(String txtString, StockItem articoloAddizionale, final boolean previousListRemoval, int count) {
        // The search type is the value of the first entry in MelmetroState.items, which must be a
        // TextHolder.
        String tipoRicerca = ((TextHolder) MelmetroState.items.get(0)).value;

        final String urlSearch = "/AndroidMelmetroPrelievo.svc/RicercaArticoli?Codice=" + txtString + "&TipoRicerca=" + tipoRicerca;
        final int finalCount = count;
        JsonRequest requestSearch = new JsonRequest(AppUtils.buildUrl(activity, urlSearch), new ArticleSearchResponseHandler(this, txtString, previousListRemoval, articoloAddizionale, finalCount), new PickingCallbacks(this, 17));
        requestSearch.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(requestSearch, activity);
    }

    /**
     * Loads the article's row data for the current movement; when an additional stock item is
     * given, its barcode replaces the row number sent to the server.
     */
    public static void loadArtInMelmetro(PickingFragment fragment, Listing currentItem, StockItem articoloAddizionale, int count, String txtString) {
        final String FlagOrdinaRicerca = MelmetroState.getValue("RifViewName");
        final String FlagSelRiga = MelmetroState.getValue("FlagSelRiga");
        final SharedPreferences prefs = AppUtils.getPreferences(fragment.rootView.getContext());
        final String codMag = prefs.getString("Magazzino", "");
        final int flagPacking = Integer.parseInt(MelmetroState.getValue("FlagPacking"));

        if (articoloAddizionale != null) {
            currentItem.rowNumber = articoloAddizionale.barcode;
        }

        final String url = "/AndroidMelmetroPrelievo.svc/GetArtInMelmetro?IdMov=" + MelmetroState.prelievo.id + "&Articolo=" + currentItem.code + "&NRiga=" + currentItem.rowNumber + "&RifView=" + FlagOrdinaRicerca + "&ModoRicerca=" + FlagSelRiga + "&CodMag=" + codMag;
        // The response handler receives the packing flag, count and search text, so the binding
        // step can use the same values as the search.
        JsonRequest jsonReq = new JsonRequest(AppUtils.buildUrl(fragment.activity, url), new ArticleResponseHandler(fragment, currentItem, articoloAddizionale, flagPacking, count, txtString), new PickingCallbacks(fragment, 19));
        jsonReq.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(jsonReq, fragment.activity);
    }

    public final void updateMatricole() {
        if (AppConfig.getConfig("G_MATU").equals("1") && currentRow.trackingType.equals("2")) {
            // No matricola id is available here, so the update is never sent
            final String eleMatrId = "";

            if (!TextUtils.isEmpty(eleMatrId)) {
                final String urlUpdMatricole = "/AndroidMelmetroPrelievo.svc/UpdMatricole?" +
                        "IdMov=" + MelmetroState.prelievo.id +
                        "&IdLisPre=" + MelmetroState.prelMovId +
                        "&NRiga=" + currentRow.rowNumber +
                        "&Articolo=" + currentRow.code +
                        "&EleMatrId=" + eleMatrId;

                JsonRequest requestUpdMatricole = new JsonRequest(AppUtils.buildUrl(activity, urlUpdMatricole),
                        new PickingCallbacks(this, 9), new PickingCallbacks(this, 10));
                requestUpdMatricole.retryPolicy = AppUtils.retryPolicy;
                AppUtils.enqueue(requestUpdMatricole, activity);
                return;
            }
        }

        // Articles without serial-number tracking, and the unsent case above, continue with the
        // label step for a package that is not being closed.
        printColloLabel(false, true);
    }

    public static void updateLotti(PickingFragment fragment, String tipoAgg) {
        // The lot update is sent only for lot-tracked articles that carry a lot id, together with
        // the lot quantity, IMEI and selected pallet; otherwise the flow continues with
        // updateMatricole.
        if (AppConfig.getConfig("G_LOFO").equals("1") && fragment.currentRow.trackingType.equals("1") && !TextUtils.isEmpty(fragment.currentRow.lotId)) {
            final String urlUpdLotti = "/AndroidMelmetroPrelievo.svc/UpdLotti?" +
                    "IdMov=" + MelmetroState.prelievo.id +
                    "&IdLisPre=" + MelmetroState.prelMovId +
                    "&NRiga=" + fragment.currentRow.rowNumber +
                    "&Articolo=" + fragment.currentRow.code +
                    "&QuantitaResidua=" + fragment.currentRow.rowResidual +
                    "&TipoAgg=" + tipoAgg +
                    "&EleLottoId=" + fragment.currentRow.lotId +
                    "&EleLottoQta=" + fragment.currentRow.lotQty +
                    "&Imei=" + fragment.currentRow.imei +
                    "&Pallet=" + MelmetroState.selectedItem;

            JsonRequest requestUpdLotti = new JsonRequest(AppUtils.buildUrl(fragment.activity, urlUpdLotti),
                    new PickingCallbacks(fragment, 7), new PickingCallbacks(fragment, 8));
            requestUpdLotti.retryPolicy = AppUtils.retryPolicy;
            AppUtils.enqueue(requestUpdLotti, fragment.activity);
        } else {
            fragment.updateMatricole();
        }
    }

    public final void reportNoPick(final String articleCode, final String codLungoArt, double qtyInserted) {
        // A missed pick can only be reported for a positive quantity; otherwise the message is
        // shown and confirm is re-enabled so the operator can retry.
        if (qtyInserted > 0) {
            final SharedPreferences prefs = AppUtils.getPreferences(rootView.getContext());
            final String username = prefs.getString("Username", "");
            final String macAddress = prefs.getString("MacAddress", "");
            // articleCode is sent as the Riga parameter and the long code as CodLungoArt; the long
            // code is also handed to the response handler.
            String urlNoPick = "/AndroidMelmetroPrelievo.svc/SegnalaNoPrelievo?listPrelID=" + MelmetroState.prelMovId + "&PrvMov=" + MelmetroState.prelievo.id + "&Riga=" + articleCode + "&CodLungoArt=" + codLungoArt + "&Operatore=" + username + "&Hostname=" + macAddress;
            JsonRequest jsonReq = new JsonRequest(AppUtils.buildUrl(activity, urlNoPick), new UpdateResponseHandler(1, this, codLungoArt), new PickingCallbacks(this, 6));
            jsonReq.retryPolicy = AppUtils.retryPolicy;
            AppUtils.enqueue(jsonReq, activity);
        } else {
            AppUtils.showMessage(rootView, "Impossibile Segnalare il non prelievo se residuo uguale a 0.", 0, android.R.color.holo_red_dark);
            enableConfirm();
        }
    }

    public final void removeRow(String articleCode, String row) {
        final String flagPacking = MelmetroState.getValue("FlagPacking");
        // The first argument is sent as Riga and the second as ArtCodice.
        final String urlRemove = "/AndroidMelmetroPrelievo.svc/RemoveRow?IdMov=" + MelmetroState.prelievo.id + "&Riga=" + articleCode + "&ArtCodice=" + row + "&IdListaPre=" + MelmetroState.prelMovId + "&FlagPacking=" + flagPacking;
        JsonRequest jsonReq = new JsonRequest(AppUtils.buildUrl(activity, urlRemove), new PickingCallbacks(this, 2), new PickingCallbacks(this, 3));
        jsonReq.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(jsonReq, activity);
    }

    public static void loadSpunte(PickingFragment fragment, Listing article) {
        final String orderBy = MelmetroState.getValue("OrderByClause");
        // Reloads the pick list with the configured ordering and Modo=3; the article goes to the
        // GradientColors handler with index 4.
        final String urlSpunte = "/AndroidMelmetroPrelievo.svc/VisSpunte?IdMov=" + MelmetroState.prelievo.id + "&OrderByClause=" + orderBy + "&Modo=3";
        JsonRequest requestSpunte = new JsonRequest(AppUtils.buildUrl(fragment.activity, urlSpunte), new GradientColors(fragment, 4, article), new PickingCallbacks(fragment, 23));
        requestSpunte.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(requestSpunte, fragment.activity);
    }

    public static void loadVettore(PickingFragment fragment, Listing article) {
        // Preferences are read in every call, but the request is made only when XSPUVETT is "1".
        final SharedPreferences prefs = AppUtils.getPreferences(fragment.rootView.getContext());
        final String username = prefs.getString("Username", "");
        final String macAddress = prefs.getString("MacAddress", "");

        if (AppConfig.getConfig("XSPUVETT").equals("1")) {
            final String urlVettore = "/AndroidMelmetroPrelievo.svc/GetVettore?ListaPrel=" + MelmetroState.prelMovId + "&CodLungo=" + article.longCode + "&Operatore=" + username + "&Hostname=" + macAddress;
            JsonRequest requestVettore = new JsonRequest(AppUtils.buildUrl(fragment.activity, urlVettore), new PickingCallbacks(fragment, 20), new PickingCallbacks(fragment, 21));
            requestVettore.retryPolicy = AppUtils.retryPolicy;
            AppUtils.enqueue(requestVettore, fragment.activity);
        }
    }

    public static void openCollo(PickingFragment fragment) {
        // Sets the open-package flag first, so bindArticle and confirmQuantity see the package as
        // open from here on.
        MelmetroState.isAbbassamentoMode = true;
        if (fragment.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Drawable chiudi = fragment.getContext().getResources().getDrawable(2131165380, fragment.activity.getTheme());

            fragment.packageButton.setCompoundDrawablesWithIntrinsicBounds(chiudi, null, null, null);
            fragment.packageButton.setText("CHIUDI COLLO");
        } else {
            Drawable chiudi = fragment.getContext().getResources().getDrawable(2131165379, fragment.activity.getTheme());

            fragment.packageButton.setCompoundDrawablesWithIntrinsicBounds(null, chiudi, null, null);
            fragment.packageButton.setText("CHIUDI COLLO");
        }

        fragment.packageField.setTextColor(Color.BLACK);
        fragment.quickRemoveButton.setAlpha(1.0F);
        fragment.quickAddButton.setAlpha(1.0F);
        fragment.packageButton.setTextColor(Color.YELLOW);
        // Replaces the drawable set above with the icon for the yellow state, mirroring how
        // closeCollo finishes with the white icon.
        fragment.updatePackageIcon(Color.YELLOW);

        // A bound article moves to the currently selected pallet, so the next send records it
        // under the open package.
        Listing currentItem = fragment.currentRow;
        if (currentItem != null) {
            currentItem.pallet = MelmetroState.selectedItem;
        }
    }

}
