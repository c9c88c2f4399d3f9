/*
 * Lets the user look up an article or a lot row by code, shows its details and sends a quantity to
 * a remote service. Two paths are picked by comparing the current user's text with "MELMETRO
 * PREBOLLE": that user works on articles, tracked in selectedArticle, and any other user works on
 * lot rows, tracked in selectedRow. onViewCreated binds the views and attaches listener objects
 * that carry this fragment and a mode number. The request methods build a relative URL, pass it
 * through AppUtils.buildUrl, set AppUtils.retryPolicy and enqueue it with callback objects that
 * also receive this fragment. sendQuantity disables the OK and cancel buttons, and
 * enableActionButtons, called from clearSelection, enables them again.
 */
package app.pelvonex;

import app.core.AppConfig;
import requests.JsonRequest;
import android.app.AlertDialog;
import android.net.Uri;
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

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;
import app.base.BaseFragment;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.melraren.oasispunta.Generic.ScannerClass;
import com.melraren.oasispunta.R;
import com.melraren.oasispunta.TabbedActivity;

import java.util.ArrayList;

import app.handlers.SearchWatcher;
import app.handlers.StringUtils;
import app.melmetro.AppState;
import app.almelio.AppUtils;
import com.google.zxing.integration.android.IntentIntegrator;
import androidx.appcompat.app.AppCompatActivity;
import android.content.Intent;

public class ArticleFragment extends BaseFragment {

    public LinearLayout detailLayout;
    public TextInputEditText codeInput;
    public ImageButton okButton;
    public ImageButton cancelButton;
    public ImageButton scanButton;
    public ImageButton cameraButton;
    public View rootView;
    public AppCompatActivity hostActivity;
    public TabbedActivity tabbedActivity;
    /**
     * When autoSendSwitch is checked, showArticle and showRow send the quantity at once. When
     * scanSwitch is checked, resetAndScan reopens the camera scanner.
     */
    public SwitchMaterial autoSendSwitch, scanSwitch;
    public TextView titleText, subtitleText, quantityText, maxQuantityText, descriptionText, lottoText, quantityLabelText,imeiStatusText;
    public TextInputEditText qtyInput, imeiInput;
    public ImageButton incrementButton, decrementButton;
    public final ArrayList<ArticleRow> pendingItems = new ArrayList<>();

    /**
     * Both launchers are registered in onViewCreated, with MelmetroEventCallback modes 1 and 5
     * handling their results.
     */
    public ActivityResultLauncher<Intent> scanLauncher,imeiScanLauncher;

    public Button clearButton,saveButton;
    public ImageView barcodeImage;
    public TextInputLayout articleLayout;
    public LinearLayout quantityLayout;
    public GridLayout imeiGrid,detailGrid;

    /**
     * Only one of these is used, depending on the user: sendQuantity reads selectedArticle for the
     * prebolle user and selectedRow for the others. clearSelection sets both back to null.
     */
    public ArticleRow selectedRow;
    public ArticleRow2 selectedArticle = null;

