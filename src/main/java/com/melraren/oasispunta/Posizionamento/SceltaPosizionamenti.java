/*
 * Lists positioning tasks for the warehouse and operator saved in shared preferences. onCreate()
 * binds views, stores the "ModeAabbass" extra and calls loadPositions(), which sends
 * GetListaPosizionamenti. PositioningListCallback serves as the pull-to-refresh listener and as
 * the request's success and error handler. The new button goes to ActionClickListener with index
 * 3.
 */
package com.melraren.oasispunta.Posizionamento;

import app.almelio.AppUtils;
import requests.JsonRequest;
import app.handlers.ActionClickListener;

import app.positioning.PositioningListCallback;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;



/**
 * Activity per la scelta dei posizionamenti da effettuare.
 */
public class SceltaPosizionamenti extends AppCompatActivity {
    public static final int DEFAULT_MELMETRO_MODE = 0;

    public int modeAabbass;

    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    public View placeholderView;
    public TextView emptyText;
    public Button newButton;
    public SceltaPosizionamenti activity;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427366);

        activity = this;
        this.recyclerView = (RecyclerView) findViewById(2131230902);
        this.refreshLayout = (SwipeRefreshLayout) findViewById(2131231678);
        this.placeholderView = findViewById(2131230837);
        this.emptyText = (TextView) findViewById(2131231705);
        this.newButton = (Button) findViewById(2131231185);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout.setOnRefreshListener(new PositioningListCallback(activity));
        newButton.setOnClickListener(new ActionClickListener(3, activity));

        // Falls back to DEFAULT_MELMETRO_MODE (0) when the launching intent has no "ModeAabbass"
        // extra.
        modeAabbass = getIntent().getIntExtra("ModeAabbass", DEFAULT_MELMETRO_MODE);

        loadPositions();
    }
    /**
     * Recupera la lista dei posizionamenti dal server.
     */
    public final void loadPositions() {
        // The refresh spinner is turned on and the empty text hidden before each request, whether
        // it comes from onCreate() or a pull to refresh.
        this.refreshLayout.setRefreshing(true);
        this.emptyText.setVisibility(View.GONE);

        ArrayList records = AppUtils.items;

        // Missing "Magazzino" or "Username" preferences become empty strings. With "01" and "op"
        // the query ends in "?Magazzino=01&Operatore=op".
        String query = "/AndroidMelmetroRiposizionamento.svc/GetListaPosizionamenti?Magazzino=" +
                    getSharedPreferences(getString(2131820788), 0).getString("Magazzino", "") +
                    "&Operatore=" +
                    getSharedPreferences(getString(2131820788), 0).getString("Username", "");

        String url = AppUtils.buildUrl(this, query);
        // A separate PositioningListCallback instance serves as the success handler and as the
        // error handler.
        JsonRequest request = new JsonRequest(
                url,
                new PositioningListCallback(this),
                new PositioningListCallback(this)
        );
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, this);
    }

    /**
     * Because super is not called, the system Back key never closes this screen.
     */
    @Override
    public final void onBackPressed() {
        // Do nothing
    }
}
