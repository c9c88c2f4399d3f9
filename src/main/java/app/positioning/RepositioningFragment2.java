/*
 * Drives the second repositioning screen, wiring each button, key and text event to small listener
 * objects that call back into this fragment's methods or its static helpers. Every server
 * operation builds a relative URL and passes it through AppUtils.buildUrl. It wraps the URL in a
 * JsonRequest with numbered success and error handlers, applies the shared retry policy and
 * enqueues it. Movement id (StockState.filter), pending movements, search types and history live
 * in static StockState, so handlers and helpers see the same data as the fragment. The current
 * article is held in selectedItem; many methods branch on whether it is null, and its notes field
 * carries the chosen shelf.
 */
package app.positioning;

import app.core.AppConfig;
import requests.JsonRequest;
import app.picking.DismissDialogListener;
import app.picking.MelmetroState;
import app.picking.TextHolder;

import app.handlers.ArticleAliasCallback;
import app.handlers.StringUtils;

import app.almelio.AppUtils;

import app.common.GradientColors;

import app.ui.ActionRunnable;
import app.ui.ResultHandler;

import app.core.CausaleEntry;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.Toast;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;
import app.base.BaseFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.melraren.oasispunta.Generic.ScannerClass;
import com.melraren.oasispunta.Posizionamento.SceltaPosizionamenti;
import com.melraren.oasispunta.R;
import com.melraren.oasispunta.TabbedActivity;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;


import java.util.ArrayList;

/**
 * Second step of the repositioning check: picks a location and an article, sets a quantity and
 * sends requests to AndroidMelmetroRiposizionamento.svc. Shared session data lives in static
 * StockState and MelmetroState, so each instance reads and writes the same state.
 */
public class RepositioningFragment2 extends BaseFragment {

    /**
     * The details grid stays hidden until selectArticle fills it, and resetFields hides it again;
     * the lot grid is shown only when config XSPULOTT is "1".
     */
    public GridLayout gridArticleDetails, gridLotSearch;
    public TextInputEditText locationInput, articleInput, quantityInput, lotInput;
    public ImageButton btnSearch, btnClear,
            btnPrevArticle, btnNextArticle,
            btnLocationScan, btnArticleScan,
            btnPrevLocation, btnNextLocation,
            btnDeleteRow, btnAddRow;
    public Button btnConfirm, btnLotSearch;
    public TextView txtDescription, txtLocationInfo, txtArticleCode;
    public ImageView imgSearchArticle, imgSearchLot, imgSearchLocation;
    public LinearLayout rootLayout, messageContainer;

    /**
     * Article being positioned; null means none is chosen, which changes the URLs of
     * loadArticlesInLocation and checkArticleLocation and how addOrMergeMovement stores movements.
     */
    public ArticleItem2 selectedItem;
    public AppCompatActivity activity;

    public int scanMode = 0;
    /**
     * When true, resetFields leaves the location field disabled with its text and moves focus to
     * the article field instead.
     */
    public boolean locationFixed;

