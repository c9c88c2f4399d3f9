/*
 * Holds the views of one article or location row for ListAdapter in mode 0; the constructor only
 * stores the root view, and onCreateViewHolder fills each field afterwards.
 */
package app.adapter;

import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class ArticleViewHolder2 extends RecyclerView.ViewHolder {
    public TextView nameView;
    public TextView codeView;
    public TextView locationLabel;
    public TextView quantityView;
    public TextView shelfView;
    public GridLayout detailsGrid;
    public TextView reservedView;

    public ArticleViewHolder2(View itemView) {
        super(itemView);
    }
}
