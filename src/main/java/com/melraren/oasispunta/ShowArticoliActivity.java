/*
 * Shows a list of articles, picking rows, locations or causals, and lets the user search by typed
 * text or by barcode scan. onCreate reads the intent extras and sets which panels are visible. It
 * then compares the current user text with fixed strings and passes one of the shared static lists
 * in AppUtils, StockState or Registry to a show method. Each show method sorts the list with a
 * KindComparator variant, builds an adapter and binds it to articleList. Searches enqueue a
 * JsonRequest whose response handlers are given this activity, so the results come back to this
 * screen.
 */
package com.melraren.oasispunta;

import app.core.AppConfig;
import app.almelio.AppUtils;
import requests.JsonRequest;
import app.handlers.KindComparator;
import app.handlers.Registry;
import app.handlers.SearchWatcher;

import app.picking.ButtonKeyListener;

import app.positioning.ArticleItem2;
import app.positioning.StockState;

import app.adapter.ArticoliAdapter;
import app.adapter.ListAdapter;
import app.adapter.MultiViewAdapter;

import app.core.Article;

import app.almelio.ArticleResponseHandler;
import app.almelio.LocazioniResponseHandler;
import app.almelio.SearchResultMode;
import app.almelio.ShowArticoliClickListener;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;

import java.util.ArrayList;
import java.util.Collections;

import com.google.zxing.integration.android.IntentResult;


public class ShowArticoliActivity extends AppCompatActivity {

   /**
    * Holds this same instance, set at the start of onCreate.
    */
   public ShowArticoliActivity self;

   public RecyclerView articleList;

   public TextView referenceText, referenceLabel, statusText, statusLabel;

   public TextInputEditText searchField;

   public ImageView searchIcon;

   public GridLayout locationPanel, zeroPanel;

   public GridLayout hiddenPanel;

   public ImageButton locationButton, scanButton;

   public LinearLayout snackbarAnchor, rootLayout, actionBar;

   public TextView quantityLabel, quantityValue;

   public TextView locationCodeText, locationNameText, quantityText;

   public TextView unitText, priceText, totalText;

   public GridLayout locationGrid, articlePanel;

   public ScrollView scrollView;

   public RecyclerView locationList;

   public TextView emptyText;

   /**
    * Both flags are read from intent extras in onCreate and decide which panels and listeners are
    * set up.
    */
   public boolean showLocations = false, showZero = false;

   public String barcodeToAdd;

   public boolean clickEnabled = false;

   /**
    * Read only for users other than the three excluded in onCreate, so for those users it stays
    * null and the reference row is hidden.
    */
   public String rifCarico;

   /**
    * Read from the intent in onCreate before any list is bound, because the adapters receive it as
    * their state.
    */
   public SearchResultMode mode;

   /**
    * When the current user text is POSIZIONAMENTO, clears the selected item on both placement
    * fragments of AppUtils.currentActivity before closing, so neither fragment still holds a
    * selection when control returns there.
    */
   public void btnChiudi_Click(View view) {

      if (AppConfig.currentUser.getText().equals("POSIZIONAMENTO")) {

         AppUtils.currentActivity.placementFragment.selectedItem = null;
         AppUtils.currentActivity.placementAliasFragment.selectedItem = null;
      }

      super.finish();
   }

   /**
    * Text shorter than 4 characters only shows a red message and sends nothing: "AB1" is rejected,
    * while "AB12" is sent. The activity, the text and the variant numbers go to the handlers, so
    * any reply is handled against this screen.
    */
   public final void searchArticlesByText(String text) {

      if (text.length() < 4) {

         AppUtils.showMessage(snackbarAnchor, "Ricerca troppo corta.", 0, android.R.color.holo_red_dark);
         return;
      }

      // The text is URL encoded and appended to the query after a '$'.
      String path = "/AndroidMelmetro.svc/GetArticoli?&TestoRic=$" + Uri.encode(text);

      String url = AppUtils.buildUrl(this, path);

      JsonRequest request = new JsonRequest(url, new ArticleResponseHandler(this, text, 1), new LocazioniResponseHandler(this, 3));

      request.retryPolicy = AppUtils.retryPolicy;

      AppUtils.enqueue(request, this);
   }

