/*
 * Field-initialised adapter with no constructor. Its screen must set context before the first
 * onCreateViewHolder, since the inflater comes from it, and fill items with ArticoloSemplice
 * objects, which onBindViewHolder casts. Each bind copies code, client, movement number and
 * registration date into the row and puts a MultiClickListener on the whole itemView. The lists
 * start empty, so no row shows until items is filled.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melraren.oasispunta.MelmetroInUscita.UscitaSceltaMovimento;
import com.melraren.oasispunta.R;

import java.util.ArrayList;

import app.calvario.ArticoloSemplice;
import app.picking.MultiClickListener;
import app.recycler.RecyclerAdapter;

/**
 * The bordereau movements of MELMETRO IN USCITA (ImeiSession.movimenti) on UscitaSceltaMovimento;
 * the screen fills the fields. Tapping a row takes that movement (MultiClickListener 11).
 */
public final class MovimentiAdapter extends RecyclerAdapter {
    public Context context;
    public UscitaSceltaMovimento activity;
    public ArrayList items = new ArrayList();
    public ArrayList selectedItems = new ArrayList();
    public ArrayList checkedItems = new ArrayList();

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MovimentoRowHolder holder = (MovimentoRowHolder) viewHolder;
        // items is a raw list, so an element that is not an ArticoloSemplice throws
        // ClassCastException here.
        ArticoloSemplice item = (ArticoloSemplice) items.get(position);
        holder.codeText.setText(item.codice);
        holder.clientText.setText(item.cliente);
        holder.numberText.setText(item.numeroMovimento);
        holder.dateText.setText(item.dataRegistrazione);
        // The listener gets the item object rather than the position and is replaced on each bind,
        // so a recycled row acts on its current item.
        holder.itemView.setOnClickListener(new MultiClickListener(this, 11, item));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_movimento_uscita, parent, false);
        MovimentoRowHolder holder = new MovimentoRowHolder(view);
        holder.codeText = (TextView) view.findViewById(R.id.movimento_codice);
        holder.clientText = (TextView) view.findViewById(R.id.movimento_cliente);
        holder.numberText = (TextView) view.findViewById(R.id.movimento_numero);
        holder.dateText = (TextView) view.findViewById(R.id.movimento_data);
        return holder;
    }

    /** Row of MovimentiAdapter. */
    public static final class MovimentoRowHolder extends RecyclerView.ViewHolder {
        public TextView codeText;
        public TextView clientText;
        public TextView numberText;
        public TextView dateText;

        public MovimentoRowHolder(View view) {
            super(view);
        }
    }
}
