/*
 * Runs an article lookup screen. The user types or scans a code, and search() checks it and sends
 * either a lot search or an article search to the web service. The callbacks it hands over come
 * back to the static helpers: loadArticleDetails() fetches extra data for a chosen article and
 * showArticleDetails() fills the result panel. onCreate() must run first, because it binds every
 * view field and sets rootLayout, which search() uses as the anchor for its messages. Flags read
 * through AppConfig decide whether lot views show, which detail endpoint is called and whether
 * eight-character scans are treated as lots.
 */
package com.melraren.oasispunta.LocFromArt;

import app.core.AppConfig;
import app.almelio.AppUtils;
import requests.JsonRequest;
import app.handlers.SearchWatcher;
import app.handlers.StringUtils;

import app.core.Article;

import app.picking.ButtonKeyListener;

import app.lannelio.AdditionalDataCallback;
import app.lannelio.ArticleButtonClickListener;
import app.lannelio.LotSearchCallback;
import app.lannelio.ArticleSearchCallback;

import app.errors.ErrorListener;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.textfield.TextInputEditText;

import androidx.activity.result.ActivityResultLauncher;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;

import java.util.ArrayList;



/**
 * Activity per la procedura "Locazione da Articolo".
 * Permette di cercare e selezionare un articolo.
 */
public class LocazioneDaArticolo extends AppCompatActivity {
    public static final int DEFAULT_MELMETRO_MODE = 0;

    /**
     * Self reference set in onCreate() and handed to the listeners and callbacks, so they can
     * reach this screen's public view fields.
     */
    public LocazioneDaArticolo activity;

    // Views
    public TextInputEditText searchField;
    public ImageView searchIcon;
    public ImageButton scanButton;
    public ImageButton resetButton;
    public RecyclerView recyclerView;
    public Button confirmButton;
    public LinearLayout rootLayout, contentLayout, resultLayout;
    public TextView titleText, subtitleText, codeText, lotText, lotLabelText;
    public Toolbar toolbar;

    /**
     * Launcher per il risultato di un'activity.
     */
    public ActivityResultLauncher<Intent> scannerLauncher;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(AppUtils.screenOrientation);
        setContentView(2131427361);
        toolbar = findViewById(2131230967);
        AppUtils.initActivity(this);
        // setSupportActionBar() must come before getSupportActionBar(), otherwise there is no
        // toolbar-backed bar on which to enable the home arrow.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);  // Enable back button
        activity = this;
        searchField = (TextInputEditText) findViewById(2131231958);
        searchIcon = (ImageView) findViewById(2131230743);
        scanButton = (ImageButton) findViewById(2131231218);
        resetButton = (ImageButton) findViewById(2131231097);
        contentLayout = (LinearLayout) findViewById(2131230814);
        resultLayout = (LinearLayout) findViewById(2131230782);
        titleText = (TextView) findViewById(2131231861);
        subtitleText = (TextView) findViewById(2131231773);
        codeText = (TextView) findViewById(2131231790);
        confirmButton = (Button) findViewById(2131231146);
        recyclerView = (RecyclerView) findViewById(2131230899);

        lotText=findViewById(2131231830);
        lotLabelText=findViewById(2131231846);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The inline assignment makes rootLayout the same view as contentLayout before
        // closeKeyboard receives it. search() shows its messages on rootLayout, so this must
        // happen before any search can run.
        AppUtils.closeKeyboard(this, this, rootLayout = contentLayout);
        // The result panel stays hidden until showArticleDetails() makes it visible for a selected
        // article.
        resultLayout.setVisibility(View.GONE);
        searchField.requestFocus();

        // On devices that AppUtils reports as scanners the reset button is hidden; elsewhere it
        // stays visible with listener index 2.
        if(AppUtils.isScannerDevice())
        {
            resetButton.setVisibility(View.GONE);
        }

