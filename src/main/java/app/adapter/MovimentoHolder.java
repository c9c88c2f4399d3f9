/*
 * Holder with one final field a, set in the constructor to the same view as itemView, and ten view
 * fields that stay null until the adapter assigns them after inflation.
 */
package app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of a lot movement row (MultiViewAdapter type 3); the adapter fills the views after
 * inflating the row.
 */
public final class MovimentoHolder extends RecyclerView.ViewHolder {
    /** The row view, the same as itemView. */
    public final View a;
    public TextView descriptionText;
    public TextView codeText;
    public TextView labelsText;
    public TextView referenceText;
    public TextView locationText;
    public TextView totalQuantityText;
    public TextView groupQuantityText;
    public TextView quantityText;
    public ImageView editImage;
    public TextView rowText;

    public MovimentoHolder(View view) {
        super(view);
        this.a = view;
    }
}
