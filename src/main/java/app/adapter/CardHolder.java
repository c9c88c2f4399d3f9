/*
 * Holds the container, grid and title views of one card row; MultiViewAdapter fills these fields
 * right after inflating the card layout.
 */
package app.adapter;

import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class CardHolder extends RecyclerView.ViewHolder {


    public LinearLayout container;
    public GridLayout gridView;
    public TextView titleView;

    public CardHolder(View view) {
        super(view);
    }
}
