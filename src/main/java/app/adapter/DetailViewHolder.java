/*
 * Holds the text views and two layouts of a detail row. The constructor only hands the view to the
 * base class, so every field stays null until the creating code assigns it.
 */
package app.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class DetailViewHolder extends RecyclerView.ViewHolder {
    public TextView descriptionText;
    public TextView codeText;
    public TextView locationText;
    public TextView typeText;
    public TextView moveText;
    public TextView quantityText;
    public LinearLayout moveLayout;
    public LinearLayout quantityLayout;

    public DetailViewHolder(View view) {
        super(view);
    }
}
