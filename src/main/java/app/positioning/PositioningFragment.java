/*
 * Drives the positioning screen: the user picks an article and one of its stock locations, enters
 * a destination shelf and a quantity, and sends them through the AggLczArrivo service.
 * onViewCreated binds the views and routes clicks, keys and text changes to ActionClickListener2,
 * SearchKeyListener and FieldTextWatcher, each tagged with a kind number. The search methods build
 * service URLs from StockState and stored preferences and queue JsonRequests whose results go to
 * handler objects. State shared between steps lives in article, selectedItem, fastMode and the
 * enabled state of locationInput. confirmArrival requires the location input to be locked, and
 * resetForm clears the form for the next article.
 */
package app.positioning;

import app.core.AppConfig;
import requests.JsonRequest;
import app.picking.TextHolder;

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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.melraren.oasispunta.Generic.ScannerClass;
import com.melraren.oasispunta.R;

import java.util.Iterator;

import app.almelio.AppUtils;
import app.handlers.StringUtils;
import app.handlers.ArticleAliasCallback;
import app.common.GradientColors;
import androidx.appcompat.app.AppCompatActivity;
import com.google.zxing.integration.android.IntentIntegrator;

public class PositioningFragment extends app.base.BaseFragment {
    public ImageView articleIcon;
    public ImageView lotIcon;
    public ImageView locationIcon;
    public TextInputEditText locationInput;

    public TextInputEditText articleSearchInput;
    public TextInputEditText lotSearchInput;
    public TextInputEditText quantityInput;
    public ImageButton searchArticleButton;
    public ImageButton searchLotButton;
    public ImageButton scanButton;
    public ImageButton clearArticleButton;
    public ImageButton clearLotButton;
    public ImageButton locationSearchButton;
    public ImageButton locationScanButton;
    public ImageButton increaseButton;
    public ImageButton decreaseButton;
    public Button saveButton;

    public TextView articleCodeText;
    public TextView articleDescText;

    public TextView articleLotText;
    public TextView expiryText;
    public TextView clientText;
    public TextView providerText;
    public TextView stockText;

    public GridLayout detailGrid;
    public GridLayout lottoGrid;

    public RecyclerView resultList;

    public LinearLayout messageLayout;

    /**
     * The article being positioned. selectItem, confirmArrival and loadArticleInLocation all
     * dereference it, so it must be set before any of them runs. resetForm sets it back to null.
     */
    public ArticleItem2 article;
    /**
     * The location picked by selectItem from StockState.scannedItems. confirmArrival takes the
     * residual quantity, id, packaging and lot details from it.
     */
    public LocationItem selectedItem;
    public ImageButton confirmButton;
    /**
     * In fast mode resetForm keeps the locked location for the next article, and selectItem leaves
     * focus on the quantity field.
     */
    public boolean fastMode;

    /**
     * Set in onViewCreated. searchArticle, searchLocation and loadArticleInLocation use it to
     * build the URL and to queue the request, so they only work once the view has been created.
     */
    public AppCompatActivity host;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_single_packaging, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        host = (AppCompatActivity) getActivity();
        // Messages go to the current activity's message layout rather than to a view of this
        // fragment, so every error of this screen appears there.
        messageLayout=AppUtils.currentActivity.messageLayout;
        this.articleIcon = view.findViewById(R.id.article_icon);
        this.lotIcon = view.findViewById(R.id.lot_icon);
        this.locationInput = view.findViewById(R.id.location_input);
        this.articleSearchInput = view.findViewById(R.id.article_input);
        this.quantityInput = view.findViewById(R.id.quantity_input);
        this.searchArticleButton = view.findViewById(R.id.search_article_btn);
        this.searchLotButton = view.findViewById(R.id.search_lot_btn);
        this.locationScanButton = view.findViewById(R.id.scan_location_btn);
        this.saveButton = view.findViewById(R.id.save_btn);
        this.articleCodeText = view.findViewById(R.id.article_code);
        this.articleDescText = view.findViewById(R.id.article_description);
        this.articleLotText = view.findViewById(R.id.article_lot);
        this.detailGrid = view.findViewById(R.id.grid_article_details);