   /**
    * The empty body means the back key does nothing here; the screen closes only through
    * btnChiudi_Click.
    */
   @Override
   public final void onBackPressed() {
   }

   @Override
   public final void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);

      IntentResult scanResult;

      // only the scanner's request code (37, set by ShowArticoliClickListener) carries a scan result
      if (requestCode == 37) {

         scanResult = IntentIntegrator.parseActivityResult(resultCode, data);
      } else {

         scanResult = null;
      }

      // A scan only starts a search when both the decoded contents and the result Intent are
      // non-null. A barcode shorter than 4 characters is then rejected by searchArticlesByText.
      if (scanResult != null) {

         String barcode = (String) scanResult.getContents();

         if (barcode != null) {

            if (data != null) {

               searchArticlesByText(barcode);
            }
         }
      }
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_show_articoli);

      self = this;

      articleList = findViewById(R.id.articoli_list);

      referenceText = findViewById(R.id.text_riferimento);
      referenceLabel = findViewById(R.id.label_riferimento);

      searchField = findViewById(R.id.edit_ricerca);
      searchIcon = findViewById(R.id.image_ricerca);

      locationPanel = findViewById(R.id.main);
      locationButton = findViewById(R.id.btn_locazioni);

      zeroPanel = findViewById(R.id.zeroMain);
      hiddenPanel = findViewById(R.id.showZeroPanel);

      scanButton = findViewById(R.id.button_scan);

      rootLayout = findViewById(R.id.rootLayout);
      actionBar = findViewById(R.id.tops);

      quantityLabel = findViewById(R.id.label_qta);
      quantityValue = findViewById(R.id.text_qta);

      scrollView = findViewById(R.id.articleScrollView);

      locationList = findViewById(R.id.location_list);

      locationCodeText = findViewById(R.id.text_loc_code);
      locationNameText = findViewById(R.id.text_loc_name);
      quantityText = findViewById(R.id.text_loc_qta);

      statusLabel = findViewById(R.id.label_status);
      statusText = findViewById(R.id.textView_status);

      locationGrid = findViewById(R.id.location_grid);

      unitText = findViewById(R.id.text_loc_unit);
      priceText = findViewById(R.id.text_loc_price);
      totalText = findViewById(R.id.text_loc_total);

      articlePanel = findViewById(R.id.article_grid);

      emptyText = findViewById(R.id.empty_text);

      locationList.setLayoutManager(new LinearLayoutManager(this));

      snackbarAnchor = rootLayout;

      showLocations = getIntent().getBooleanExtra("ShowLocazioniBool", false);
      showZero = getIntent().getBooleanExtra("ShowLocazioniZero", false);
      clickEnabled = getIntent().getBooleanExtra("AbilitateClickPosiz", false);
      barcodeToAdd = getIntent().getStringExtra("BarcodeToAdd");

      // The hidden panel starts gone whatever the extras say.
      hiddenPanel.setVisibility(View.GONE);

      if (showLocations) {

         locationButton.setVisibility(View.VISIBLE);
         scanButton.setVisibility(View.VISIBLE);
         scrollView.setVisibility(View.GONE);
         zeroPanel.setVisibility(View.VISIBLE);
         actionBar.setVisibility(View.VISIBLE);
      } else {

         scrollView.setVisibility(View.VISIBLE);
         zeroPanel.setVisibility(View.GONE);
         locationButton.setVisibility(View.GONE);
         scanButton.setVisibility(View.GONE);
         actionBar.setVisibility(View.GONE);
      }

      // On a tablet the locations button stays hidden even when showLocations made it visible just
      // above.
      if (AppUtils.isTablet()) {

         locationButton.setVisibility(View.GONE);
      }

      if (!AppConfig.currentUser.getText().equals("POSIZIONAMENTO") && !AppConfig.currentUser.getText().equals("MELMETRO CARICHI") && !AppConfig.currentUser.getText().equals("LOCAZIONE DA ART.")) {

         rifCarico = getIntent().getStringExtra("RifCaricoListaArticoli");
      }

      mode = (SearchResultMode) getIntent().getSerializableExtra("ModeArt");

      // TextUtils.isEmpty covers both null and "", so the reference row is hidden when rifCarico
      // was never read.
      if (TextUtils.isEmpty(rifCarico)) {

         referenceText.setVisibility(View.GONE);
         referenceLabel.setVisibility(View.GONE);
      } else {

         referenceText.setVisibility(View.VISIBLE);
         referenceLabel.setVisibility(View.VISIBLE);

         referenceText.setText(rifCarico);
      }

      // load data

      LinearLayoutManager llm = new LinearLayoutManager(this);

      articleList.setLayoutManager(llm);
      articleList.setHasFixedSize(true);

      // Each block below compares against a different string, so at most one of them binds a list.
      // An unmatched user text leaves articleList with no adapter.
      if (AppConfig.currentUser.getText().equals("LISTA DI PRELIEVO")) {

         if (mode == SearchResultMode.ListaPrelievo) {

            showItemList(AppUtils.pickingRows);
         } else {

            showArticlesByCode(AppUtils.articleResults);
         }
      }

      if (AppConfig.currentUser.getText().equals("MELMETRO IN ENTRATA")) {

         showPickingList(AppUtils.articles);
      }

      if (AppConfig.currentUser.getText().equals("CANTIERI")) {

         showPickingList(AppUtils.articles);
      }

      if (AppConfig.currentUser.getText().equals("DA BACKORDER")) {

         showPickingList(AppUtils.articles);
      }

      if (AppConfig.currentUser.getText().equals("MELMETRO PREBOLLE")) {

         showPickingList(AppUtils.articles);
      }

      if (AppConfig.currentUser.getText().equals("LOCAZIONE DA ART.")) {

         showPickingList(AppUtils.articles);
      }

      if (AppConfig.currentUser.getText().equals("MELMETRO IN USCITA")) {

         showPickingList(AppUtils.articles);
      }

      if (AppConfig.currentUser.getText().equals("MELMETRO CARICHI")) {

         if (mode == SearchResultMode.Locazione) {

            showItemList(AppUtils.locationItems);
         } else {

            showArticlesByDescription(AppUtils.foundArticles);
         }
      }

      // Within POSIZIONAMENTO, mode takes priority over showZero, and showZero over showLocations.
      // When showLocations is true and no earlier case applies, no adapter is set here.
      if (AppConfig.currentUser.getText().equals("POSIZIONAMENTO")) {

         if (mode == SearchResultMode.LocazionePos) {

            if (AppUtils.currentActivity.placementFragment.selectedItem != null) {

               locationPanel.setVisibility(View.GONE);
            }

            referenceLabel.setVisibility(View.VISIBLE);
            referenceText.setVisibility(View.VISIBLE);

            // The reference row shows the selected article code, trimmed, when one exists;
            // otherwise it shows the normalized text from the fragment's location input.
            if (AppUtils.currentActivity.placementFragment.selectedItem != null) {

               referenceLabel.setText("Articolo:");
               referenceText.setText(AppUtils.currentActivity.placementFragment.selectedItem.code.trim());
            } else {

               referenceLabel.setText("Locazione:");
               referenceText.setText(AppUtils.normalizeCode(AppUtils.currentActivity.placementFragment.locationInput.getText().toString()));
            }

            showLocationsList(StockState.pendingItems);
         } else if (mode == SearchResultMode.LocazionePosRiponi) {

            locationPanel.setVisibility(View.GONE);

            // Uses the same ListAdapter as showLocationsList, but as kind 2 with the scanned items
            // in lines and empty entries. showLocationsList does the reverse, as kind 1.
            ArrayList items = StockState.scannedItems;
            ListAdapter adapter = new ListAdapter(0);
            adapter.entries = new ArrayList<>();
            adapter.source = this;
            adapter.lines = items;
            adapter.context = this;
            adapter.kind = 2;
            articleList.setAdapter(adapter);
         } else if (showZero) {

            locationPanel.setVisibility(View.GONE);
            actionBar.setVisibility(View.GONE);

            String basePath = "/AndroidMelmetroRiposizionamento.svc/GetListaPosizionamentiZero";

            SharedPreferences sp = getSharedPreferences(getString(R.string.sp_name), Context.MODE_PRIVATE);

            // An unset Magazzino preference yields "", so the request ends with "?Magazzino=".
            String route = sp.getString("Magazzino", "");

            String requestPath = basePath + "?Magazzino=" + route;

            String url = AppUtils.buildUrl(this, requestPath);

            JsonRequest request = new JsonRequest(url, new LocazioniResponseHandler(this, 1), new LocazioniResponseHandler(this, 2));

            request.retryPolicy = AppUtils.retryPolicy;

            AppUtils.enqueue(request, this);
         } else if (!showLocations) {

            showArticlesByRank(StockState.extraItems);
         }
      }

      if (AppConfig.currentUser.getText().equals("CREAZIONE CAUSALI")) {

         ArrayList items = Registry.causaliList;
         showCausalList(items);
      }

      // A config value of "0" hides the related views. The two-argument getConfig calls below pass
      // "0" as their default, so a missing key there also hides totalText or articlePanel.
      if (AppConfig.getConfig("XSPULOCL").equals("0")) {

         locationCodeText.setVisibility(View.GONE);
         locationNameText.setVisibility(View.GONE);
      }

      if (AppConfig.getConfig("XSPULOCQ").equals("0")) {

         quantityText.setVisibility(View.GONE);
      }

      if (AppConfig.getConfig("XSPULOCD").equals("0")) {

         locationGrid.setVisibility(View.GONE);
      }

      if (AppConfig.getConfig("XSPUTPSC", "0").equals("0")) {

         totalText.setVisibility(View.GONE);
      }

      if (AppConfig.getConfig("XSPUARTS", "0").equals("0")) {

         articlePanel.setVisibility(View.GONE);
      }

      // The status row always starts hidden.
      statusText.setVisibility(View.GONE);
      statusLabel.setVisibility(View.GONE);

      searchField.addTextChangedListener(new SearchWatcher(14, this));

      searchIcon.setOnClickListener(new ShowArticoliClickListener(this, 0));

      scanButton.setOnClickListener(new ShowArticoliClickListener(this, 1));

      locationButton.setOnClickListener(new ShowArticoliClickListener(this, 2));

      // The key listener is attached only in locations mode; the text watcher and the three click
      // listeners are always attached.
      if (showLocations) {

         searchField.setOnKeyListener(new ButtonKeyListener( 8,this));
      }

      // Focus is requested last, after every view has its state, so typing can begin straight into
      // the search field.
      searchField.requestFocus();
   }

   /**
    * Collections.sort reorders the list it is given, so the shared static list passed in, such as
    * AppUtils.articles, stays in KindComparator(3) order for every other user of it.
    */
   public final void showPickingList(ArrayList items) {

      Collections.sort(items, new KindComparator(3));

      ArticoliAdapter adapter = new ArticoliAdapter();
      adapter.context = this;
      adapter.risultati = items;
      adapter.activity = this;
      adapter.state = mode;

      articleList.setAdapter(adapter);
   }

   /**
    * Causals are shown unsorted, and the adapter state is always NoQuantity, whatever mode was
    * read.
    */
   public final void showCausalList(ArrayList data) {

      ArticoliAdapter adapter = new ArticoliAdapter();
      adapter.context = this;
      adapter.causali = data;
      adapter.state = SearchResultMode.NoQuantity;
      adapter.activity = this;

      articleList.setAdapter(adapter);
   }

   /**
    * Sorts the given list in place with variant 4 and puts it in the adapter's prelievi list.
    */
   public final void showArticlesByCode(ArrayList items) {

      ArticoliAdapter adapter = new ArticoliAdapter();

      Collections.sort(items, new KindComparator(4));

      adapter.context = this;
      adapter.prelievi = items;
      adapter.activity = this;
      adapter.state = mode;

      articleList.setAdapter(adapter);
   }

   /**
    * Sorts in place with variant 7; the adapter is a MultiViewAdapter rather than ArticoliAdapter,
    * and this activity goes in its extra field.
    */
   public final void showItemList(ArrayList items) {

      Collections.sort(items, new KindComparator(7));

      MultiViewAdapter adapter = new MultiViewAdapter(0);
      adapter.context = this;
      adapter.data = items;
      adapter.extra = this;

      articleList.setAdapter(adapter);
   }

   /**
    * Sorts in place with variant 5 and puts the list in the adapter's carichi list.
    */
   public final void showArticlesByDescription(ArrayList items) {

      ArticoliAdapter adapter = new ArticoliAdapter();

      Collections.sort(items, new KindComparator(5));

      adapter.context = this;
      adapter.carichi = items;
      adapter.activity = this;
      adapter.state = mode;

      articleList.setAdapter(adapter);
   }

   /**
    * Unlike the other show methods, this one does not sort. The items become the adapter's
    * entries, and kind 1 is used, with lines left empty.
    */
   public final void showLocationsList(ArrayList items) {

      ListAdapter adapter = new ListAdapter(0);
      adapter.entries = new ArrayList<>();
      adapter.lines = new ArrayList<>();
      adapter.source = this;
      adapter.entries = items;
      adapter.context = this;
      adapter.kind = 1;
      articleList.setAdapter(adapter);
   }

   /**
    * Sorts in place with variant 6 and puts the list in the adapter's posizionamento list.
    */
   public final void showArticlesByRank(ArrayList items) {

      ArticoliAdapter adapter = new ArticoliAdapter();

      Collections.sort(items, new KindComparator(6));

      adapter.context = this;
      adapter.posizionamento = items;
      adapter.activity = this;
      adapter.state = mode;

      articleList.setAdapter(adapter);
   }

   // Articles with any of their text fields containing the given text
   public static ArrayList filterArticles(ShowArticoliActivity activity, String text) {

      ArrayList result = new ArrayList<>();

      for (Article article : (ArrayList<Article>) AppUtils.articles) {

         if (article.longCode.toUpperCase().contains(text)
               || article.code.trim().toUpperCase().contains(text)
               || article.description.toUpperCase().contains(text)
               || article.commercialCode.toUpperCase().contains(text)) {

            result.add(article);
         }
      }

      return result;
   }

   // Positioning items with any of their text fields containing the given text
   public static ArrayList filterStockItems(ShowArticoliActivity activity, String text) {

      ArrayList result = new ArrayList<>();

      for (ArticleItem2 item : (ArrayList<ArticleItem2>) StockState.extraItems) {

         if (item.articleCode.toUpperCase().contains(text)
               || item.code.trim().toUpperCase().contains(text)
               || item.description.toUpperCase().contains(text)) {

            result.add(item);
         }
      }

      return result;
   }

   public static void loadArticleLocations(ShowArticoliActivity activity, String code) {

      // Hide keyboard
      InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
      // The keyboard call comes first, before the request is built, so the keyboard is already
      // handled while the reply is pending.
      imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

      SharedPreferences sp = activity.getSharedPreferences(activity.getString(R.string.sp_name), Context.MODE_PRIVATE);

      String route = sp.getString("Magazzino", "");
      // The article code and the Magazzino preference, which is "" when unset, are concatenated
      // straight into the query.
      String locationRequestRoute = "/AndroidMelmetroEntrataLocazioni.svc/GetListaLocazioniArt?Articolo=" + code + "&UnitaSorgente=" + route;

      String locationsUrl = AppUtils.buildUrl(activity, locationRequestRoute);

      // The handlers receive the code with variant 0, so the reply is matched to this article on
      // the given activity.
      JsonRequest locationsRequest = new JsonRequest(locationsUrl, new ArticleResponseHandler(activity, code, 0), new LocazioniResponseHandler(activity, 0));

      locationsRequest.retryPolicy = AppUtils.retryPolicy;

      AppUtils.enqueue(locationsRequest, activity);
   }
}
