/*
 * Lists the movements held in ImeiSession.articoliResults through a MovimentiAdapter that receives
 * this activity as both its context and its activity.
 */
package com.melraren.oasispunta.MelmetroInUscita;

import app.adapter.MovimentiAdapter;
import app.calvario.ImeiSession;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class UscitaSceltaMovimento extends AppCompatActivity
{
    public RecyclerView movementsList;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(2131427372);
        RecyclerView list = (RecyclerView)this.findViewById(2131230904);
        this.movementsList = list;
        list = this.movementsList;
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        list.setLayoutManager(layoutManager);
        list = this.movementsList;
        ArrayList movimenti = ImeiSession.articoliResults;
        MovimentiAdapter adapter = new MovimentiAdapter();
        // The selection and check lists start empty on every onCreate, so marks made before the
        // activity is recreated are not kept. The items field is assigned the shared session list
        // itself.
        adapter.selectedItems = new ArrayList();
        adapter.checkedItems = new ArrayList();
        new ArrayList();
        adapter.context = this;
        adapter.items = movimenti;
        adapter.activity = this;
        list.setAdapter(adapter);
    }
}