    /**
     * Opens SceltaPosizionamenti from startPositioning; its result goes to MelmetroResponseHandler
     * code 0.
     */
    public ActivityResultLauncher<Intent> positioningLauncher;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_repositioning_step2, container, false);
    }

    @Override
    public final void onViewCreated(View v, Bundle savedInstanceState) {
        // Captured first because requests and preferences below read this field rather than
        // calling getHostActivity again.
        activity = getHostActivity();
        // Messages go to the host activity's shared message layout, so banners show outside this
        // fragment's own view.
        rootLayout = AppUtils.currentActivity.messageLayout;
        messageContainer = v.findViewById(R.id.linearLayoutMessage);
        locationInput = v.findViewById(R.id.editTextLocation);
        imgSearchArticle = v.findViewById(R.id.img_search_article);
        articleInput = v.findViewById(R.id.editText2);
        btnLocationScan = v.findViewById(R.id.imageButton4);
        btnArticleScan = v.findViewById(R.id.imageButton2);
        quantityInput = v.findViewById(R.id.editTextQuantità);
        imgSearchLot = v.findViewById(R.id.img_search_lot);
        btnPrevLocation = v.findViewById(R.id.imageButton7);
        btnNextLocation = v.findViewById(R.id.imageButton9);
        txtLocationInfo = v.findViewById(R.id.textViewLocationInfo);
        txtDescription = v.findViewById(R.id.textView);
        txtArticleCode = v.findViewById(R.id.textArticleCode);
        btnLotSearch = v.findViewById(R.id.btnSearchLot);
        gridArticleDetails = v.findViewById(R.id.gridInfoSelector);
        btnPrevArticle = v.findViewById(R.id.imageButton8);
        btnNextArticle = v.findViewById(R.id.imageButton10);
        btnClear = v.findViewById(R.id.imageButton);
        btnConfirm = v.findViewById(R.id.btnConferma);
        btnSearch = v.findViewById(R.id.img_search);
        lotInput = v.findViewById(R.id.editTextLotto);
        imgSearchLocation = v.findViewById(R.id.img_search_location);
        btnDeleteRow = v.findViewById(R.id.buttonDeleteRow);
        btnAddRow = v.findViewById(R.id.buttonAddRow);
        gridLotSearch = v.findViewById(R.id.gridLotSearch);

        // Hidden until an article is selected.
        gridArticleDetails.setVisibility(View.GONE);

        // One listener class serves many widgets, and the integer passed with the fragment is what
        // selects the action, so changing a number changes what that widget does.
        btnConfirm.setOnClickListener(new ActionClickListener(this, 11));
        btnClear.setOnClickListener(new ActionClickListener(this, 12));
        quantityInput.addTextChangedListener(new FilterWatcher(this, 2));
        btnNextArticle.setOnClickListener(new ActionClickListener(this, 13));
        btnPrevArticle.setOnClickListener(new ActionClickListener(this, 14));

        // Enter-key handling for the location (2), lot (3), article (0) and quantity (1) fields
        // uses the same coded-listener scheme.
        locationInput.setOnKeyListener(new EnterKeyListener(this, 2));
        locationInput.addTextChangedListener(new FilterWatcher(this, 3));
        lotInput.setOnKeyListener(new EnterKeyListener(this, 3));
        lotInput.addTextChangedListener(new FilterWatcher(this, 0));
        imgSearchArticle.setOnClickListener(new ActionClickListener(this, 0));
        imgSearchLocation.setOnClickListener(new ActionClickListener(this, 1));
        btnLocationScan.setOnClickListener(new ActionClickListener(this, 2));
        btnArticleScan.setOnClickListener(new ActionClickListener(this, 3));
        articleInput.addTextChangedListener(new FilterWatcher(this, 1));
        articleInput.setOnKeyListener(new EnterKeyListener(this, 0));
        imgSearchLot.setOnClickListener(new ActionClickListener(this, 4));
        btnPrevLocation.setOnClickListener(new ActionClickListener(this, 5));
        btnNextLocation.setOnClickListener(new ActionClickListener(this, 6));
        btnLotSearch.setOnClickListener(new ActionClickListener(this, 7));
        btnSearch.setOnClickListener(new ActionClickListener(this, 8));
        quantityInput.setOnKeyListener(new EnterKeyListener(this, 1));
        btnAddRow.setOnClickListener(new ActionClickListener(this, 9));
        btnDeleteRow.setOnClickListener(new ActionClickListener(this, 10));

        // Location comes first because article checks refuse to run without one.
        locationInput.requestFocus();
        // The location text is saved only while the field was disabled, so a non-empty restored
        // value means it had been locked and is locked again; a saved article is searched again
        // with its saved shelf to rebuild the selection.
        if (savedInstanceState != null) {
            locationInput.setText(savedInstanceState.getString("ScaffalePrelevaRotation", ""));
            String articoloScelto = savedInstanceState.getString("ArticoloScelto", "");
            String scaffaleScelto = savedInstanceState.getString("ScaffaleScelto", "");
            if (!StringUtils.isEmpty(locationInput))
                locationInput.setEnabled(false);
            if (!TextUtils.isEmpty(articoloScelto))
                searchArticles(articoloScelto, scaffaleScelto);
        }

        // Devices with a built-in scanner hide the article camera-scan button and the
        // next-location button.
        if (AppUtils.isScannerDevice()) {
            btnArticleScan.setVisibility(View.GONE);
            btnNextLocation.setVisibility(View.GONE);
        }

        // Only the exact string "1" shows lot search; any other value hides it.
        if (AppConfig.getConfig("XSPULOTT").equals("1"))
            gridLotSearch.setVisibility(View.VISIBLE);
        else
            gridLotSearch.setVisibility(View.GONE);

        // Requested on every view creation; searchArticles reads the first entry of
        // StockState.items as its search type, so that list must be filled before an article
        // search runs.
        loadSearchTypes();

        // Registering during view creation keeps the call before the fragment is STARTED, which
        // the AndroidX result API requires.
        positioningLauncher = (ActivityResultLauncher<Intent>) registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new MelmetroResponseHandler(this, 0));
    }

    /**
     * Sets the default search-type index from XPDTIART, then asks the server for article search
     * types; success goes to handler 11, failure to 12.
     */
    public final void loadSearchTypes() {
        String XPDTIART = AppConfig.getConfig("XPDTIART");
        // Empty or non-numeric values fall back to 0; for example "2" gives index 2 and "A" gives
        // 0.
        StockState.selectedIndex = TextUtils.isEmpty(XPDTIART) || !AppUtils.isNumeric(XPDTIART) ? 0 : Integer.parseInt(XPDTIART);
        AppConfig.getConfig("XPDTIVVN");
        AppConfig.getConfig("XPDTIPRM");

        String url = "/AndroidMelmetroRiposizionamento.svc/GetTipiRicercaArticolo?";
        url = AppUtils.buildUrl(activity, url);

        JsonRequest request = new JsonRequest(url, new MelmetroResponseHandler(this, 11), new MelmetroResponseHandler(this, 12));
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, activity);
    }

    /**
     * Saves the positioning for movement StockState.filter, tagged with device MAC address,
     * warehouse and user from preferences. Success goes to SearchResponseHandler code 1, which
     * also gets the MAC address and user.
     */
    public final void saveMelmetro() {
        String macAddress = AppUtils.getPreferences(activity).getString("MacAddress", "");
        String magazzino = AppUtils.getPreferences(getHostActivity()).getString("Magazzino", "");
        String operatore = AppUtils.getPreferences(getHostActivity()).getString("Username", "");
        // The massive id is the movement id itself only when the current movement is flagged
        // massive ("1"); otherwise an empty parameter is sent.
        String idPrelievoMassivo = StockState.currentOrEmpty().massive.equals("1") ? StockState.filter : "";

        String url = "/AndroidMelmetroRiposizionamento.svc/SalvaMelmetroRiposizionamento?IdMov=" + StockState.filter +
                "&HostName=" + macAddress +
                "&CodiceUnitaS=" + magazzino +
                "&Operatore=" + operatore +
                "&IdPrelMassivo=" + idPrelievoMassivo;
        url = AppUtils.buildUrl(getHostActivity(), url);

        JsonRequest request = new JsonRequest(url, new SearchResponseHandler(this, macAddress, operatore, 1), new MelmetroResponseHandler(this, 22));

        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, getHostActivity());
    }


    /**
     * Reports this device's connection for the current movement with fixed Stato=0 and Tipo=P;
     * handlers 4 and 5 take the reply.
     */
    public static void updateConnections(RepositioningFragment2 fragment) {
        String hostName = AppUtils.getPreferences(fragment.activity).getString("MacAddress", "");
        String url = "/AndroidMelmetroRiposizionamento.svc/AggiornaConnessioni?IdMov=" + StockState.filter +
                "&HostName=" + hostName +
                "&Stato=0&Tipo=P";
        url = AppUtils.buildUrl(fragment.activity, url);

        JsonRequest request = new JsonRequest(url, new MelmetroResponseHandler(fragment, 4),
                new MelmetroResponseHandler(fragment, 5));

        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, fragment.activity);
    }


    /**
     * Lists articles in a location; b is handed unchanged to ResultHandler code 2.
     */
    public final void loadArticlesInLocation(String scaffale, boolean b) {
        String magazzino = AppUtils.getPreferences(getHostActivity()).getString("Magazzino", "");
        // Unlike saveMelmetro, the massive id here is the current movement's code rather than
        // StockState.filter.
        String idMassivo = StockState.currentOrEmpty().massive.equals("1") ? StockState.currentOrEmpty().code : "";
        String url;

        // With a selected article, the scaffale argument goes out as lczId along with the
        // article's shelf (notes) and code. Without one, the shelf is the location field's text,
        // the article is empty and scaffale is not sent.
        if (selectedItem != null)
            url = "/AndroidMelmetroRiposizionamento.svc/GetArtInLocazione?CodiceUnitaS=" + magazzino +
                    "&lczId=" + scaffale +
                    "&Scaffale=" + selectedItem.notes +
                    "&Articolo=" + selectedItem.articleCode +
                    "&IdPrelMassivo=" + idMassivo;
        else
            url = "/AndroidMelmetroRiposizionamento.svc/GetArtInLocazione?CodiceUnitaS=" + magazzino + "&Scaffale=" + locationInput.getText().toString() + "&Articolo=" + "&IdPrelMassivo=" + idMassivo;

        url = AppUtils.buildUrl(this.activity, url);

        JsonRequest request = new JsonRequest(url, new ResultHandler(this, b, 2),
                new MelmetroResponseHandler(this, 8));

        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, this.activity);
    }

    /**
     * An already set movement id means a positioning is active, so it only confirms and starts the
     * background thread. Otherwise the user picks a positioning in SceltaPosizionamenti, which
     * receives mode as "ModeAabbass".
     */
    public final void startPositioning(int mode) {
        if (!TextUtils.isEmpty(StockState.filter)) {
            AppUtils.showMessage(rootLayout, "Posizionamento e Log inizializzati con successo.", Toast.LENGTH_SHORT, android.R.color.holo_green_dark);
            startTabbedThread();
        } else {
            Intent intent = new Intent(this.activity, SceltaPosizionamenti.class);
            intent.putExtra("ModeAabbass", mode);
            positioningLauncher.launch(intent);
        }
    }

    // starts the background thread only if it is not already running
    public static void startTabbedThread() {
        // The thread is kept in static MelmetroState, so the alive check also sees a thread
        // started by another fragment instance. It is created only when LPTABBAS is "1", and
        // XSPUMILS must then hold an integer because Integer.parseInt throws on anything else.
        if (MelmetroState.alertThread == null || !MelmetroState.alertThread.isAlive())
            if (AppConfig.getConfig("LPTABBAS").equals("1")) {
                int interval = Integer.parseInt(AppConfig.getConfig("XSPUMILS"));
                TabbedActivity tabbedActivity = AppUtils.currentActivity;
                MelmetroState.alertThread = new Thread(new ActionRunnable(tabbedActivity, tabbedActivity, interval, 1));
                MelmetroState.alertThread.start();
            }
    }

    /**
     * Rejects empty and short codes with the same message, then searches articles using the first
     * loaded search type with "|POSIZIONAMENTO" appended. location rides along to
     * SearchResponseHandler code 0.
     */
    public final void searchArticles(String scannedData, String location) {
        if (TextUtils.isEmpty(scannedData)) {
            AppUtils.showMessage(rootLayout, "Errore. Ricerca troppo corta.", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
        } else {
            // Four characters is the minimum; "ABC" is rejected and "ABCD" is searched.
            if (scannedData.length() < 4) {
                AppUtils.showMessage(rootLayout, "Errore. Ricerca troppo corta.", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
            } else {
                if (scannedData.length() > 15)    //STRING IS TOO LONG, CUT IT
                    scannedData = scannedData.substring(0, 15);

                String url = "/AndroidMelmetroRiposizionamento.svc/RicercaArticoli?Codice=" + scannedData + "&TipoRicerca=" + ((TextHolder) StockState.items.get(0)).value + "|POSIZIONAMENTO";

                url = AppUtils.buildUrl(this.activity, url);

                JsonRequest request = new JsonRequest(url,
                        new SearchResponseHandler(this, scannedData, location, 0),
                        new MelmetroResponseHandler(this, 6));

                request.retryPolicy = AppUtils.retryPolicy;
                AppUtils.enqueue(request, this.activity);
            }
        }
    }

    /**
     * Looks up a scanned location in the user's warehouse after length and lowering checks;
     * success goes to handler 9, failure to 10.
     */
    public final void searchLocation(String scannedData) {
        if (TextUtils.isEmpty(scannedData)) {
            AppUtils.showMessage(rootLayout, "Errore. Locazione troppo corta.", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
        } else {
            if (scannedData.length() < 4) {
                AppUtils.showMessage(rootLayout, "Errore. Locazione troppo corta.", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
            } else {
                // During a lowering only the movement's start shelf is accepted, compared without
                // case, so "a01" matches "A01" but "A02" is refused.
                if (StockState.currentOrEmpty().isLowering() && !scannedData.equalsIgnoreCase(StockState.currentOrEmpty().fromLocation)) {
                    AppUtils.showMessage(rootLayout, "Errore. Lo scaffale di partenza non è corretto [" + scannedData + "]", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                } else {
                    String url = "/AndroidMelmetroRiposizionamento.svc/RicercaLocazione?CodiceUnitaS=" + AppUtils.getPreferences(getHostActivity()).getString("Magazzino", "") + "&Locazione=" + scannedData;
                    url = AppUtils.buildUrl(this.activity, url);

                    JsonRequest request = new JsonRequest(url, new MelmetroResponseHandler(this, 9), new MelmetroResponseHandler(this, 10));
                    request.retryPolicy = AppUtils.retryPolicy;
                    AppUtils.enqueue(request, this.activity);
                }
            }
        }
    }

    /**
     * Finds the first pending movement whose shelfCode, code and locationId match the three
     * arguments (the description argument is compared with shelfCode). With no article selected it
     * only starts a search for that code; otherwise it copies the movement into the selection and
     * fills the form.
     */
    public final void selectArticle(String articleCode, String articleDescription, String location) {
        ArticleItem innerClickedObj = null;
        for (ArticleItem object : StockState.pendingItems) { //GET THE ARTICLE FROM THE PENDING LIST
            if (object.shelfCode.equals(articleDescription) &&
                    object.code.equals(articleCode) &&
                    object.locationId.equals(location)) {
                innerClickedObj = object;
                break;
            }
        }
        if (selectedItem == null) {
            searchArticles(innerClickedObj.code, "");
        } else {
            // extraInfo becomes the pending residual, which updateDispatchLocation later checks
            // the quantity against; notes becomes the shelf id.
            selectedItem.extraInfo = innerClickedObj.quantity;
            selectedItem.notes = innerClickedObj.locationId;
            selectedItem.status = articleDescription;

            if (!StockState.currentOrEmpty().isLowering()) {
                selectedItem.quantity = innerClickedObj.quantity;
                quantityInput.setText(selectedItem.quantity);
            }

            txtArticleCode.setText(selectedItem.unit);
            txtDescription.setText(selectedItem.description);
            txtLocationInfo.setText(selectedItem.code.trim());

            // The steps run in order, so a pack size overrides the pending quantity and the zero
            // fallback runs last. For example a pending "5" with pack size 12 becomes "12" in red;
            // pack 0 with quantity "0" becomes "1".
            if (selectedItem.getPackSize() > 0) {
                selectedItem.quantity = String.valueOf(selectedItem.getPackSize());
                quantityInput.setText(selectedItem.quantity);
                quantityInput.setTextColor(Color.RED);
                quantityInput.setHint("Qta Imballo");

            } else {
                quantityInput.setTextColor(Color.BLACK);
                quantityInput.setHint("Quantità");
            }

            if (selectedItem.getQuantity() == 0) {
                selectedItem.quantity = "1";
                quantityInput.setText("1");
            }

            // After a selection the article field is cleared for the next scan, the location is
            // locked and focus moves to quantity.
            gridArticleDetails.setVisibility(View.VISIBLE);
            articleInput.setText("");
            locationInput.setEnabled(false);
            quantityInput.requestFocus();
        }
    }

    /**
     * Makes sure a location is known before listing or checking articles, then picks the massive
     * or the normal path. barcode is sent as the location id, and performAction passes an empty
     * one.
     */
    public static void checkArticleLocation(RepositioningFragment2 f, String barcode, boolean b) {
        if (f.selectedItem != null) {
            // A selected article without a shelf takes the typed location; if that field is empty
            // too, the check stops and the article field is cleared.
            if (TextUtils.isEmpty(f.selectedItem.notes)) {
                if (StringUtils.isEmpty(f.locationInput)) {   //controllo se location è vuota
                    AppUtils.showMessage(f.rootLayout, "Errore. Devi prima inserire una locazione. [" + f.selectedItem.code + "]", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                    f.articleInput.setText("");
                    return;
                } else {
                    f.selectedItem.notes = f.locationInput.getText().toString();
                }
            }
        } else {
            if (StringUtils.isEmpty(f.locationInput)) {   //controllo se location è vuota
                AppUtils.showMessage(f.rootLayout, "Errore. Devi prima inserire una locazione.", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                return;
            }
        }

        // Massive movements are checked on the server with the selection's shelf and article code,
        // or with the typed location and an empty article. Success goes to SearchCallback; other
        // movements go to loadArticlesInLocation.
        if (StockState.currentOrEmpty().massive.equals("1")) {
            String magazzino = AppUtils.getPreferences(f.getHostActivity()).getString("Magazzino", "");
            String locazione;
            String articolo = "";
            if (f.selectedItem != null) {
                locazione = f.selectedItem.notes;
                articolo = (f.selectedItem.articleCode);
            } else {
                locazione = f.locationInput.getText().toString();
            }

            String url = "/AndroidMelmetroRiposizionamento.svc/VerificaArticoloMassivo?" +
                    "&CodiceUnitaS=" + magazzino +
                    "&Scaffale=" + locazione +
                    "&Articolo=" + articolo +
                    "&IdMassivo=" + StockState.currentOrEmpty().code +
                    "&lczid=" + barcode;
            url = AppUtils.buildUrl(f.getHostActivity(), url);

            JsonRequest request = new JsonRequest(url, new SearchCallback(f, barcode, b, 0), new MelmetroResponseHandler(f, 7));

            request.retryPolicy = AppUtils.retryPolicy;
            AppUtils.enqueue(request, f.getHostActivity());
        } else {
            f.loadArticlesInLocation(barcode, b);
        }
    }

    /**
     * Empty input is ignored silently; otherwise the lot must be 3 to 8 characters inclusive. "AB"
     * and a 9-character lot are rejected, "ABC" and "ABCDEFGH" are searched. Success goes to
     * GradientColors code 6 with the lot text.
     */
    public final void searchLot(String scannedData) {
        if (TextUtils.isEmpty(scannedData))
            return;
        if (scannedData.length() < 3 || scannedData.length() > 8) {
            AppUtils.showMessage(rootLayout, "Lunghezza Ricerca Lotto non corretta [3Min - 8Max]", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
        } else {
            String magazzino = AppUtils.getPreferences(activity).getString("Magazzino", "");
            String dispositivo = AppUtils.getPreferences(activity).getString("MacAddress", "");
            String operatore = AppUtils.getPreferences(activity).getString("Username", "");
            String url = "/AndroidMelmetroRiposizionamento.svc/RicercaLotto?Lotto=" + scannedData +
                    "&Magazzino=" + magazzino +
                    "&Operatore=" + operatore +
                    "&Hostname=" + dispositivo;

            url = AppUtils.buildUrl(getHostActivity(), url);

            JsonRequest request = new JsonRequest(url, new GradientColors(this, 6, scannedData),
                    new MelmetroResponseHandler(this, 17));

            request.retryPolicy = AppUtils.retryPolicy;
            AppUtils.enqueue(request, getHostActivity());
        }
    }


    /**
     * The dialog cannot be cancelled, so the user must answer; "NO" uses DismissDialogListener
     * code 4 and "SI" uses RelocationClickListener code 2.
     */
    public static void askAddAnother(RepositioningFragment2 fragment) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(fragment.activity);
        builder.setCancelable(false);
        builder.setMessage("Vuoi effettuare un altro Posizionamento?");
        builder.setNegativeButton("NO", new DismissDialogListener(4));

        builder.setPositiveButton("SI", new RelocationClickListener(fragment, 2));
        builder.show();
    }


    /**
     * Closes movement StockState.filter; user and device are not sent in the URL but passed to
     * SearchResponseHandler code 2.
     */
    public static void closeMelmetro(RepositioningFragment2 fragment) {
        String operatore = AppUtils.getPreferences(fragment.getHostActivity()).getString("Username", "");
        String dispositivo = AppUtils.getPreferences(fragment.getHostActivity()).getString("MacAddress", "");

        String url = "/AndroidMelmetroRiposizionamento.svc/ChiudiMelmetro?IdMov=" + StockState.filter;
        url = AppUtils.buildUrl(fragment.getHostActivity(), url);


        JsonRequest request = new JsonRequest(url, new SearchResponseHandler(fragment, dispositivo, operatore, 2), new MelmetroResponseHandler(fragment, 27));
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, fragment.getHostActivity());
    }

    /**
     * With no selected article, a movement whose movementKey is already pending is merged by
     * adding quantities; with a selection it is always appended.
     */
    public static void addOrMergeMovement(RepositioningFragment2 fragment, ArticleItem a) {
        ArticleItem temp = null;
        if (fragment.selectedItem == null) { //add movement to pending list
            for (ArticleItem innerObject : StockState.pendingItems) {
                if (innerObject.movementKey.equals(a.movementKey)) { //movement already in list
                    temp = innerObject;
                    break;
                }
            }
            if (temp == null) {
                StockState.pendingItems.add(a); //movement not present in list, add it
            } else { // SOMMA QUANTITA
                // A quantity that does not parse as an integer counts as 0, so "3" plus "4" gives
                // "7" and "3" plus "x" or "2.5" gives "3".
                int pendingQuantity = 0, newQuantity = 0;
                try {
                    pendingQuantity = Integer.parseInt(temp.quantity);
                } catch (Exception e) {
                }
                try {
                    newQuantity = Integer.parseInt(a.quantity);
                } catch (Exception e) {
                }
                temp.quantity = String.valueOf(pendingQuantity + newQuantity);
            }
        } else {
            StockState.pendingItems.add(a);
        }
    }

    /**
     * Uses the first history entry keyed FlagMultiSessione; the footer's later button shows only
     * for "1", and a missing entry hides it.
     */
    public static void updateMultiSessionVisibility(RepositioningFragment2 fragment) {
        String flagMultiSessione = "";
        for (CausaleEntry object : StockState.history) {
            if (object.key.equals("FlagMultiSessione")) {
                flagMultiSessione = object.value;
                break;
            }
        }
        if (flagMultiSessione.equals("1")) {  //show multisession button
            AppUtils.currentActivity.footerFragment.laterButton.setVisibility(View.VISIBLE);
        } else {
            AppUtils.currentActivity.footerFragment.laterButton.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the server about the start location of movement StockState.filter; handlers 18 and 19
     * take the reply.
     */
    public static void verifyDispatchLocation(RepositioningFragment2 fragment) {
        String url = "/AndroidMelmetroRiposizionamento.svc/VrfDispLczPartenza?IdMov=" + StockState.filter;
        url = AppUtils.buildUrl(fragment.getHostActivity(), url);

        JsonRequest request = new JsonRequest(url, new MelmetroResponseHandler(fragment, 18), new MelmetroResponseHandler(fragment, 19));
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, fragment.getHostActivity());
    }

    /**
     * Checks in order: an article is selected, its quantity is above 0, it has a shelf, and the
     * quantity does not exceed the residual in extraInfo. Only then does it send the
     * start-location update; the first failing check shows its message and nothing is sent.
     */
    public static void updateDispatchLocation(RepositioningFragment2 fragment) {
        if (fragment.selectedItem == null) {
            AppUtils.showMessage(fragment.rootLayout, "Errore. Articolo non selezionato", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
        } else {
            if (fragment.selectedItem.getQuantity() <= 0) {
                AppUtils.showMessage(fragment.rootLayout, "Errore. Quantità inserita non valida [" + fragment.selectedItem.quantity + "]", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
            } else {
                if (TextUtils.isEmpty(fragment.selectedItem.notes)) {
                    AppUtils.showMessage(fragment.rootLayout, "Errore. Scaffale non selezionato", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                } else {
                    // For example quantity 6 against residual 5 is refused, while 5 against 5 is
                    // sent.
                    if ((double) fragment.selectedItem.getQuantity() > (double) fragment.selectedItem.getExtrainfo()) {
                        AppUtils.showMessage(fragment.rootLayout, "Errore. Quantità maggiore del residuo.", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                    } else {
                        String operatore = AppUtils.getPreferences(fragment.activity).getString("Username", "");
                        String dispositivo = AppUtils.getPreferences(fragment.activity).getString("MacAddress", "");

                        String url = "/AndroidMelmetroRiposizionamento.svc/AggLczPartenza?IdMov=" + StockState.filter + "&IdLczPartenza=" + fragment.selectedItem.notes
                                + "&Quantita=" + fragment.selectedItem.quantity
                                + "&Operatore=" + operatore
                                + "&Hostname=" + dispositivo;

                        url = AppUtils.buildUrl(fragment.activity, url);

                        JsonRequest request = new JsonRequest(url, new MelmetroResponseHandler(fragment, 2), new MelmetroResponseHandler(fragment, 3));

                        request.retryPolicy = AppUtils.retryPolicy;
                        AppUtils.enqueue(request, fragment.activity);
                    }
                }
            }
        }
    }

    /**
     * Sets RESULT_CANCELED with the host's own intent, adds the movement id under "PosizMovID" to
     * that intent and finishes the host activity.
     */
    public static void finishWithResult(RepositioningFragment2 fragment) {
        AppUtils.currentActivity.setResult(Activity.RESULT_CANCELED, AppUtils.currentActivity.getIntent());
        AppUtils.currentActivity.getIntent().putExtra("PosizMovID", StockState.filter);
        AppUtils.currentActivity.finish();
    }

    /**
     * Counts server connections for this device's MAC address; handlers 13 and 14 take the reply.
     */
    public static void countConnections(RepositioningFragment2 fragment) {
        String macAddress = AppUtils.getPreferences(fragment.getHostActivity()).getString("MacAddress", "");
        String url = "/AndroidMelmetroRiposizionamento.svc/ContaConnessioni?HostName=" + macAddress;
        url = AppUtils.buildUrl(fragment.getHostActivity(), url);
        JsonRequest request = new JsonRequest(url, new MelmetroResponseHandler(fragment, 13), new MelmetroResponseHandler(fragment, 14));
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, fragment.getHostActivity());
    }

    /**
     * Clears the selection and article field; the location is cleared and reopened only when it is
     * not fixed.
     */
    public static void resetFields(RepositioningFragment2 fragment) {
        fragment.selectedItem = null;
        fragment.gridArticleDetails.setVisibility(View.GONE);
        fragment.articleInput.setText("");
        if (!fragment.locationFixed) {
            fragment.locationInput.setEnabled(true);
            fragment.locationInput.setText("");
            fragment.locationInput.requestFocus(); // set focus here
        } else {
            fragment.articleInput.requestFocus();
        }
        // This focus request runs last, so when lot search is enabled the lot field wins over the
        // focus set just above.
        if (AppConfig.getConfig("XSPULOTT").equals("1")) {
            fragment.lotInput.requestFocus(); // set focus here
        }
    }

    /**
     * The empty list is handed to ArticleAliasCallback with the movement id and code 24. The
     * printer list comes from the picking service with Mode=2, not the repositioning service.
     */
    public static void loadPrinters(RepositioningFragment2 fragment, String movementId) {
        ArrayList printers = new ArrayList<>();
        String url = AppUtils.buildUrl(fragment.activity, "/AndroidMelmetroPrelievo.svc/GetStampanti?Mode=2");
        JsonRequest request = new JsonRequest(url, new ArticleAliasCallback(fragment, printers, movementId, 24), new MelmetroResponseHandler(fragment, 23));
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, fragment.activity);
    }

    /**
     * The integrator is built on the host activity, so the scan result comes back to that
     * activity's result callback under requestCode, not to this fragment.
     */
    public static void startScanner(RepositioningFragment2 fragment, int requestCode) {
        AppUtils.setScannerActive(fragment.rootLayout.getContext(), true);
        IntentIntegrator scanner = new IntentIntegrator(fragment.getHostActivity());
        scanner.setCaptureActivity(ScannerClass.class);
        scanner.setOrientationLocked(false);
        scanner.setBeepEnabled(true);
        scanner.setRequestCode(requestCode);
        scanner.initiateScan();
    }

    /**
     * Massive movements first ask the server whether the massive set is complete (handlers 20 and
     * 21); any other movement is saved directly.
     */
    public static void checkMassiveComplete(RepositioningFragment2 fragment) {
        if (StockState.currentOrEmpty().massive.equals("1")) {
            String url = "/AndroidMelmetroRiposizionamento.svc/IsMassivoCompleto?IdMassivo=" + StockState.filter;
            url = AppUtils.buildUrl(fragment.getHostActivity(), url);
            JsonRequest request = new JsonRequest(url, new MelmetroResponseHandler(fragment, 20), new MelmetroResponseHandler(fragment, 21));
            request.retryPolicy = AppUtils.retryPolicy;
            AppUtils.enqueue(request, fragment.getHostActivity());
        } else {
            fragment.saveMelmetro();
        }
    }

    /**
     * Re-enables the footer's confirm button and restores full opacity.
     */
    public static void enableConfirmButton(RepositioningFragment2 fragment) {
        AppUtils.currentActivity.footerFragment.confirmButton.setEnabled(true);
        AppUtils.currentActivity.footerFragment.confirmButton.setAlpha(1);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Mirrors onViewCreated: the location is saved only while locked, and the article code
        // with its shelf only when one is selected.
        if (!locationInput.isEnabled())
            outState.putString("ScaffalePrelevaRotation", locationInput.getText().toString());
        if (selectedItem != null) {
            outState.putString("ArticoloScelto", selectedItem.articleCode);
            outState.putString("ScaffaleScelto", selectedItem.notes);
        }
    }

    /**
     * The "Da Prelevare"/"Tutti" button (its text is set when a positioning is chosen): for a
     * lowering it looks up the lowering's start shelf, which is what is left to pick; otherwise it
     * lists every article at the location, as "Conferma" does.
     */
    public static void performAction(RepositioningFragment2 fragment) {
        // Fade-in gives visual feedback on the button.
        fragment.btnLotSearch.startAnimation(android.view.animation.AnimationUtils.loadAnimation(fragment.getActivity(), android.R.anim.fade_in));
        if (StockState.currentOrEmpty().isLowering()) {
            fragment.searchLocation(StockState.currentOrEmpty().fromLocation);
        } else {
            // Clearing the selection sends checkArticleLocation down its no-article branch, which
            // needs a typed location and lists every article there.
            fragment.selectedItem = null;
            checkArticleLocation(fragment, "", true);
        }
    }
}
