/*
 * Holds three text view references for a recycler row; callers assign them after inflating the
 * view.
 */
package app.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class TripleTextHolder extends RecyclerView.ViewHolder {
   public TextView primaryText;
   public TextView secondaryText;
   public TextView tertiaryText;

   public TripleTextHolder(View view) {
      super(view);
   }
}
