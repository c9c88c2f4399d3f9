/*
 * Caches the views of a detail row, including a nested RecyclerView for locations, so a binder can
 * fill them without repeated lookups.
 */
package app.adapter;

import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


public final class DetailHolder extends RecyclerView.ViewHolder {
    public TextView titleText;
    public TextView barcodeText;
    public LinearLayout editLayout;
    public TextView codeLabel;
    public TextView codeText;
    public TextView detailText;
    public LinearLayout readCountLayout;
    public ImageView iconImage;
    public RecyclerView locationsList;
    public TextView quantityText;
    public TextView totalQuantityText;
    public LinearLayout locationsLayout;
    public LinearLayout lotLocationLayout;
    public TextView readCountText;
    public TextView aliasText;
    public TextView lotLocationText;
    public TextView groupDescriptionText;
    public LinearLayout openLayout;
    public GridLayout groupLayout;
    public TextView fullCodeText;
    public LinearLayout codeLayout;

    /**
     * Only hands the row view to RecyclerView.ViewHolder, so every field stays null until whoever
     * creates the holder looks up and assigns its views.
     */
    public DetailHolder(View view) {
        super(view);
    }
}
