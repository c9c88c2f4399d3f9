package app.adapter;

import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


/**
 * Holder exposing labels, grids and a nested list for a detailed row layout; it only carries view
 * references, and whoever creates it fills them.
 */
public final class DetailHolder extends RecyclerView.ViewHolder {
    public TextView articleLabel;
    public TextView barcodeLabel;
    public GridLayout batchGrid;
    public TextView codeLabel;
    public TextView countLabel;
    public TextView dateLabel;
    public GridLayout detailGrid;
    public ImageView iconImage;
    public RecyclerView itemList;
    public TextView infoLabel;
    public TextView lotLabel;
    public LinearLayout locationRow;
    public LinearLayout lotRow;
    public TextView nameLabel;
    public TextView noteLabel;
    public TextView priceLabel;
    public TextView qtyLabel;
    public LinearLayout quantityRow;
    public GridLayout serialGrid;
    public TextView statusLabel;
    public GridLayout summaryGrid;

    public DetailHolder(View view) {
        super(view);
    }
}
