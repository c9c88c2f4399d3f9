/*
 * Holds the views of one article row for its adapter: the constructor stores only the row view, so
 * every other field stays null until the adapter assigns it after inflating, and binding must come
 * after that.
 */
package app.adapter;

import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of an ArticleRow2 row (MultiViewAdapter type 2); the adapter fills the views after
 * inflating the row.
 */
public final class RigaHolder extends RecyclerView.ViewHolder {
    /** The row view, the same as itemView. */
    public final View a;
    /**
     * Public and writable so the adapter can set each view directly.
     */
    public TextView descriptionText;
    public TextView codeText;
    public TextView labelsText;
    public TextView quantityText;
    public TextView expectedQuantityText;
    public TextView extraQuantityText;
    public LinearLayout quantityLayout;
    public LinearLayout extraQuantityLayout;
    public GridLayout dateLayout;
    public TextView dateText;

    public RigaHolder(View view) {
        super(view);
        this.a = view;
    }
}
