/*
 * Checks articles against the current IMEI movement: a user finds an article, views its details
 * and then adds or clears read quantities and IMEIs through server calls. onViewCreated binds the
 * views and wires a numbered ButtonClickListener, ScanTextWatcher or ScanKeyListener to each
 * control, plus an activity-result launcher. searchArticles and checkArticle look articles up, and
 * bindArticle fills the detail panel from the article field and sets the IMEI status and save
 * button. addQuantity checks the quantity and IMEI fields against XPDTQMAX and the requested
 * quantity before insertRow sends InsertRiga. Each request gets AppUtils.retryPolicy and is
 * enqueued through AppUtils.enqueue; the movement id comes from ImeiSession.joinImeiCodes except
 * in deleteImeiTotal, which is given it.
 */
package app.calvario;

import app.core.AppConfig;
import requests.JsonRequest;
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

import callbacks.ResultCallback;
import app.base.BaseFragment;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.melraren.oasispunta.Generic.ScannerClass;
import com.melraren.oasispunta.R;

import java.util.Iterator;

import app.handlers.ArticleAliasCallback;
import app.handlers.StringUtils;
import app.almelio.AppUtils;
import app.model.ArticleChoice;
import androidx.appcompat.app.AppCompatActivity;
import com.google.zxing.integration.android.IntentIntegrator;
import android.content.Intent;

public class StocktakeFragment extends BaseFragment {
    public GridLayout articleGrid;
    public TextInputEditText articleInput;
    public TextView readCountText;
    public TextInputEditText imeiInput;
    public ImageButton scanButton;
    public TextView imeiLengthText;
    public TextView maxText;
    public ImageButton infoButton;
    public ImageView clearIcon;
    public LinearLayout detailPanel;
    public ImageButton plusButton;
    public ImageButton minusButton;
    public TextView imeiStatusText;
    public ImageView searchIcon;
    public Button confirmButton;
    public GridLayout statusGrid;
    public AppCompatActivity hostActivity;
    /**
     * The article under check: bindArticle, insertRow, saveAndClose and addQuantity read it, and
     * clearSelection sets it to null.
     */
    public RigaRiepilogo article;
    public View rootView;
    /**
     * Registered in onViewCreated with ResultCallback id 5.
     */
    public ActivityResultLauncher<Intent> scanLauncher;
    /**
     * When checked, saveAndClose starts a new camera scan with request code 7 after resetting the
     * form.
     */
    public SwitchMaterial rescanSwitch;
    /**
     * When checked, bindArticle calls addQuantity(false) right away instead of moving focus to the
     * quantity field.
     */
    public SwitchMaterial autoAddSwitch;
    public LinearLayout scanPanel;
    public TextView locationText;
    public TextView articleText;
    public TextInputEditText quantityInput;
    public TextView requestedText;
    public TextView descriptionText;
    public ImageButton scanImeiButton;
    public ImageButton clearImeiButton;
    public Button addQuantityButton;

