/*
 * Plain holder of eight text views, all null until ListAdapter assigns them after inflation; the
 * constructor only passes the row to RecyclerView.ViewHolder.
 */
package app.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of a detail row of ListAdapter (mode 1); the adapter fills the views after inflating
 * the row.
 */
public final class ItemViewHolder extends RecyclerView.ViewHolder {
    public TextView nameView;
    public TextView valueView;
    public TextView lotView;
    public TextView locationView;
    public TextView shelfView;
    public TextView batchView;
    public TextView quantityView;
    public TextView detailsView;

    public ItemViewHolder(View view) {
        super(view);
    }
}
