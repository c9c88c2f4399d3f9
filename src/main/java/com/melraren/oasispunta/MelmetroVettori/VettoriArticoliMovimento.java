/*
 * onCreate keeps the screen on and builds a MultiTypeAdapter (kind 1) over articles, with this
 * activity as host. It then queues a LoadArticoli request carrying the stored MacAddress, the
 * stored Username and the movement id. A single ArticoliCallback, holding this activity, serves as
 * both the success and the error handler.
 */
package com.melraren.oasispunta.MelmetroVettori;

import requests.JsonRequest;

import app.adapter.MultiTypeAdapter;
import app.almelio.AppUtils;
import app.delivery.ArticoliCallback;
import app.delivery.DeliveryTarget;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melraren.oasispunta.R;

import java.util.ArrayList;

/**
 * Content of one DDT of the carrier screen (extra "MovID"): the articles of the movement, loaded
 * with LoadArticoli and shown as "code (operator)", "commercial code - description", quantity.
 */
public class VettoriArticoliMovimento extends AppCompatActivity {

    /** Parent view of the messages. */
    public View context;
    /**
     * The same list object becomes the adapter's data, so rows added here appear once the adapter
     * is notified.
     */
    public final ArrayList<DeliveryTarget> articles = new ArrayList<>();
    public MultiTypeAdapter adapter;
    public TextView emptyView;
    public RecyclerView articleList;
    public ImageButton closeButton;
    /**
     * Starts empty. onCreate replaces it with the MovID extra, which is null when the Intent lacks
     * it.
     */
    public String movementId = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(AppUtils.screenOrientation);
        setContentView(R.layout.activity_vettori_articoli_movimento);
        // Keeps the display awake while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AppUtils.initActivity(this);

        context = findViewById(R.id.root_layout);
        emptyView = findViewById(R.id.text_empty);
        articleList = findViewById(R.id.recycler_articoli);
        closeButton = findViewById(R.id.button_close);

        movementId = getIntent().getStringExtra("MovID");
        adapter = new MultiTypeAdapter(1);
        // data and host are set before setAdapter, so the first layout pass already has the list
        // and its activity.
        adapter.data = articles;
        adapter.host = this;
        articleList.setLayoutManager(new LinearLayoutManager(this));
        articleList.setAdapter(adapter);
        // Close only finishes the screen; no result is set.
        closeButton.setOnClickListener(v -> finish());

        // Both preferences default to empty, so missing values send empty parameters. Example
        // query: ?&HostName=AA:BB&Operatore=OP1&MovID=42, which starts with an empty parameter
        // after the ?.
        String deviceAddress = AppUtils.getPreferences(this).getString("MacAddress", "");
        String operatorName = AppUtils.getPreferences(this).getString("Username", "");
        String url = AppUtils.buildUrl(this, "/AndroidMelmetroVettori.svc/LoadArticoli?&HostName=" + deviceAddress
                + "&Operatore=" + operatorName + "&MovID=" + movementId);
        ArticoliCallback callback = new ArticoliCallback(this);
        // One object serves as both the listener and the error listener.
        JsonRequest req = new JsonRequest(url, callback, callback);
        req.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(req, this);
    }
}
