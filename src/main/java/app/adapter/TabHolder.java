/*
 * Keeps the row view of a carrier row and its title, type and code texts, which stay null until
 * the adapter assigns them after inflating.
 */
package app.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of a carrier row (MultiViewAdapter type 4); the adapter fills the views after inflating
 * the row.
 */
public final class TabHolder extends RecyclerView.ViewHolder {
    /** The row view, the same as itemView. */
    public final View a;
    public TextView titleText;
    public TextView typeText;
    public TextView codeText;

    public TabHolder(View view) {
        super(view);
        this.a = view;
    }
}
