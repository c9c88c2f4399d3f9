/*
 * Only primaryItems drives the row count and binding. secondaryItems, recyclerView and
 * lottiManager are held so that a MultiClickListener created with this adapter can reach them.
 * activity supplies the inflater and, like lottiManager, is typed as GestioneLotti. Each bind
 * writes the record's name and formatted quantity and attaches a fresh delete listener.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melraren.oasispunta.ListaDiPrelievoClasses.GestioneLotti;
import com.melraren.oasispunta.R;

import java.util.List;

import app.core.AppConfig;
import app.picking.MelmetroRecord;
import app.picking.MultiClickListener;
import app.recycler.RecyclerAdapter;

/**
 * The lots entered on GestioneLotti: one row per MelmetroRecord of primaryItems (lot and
 * quantity). The delete icon removes the lot (MultiClickListener 13) from both lists.
 */
public final class LottoListHolder extends RecyclerAdapter {
    public final GestioneLotti activity;
    public final List<MelmetroRecord> primaryItems;
    public final List<MelmetroRecord> secondaryItems;
    public final RecyclerView recyclerView;
    public final GestioneLotti lottiManager;

    /**
     * The raw Lists are stored as List<MelmetroRecord> without a check, so an element of another
     * type throws ClassCastException only when its row is bound.
     */
    public LottoListHolder(GestioneLotti activity, List primaryItems, List secondaryItems, RecyclerView recyclerView, GestioneLotti lottiManager) {
        this.activity = activity;
        this.primaryItems = primaryItems;
        this.secondaryItems = secondaryItems;
        this.recyclerView = recyclerView;
        this.lottiManager = lottiManager;
    }

    @Override
    public final int getItemCount() {
        // The list is kept by reference, not copied, so changes the caller makes to primaryItems
        // change the count.
        return primaryItems.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        LottoRowHolder holder = (LottoRowHolder) viewHolder;
        MelmetroRecord record = primaryItems.get(position);
        holder.nameText.setText(record.name);
        holder.quantityText.setText(AppConfig.formatAmount(record.quantity));
        // The listener receives the record object, not its position, and is replaced on each bind
        // so a recycled row acts on its current record.
        holder.deleteView.setOnClickListener(new MultiClickListener(this, 13, record));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_lotto_row, parent, false);
        LottoRowHolder holder = new LottoRowHolder(view);
        holder.nameText = (TextView) view.findViewById(R.id.lotto_row_name);
        holder.quantityText = (TextView) view.findViewById(R.id.lotto_row_quantity);
        holder.deleteView = view.findViewById(R.id.lotto_row_delete);
        return holder;
    }

    /** Row of LottoListHolder. */
    public static final class LottoRowHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView quantityText;
        public View deleteView;

        public LottoRowHolder(View view) {
            super(view);
        }
    }
}
