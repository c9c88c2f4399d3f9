/*
 * Holds five text views and one icon of a summary row. The constructor only passes the view to the
 * base class, so the fields stay null until the creating code assigns them.
 */
package app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class SummaryViewHolder extends RecyclerView.ViewHolder {
    public TextView nameText;
    public TextView codeText;
    public TextView quantityText;
    public TextView priceText;
    public TextView totalText;
    public ImageView iconView;

    public SummaryViewHolder(View view) {
        super(view);
    }
}
