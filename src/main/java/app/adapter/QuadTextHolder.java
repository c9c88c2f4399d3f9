package app.adapter;

import android.view.View;
import android.widget.TextView;

import k0.e0_2;

/**
 * Holds four text views; the adapter assigns them right after inflating the row.
 */
public final class QuadTextHolder extends e0_2 {
   public TextView titleText;
   public TextView codeText;
   public TextView dateText;
   public TextView quantityText;

   public QuadTextHolder(View view) {
      super(view);
   }
}