        this.clearArticleButton = view.findViewById(R.id.clear_btn0);
        this.clearLotButton = view.findViewById(R.id.clear_btn);

        this.scanButton = view.findViewById(R.id.scan_btn0);
        this.locationSearchButton = view.findViewById(R.id.search_location_btn);
        this.resultList = view.findViewById(R.id.recycler_view);
        this.confirmButton = view.findViewById(R.id.confirm_btn);
        this.lottoGrid = view.findViewById(R.id.grid_lotto);
        this.lotSearchInput = view.findViewById(R.id.lotto_input);
        this.locationIcon = view.findViewById(R.id.location_btn);

        this.decreaseButton = view.findViewById(R.id.dec_btn);
        this.increaseButton = view.findViewById(R.id.inc_btn);
        this.expiryText = view.findViewById(R.id.tag_scadenza);
        this.clientText = view.findViewById(R.id.tag_cliente);
        this.providerText = view.findViewById(R.id.tag_fornitore);
        this.stockText = view.findViewById(R.id.tag_lotto);

        resultList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The article detail grid stays hidden until selectItem shows it.
        detailGrid.setVisibility(View.GONE);

        // Each listener gets the fragment plus a kind number. The same class serves several views,
        // so the number is what tells them apart.
        this.scanButton.setOnClickListener(new ActionClickListener2(this, 6));
        quantityInput.addTextChangedListener(new FieldTextWatcher(this, 3));
        quantityInput.setOnKeyListener(new SearchKeyListener(this, 2));
        lotSearchInput.setOnKeyListener(new SearchKeyListener(this, 3));
        locationIcon.setOnClickListener(new ActionClickListener2(this, 9));
        increaseButton.setOnClickListener(new ActionClickListener2(this, 10));
        decreaseButton.setOnClickListener(new ActionClickListener2(this, 11));
        clearLotButton.setOnClickListener(new ActionClickListener2(this, 12));
        clearArticleButton.setOnClickListener(new ActionClickListener2(this, 13));
        this.locationInput.setOnKeyListener(new SearchKeyListener(this, 0));
        this.locationInput.addTextChangedListener(new FieldTextWatcher(this, 0));
        this.articleIcon.setOnClickListener(new ActionClickListener2(this, 0));
        this.searchArticleButton.setOnClickListener(new ActionClickListener2(this, 1));
        this.searchLotButton.setOnClickListener(new ActionClickListener2(this, 2));
        articleSearchInput.addTextChangedListener(new FieldTextWatcher(this, 1));
        articleSearchInput.setOnKeyListener(new SearchKeyListener(this, 1));
        this.lotIcon.setOnClickListener(new ActionClickListener2(this, 3));
        this.locationSearchButton.setOnClickListener(new ActionClickListener2(this, 4));
        this.locationScanButton.setOnClickListener(new ActionClickListener2(this, 5));
        this.saveButton.setOnClickListener(new ActionClickListener2(this, 7));
        this.confirmButton.setOnClickListener(new ActionClickListener2(this, 8));

        lotSearchInput.addTextChangedListener(new FieldTextWatcher(this, 2));
        // Focus starts on the article search field, the first step of the flow.
        articleSearchInput.requestFocus();

        // On a scanner device the location scan button and the lot search button are hidden.
        if (AppUtils.isScannerDevice()) {
            locationScanButton.setVisibility(View.GONE);
            searchLotButton.setVisibility(View.GONE);
        }

        // The lot grid is shown only when XSPULOTT is exactly "1"; any other value hides it.
        if (AppConfig.getConfig("XSPULOTT").equals("1")) {
            lottoGrid.setVisibility(View.VISIBLE);
        } else
            lottoGrid.setVisibility(View.GONE);

        // Only an exact "0" hides these tags; any other value leaves them as the layout set them.
        if (AppConfig.getConfig("XSPULOTE").equals("0")) {
            expiryText.setVisibility(View.GONE);
            stockText.setVisibility(View.GONE);
        }

