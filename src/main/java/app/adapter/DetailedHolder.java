/*
 * Caches a row's title, code, date, quantity, extra and note text views, its icon and its row
 * layout, so an adapter can set them without repeating findViewById lookups.
 */
package app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class DetailedHolder extends RecyclerView.ViewHolder {
   public TextView titleView;
   public TextView codeView;
   public TextView dateView;
   public TextView quantityView;
   public TextView extraView;
   public ImageView iconView;
   public TextView noteView;
   public LinearLayout rowLayout;

   public DetailedHolder(View view) {
      super(view);
   }
}
