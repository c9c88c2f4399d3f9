/*
 * Lists shelf locations sent as a JSON array string in the "Locazioni" extra. onCreate binds the
 * views and turns each array entry into a ScaffaleItem in locations. It then gives that list and
 * the "ResultScaffale" extra to a ScaffaliAdapter and shows the count. Pressing back returns
 * result code 36 to the caller.
 */
package com.melraren.oasispunta.MelmetroCarichiLocazioni;

import app.adapter.ScaffaliAdapter;
import app.melmetro.ScaffaleItem;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowScaffali extends AppCompatActivity
{
    public final ArrayList locations = new ArrayList();
    public RecyclerView recyclerView;
    public int scaffaleResult;
    public TextView resultText;

    @Override
    public final void onBackPressed()
    {
        // The result must be set before super.onBackPressed, which by default finishes the
        // activity; set afterwards, the caller would not receive it.
        this.setResult(36);
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(2131427370);
        View view = this.findViewById(2131230903);
        this.recyclerView = (RecyclerView)view;
        view = this.findViewById(2131231952);
        this.resultText = (TextView)view;
        Intent intent = this.getIntent();
        // Defaults to 0 when the caller sends no "ResultScaffale" extra; the value is only passed
        // on to the adapter as highlightMode.
        this.scaffaleResult = intent.getIntExtra("ResultScaffale", 0);

        try
        {
            String locazioniJson = this.getIntent().getStringExtra("Locazioni");
            JSONArray array = new JSONArray(locazioniJson);

            // A malformed entry stops parsing there: entries already read stay in locations, but
            // the adapter and count lines below are skipped, so the list shows nothing.
            for(int index = 0; array.length() > index; ++index)
            {
                JSONObject entry = array.getJSONObject(index);
                // getString throws JSONException when a key is absent, which goes to the catch;
                // only the code is trimmed, and the description is kept as sent.
                String codice = entry.getString("asfCodice").trim();
                String descrizione = entry.getString("asfDescrizione");
                ScaffaleItem scaffale = new ScaffaleItem(codice, descrizione);
                this.locations.add(scaffale);
            }

            RecyclerView list = this.recyclerView;
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            list.setLayoutManager(layoutManager);
            list = this.recyclerView;
            ArrayList items = this.locations;
            int highlightMode = this.scaffaleResult;
            ScaffaliAdapter adapter = new ScaffaliAdapter();
            new ArrayList();
            adapter.items = items;
            adapter.context = this;
            adapter.highlightMode = highlightMode;
            list.setAdapter(adapter);
            // Example: three parsed entries give "Scaffali Trovati: 3".
            this.resultText.setText("Scaffali Trovati: " + this.locations.size());
        } catch (JSONException e)
        {
            e.printStackTrace();
        }

    }
}