        if (AppConfig.getConfig("XSPULOCL").equals("0")) {
            clientText.setVisibility(View.GONE);
            providerText.setVisibility(View.GONE);
        }
        if (savedInstanceState != null) {
            String savedArticle = savedInstanceState.getString("ArticoloScelto");
            String selectedShelf = savedInstanceState.getString("ScaffaleScelto");
            // The saved location is read with a default of "", so a state saved without a locked
            // location restores an empty field.
            this.locationInput.setText(savedInstanceState.getString("LocazioneRipo", ""));


            // onSaveInstanceState writes the article and the shelf together, so both are present
            // or neither is. The article search is repeated only when both are there.
            if (!TextUtils.isEmpty(savedArticle) && !TextUtils.isEmpty(selectedShelf))
                this.searchArticle(savedArticle, selectedShelf);

            // a restored location stays locked
            if (!StringUtils.isEmpty(this.locationInput))
                this.locationInput.setEnabled(false);

        }


    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Only a locked (disabled) location is saved. An editable one is treated as not yet chosen
        // and is lost on recreation.
        if (!this.locationInput.isEnabled())
            outState.putString("LocazioneRipo", this.locationInput.getText().toString());

        // The selected location's id is saved as the shelf and is passed back to searchArticle
        // after restore.
        if (this.article != null) {
            outState.putString("ArticoloScelto", this.article.articleCode);
            outState.putString("ScaffaleScelto", this.selectedItem.id);
        }
    }

    /**
     * Looks up an article code on the service. Empty codes and codes under 4 characters are
     * rejected with a message, and codes over 15 characters are cut down.
     */
    public final void searchArticle(String code, String shelf) {
        if (TextUtils.isEmpty(code)) {
            AppUtils.showMessage(this.messageLayout,  "Errore. Ricerca troppo corta.", 0,  android.R.color.holo_red_dark);
            return;
        }
        if (code.length() < 4) {
            AppUtils.showMessage(this.messageLayout,  "Errore. Ricerca troppo corta.", 0,  android.R.color.holo_red_dark);
            return;
        }
        // Example: "ABCDEFGHIJKLMNOPQ" (17 characters) is sent as "ABCDEFGHIJKLMNO".
        if (code.length() > 15)
            code = code.substring(0, 15);

        // The search type is the value of the first StockState.items entry (a TextHolder) followed
        // by the "|POSIZIONAMENTO" marker. StockState.items must hold at least one entry, or
        // get(0) throws.
        String url = StringUtils.finishMessage(StringUtils.buildPrefix("/AndroidMelmetroRiposizionamento.svc/RicercaArticoli?Codice=", code, "&TipoRicerca="),  ((TextHolder) StockState.items.get(0)).value, "|POSIZIONAMENTO");
        String serviceUrl = AppUtils.buildUrl(this.host,url);

        // The success listener receives the shortened code, the shelf and kind 4 along with the
        // response. Errors go to ResponseHandler kind 1.
        JsonRequest request = new JsonRequest(serviceUrl, new ArticleAliasCallback(this, code, shelf, 4), new ResponseHandler(this, 1));

        AppCompatActivity host = this.host;

        // Every request on this screen uses the shared retry policy from AppUtils.
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, host);
    }

    public final void searchLocation(String location) {
        // The length checks apply to the normalized value, so a raw input can pass or fail
        // depending on what normalizeCode changes.
        String processed = AppUtils.normalizeCode(location);

        if (TextUtils.isEmpty(processed)) {
            AppUtils.showMessage(this.messageLayout, "Errore. Locazione troppo corta.", 0, android.R.color.holo_red_dark);
            return;
        }
        if (processed.length() < 4) {
            AppUtils.showMessage(this.messageLayout, "Errore. Locazione troppo corta.", 0, android.R.color.holo_red_dark);
            return;
        }

        // The warehouse comes from the "Magazzino" preference. When it is missing, an empty
        // CodiceUnitaS is sent.
        String uniUser= AppUtils.getPreferences(getActivity()).getString("Magazzino", "");



                String url = "/AndroidMelmetroRiposizionamento.svc/RicercaLocazione?CodiceUnitaS="
                + uniUser + "&Locazione=" + processed;
        String serviceUrl = AppUtils.buildUrl(this.host,url);

        // Both outcomes go to ResponseHandler, kind 4 on success and kind 5 on error.
        JsonRequest request = new JsonRequest(serviceUrl, new ResponseHandler(this, 4), new ResponseHandler(this, 5));

        AppCompatActivity host = this.host;

        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, host);
    }

    public final void searchLot(String lot) {

        // An empty lot returns without a message, unlike a lot of the wrong length.
        if (TextUtils.isEmpty(lot)) {
            return;
        }
        // The length must be between 3 and 8 inclusive. "AB" is rejected, "ABC" and "ABCDEFGH" are
        // accepted, and a 9-character lot is rejected. Nothing is truncated here, unlike in
        // searchArticle.
        if (lot.length() < 3 || lot.length() > 8) {

            AppUtils.showMessage(this.messageLayout, "Lunghezza Ricerca Lotto non corretta [3Min - 8Max]", 0, android.R.color.holo_red_dark);
            return;
        }
        // The warehouse, host name (stored under "MacAddress") and operator are read from
        // preferences; each is "" when missing.
        String magaUser = AppUtils.getPreferences(this.host).getString("Magazzino", "");
        String hostName = AppUtils.getPreferences(this.host).getString("MacAddress", "");
        String operator = AppUtils.getPreferences(this.host).getString("Username", "");

        String url = StringUtils.finishQuery(StringUtils.buildPath("/AndroidMelmetroRiposizionamento.svc/RicercaLotto?Lotto=", lot, "&Magazzino=", magaUser, "&Operatore="),operator, "&Hostname=", hostName);
        String serviceUrl = AppUtils.buildUrl(getActivity(), url);

        // The success listener receives the searched lot with kind 7. Errors go to ResponseHandler
        // kind 0.
        JsonRequest request = new JsonRequest(serviceUrl, new GradientColors(this, 7, lot), new ResponseHandler(this, 0));

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, activity);

    }

    /**
     * Selects the stock location for the current article, fills the quantity field and labels, and
     * requests the article's extra data. article must already be set.
     */
    public final void selectItem(String article, String shelf, String lot_id) {

            LocationItem lotto = null;

            Iterator<LocationItem> it = StockState.scannedItems.iterator();
            while (it.hasNext()) {
                LocationItem checked = it.next();
                // The first item whose shelf, article code and id all match exactly
                // (case-sensitive equals) is taken, and the loop stops there.
                if (checked.shelf.equals(shelf) && (checked.articleCode.equals(article)) && (checked.id.equals(lot_id))) {
                    lotto = checked;
                    break;
                }
            }
            selectedItem = lotto;



            // When the current movement is not a lowering, the typed quantity is first stored in
            // the article, and then the field is replaced with the location's residual quantity.
            if (!StockState.currentOrEmpty().isLowering()) {
                this.article.quantity = quantityInput.getText().toString();
                quantityInput.setText(selectedItem.residualQuantity);
            }

            String unitaS = AppUtils.getPreferences(getActivity()).getString("Magazzino", "");
            String url;

            // XSPULOTE is checked first, so when both flags are "1" the extended endpoint is used.
            // The plain article endpoint is used only when neither flag is "1".
            if (AppConfig.getConfig("XSPULOTE").equals("1")) {
                url = StringUtils.buildPrefix("/AndroidMelmetroRiposizionamento.svc/GetAltriDatiExtended?CodiceUnitaS=" , unitaS, "&Articolo=").append(this.article.articleCode).toString();

            } else if (AppConfig.getConfig("XSPULOCL").equals("1")) {
                url = StringUtils.buildPrefix("/AndroidMelmetroRiposizionamento.svc/GetAltriDatiCliente?CodiceUnitaS=" , unitaS, "&Articolo=").append(this.article.articleCode).toString();

            } else {
                url = StringUtils.buildPrefix("/AndroidMelmetroRiposizionamento.svc/GetAltriDatiArticolo?CodiceUnitaS=" , unitaS, "&Articolo=").append(this.article.articleCode).toString();
            }
            String serviceUrl = AppUtils.buildUrl(getActivity(),url);

        // The extra-data answer goes to ResponseHandler kind 8 and its error to kind 9.
        JsonRequest request = new JsonRequest(serviceUrl, new ResponseHandler(this, 8), new ResponseHandler(this, 9));
            AppCompatActivity host = (AppCompatActivity) getActivity();

            request.retryPolicy = AppUtils.retryPolicy;
            AppUtils.enqueue(request, host);

            // The three labels show the unit, the trimmed code and the description, in that order.
            this.articleCodeText.setText(this.article.unit);
            this.articleDescText.setText(this.article.code.trim());
            this.articleLotText.setText(this.article.description);

            // a positive pack size replaces the quantity
            int packSize = 0;
            // Integer.parseInt accepts only whole numbers. "12" makes the quantity "12", while
            // "12.0" or "12,5" fails, leaves packSize at 0 and keeps the current quantity.
            // getPackSize on the article would read "12.0" as 12.
            try {
                packSize = Integer.parseInt(this.article.packSize);
            } catch (Exception e) {
            }
            if (packSize > 0) {
                this.article.quantity = String.valueOf(packSize);
                quantityInput.setText(this.article.quantity);
                quantityInput.setTextColor(-65536);
                quantityInput.setHint("Qta Imballo");
            } else {
                quantityInput.setTextColor(-16777216);
                quantityInput.setHint("Quantità");
            }
            // getQuantity returns 0 for an empty, unreadable or zero quantity, so each of these
            // becomes "1". Example: an empty pack size and an empty field give a quantity of "1".
            if (this.article.getQuantity().doubleValue() == 0) {
                this.article.quantity = "1";
                quantityInput.setText("1");
            }

            detailGrid.setVisibility(View.VISIBLE);
            this.resultList.setVisibility(View.VISIBLE);
            this.articleSearchInput.setText("");

            // Both focus requests can run. In fast mode the quantity field asks last and keeps the
            // focus.
            if (this.locationInput.isEnabled()) {
                this.locationInput.requestFocus();
            }
            if (this.fastMode) {
                this.quantityInput.requestFocus();
            }
        }


        /**
         * Marks the scanner as active, then starts the ZXing scan with ScannerClass as the capture
         * screen. The request code comes back with the result, so the receiver can tell which
         * field the scan was for.
         */
        public static void openScanner (PositioningFragment positioningFragment,int requestCode){

            AppUtils.setScannerActive(positioningFragment.messageLayout.getContext(), true);
            IntentIntegrator scanner = new IntentIntegrator(positioningFragment.getActivity());
            scanner.setCaptureActivity(ScannerClass.class);
            scanner.setOrientationLocked(false);
            scanner.setBeepEnabled(true);
            scanner.setRequestCode(requestCode);
            scanner.initiateScan();

    }
        /**
         * Clears the article, the selection, the details and the result list so a new article can
         * be searched. The location field is cleared and unlocked only outside fast mode.
         */
        public static void resetForm (PositioningFragment positioningFragment){
            positioningFragment.article = null;
            positioningFragment.selectedItem = null;
            positioningFragment.detailGrid.setVisibility(View.GONE);
            positioningFragment.articleSearchInput.setText("");
            positioningFragment.resultList.setAdapter(null);
            positioningFragment.resultList.setVisibility(View.GONE);

            // in fast mode the location is kept for the next article
            if (!positioningFragment.fastMode) {
                positioningFragment.locationInput.setEnabled(true);
                positioningFragment.locationInput.setText("");

            }
            positioningFragment.articleSearchInput.requestFocus();
        }

        /**
         * Sends the positioning of the current article to the chosen shelf. article and
         * selectedItem must both be set, which selectItem does.
         */
        public static void confirmArrival (PositioningFragment positioningFragment) {

            // residual quantity of the chosen location
            Double qtaIns;
            try {
                // An unreadable residual counts as 0, so any positive quantity is then rejected
                // below.
                qtaIns = Double.parseDouble(positioningFragment.selectedItem.residualQuantity);
            } catch (Exception e) {
                qtaIns = 0.0;
            }
            // Example: a residual of "5" with a quantity of 8 is rejected with the article code in
            // the message, while a quantity of 5 passes.
            if (qtaIns < positioningFragment.article.getQuantity()) {
                String text = "Quantità Maggiore del Residuo. [" + positioningFragment.article.code + "]";
                AppUtils.showMessage(positioningFragment.messageLayout, text, 0, android.R.color.holo_red_dark);
                return;
            }

            // The shelf must be filled and also locked. A typed but still editable location is
            // rejected as not valid.
            if (StringUtils.isEmpty(positioningFragment.locationInput) || positioningFragment.locationInput.isEnabled()) {
                AppUtils.showMessage(positioningFragment.messageLayout, "Scaffale non valido.", 0, android.R.color.holo_red_dark);
                return;
            }
            String uniUser = AppUtils.getPreferences(positioningFragment.getActivity()).getString("Magazzino", "");
            // IdMov comes from StockState.filter and LczParId from the selected location. The
            // remaining values are appended in this fixed order exactly as stored.
            StringBuilder builder = new StringBuilder("/AndroidMelmetroRiposizionamento.svc/AggLczArrivo?IdMov=");
            builder.append(StockState.filter);
            builder.append("&LczParId=");
            StringUtils.appendAll(builder, positioningFragment.selectedItem.id, "&Magazzino=", uniUser, "&Articolo=");
            // The quantity sent is article.quantity, not the field text, so typed input reaches
            // the server only once it has been copied into the article.
            String url = builder.toString() +positioningFragment.article.articleCode+
                    "&Scaffale="+positioningFragment.locationInput.getText().toString()+"&Confezione=" + positioningFragment.selectedItem.packaging+
                    "&TipoConf="+positioningFragment.selectedItem.packagingType+"&LottoTes="+positioningFragment.selectedItem.lotTes+"&LottoFor="+positioningFragment.selectedItem.lotFor+"&MmtId="+positioningFragment.selectedItem.mmtId+
                    "&Cliente="+positioningFragment.selectedItem.client+"&Provenienza="+positioningFragment.selectedItem.origin+"&DataScadenza="+positioningFragment.selectedItem.expiryDate+"&ForPro="+positioningFragment.selectedItem.forPro+
                    "&FStEti="+positioningFragment.selectedItem.labelFlag+"&Quantita="+positioningFragment.article.quantity;

            String serviceUrl = AppUtils.buildUrl(positioningFragment.getActivity(),url);

        // The result goes to ResponseHandler kind 6 on success and kind 7 on error.
        JsonRequest request = new JsonRequest(serviceUrl, new ResponseHandler(positioningFragment, 6), new ResponseHandler(positioningFragment, 7));
            AppCompatActivity host = (AppCompatActivity) positioningFragment.getActivity();
            request.retryPolicy = AppUtils.retryPolicy;
            AppUtils.enqueue(request, host);
        }

        /**
         * Asks for the current article at a given start location within the movement in
         * StockState.filter. article must be set, and the answer goes to ResponseHandler kinds 2
         * and 3.
         */
        public static void loadArticleInLocation (PositioningFragment positioningFragment, String locationId){



            String url ="/AndroidMelmetroRiposizionamento.svc/GetArtInLczPartenza?IdMov="+
                    StockState.filter+"&Articolo="+positioningFragment.article.articleCode+"&lczId="+locationId;

            String serviceUrl = AppUtils.buildUrl(positioningFragment.host,url);

            JsonRequest request = new JsonRequest(serviceUrl, new ResponseHandler(positioningFragment, 2), new ResponseHandler(positioningFragment, 3));
            AppCompatActivity host = positioningFragment.host;
            request.retryPolicy = AppUtils.retryPolicy;
            AppUtils.enqueue(request, host);
    }
}
