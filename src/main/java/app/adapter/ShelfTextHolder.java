/*
 * Keeps the row view of a shelf row and its one text view, which stays null until the adapter sets
 * it after inflating the row.
 */
package app.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of a shelf row (ScaffaliAdapter type 1): one text, filled by the adapter.
 */
public final class ShelfTextHolder extends RecyclerView.ViewHolder {
    /** The row view, the same as itemView. */
    public final View a;
    public TextView textView;

    public ShelfTextHolder(View view) {
        super(view);
        this.a = view;
    }
}
