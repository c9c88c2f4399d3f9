/*
 * Caches the four text views of a packaging entry row, which ItemAdapter assigns when it creates
 * holders for view type 0.
 */
package app.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class QuadTextHolder extends RecyclerView.ViewHolder {
   public TextView titleText;
   public TextView codeText;
   public TextView dateText;
   public TextView quantityText;

   public QuadTextHolder(View view) {
      super(view);
   }
}
