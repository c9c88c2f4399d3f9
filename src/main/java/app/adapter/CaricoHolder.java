/*
 * Plain holder whose view fields stay null until CaricoAdapter.onCreateViewHolder assigns them
 * right after inflating the row; the constructor only hands the row to RecyclerView.ViewHolder.
 */
package app.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row of CaricoAdapter: a carico (MELMETRO IN ENTRATA) or an order group (CANTIERI) with its tick.
 */
public final class CaricoHolder extends RecyclerView.ViewHolder {
    /** The whole row; tapping it toggles the tick on the selection screen. */
    public LinearLayout rowView;
    /** The tick, visible while the row is selected. */
    public LinearLayout checkLayout;
    /**
     * Shows the carico's number or the group's code. The two views below show reference and
     * description, or date and client name.
     */
    public TextView titleText;
    public TextView detailText;
    public TextView clientText;

    public CaricoHolder(View view) {
        super(view);
    }
}
