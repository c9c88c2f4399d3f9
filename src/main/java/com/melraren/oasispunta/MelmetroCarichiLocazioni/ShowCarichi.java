/*
 * Lists the loads found and shows their count with the supplier of the first one. The RecyclerView
 * gets a CarichiAdapter with multiMode off and an empty filtered list. The confirm button hands
 * control to ActionClickListener with index 4.
 */
package com.melraren.oasispunta.MelmetroCarichiLocazioni;

import app.handlers.ActionClickListener;

import app.melmetro.CaricoItem;
import app.melmetro.AppState;

import app.adapter.CarichiAdapter;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Activity che mostra la lista dei carichi trovati.
 */
public class ShowCarichi extends AppCompatActivity {
    public Button confirmButton;
    public RecyclerView recyclerView;
    public TextView countText;
    public TextView detailText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427369);

        this.confirmButton = (Button) findViewById(2131231129);
        this.recyclerView = (RecyclerView) findViewById(2131230894);
        this.countText = (TextView) findViewById(2131231758);
        this.detailText = (TextView) findViewById(2131231809);

        this.confirmButton.setOnClickListener(new ActionClickListener( 4, this));

        this.recyclerView.setLayoutManager(new LinearLayoutManager(this, 1, false));
        RecyclerView recyclerView = this.recyclerView;
        CarichiAdapter adapter = new CarichiAdapter();
        // The adapter starts with an empty filteredItems list and holds this activity as both
        // context and host.
        adapter.filteredItems = new ArrayList();
        adapter.multiMode = false;
        adapter.context = this;
        adapter.host = this;
        recyclerView.setAdapter(adapter);

        // AppState.selectedItems must be non-empty, because element 0 is read for the supplier.
        // With three selected loads the line reads "Carichi Trovati: 3".
        this.countText.setText("Carichi Trovati: " + AppState.selectedItems.size());
        this.detailText.setText(((CaricoItem) AppState.selectedItems.get(0)).supplier);
    }

}