        // Only the exact value "0" hides the lot views. Any other value leaves them visible,
        // including "1", which also selects the extended endpoint in loadArticleDetails().
        if(AppConfig.getConfig("XSPULOTE").equals("0")){
            lotText.setVisibility(View.GONE);
            lotLabelText.setVisibility(View.GONE);
        }

        // The scan, confirm and reset buttons and the search icon share
        // ArticleButtonClickListener, told apart by the indices 0, 1, 2 and 3 passed with this
        // activity.
        scanButton.setOnClickListener(new ArticleButtonClickListener( activity,0 ));
        confirmButton.setOnClickListener(new ArticleButtonClickListener( activity,1 ));
        resetButton.setOnClickListener(new ArticleButtonClickListener( activity,2 ));
        searchField.addTextChangedListener(new SearchWatcher(4, activity));
        searchIcon.setOnClickListener(new ArticleButtonClickListener( activity,3));
        searchField.setOnKeyListener(new ButtonKeyListener( 2, activity ));
        // registerForActivityResult() is called during onCreate() because AndroidX accepts
        // registration only before the activity is started. Results delivered through this
        // launcher go to a LotSearchCallback.
        this.scannerLauncher = (ActivityResultLauncher<Intent>) registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new LotSearchCallback(activity));



    }

    /**
     * Recupera i dettagli aggiuntivi per l'articolo selezionato.
     * Esegue una chiamata asincrona.
     */
    public static void loadArticleDetails(LocazioneDaArticolo activity, Article x) {
        String codiceArticolo = "";

        String uniqueParam = "";
        ArrayList records = AppUtils.items;
        // Magazzino dalle preferenze condivise
        SharedPreferences prefs = activity.getSharedPreferences(activity.getString(2131820788), 0);
        // A missing "Magazzino" preference yields an empty string, so the path then carries an
        // empty CodiceUnitaS value.
        String magazzino = prefs.getString("Magazzino", "");

        // The flags are checked in order. XSPULOTE equal to "1" selects GetAltriDatiExtended even
        // when XSPULOCL is also "1". XSPULOCL alone selects GetAltriDatiCliente. Any other
        // combination falls back to GetAltriDatiArticolo. Each branch ends with x.code appended
        // after "&Articolo=".
        if (AppConfig.getConfig("XSPULOTE").equals("1")) {

            uniqueParam = magazzino;
            codiceArticolo = StringUtils.buildPrefix("/AndroidMelmetroRiposizionamento.svc/GetAltriDatiExtended?CodiceUnitaS=", uniqueParam, "&Articolo=").append(x.code).toString();
        } else if ( AppConfig.getConfig("XSPULOCL").equals("1")) {

            uniqueParam = magazzino;
            codiceArticolo = StringUtils.buildPrefix("/AndroidMelmetroRiposizionamento.svc/GetAltriDatiCliente?CodiceUnitaS=", uniqueParam, "&Articolo=").append(x.code).toString();
        }
        else   {
            uniqueParam = magazzino;
            codiceArticolo = StringUtils.buildPrefix("/AndroidMelmetroRiposizionamento.svc/GetAltriDatiArticolo?CodiceUnitaS=", uniqueParam, "&Articolo=").append(x.code).toString();
        }
        String urlFinale = AppUtils.buildUrl(activity, codiceArticolo);

        // The same AdditionalDataCallback class, built with this activity and article, is passed
        // as both the success and the error handler, so both outcomes are handled there.
        JsonRequest request = new JsonRequest(
                urlFinale,
                new  AdditionalDataCallback(activity, x),
                new  AdditionalDataCallback(activity, x)
        );
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, activity);
    }
    /**
     * Popola la vista con i dettagli dell'articolo.
     */
    public static void showArticleDetails(LocazioneDaArticolo activity, Article x) {
        // The title gets longCode and the subtitle gets description. codeText gets commercialCode,
        // then " - ", then mchDescription through StringUtils.appendAndShow; for commercialCode
        // "C1" the builder holds "C1 - " before that call.
        activity.titleText.setText( x.longCode);
        activity.subtitleText.setText(x.description);
        TextView textView1 = activity.codeText;
        StringBuilder builder = new StringBuilder();
        builder.append(x.commercialCode).append(" - ");
        StringUtils.appendAndShow(builder, x.mchDescription, textView1);
        // Revealing the panel last means it shows only after all three texts have been set.
        activity.resultLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Esegue la ricerca dell'articolo (o del lotto) tramite web service.
     *
     * @param text   Il testo da cercare (es. codice articolo o lotto).
     * @param fromScan {@code true} per consentire la ricerca per lotto.
     */
    public final void search(String text, boolean fromScan) {
        // A null or empty argument falls back to the field's current text, so callers may pass
        // null or "" to search whatever is typed.
        if (TextUtils.isEmpty(text)) {
            text = this.searchField.getText().toString();
        }

        // Queries shorter than three characters are rejected with a message on rootLayout and no
        // request is sent: "ab" stops here, "abc" goes on.
        if (text.length() < 3) {
            AppUtils.showMessage(this.rootLayout, "Ricerca Troppo Breve.", 0, android.R.color.holo_red_dark);
            return;
        }

        // Ricerca per lotto solo se XSPULOTT=1
        boolean lottoMode = (AppConfig.getConfig("XSPULOTT").equals("1"));

        // The lot search needs all three conditions. With XSPULOTT "1", a scanned "12345678" goes
        // to SearchLotto. The same eight characters typed by hand (fromScan false), or a
        // nine-character scan, take the article search below.
        if (lottoMode && text.length() == 8 && fromScan) {
            ArrayList records = AppUtils.items;
            SharedPreferences prefs = getSharedPreferences(getString(2131820788), 0);
            String mac = prefs.getString("MacAddress", "");
            String operatore = prefs.getString("Username", "");
            // Only the search text is URI-encoded. The operator and MAC address come from shared
            // preferences and are "" when missing.
            String url = AppUtils.buildUrl(
                    this,
                    StringUtils.buildPath("/AndroidMelmetroEntrataLocazioni.svc/SearchLotto?MovID=%&textSearched=", Uri.encode(text), "&Operatore=", operatore, "&HostName=").append(mac).toString()
            );
            // ArticleSearchCallback gets mode 1 here, against 0 for the article search. Errors go
            // to LotSearchCallback, the same class that receives scanner launcher results.
            JsonRequest request = new JsonRequest(url,
                    new ArticleSearchCallback(this, text, 1),
                    new LotSearchCallback(activity)
            );
            request.retryPolicy = AppUtils.retryPolicy;
            AppUtils.enqueue(request, this);
            // Returning here keeps a lot search from also firing the article search.
            return;
        }



        // Ricerca articoli normale

        String url = AppUtils.buildUrl(this, "/AndroidMelmetro.svc/GetArticoli?&TestoRic=" + Uri.encode(text));
        // Mode 0 marks an article search; failures go to ErrorListener with code 5.
        JsonRequest request = new JsonRequest(url,
                new ArticleSearchCallback(this, text, 0),
                new ErrorListener(5)
        );
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, this);
    }

    /**
     * Gestisce il risultato della scansione di un codice a barre.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String content = (String) IntentIntegrator.parseActivityResult(resultCode, data).getContents();
        // A result with non-null content and intent data is searched with fromScan true, so
        // eight-character codes can reach the lot search when XSPULOTT is "1"; anything else is
        // ignored.
        if (content == null || data == null) return;
        search(content, true);
    }

    /**
     * Gestisce la navigazione "indietro" dalla Toolbar.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow calls onBackPressed(), and the method returns the superclass
        // result in both cases.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Azzera la procedura corrente e registra la chiusura prima di chiudere l'activity.
     */
    @Override
    public final void finish() {
        // AppUtils.activeActivity is cleared before logging and before the superclass finish, so
        // code that checks it afterward finds no active activity.
        AppUtils.activeActivity = null;
        AppUtils.logMessage(this, "Procedura Locazione From Articolo Terminata.");
        super.finish();
    }
}
