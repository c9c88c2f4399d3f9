/*
 * Keeps the view references of a search row. ScaffaliAdapter fills them once when it creates a
 * holder, so binding needn't look the views up again.
 */
package app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class DetailHolder2 extends RecyclerView.ViewHolder {
   public TextView titleView;
   public TextView subtitleView;
   public TextView detailView;
   public TextView valueView;
   public TextView noteView;
   public ImageView iconView;

   public DetailHolder2(View view) {
      super(view);
   }
}
