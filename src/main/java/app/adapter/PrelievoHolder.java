/*
 * Holds a final reference a to the row view, set in the constructor, plus view fields the adapter
 * fills after inflation, which are null until then. There are two check images because G_SPEM
 * decides which one marks a selected list.
 */
package app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of a pick-list row (MultiViewAdapter type 1). The views are looked up by the adapter
 * right after inflating the row.
 */
public final class PrelievoHolder extends RecyclerView.ViewHolder {
    /** The row view, the same as itemView. */
    public final View a;
    public TextView nameText;
    public TextView numberText;
    public LinearLayout rowLayout;
    /** Check mark shown when the list is selected (G_SPEM off). */
    public ImageView selectionImage;
    public TextView siteCodeText;
    public LinearLayout siteCodeLayout;
    /** Check mark shown when the list is selected under G_SPEM. */
    public ImageView statusImage;
    public ImageView detailsImage;
    public LinearLayout groupLayout;
    public TextView groupText;
    public TextView percentageText;
    public TextView preparationText;

    public PrelievoHolder(View view) {
        super(view);
        this.a = view;
    }
}
