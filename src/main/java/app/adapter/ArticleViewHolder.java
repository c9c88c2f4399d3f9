/*
 * Holds the 23 views of one article row as public fields, which the bind code and the row
 * listeners read directly. The constructor only passes the view to the base class.
 * ArticleAdapter.onCreateViewHolder assigns every field right after creating the holder, so a
 * holder built any other way has all of them null.
 */
package app.adapter;

import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


public final class ArticleViewHolder extends RecyclerView.ViewHolder {
    public TextView shelfText;
    public TextView codeText;
    public TextView articleText;
    public TextView locationText;
    public TextView stockText;
    public TextView valueText;
    public TextView costText;
    public TextView quantityView;
    public ImageView infoIcon;
    public GridLayout barcodeGrid;
    public GridLayout descriptionGrid;
    public TextView descriptionView;
    public TextView toggleShelvesText;
    public TextView noteView;
    public TextView totalView;
    public GridLayout shelfGrid;
    public GridLayout stockGrid;
    public GridLayout typeGrid;
    public GridLayout quantityGrid;
    public RecyclerView shelfList;
    public ImageView arrowIcon;
    public ImageView checkIcon;
    public TextView typeLabel;

    public ArticleViewHolder(View view) {
        super(view);
    }
}