    // Binds the views and wires the listeners once the layout is inflated.
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {

        hostActivity = (AppCompatActivity) getActivity();

        rootView = view;
        // getActivity() is cast again here, so the host must be a TabbedActivity or this line
        // throws ClassCastException.
        tabbedActivity = (TabbedActivity) getActivity();
        codeInput = view.findViewById(R.id.codeInput);
        scanButton = view.findViewById(R.id.scanButton);
        cameraButton = view.findViewById(R.id.cameraButton);
        autoSendSwitch = view.findViewById(R.id.autoSendSwitch);
        titleText = view.findViewById(R.id.titleText);
        subtitleText = view.findViewById(R.id.subtitleText);
        descriptionText = view.findViewById(R.id.descriptionText);
        quantityText = view.findViewById(R.id.quantityText);

        maxQuantityText = view.findViewById(R.id.maxQuantityText);
        qtyInput = view.findViewById(R.id.qtyInput);
        incrementButton = view.findViewById(R.id.incrementButton);
        decrementButton = view.findViewById(R.id.decrementButton);
        okButton = view.findViewById(R.id.okButton);
        cancelButton = view.findViewById(R.id.cancelButton);
        clearButton = view.findViewById(R.id.clearButton);
        lottoText = view.findViewById(R.id.lottoText);
        scanSwitch = view.findViewById(R.id.scanSwitch);

        detailLayout = view.findViewById(R.id.detailLayout);
        quantityLabelText = view.findViewById(R.id.quantityLabelText);
        articleLayout = view.findViewById(R.id.articleLayout);
        quantityLayout = view.findViewById(R.id.quantityLayout);

        imeiGrid = view.findViewById(R.id.imeiGrid);
        imeiInput = view.findViewById(R.id.imeiInput);
        barcodeImage = view.findViewById(R.id.barcodeImage);
        imeiStatusText = view.findViewById(R.id.imeiStatusText);
        detailGrid = view.findViewById(R.id.detailGrid);
        saveButton = view.findViewById(R.id.saveButton);

        // The details stay hidden until a row or an article is shown. INVISIBLE keeps the space
        // they take in the layout.
        detailLayout.setVisibility(View.INVISIBLE);
        detailGrid.setVisibility(View.INVISIBLE);

        // On scanner devices the camera button and the barcode image are removed with GONE, so
        // only the hardware scanner is left.
        if (AppUtils.isScannerDevice()) {
            cameraButton.setVisibility(View.GONE);
            barcodeImage.setVisibility(View.GONE);
        }
        // For the prebolle user, the lot label appears only when config XSPULOTT is "1". Every
        // other user gets the quantity field and the plus and minus buttons disabled and dimmed to
        // 0.4 alpha.
        if (AppConfig.currentUser.getText().equals("MELMETRO PREBOLLE")) {
            if (AppConfig.getConfig("XSPULOTT").equals("1")) {
                lottoText.setVisibility(View.VISIBLE);
            } else {
                lottoText.setVisibility(View.GONE);
            }
            quantityLabelText.setText("Qta Richiesta:");
            articleLayout.setHint("Articolo");
        } else {
            incrementButton.setAlpha(0.4f);
            decrementButton.setAlpha(0.4f);
            qtyInput.setEnabled(false);
            incrementButton.setEnabled(false);
            decrementButton.setEnabled(false);
        }
        // For the prebolle user, the whole quantity block is hidden when config XSPUQTAP is "0".
        if(AppConfig.currentUser.getText().equals("MELMETRO PREBOLLE") && AppConfig.getConfig("XSPUQTAP").equals("0") )
        {
            quantityLayout.setVisibility(View.GONE);
        }

        // The same listener classes serve many views. Only the mode number passed here tells them
        // apart, so changing a number changes which action that view triggers.
        clearButton.setOnClickListener(new ButtonClickListener(this, 4));
        okButton.setOnClickListener(new ButtonClickListener(this, 5));
        cancelButton.setOnClickListener(new ButtonClickListener(this, 6));
        codeInput.setOnKeyListener(new KeyEnterListener(this, 1));
        imeiInput.setOnKeyListener(new KeyEnterListener(this, 2));
        scanButton.setOnClickListener(new ButtonClickListener(this, 7));
        cameraButton.setOnClickListener(new ButtonClickListener(this, 8));
        barcodeImage.setOnClickListener(new ButtonClickListener(this, 0));
        decrementButton.setOnClickListener(new ButtonClickListener(this, 1));
        incrementButton.setOnClickListener(new ButtonClickListener(this, 2));
        qtyInput.addTextChangedListener(new SearchWatcher(8, this));
        qtyInput.setOnKeyListener(new KeyEnterListener(this, 0));
        saveButton.setOnClickListener(new ButtonClickListener(this, 3));

        // Both launchers are registered while the view is being created, before the fragment is
        // started, which is when AndroidX still accepts registerForActivityResult.
        scanLauncher = (ActivityResultLauncher<Intent>) registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),new MelmetroEventCallback(this,1));
        imeiScanLauncher = (ActivityResultLauncher<Intent>) registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),new MelmetroEventCallback(this,5));


    }

    /**
     * Rejects a search when both texts are blank after trimming. Also rejects it when the barcode
     * has fewer than 3 characters and no lot is given. For example, "AB" with an empty lot is
     * refused, but "AB" with lot "X" is sent. Both arguments are trimmed, so neither may be null.
     * Only the barcode goes into the URL; the lot travels in the callback.
     */
    public final void searchArticles(String barcodeUpper, String lottoUpper) {
        if (TextUtils.isEmpty(barcodeUpper.trim()) && TextUtils.isEmpty(lottoUpper.trim())) {
            AppUtils.showMessage(rootView, "Ricerca non valida.", 0, android.R.color.holo_red_dark);
            return;
        }
        if (barcodeUpper.trim().length() < 3 && TextUtils.isEmpty(lottoUpper.trim())) {
            AppUtils.showMessage(rootView, "Ricerca troppo corta.", 0, android.R.color.holo_red_dark);
            return;
        }

        // The search text is encoded, so characters such as '&' stay in the one value.
        String url = "/AndroidMelmetro.svc/GetArticoli?TestoRic="+Uri.encode(barcodeUpper);
        url = AppUtils.buildUrl(hostActivity, url);
        // Success goes to ArticleSearchCallback in mode 0, with the lot before the barcode; errors
        // go to MelmetroEventCallback mode 3.
        JsonRequest request = new JsonRequest(url, new ArticleSearchCallback(this, lottoUpper, barcodeUpper, 0),new MelmetroEventCallback(this,3));
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request,hostActivity);
    }
    /**
     * The lot must be exactly 8 characters long. For example, "1234567" is refused, and the
     * message shows it in brackets. The operator and the MAC address come from shared preferences
     * and default to an empty string.
     */
    public final void loadRows(String lot, String mmrID) {

        if (lot.length() != 8) {
            AppUtils.showMessage(rootView, "Lotto non valido!. [" + lot + "]", 0, android.R.color.holo_red_dark);
            return;
        }
        String Operatore = AppUtils.getPreferences(hostActivity).getString("Username", "");
        String MacAddress = AppUtils.getPreferences(hostActivity).getString("MacAddress", "");

        // IdMov is the movement selection kept in AppState.selectedNames(). The other values are
        // joined into the query as they are.
        String url = "/AndroidMelmetroUscitaLotti.svc/GetRighe?IdMov=" + AppState.selectedNames() + "&Lotto=" + lot + "&mmrID=" + mmrID + "&HostName=" + MacAddress + "&Operatore=" + Operatore;
        url = AppUtils.buildUrl(hostActivity, url);
        JsonRequest request = new JsonRequest( url, new ImeiSearchCallback(this, lot,0),new MelmetroEventCallback(this,2));
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request,hostActivity);
    }
    /**
     * Sends the quantity of the prebolle article, or of the lot row (USCITA LOTTI, no article).
     */
    public final void sendQuantity() {
        // The IMEI is mandatory when imeiCount is 1 or 3, the same rule showArticle uses. With no
        // selected article, as on the lot-row path, the flag is 0 and the IMEI check is skipped.
        int isImeiRequired = selectedArticle != null && (selectedArticle.imeiCount == 1 || selectedArticle.imeiCount == 3) ? 1 : 0;
        if (isImeiRequired != 0 && StringUtils.isEmpty(imeiInput)) {
            AppUtils.showMessage(rootView, "Errore, articolo con imei obbligatorio.", 0, android.R.color.holo_red_dark);
            return;
        }


        // Accepts a comma decimal separator, for example "2,5" becomes 2.5; an empty or
        // non-numeric field is refused before any button is disabled.
        double quantity;
        try {
            quantity = Double.parseDouble(qtyInput.getText().toString().replace(',', '.'));
        } catch (NumberFormatException e) {
            AppUtils.showMessage(rootView, "Quantità non valida.", 0, android.R.color.holo_red_dark);
            return;
        }
        // The buttons are disabled only after all checks pass, so a refused input leaves them
        // usable. They stay disabled until enableActionButtons runs.
        cancelButton.setEnabled(false);
        cancelButton.setAlpha(0.4f);
        okButton.setEnabled(false);
        okButton.setAlpha(0.4f);

        String url;
        // The prebolle user sends SendQta with the movement selection, article and lot. Everyone
        // else sends SendRiga with the selected row's movement, row number and lot. String.valueOf
        // gives "2.5" for 2.5 and "3.0" for 3.
        if (AppConfig.currentUser.getText().equals("MELMETRO PREBOLLE")) {
            url ="/AndroidMelmetroPrebolle.svc/SendQta?Movimenti=" + AppState.selectedNames() + "&Quantita=" + String.valueOf(quantity) + "&Articolo=" + selectedArticle.article + "&Lotto=" + selectedArticle.lot;
        } else {
            url = "/AndroidMelmetroUscitaLotti.svc/SendRiga?mmrMovId=" + selectedRow.movementId + "&mmrNRiga=" + selectedRow.rowNumber + "&mmrLottoTes=" + selectedRow.lot + "&Quantita=" + quantity;
        }
        url = AppUtils.buildUrl(hostActivity, url);
        // RigaMelmetroCallback gets the parsed quantity; errors go to MelmetroEventCallback mode
        // 0.
        JsonRequest request =  new JsonRequest(url,new RigaMelmetroCallback(this,quantity),new MelmetroEventCallback(this,0));
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, hostActivity);
    }

    /**
     * Fills the detail panel from row. The two quantity labels read fragment.selectedArticle
     * instead, so that field must already be set or this throws NullPointerException.
     */
    public static void showArticle(ArticleFragment fragment, ArticleRow2 row) {

        fragment.titleText.setText(row.description);
        // The short description is added after " / " only when it is not empty. For example, long
        // code "A1 " with short description "" shows "A1". The emptiness check runs before
        // trimming, so a short description of only spaces still adds " / ".
        fragment.subtitleText.setText(row.longCode.trim() + (row.shortDescription.isEmpty() ? "" : " / " + row.shortDescription.trim()));
        fragment.descriptionText.setText(row.commercialCode + " - " + row.articleDescription);
        fragment.quantityText.setText(AppConfig.formatAmount(fragment.selectedArticle.quantity));
        fragment.maxQuantityText.setText(AppConfig.formatAmount(fragment.selectedArticle.stockQty));

        fragment.lottoText.setText("LOTTO: " + row.lot);

        // The starting quantity is the row's difference when it is non-zero and XSPULOTT is "1".
        // Otherwise it is 1, formatted by AppConfig.formatAmount.
        if (row.difference != 0 && AppConfig.getConfig("XSPULOTT").equals("1")) {
            fragment.qtyInput.setText(AppConfig.formatAmount(row.difference));
        } else {
            fragment.qtyInput.setText(AppConfig.formatAmount(1.0));
        }


        fragment.detailLayout.setVisibility(View.VISIBLE);
        fragment.codeInput.getText().clear();
        fragment.detailGrid.setVisibility(View.VISIBLE);

        // imeiCount 1 or 3 means the IMEI is mandatory. -1 disables save, and 0 enables it. Any
        // other value, such as 2, leaves the save button and the status text as the previous
        // article left them.
        boolean required = (row.imeiCount == 1 || row.imeiCount == 3);

        if(!required)
        {
            fragment.imeiGrid.setVisibility(View.GONE);

            if(row.imeiCount == -1)
            {
                fragment.imeiStatusText.setText("Stato Imei: Non Gestito");
                fragment.saveButton.setAlpha(0.4f);
                fragment.saveButton.setEnabled(false);
            } else if (row.imeiCount == 0) {
                fragment.imeiStatusText.setText("Stato Imei: Facoltativo");
                fragment.saveButton.setAlpha(1f);
                fragment.saveButton.setEnabled(true);
            }

            // Quantity editing is turned back on here, because a previous article with a mandatory
            // IMEI may have locked it. The decrement button is not touched.
            fragment.qtyInput.setAlpha(1f);
            fragment.qtyInput.setEnabled(true);
            fragment.incrementButton.setEnabled(true);
            fragment.incrementButton.setAlpha(1f);

        }
        else
        {
            fragment.imeiInput.getText().clear();
            fragment.imeiGrid.setVisibility(View.VISIBLE);
            // A mandatory IMEI fixes the quantity at "1" and locks it, overwriting the value set
            // above.
            fragment.qtyInput.setText("1");
            fragment.qtyInput.setAlpha(0.4f);
            fragment.qtyInput.setEnabled(false);
            fragment.incrementButton.setEnabled(false);
            fragment.incrementButton.setAlpha(0.4f);
            fragment.imeiStatusText.setText("Stato Imei: Obbligatorio");
            fragment.saveButton.setAlpha(1f);
            fragment.saveButton.setEnabled(true);
            fragment.imeiInput.requestFocus();
        }


        // Auto-send runs after the IMEI controls above are set up. An article with a mandatory
        // IMEI is not auto-sent: its IMEI field was just cleared, so the focus stays there.
        if (!required) {
            if (fragment.autoSendSwitch.isChecked()) {
                fragment.sendQuantity();
            } else {
                fragment.qtyInput.requestFocus();
            }
        }

        // The warning uses exact double equality and appears after any auto-send has already
        // started.
        if (row.stockQty == row.quantity) {
            AppUtils.showMessage(fragment.rootView, "Attenzione: la quantità imputata all'articolo " + row.longCode.trim() + " è gia uguale alla quantità massima imputabile. [" + String.valueOf(row.stockQty) + "]",0, android.R.color.holo_orange_dark);
        }

    }
    
    /**
     * Stores the row in selectedRow, which sendQuantity reads on the lot-row path. It pre-fills
     * the quantity with the row's current quantity.
     */
    public static void showRow(ArticleFragment fragment, ArticleRow row) {

        fragment.selectedRow = row;
        fragment.titleText.setText(fragment.selectedRow.description);
        fragment.descriptionText.setText(fragment.selectedRow.subtitle);
        fragment.quantityText.setText(AppConfig.formatAmount(fragment.selectedRow.quantity));
        fragment.maxQuantityText.setText(AppConfig.formatAmount(fragment.selectedRow.stockQty));
        fragment.qtyInput.setText(AppConfig.formatAmount(fragment.selectedRow.quantity));
        fragment.lottoText.setText("LOTTO: " + fragment.selectedRow.lot);
        fragment.detailLayout.setVisibility(View.VISIBLE);

        // When the row's quantity already equals stockQty, it only warns: it neither auto-sends
        // nor moves the focus.
        if (fragment.selectedRow.stockQty == fragment.selectedRow.quantity) {
            AppUtils.showMessage(fragment.rootView, "Attenzione, per questa riga " + fragment.selectedRow.rowNumber + " sul movimento " + fragment.selectedRow.movementId + " sul lotto " + fragment.selectedRow.lot + " risulta già effettuata la melmetro.", 0, android.R.color.holo_orange_dark);
        } else if (fragment.autoSendSwitch.isChecked()) {
            fragment.sendQuantity();
        } else {
            fragment.qtyInput.requestFocus();
        }
    }
    /**
     * Always clears the selection. It restarts the camera scanner with request code 52 only when z
     * is true and scanSwitch is checked.
     */
    public static void resetAndScan(ArticleFragment fragment, boolean z) {
        fragment.clearSelection();
        if (fragment.scanSwitch.isChecked() && z) {
            fragment.startScanner(52);
        }
    }
    /**
     * Reads fragment.selectedArticle.article, so an article must be selected. Both outcomes go to
     * ImeiSearchCallback with the new IMEI: mode 1 on success, mode 2 on error.
     */
    public static void insertImei(ArticleFragment fragment, String str) {
        String url = "/AndroidMelmetroPrebolle.svc/InsertImei?&MovID=" + AppState.selectedNames() + "&artCodice=" + fragment.selectedArticle.article + "&NewImei=" + str;
        url=AppUtils.buildUrl(fragment.tabbedActivity, url);
        JsonRequest request = new JsonRequest(url,new ImeiSearchCallback(fragment,str,1),new ImeiSearchCallback(fragment,str,2));
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request,fragment.tabbedActivity);
    }
    public static void loadArticlesByCode(ArticleFragment fragment, String str, String str2) {
        String str3 = "/AndroidMelmetroPrebolle.svc/GetArticoli?Movimenti=" + AppState.selectedNames() + "&codLungo=" + str + "&Mode=1&Lotto=" + str2;
        String url = AppUtils.buildUrl(fragment.hostActivity, str3);
        // Like searchArticles, this passes the lot before the code to ArticleSearchCallback, but
        // in mode 1, with the query fixed to Mode=1 and errors going to MelmetroEventCallback mode
        // 4.
        JsonRequest request = new JsonRequest( url, new ArticleSearchCallback(fragment, str2, str, 1),new MelmetroEventCallback(fragment,4));
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, fragment.hostActivity);
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. NO closes it with no action, and SI
     * runs ResetState with all three strings; only str3 is shown in the question.
     */
    public final void confirmResetLotto(String str, String str2, String str3) {
        AlertDialog.Builder builder = new AlertDialog.Builder(tabbedActivity);
        builder.setMessage("Vuoi davvero azzerare la lettura del lotto: " + str3 + " ?");
        builder.setCancelable(false);
        builder.setNegativeButton("NO", null);
        builder.setPositiveButton("SI", new ResetState(this, str, str2, str3));
        builder.show();
    }
    /**
     * detailLayout becomes INVISIBLE but detailGrid becomes GONE, unlike onViewCreated, which made
     * both INVISIBLE.
     */
    public final void clearSelection() {
        detailLayout.setVisibility(View.INVISIBLE);
        selectedRow = null;
        selectedArticle = null;
        codeInput.requestFocus();
        enableActionButtons();
        detailGrid.setVisibility(View.GONE);
    }
    public final void enableActionButtons() {
        cancelButton.setEnabled(true);
        cancelButton.setAlpha(1f);
        okButton.setEnabled(true);
        okButton.setAlpha(1f);
    }
    /**
     * Marks the scanner as active through AppUtils before launching the ZXing scan with
     * ScannerClass as the capture screen. IntentIntegrator starts it for a result on
     * tabbedActivity, so the result comes back to that activity under requestCode.
     */
    public final void startScanner(int requestCode) {
        AppUtils.setScannerActive(tabbedActivity, true);
        IntentIntegrator builder = new IntentIntegrator(tabbedActivity);
        builder.setCaptureActivity(ScannerClass.class);
        builder.setOrientationLocked(false);
        builder.setBeepEnabled(true);
        builder.setRequestCode(requestCode);
        builder.initiateScan();
    }

    // Inflates the fragment layout.
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the fragment system adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_articles, container, false);
        return view;
    }
}
