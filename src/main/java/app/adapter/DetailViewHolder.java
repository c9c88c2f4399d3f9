package app.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder with six text fields and two layouts, all set by whoever creates it, not by the
 * constructor.
 */
public final class DetailViewHolder extends RecyclerView.ViewHolder {
    public TextView firstText;
    public TextView secondText;
    public TextView thirdText;
    public TextView fourthText;
    public TextView fifthText;
    public TextView sixthText;
    public LinearLayout firstLayout;
    public LinearLayout secondLayout;

    public DetailViewHolder(View view) {
        super(view);
    }
}
