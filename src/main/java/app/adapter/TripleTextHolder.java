package app.adapter;

import android.view.View;
import android.widget.TextView;

import k0.e0_2;

/**
 * Fields stay null until the adapter that inflates the row assigns them after construction.
 */
public final class TripleTextHolder extends e0_2 {
   public TextView primaryText;
   public TextView secondaryText;
   public TextView tertiaryText;

   public TripleTextHolder(View view) {
      super(view);
   }
}
