/*
 * Shows a message passed by the caller and the barcode that matched no article. It also loads the
 * records returned by VisSpunte for the first chosen movement into a list. onCreate() reads the
 * intent extras "Message" and "BarcodeToAdd", builds the query from AppState and enqueues it with
 * ArticlesLoadHandler. It then attaches the confirm, search icon and text listeners.
 * addUniqueItem() fills a list without repeating an article code.
 */
package com.melraren.oasispunta.MelmetroCarichiLocazioni;

import app.almelio.AppUtils;
import requests.JsonRequest;
import app.handlers.SearchWatcher;

import app.melmetro.ArticleRecord;
import app.melmetro.BarcodeClickListener;
import app.melmetro.ArticlesLoadHandler;
import app.melmetro.CaricoItem;
import app.melmetro.AppState;

import app.errors.ErrorListener;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Iterator;



/**
 * Activity che gestisce gli scenari in cui la verifica del barcode non identifica un articolo specifico.
 */
public class ActivityBarcodeNoArt extends AppCompatActivity {
    public static final int DEFAULT_MELMETRO_MODE = 0;

    public TextView messageText;
    public TextView barcodeText;
    public RecyclerView recyclerView;
    public Button confirmButton;
    public LinearLayout mainLayout;
    public LinearLayout listLayout;
    public ActivityBarcodeNoArt activity;
    public String barcode = "";
    /**
     * A final list owned by this screen, so handlers holding the activity always see the same
     * instance.
     */
    public final ArrayList items = new ArrayList();
    public EditText barcodeEdit;
    public ImageView searchIcon;

    /**
     * Aggiunge un articolo alla lista solo se non è già presente (confronto tramite codice).
     */
    public static void addUniqueItem(ArticleRecord article, ArrayList list) {
        // A linear scan that compares only code with equals() and ignores other fields. Example:
        // with list codes [A, B], adding B leaves the list unchanged, and adding C appends C at
        // the end.
        boolean exists = false;
        Iterator it = list.iterator();
        while (it.hasNext()) {
            if (((ArticleRecord) it.next()).code.equals(article.code)) {
                exists = true;
                break;
            }
        }
        if (!exists) {
            list.add(article);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427358);

        this.messageText = (TextView) findViewById(2131231754);
        this.barcodeText = (TextView) findViewById(2131231755);
        this.recyclerView = (RecyclerView) findViewById(2131230892);
        this.confirmButton = (Button) findViewById(2131231084);
        this.listLayout = (LinearLayout) findViewById(2131230788);
        this.barcodeEdit= (EditText) findViewById(2131231957);
        this.searchIcon= (ImageView) findViewById(2131231143);

        this.recyclerView.setLayoutManager(new LinearLayoutManager(this, 1, false));
        // mainLayout is an alias of listLayout, not a separate view.
        this.mainLayout = this.listLayout;
        this.activity = this;
        String message = getIntent().getStringExtra("Message");
        // barcode replaces its "" starting value with the "BarcodeToAdd" extra, which is then
        // shown in barcodeText.
        this.barcode = getIntent().getStringExtra("BarcodeToAdd");
        this.messageText.setText(message);
        this.barcodeText.setText("Barcode Ricercato: " + this.barcode);

        String orderBy = AppState.getSetting("OrderByClause");
        // The movement id comes from element 0 of AppState.chosenItems, so that list must be
        // non-empty when this screen opens. Example: id "M1" and OrderByClause "X" give
        // "/AndroidMelmetroEntrataLocazioni.svc/VisSpunte?IdMov=M1&OrderByClause=X&Modo=0".
        String query = "/AndroidMelmetroEntrataLocazioni.svc/VisSpunte?IdMov=" +
                    ((CaricoItem) AppState.chosenItems.get(0)).id +
                    "&OrderByClause=" + orderBy + "&Modo=" +
                    DEFAULT_MELMETRO_MODE;

        String url = AppUtils.buildUrl(this, query);
        // Results go to ArticlesLoadHandler mode 0 and failures to ErrorListener code 6.
        JsonRequest request = new JsonRequest(
                url,
                new ArticlesLoadHandler(this, 0),
                new ErrorListener(6)
        );
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, this);

        // The confirm button and the search icon share BarcodeClickListener, separated by indices
        // 0 and 1; the text field uses SearchWatcher code 6.
        this.confirmButton.setOnClickListener(new BarcodeClickListener(activity, 0));
        barcodeEdit.addTextChangedListener(new SearchWatcher(6, this));
        searchIcon.setOnClickListener(new BarcodeClickListener( activity,1 ));
    }
}
