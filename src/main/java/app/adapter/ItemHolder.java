package app.adapter;

import android.view.View;
import android.widget.TextView;

import app.recycler.ItemDecorationHolder;

/**
 * Row holder for view type 0 of MultiTypeAdapter; onCreateViewHolder fills the views.
 */
public final class ItemHolder extends ItemDecorationHolder {
    public TextView actionView;
    public TextView codeText;
    public TextView descText;
    public TextView detailText;

    public ItemHolder(View view) {
        super(view);
    }
}