    /**
     * Sends CheckArt with the article code, the joined movement ids, and the Username and
     * MacAddress preferences (empty by default). Success goes to ArticleAliasCallback with both
     * codes and id 6, and errors go to ServerResponseHandler with the input code and id 2.
     */
    public static void checkArticle(StocktakeFragment allineaFragment, String articleCode, String inputCode) {
        String macAddress = AppUtils.getPreferences(allineaFragment.hostActivity).getString("MacAddress", "");
        String username = AppUtils.getPreferences(allineaFragment.hostActivity).getString("Username", "");
        JsonRequest request = new JsonRequest(AppUtils.buildUrl(AppUtils.currentActivity, "/AndroidMelmetroUscita.svc/CheckArt?&artCodice=" + articleCode + "&MovID=" + ImeiSession.joinImeiCodes() + "&Operatore=" + username + "&Hostname=" + macAddress), new ArticleAliasCallback(allineaFragment, inputCode, articleCode, 6), new ServerResponseHandler(allineaFragment, inputCode, 2));
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, AppUtils.currentActivity);
    }

    /**
     * Sends DeleteImeiTotal for the given movement and article; both outcomes go to
     * ServerResponseHandler with the article code, id 5 for success and 6 for errors.
     */
    public static void deleteImeiTotal(StocktakeFragment allineaFragment, String movementId, String articleCode) {
        String macAddress = AppUtils.getPreferences(allineaFragment.hostActivity).getString("MacAddress", "");
        String username = AppUtils.getPreferences(allineaFragment.hostActivity).getString("Username", "");
        JsonRequest request = new JsonRequest(AppUtils.buildUrl(AppUtils.currentActivity, "/AndroidMelmetroUscita.svc/DeleteImeiTotal?&artCodice=" + articleCode + "&MovID=" + movementId + "&Operatore=" + username + "&Hostname=" + macAddress), new ServerResponseHandler(allineaFragment, articleCode, 5), new ServerResponseHandler(allineaFragment, articleCode, 6));
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, AppUtils.currentActivity);
    }

    /**
     * Shows the trimmed long code and the description in the current activity's footer, then
     * clears the form but keeps article, unlike clearSelection.
     */
    public static void saveAndClose(StocktakeFragment allineaFragment) {
        AppUtils.currentActivity.footerFragment.setTitle(allineaFragment.article.codiceLungo.trim());
        AppUtils.currentActivity.footerFragment.setSubtitle(allineaFragment.article.descrizione);
        allineaFragment.resetInput();
        if (allineaFragment.rescanSwitch.isChecked()) {
            allineaFragment.launchScanner(7);
        }
    }

    /**
     * Sends AddImei with the joined movement ids, the article code and the new IMEI; the query has
     * no Operatore or Hostname parameters. Callbacks are ServerResponseHandler ids 3 and 4, both
     * given the IMEI.
     */
    public static void addImei(StocktakeFragment allineaFragment, String imei, String articleCode) {
        JsonRequest request = new JsonRequest(AppUtils.buildUrl(allineaFragment.hostActivity, "/AndroidMelmetroUscita.svc/AddImei?&MovID=" + ImeiSession.joinImeiCodes() + "&ArtCodice=" + articleCode + "&NewImei=" + imei), new ServerResponseHandler(allineaFragment, imei, 3), new ServerResponseHandler(allineaFragment, imei, 4));
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, AppUtils.currentActivity);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // attachToRoot is false because the fragment machinery adds the view to the container
        // itself.
        return layoutInflater.inflate(R.layout.allinea, viewGroup, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        this.scanButton = view.findViewById(R.id.scanButton);
        this.infoButton = view.findViewById(R.id.btInfo);
        this.articleInput = view.findViewById(R.id.edArticle);
        this.autoAddSwitch = view.findViewById(R.id.sdSoloImeiObblig);
        this.rescanSwitch = view.findViewById(R.id.sdChiudiDopoVerificaTutti);
        this.articleGrid = view.findViewById(R.id.gridArticle);
        this.scanPanel = view.findViewById(R.id.panelRicerca);
        this.clearIcon = view.findViewById(R.id.btCloseLeft);
        this.detailPanel = view.findViewById(R.id.panelArticle);
        this.imeiInput = view.findViewById(R.id.edImei);
        this.readCountText = view.findViewById(R.id.lblLettureValue);
        this.locationText = view.findViewById(R.id.lblPosizione_Value);
        this.articleText = view.findViewById(R.id.lblArticoloDesc_Value);
        this.confirmButton = view.findViewById(R.id.btConfermaMelmetro);
        this.quantityInput = view.findViewById(R.id.edQuantita);
        this.requestedText = view.findViewById(R.id.lblQuantita);
        this.descriptionText = view.findViewById(R.id.lblDesc1_Value);
        this.imeiLengthText = view.findViewById(R.id.lblImeiLunghezzaValue);
        this.maxText = view.findViewById(R.id.lblMaxquanti_Value);
        this.scanImeiButton = view.findViewById(R.id.btScanImei);
        this.clearImeiButton = view.findViewById(R.id.btCloseRight);
        this.imeiStatusText = view.findViewById(R.id.lblStatoImeiValue);
        this.statusGrid = view.findViewById(R.id.gridStatoImeiRow);
        this.addQuantityButton = view.findViewById(R.id.btAddQuantita);
        this.plusButton = view.findViewById(R.id.btPlus);
        this.minusButton = view.findViewById(R.id.btMinus);
        this.searchIcon = view.findViewById(R.id.btSearchIcon);

        this.hostActivity = getHostActivity();
        this.rootView = view;
        // Both panels stay hidden until bindArticle shows them.
        this.articleGrid.setVisibility(View.INVISIBLE);
        this.detailPanel.setVisibility(View.INVISIBLE);
        // On devices where isScannerDevice is true, the camera scan button and search panel are
        // removed from the layout.
        if (AppUtils.isScannerDevice()) {
            this.scanButton.setVisibility(View.GONE);
            this.scanPanel.setVisibility(View.GONE);
        }
        this.scanLauncher = (ActivityResultLauncher<Intent>) registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ResultCallback(5, this));
        // Controls of the same kind share one listener class, and each instance gets its own
        // number.
        this.clearIcon.setOnClickListener(new ButtonClickListener(this, 3));
        this.articleInput.addTextChangedListener(new ScanTextWatcher(this, 1));
        this.infoButton.setOnClickListener(new ButtonClickListener(this, 4));
        this.articleInput.setOnKeyListener(new ScanKeyListener(this, 2));
        this.scanImeiButton.setOnClickListener(new ButtonClickListener(this, 5));
        this.clearImeiButton.setOnClickListener(new ButtonClickListener(this, 6));
        this.addQuantityButton.setOnClickListener(new ButtonClickListener(this, 7));
        this.plusButton.setOnClickListener(new ButtonClickListener(this, 8));
        this.minusButton.setOnClickListener(new ButtonClickListener(this, 9));
        this.confirmButton.setOnClickListener(new ButtonClickListener(this, 0));
        this.quantityInput.addTextChangedListener(new ScanTextWatcher(this, 0));
        this.quantityInput.setOnKeyListener(new ScanKeyListener(this, 0));
        this.imeiInput.setOnKeyListener(new ScanKeyListener(this, 1));
        this.scanButton.setOnClickListener(new ButtonClickListener(this, 1));
        this.searchIcon.setOnClickListener(new ButtonClickListener(this, 2));
    }

    /**
     * Hides both panels with GONE, clears the IMEI text and its error, and enables the plus and
     * minus buttons again; article is left as it is.
     */
    public final void resetInput() {
        this.articleGrid.setVisibility(View.GONE);
        this.detailPanel.setVisibility(View.GONE);
        this.imeiInput.getText().clear();
        this.imeiInput.setError(null);
        resetScanButtons();
    }

    /** Drops the bound article and empties the form, as when a new check starts. */
    public final void clearSelection() {
        this.article = null;
        resetInput();
    }

    /**
     * Undoes the dimming that addQuantity applies at its start, which is why each refusal path in
     * addQuantity calls this.
     */
    public final void resetScanButtons() {
        this.minusButton.setEnabled(true);
        this.minusButton.setAlpha(1.0f);
        this.plusButton.setEnabled(true);
        this.plusButton.setAlpha(1.0f);
    }

    /**
     * Starts the same scanner setup as the fragment's other scan paths, with the request code
     * chosen by the caller, such as 7 from saveAndClose.
     */
    public final void launchScanner(int requestCode) {
        AppUtils.setScannerActive(this.hostActivity, true);
        IntentIntegrator scannerBuilder = new IntentIntegrator(AppUtils.currentActivity);
        scannerBuilder.setCaptureActivity(ScannerClass.class);
        scannerBuilder.setOrientationLocked(false);
        scannerBuilder.setBeepEnabled(true);
        scannerBuilder.setRequestCode(requestCode);
        scannerBuilder.initiateScan();
    }

    public final void insertRow(int quantity, boolean clear) {
        // The article field is emptied before the request is sent, whatever the outcome.
        this.articleInput.setText("");
        // Mode 0 is always sent with a zero quantity
        if (clear) {
            quantity = 0;
        }
        StringBuilder url = new StringBuilder();
        url.append("/AndroidMelmetroUscita.svc/InsertRiga?&Mode=");
        url.append(clear ? "0" : "1");
        url.append("&artCodice=");
        url.append(this.article.codice);
        url.append("&MovId=");
        url.append(ImeiSession.joinImeiCodes());
        url.append("&CodAzi=");
        // CodAzi is the code of the first entry in AppUtils.companies whose companyDb equals the
        // DbAzienda preference. If no entry matches, companyCode stays null and StringBuilder
        // appends the text "null".
        Iterator<ArticleChoice> it = AppUtils.companies.iterator();
        String companyCode = null;
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            ArticleChoice next = it.next();
            if (next.companyDb.equals(AppUtils.getPreferences(AppUtils.currentActivity).getString("DbAzienda", ""))) {
                companyCode = next.code;
                break;
            }
        }
        url.append(companyCode);
        url.append("&Quantita=");
        url.append(quantity);
        // The same LoadRowCallback class handles both success and error, and each instance carries
        // the quantity that was sent.
        JsonRequest request = new JsonRequest(AppUtils.buildUrl(AppUtils.currentActivity, url.toString()), new LoadRowCallback(this, quantity), new LoadRowCallback(this, quantity));
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, AppUtils.currentActivity);
    }

    /**
     * A disabled button is also dimmed to 40% opacity so its state is visible.
     */
    public final void setSaveEnabled(boolean enabled) {
        if (enabled) {
            this.confirmButton.setAlpha(1.0f);
        } else {
            this.confirmButton.setAlpha(0.4f);
        }
        this.confirmButton.setEnabled(enabled);
    }

    public final void bindArticle() {
        this.locationText.setText(this.article.location);
        this.articleText.setText(this.article.codiceLungo.trim());
        // Only in operation mode 2, and only when the article has a warehouse, the code gets a
        // suffix; for example ART1 in warehouse W2 shows as "ART1 (W2)".
        if (ImeiSession.operationMode == 2 && !TextUtils.isEmpty(this.article.warehouse)) {
            TextView textView = this.articleText;
            textView.setText(textView.getText().toString() + " (" + this.article.warehouse + ")");
        }
        this.descriptionText.setText(this.article.descrizione);
        this.requestedText.setText(String.valueOf(this.article.quantityRequested));
        this.readCountText.setText(String.valueOf(this.article.quantityRead));
        this.imeiLengthText.setText(String.valueOf(this.article.imeiLength));
        this.maxText.setText(String.valueOf(this.article.maxQuantity));
        this.articleGrid.setVisibility(View.VISIBLE);
        this.detailPanel.setVisibility(View.VISIBLE);
        this.articleInput.getText().clear();
        // The quantity field starts at 1 for each newly bound article.
        this.quantityInput.setText("1");
        this.imeiInput.getText().clear();
        resetScanButtons();
        // flagged -1 means IMEI not managed, so the status row is hidden and save is disabled. 0
        // (optional) and 1 (mandatory) both show the status row and enable save. Any other value
        // leaves the status text and save state as they were.
        int imeiMode = this.article.flagged;
        if (imeiMode != -1) {
            if (imeiMode != 0) {
                if (imeiMode == 1) {
                    this.imeiStatusText.setText("Stato Imei: Obbligatorio");
                    this.articleGrid.setVisibility(View.VISIBLE);
                    this.statusGrid.setVisibility(View.VISIBLE);
                    setSaveEnabled(true);
                }
            } else {
                this.imeiStatusText.setText("Stato Imei: Facoltativo");
                this.articleGrid.setVisibility(View.VISIBLE);
                this.statusGrid.setVisibility(View.VISIBLE);
                setSaveEnabled(true);
            }
        } else {
            this.imeiStatusText.setText("Stato Imei: Non Gestito");
            this.articleGrid.setVisibility(View.VISIBLE);
            setSaveEnabled(false);
            this.statusGrid.setVisibility(View.GONE);
        }
        if (this.autoAddSwitch.isChecked()) {
            addQuantity(false);
        } else {
            this.quantityInput.requestFocus();
        }
    }

    /**
     * Refuses empty text and text shorter than three characters with the same message, so "ab" is
     * refused and "abc" is sent. The text is URL-encoded before GetArticoli is called, with
     * ServerResponseHandler ids 0 and 1.
     */
    public final void searchArticles(String text) {
        if (TextUtils.isEmpty(text)) {
            AppUtils.showMessage(this.rootView, "Ricerca troppo corta. [" + text + "]", 0, android.R.color.holo_red_dark);
        } else if (text.length() < 3) {
            AppUtils.showMessage(this.rootView, "Ricerca troppo corta. [" + text + "]", 0, android.R.color.holo_red_dark);
        } else {
            JsonRequest request = new JsonRequest(AppUtils.buildUrl(AppUtils.currentActivity, "/AndroidMelmetro.svc/GetArticoli?&TestoRic=" + Uri.encode(text)), new ServerResponseHandler(this, text, 0), new ServerResponseHandler(this, text, 1));
            request.retryPolicy = AppUtils.retryPolicy;
            AppUtils.enqueue(request, AppUtils.currentActivity);
        }
    }

    public final void addQuantity(boolean clearAll) {
        // Plus and minus are dimmed while the request is built; each refusal below turns them back
        // on with resetScanButtons.
        this.minusButton.setEnabled(false);
        this.minusButton.setAlpha(0.4f);
        this.plusButton.setEnabled(false);
        this.plusButton.setAlpha(0.4f);
        // An empty or non-numeric quantity field is reported and refused. A non-numeric XPDTQMAX
        // parameter still throws NumberFormatException.
        int parseInt;
        try {
            parseInt = Integer.parseInt(this.quantityInput.getText().toString());
        } catch (NumberFormatException e) {
            AppUtils.showMessage(this.rootView, "Quantità non valida. [" + this.quantityInput.getText().toString() + "]", 0, android.R.color.holo_red_dark);
            resetScanButtons();
            return;
        }
        // A zero quantity is accepted only when clearing all.
        if (parseInt == 0 && !clearAll) {
            AppUtils.showMessage(this.rootView, "Non è possibile aggiungere righe a 0. [" + this.article.codiceLungo + "]", 0, android.R.color.holo_red_dark);
            resetScanButtons();
        } else if (parseInt > Integer.parseInt(AppConfig.getConfig("XPDTQMAX"))) {
            AppUtils.showMessage(this.rootView, "Quantità oltre i limiti - Massimo [" + AppConfig.getConfig("XPDTQMAX") + "]", 0, android.R.color.holo_red_dark);
            resetScanButtons();
        } else {
            if (clearAll) {
                // Clearing turns the quantity into the negative of what has been read, so 4 read
                // gives -4 and a resulting total of 0.
                parseInt = this.article.quantityRead * (-1);
            } else {
                // An empty IMEI field or one with three or more characters passes this check,
                // while one or two characters are refused. An empty field is still refused when
                // the article's IMEI is mandatory (flagged 1).
                if (!(this.imeiInput.getText().toString().length() != 0) || this.imeiInput.getText().toString().length() > 2) {
                    if (this.article.flagged == 1 && StringUtils.isEmpty(this.imeiInput)) {
                        AppUtils.showMessage(this.rootView, "IMEI su Articolo [" + this.article.codiceLungo + "] risulta obbligatorio.", 0, android.R.color.holo_red_dark);
                        resetScanButtons();
                        this.imeiInput.setError("Inserire Imei.");
                        return;
                    }
                } else {
                    AppUtils.showMessage(this.rootView, "Errore. Campo imei deve avere almeno 3 caratteri. [" + this.imeiInput.getText().toString() + "]", 0, android.R.color.holo_red_dark);
                    resetScanButtons();
                    return;
                }
            }
            RigaRiepilogo rigaRipilogo = this.article;
            // With no article bound, the method ends here without a request or a message.
            if (rigaRipilogo != null) {
                if (clearAll) {
                    parseInt = rigaRipilogo.quantityRead * (-1);
                }
                // Without clearing, the delta is the typed quantity parsed again. With 3 read and
                // 5 requested, typing 2 gives a total of 5, which is sent, and typing 3 gives 6,
                // which is refused.
                int delta = clearAll ? parseInt : Integer.parseInt(this.quantityInput.getText().toString());
                RigaRiepilogo rigaRipilogo2 = this.article;
                int total = rigaRipilogo2.quantityRead + delta;
                if (total <= rigaRipilogo2.quantityRequested) {
                    if (total >= 0) {
                        // When clearing, insertRow gets the negative quantity, but it replaces it
                        // with zero and sends mode 0.
                        insertRow(parseInt, clearAll);
                        return;
                    } else {
                        AppUtils.showMessage(this.rootView, "Errore. Melmetro minore di 0. [" + this.article.codiceLungo + "]", 0, android.R.color.holo_red_dark);
                    }
                }
                // Reached when the total exceeds the requested quantity, and also right after the
                // below-zero message.
                AppUtils.showMessage(this.rootView, "Non è possibile aggiungere Quantità su questo articolo. [" + this.article.codiceLungo + "]", 0, android.R.color.holo_red_dark);
                resetScanButtons();
            }
        }
    }
}
