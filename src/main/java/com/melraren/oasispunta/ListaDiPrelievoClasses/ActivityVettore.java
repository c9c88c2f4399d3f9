/*
 * Loads the carrier list once with GetVettori; VettoriLoadCallback handles both the reply and the
 * error. The loaded rows stay in vettori, so the search field's SearchWatcher (kind 1) can filter
 * them. showAllVettori can also rebuild the full list without another request. Rows are shown in
 * recyclerView through MultiViewAdapter, with extra as their receiver.
 */
package com.melraren.oasispunta.ListaDiPrelievoClasses;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.melraren.oasispunta.R;

import java.util.ArrayList;

import app.adapter.MultiViewAdapter;
import app.almelio.AppUtils;
import app.handlers.SearchWatcher;
import app.picking.LabelHolder;
import app.picking.VettoriLoadCallback;
import requests.JsonRequest;

/**
 * Carrier chooser of LISTA DI PRELIEVO: lists the carriers, filters them by the search text, and
 * returns the tapped one as CodiceVettore (MultiClickListener 16).
 */
public class ActivityVettore extends AppCompatActivity {
    /** Anchor of the messages. */
    public View container;
    public RecyclerView recyclerView;
    public TextInputEditText searchInput;
    /** All carriers loaded (LabelHolder: code, description = company name, note = town). */
    public final ArrayList<LabelHolder> vettori = new ArrayList<>();
    /** The screen the carrier rows report to. */
    public ActivityVettore extra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(AppUtils.screenOrientation);
        setContentView(R.layout.activity_vettore);
        extra = this;
        container = findViewById(R.id.vettoreRoot);
        recyclerView = findViewById(R.id.vettoreRecycler);
        searchInput = findViewById(R.id.vettoreSearch);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Attached before the load is queued, so the field is live while vettori is still empty.
        searchInput.addTextChangedListener(new SearchWatcher(1, this));

        // The query part is empty; the trailing ? is part of the path passed to buildUrl.
        String url = AppUtils.buildUrl(this, "/AndroidMelmetroPrelievo.svc/GetVettori?");
        JsonRequest request = new JsonRequest(url, new VettoriLoadCallback(this), new VettoriLoadCallback(this));
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, this);
    }

    /** Shows every loaded carrier again (empty search text). */
    public final void showAllVettori() {
        // Makes a new adapter over the whole vettori list on each call, with
        // AppUtils.currentActivity as its context.
        recyclerView.setAdapter(new MultiViewAdapter(AppUtils.currentActivity, extra, vettori));
    }
}
