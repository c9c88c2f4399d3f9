/*
 * onCreate reads the chosen article, the row number and the list id from the Intent and builds the
 * LoadAbbassamenti URL from them. It then queues a JsonRequest whose success and error handlers
 * are AbbassamentiLoadCallback instances bound to this activity. The views and the layout manager
 * are set up before the request is queued. The two buttons share AbbassamentiClickListener and are
 * told apart by its kind number.
 */
package com.melraren.oasispunta.ListaDiPrelievoClasses;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melraren.oasispunta.R;

import app.almelio.AppUtils;
import app.picking.AbbassamentiClickListener;
import app.picking.AbbassamentiLoadCallback;
import requests.JsonRequest;

/**
 * Lowerings (abbassamenti) of the article being picked: the operator ticks the ones to request and
 * accepts them (AbbassamentiClickListener 0), or goes back (1). The accepted ids come back as
 * AbbassamentiList with RESULT_OK (AcceptAbbassamentiCallback).
 */
public class ActivityAbbassamenti extends AppCompatActivity {
    /** Anchor of the messages. */
    public View container;
    public View rootView;
    /** "No lowerings" text, shown when the list is empty. */
    public View emptyView;
    public RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(AppUtils.screenOrientation);
        setContentView(R.layout.activity_abbassamenti);
        rootView = findViewById(R.id.abbassamentiRoot);
        // container and rootView are the same view, so messages anchor on the screen root.
        container = rootView;
        emptyView = findViewById(R.id.abbassamentiEmpty);
        recyclerView = findViewById(R.id.abbassamentiRecycler);
        // A RecyclerView shows nothing without a layout manager, so one is set before any adapter
        // arrives.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.abbassamentiAccept).setOnClickListener(new AbbassamentiClickListener(this, 0));
        findViewById(R.id.abbassamentiBack).setOnClickListener(new AbbassamentiClickListener(this, 1));

        String article = getIntent().getStringExtra("ArticoloScelto");
        String row = getIntent().getStringExtra("nRiga");
        String listId = getIntent().getStringExtra("PrelMovID");
        // Example: list 7, article A1 and row 2 give the query IdListaPrel=7&Articolo=A1&NRiga=2.
        String url = AppUtils.buildUrl(this, "/AndroidMelmetroPrelievo.svc/LoadAbbassamenti?IdListaPrel=" + listId + "&Articolo=" + article + "&NRiga=" + row);
        // Success and error each get their own callback instance, both holding this activity.
        JsonRequest request = new JsonRequest(url, new AbbassamentiLoadCallback(this), new AbbassamentiLoadCallback(this));
        // Set before enqueue, so the queued request carries the shared retry policy.
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, this);
    }
}
