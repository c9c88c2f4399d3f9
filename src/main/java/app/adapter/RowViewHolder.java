/*
 * Groups the views of one row, including header, footer and details layouts; the constructor only
 * stores the root view, so fields stay null until assigned.
 */
package app.adapter;

import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class RowViewHolder extends RecyclerView.ViewHolder {
    public TextView codeView;
    public GridLayout detailsGrid;
    public LinearLayout footerLayout;
    public LinearLayout headerLayout;
    public TextView lotView;
    public TextView nameView;
    public TextView quantityView;

    public RowViewHolder(View itemView) {
        super(itemView);
    }
}
