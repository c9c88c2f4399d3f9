package app.adapter;

import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import k0.e0_2;

/**
 * Holder for a card row with a clickable container, a title and a grid. It has no binding logic of
 * its own.
 */
public final class CardHolder extends e0_2 {


    public LinearLayout container;
    public GridLayout gridView;
    public TextView titleView;

    public CardHolder(View view) {
        super(view);
    }
}
