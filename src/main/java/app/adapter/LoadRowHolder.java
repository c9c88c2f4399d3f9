/*
 * Caches the views of an item_search_row row for CarichiAdapter, which fills them when creating
 * the holder. Binding then toggles the detail, note, lock, status and check views for each item
 * and mode.
 */
package app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class LoadRowHolder extends RecyclerView.ViewHolder {
   public TextView titleView;
   public TextView codeView;
   public LinearLayout rowLayout;
   public TextView supplierView;
   public LinearLayout detailLayout;
   public TextView labelView;
   public TextView lockView;
   public TextView statusView;
   public TextView noteView;
   public LinearLayout noteLayout;
   public ImageView checkIcon;

   public LoadRowHolder(View view) {
      super(view);
   }
}
