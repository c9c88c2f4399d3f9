/*
 * Sets up a screen listing the loads in app.melmetro.AppState.chosenItems with the adapter in
 * multi mode, and passes app.melmetro.AppState.selection to the adapter as its selection activity.
 * onCreate applies the shared orientation, binds the views, wires the adapter and confirm button,
 * then installs the toolbar as the action bar with an up arrow. onOptionsItemSelected turns a
 * press on that arrow into a back press.
 */
package com.melraren.oasispunta.MelmetroCarichiLocazioni;

import app.adapter.CarichiAdapter;
import app.handlers.ActionClickListener;
import app.picking.MelmetroState;
import app.almelio.AppUtils;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Multi-select list of loads drawn from the shared MelmetroState, confirmed by one button.
 */
public class TipiBancaliActivity extends AppCompatActivity
{
    public static final int DEFAULT_VALUE;
    public Button confirmButton;
    public RecyclerView recyclerView;
    public Toolbar toolbar;
    public View footerView;

    static
    {
        DEFAULT_VALUE = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        int orientation = AppUtils.screenOrientation;
        // The orientation comes from the shared AppUtils.screenOrientation value and is requested
        // before the layout is inflated.
        this.setRequestedOrientation(orientation);
        this.setContentView(2131427371);
        AppUtils.initActivity(this);
        Toolbar toolbarView = (Toolbar)this.findViewById(2131230966);
        this.toolbar = toolbarView;
        View view = this.findViewById(2131230895);
        recyclerView = (RecyclerView)view;
        view = this.findViewById(2131231252);
        this.confirmButton = (Button)view;
        view = this.findViewById(2131231443);
        this.footerView = view;
        RecyclerView list = this.recyclerView;
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        list.setLayoutManager(layoutManager);
        list = this.recyclerView;
        ArrayList carichi = app.melmetro.AppState.chosenItems;
        SceltaMelmetroCarichiLocazioni sceltaCarichi = app.melmetro.AppState.selection;
        CarichiAdapter adapter = new CarichiAdapter();
        new ArrayList();
        adapter.context = this;
        // The adapter is handed the MelmetroState list itself, not a copy, so selections and
        // filtering act on the shared loads.
        adapter.filteredItems = carichi;
        adapter.selectionActivity = sceltaCarichi;
        // Every adapter field is assigned before setAdapter, so the adapter is complete when the
        // list first binds it.
        adapter.multiMode = true;
        list.setAdapter(adapter);
        // The confirm click is handled by ActionClickListener, built with the value 5 and this
        // activity.
        this.confirmButton.setOnClickListener(new ActionClickListener(5, this));
        Toolbar supportToolbar = this.toolbar;
        // setSupportActionBar must run before getSupportActionBar; without it the getter returns
        // null and the next line throws.
        this.setSupportActionBar(supportToolbar);
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        // The toolbar's up arrow arrives as android.R.id.home and is handled as a back press;
        // every item still falls through to the superclass call.
        if(itemId == android.R.id.home)
        {
            this.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
