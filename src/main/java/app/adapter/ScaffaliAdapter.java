/*
 * Binds one of two row types, fixed by the constructor. The three-argument constructor gives view
 * type 0: CaricoItem rows in the item_search_row layout with a party line and an optional
 * selection icon. The no-argument constructor gives view type 1: ScaffaleItem shelf rows showing a
 * shortened code and description. For view type 1, items and context stay null until assigned.
 * Context must also be a ShowScaffali, because onCreateViewHolder casts it. Each bind attaches a
 * new click listener that carries that row's item.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melraren.oasispunta.R;
import com.melraren.oasispunta.MelmetroCarichiLocazioni.ShowScaffali;

import java.util.ArrayList;

import androidx.recyclerview.widget.RecyclerView;
import app.picking.MultiClickListener;
import app.melmetro.CaricoItem;
import app.melmetro.ScaffaleItem;
import app.recycler.RecyclerAdapter;

public final class ScaffaliAdapter extends RecyclerAdapter {
   public final int viewType;
   public ArrayList<?> items;
   /**
    * Only the value 1 lets selected rows show their icon; any other value keeps every icon hidden.
    */
   public int highlightMode;
   public Context context;

   public ScaffaliAdapter(Context context, ArrayList<?> items, int highlightMode) {
      super();
      this.viewType = 0;
      this.context = context;
      this.items = items;
      this.highlightMode = highlightMode;
   }

   public ScaffaliAdapter() {
      super();
      this.viewType = 1;
   }

   @Override
   public final int getItemCount() {
      switch(this.viewType) {
      case 0:
         return this.items.size();
      default:
         return this.items.size();
      }
   }

   @Override
   public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      switch(this.viewType) {
      case 0:
         DetailHolder2 detailHolder = (DetailHolder2)holder;
         CaricoItem caricoItem = (CaricoItem)this.items.get(position);
         // Kind "M" labels the row Magazzino and shows destinazione; any other kind labels it
         // Cliente and shows supplier.
         if(caricoItem.kind.equals("M")) {
            detailHolder.titleView.setText("Magazzino:");
            detailHolder.valueView.setText(caricoItem.destinazione);
         } else {
            detailHolder.titleView.setText("Cliente:");
            detailHolder.valueView.setText(caricoItem.supplier);
         }

         detailHolder.subtitleView.setText(caricoItem.title);
         detailHolder.detailView.setText(caricoItem.id);
         detailHolder.noteView.setText(caricoItem.location);
         ItemClickListener2 listener = new ItemClickListener2(this, caricoItem, detailHolder, 2);
         detailHolder.itemView.setOnClickListener(listener);
         // The icon is shown for selected rows and hidden otherwise, since holders are recycled.
         if(caricoItem.selected && this.highlightMode == 1) {
            detailHolder.iconView.setVisibility(View.VISIBLE);
         } else {
            detailHolder.iconView.setVisibility(View.GONE);
         }
         break;
      default:
         ShelfTextHolder textHolder = (ShelfTextHolder)holder;
         ScaffaleItem scaffaleItem = (ScaffaleItem)this.items.get(position);
         String shelfLabel = scaffaleItem.code + " - " + scaffaleItem.description;
         // Labels over 30 characters are cut to 30 and get "...", so a 35-character label shows as
         // 33 characters.
         if(shelfLabel.length() > 30) {
            shelfLabel = shelfLabel.substring(0, 30) + "...";
         }

         textHolder.textView.setText(shelfLabel);
         // The shelf listener is built on each bind, so it refers to this row's ScaffaleItem.
         MultiClickListener clickListener = new MultiClickListener(this, 15, scaffaleItem);
         textHolder.a.setOnClickListener(clickListener);
      }

   }

   @Override
   public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
      View detailView;
      switch(this.viewType) {
      case 0:
         detailView = LayoutInflater.from(this.context).inflate(R.layout.item_search_row, parent, false);
         DetailHolder2 detailHolder = new DetailHolder2(detailView);
         // The row reuses item_search_row, the layout CarichiAdapter also inflates, and maps its
         // label, title, code, party, location and icon views.
         detailHolder.titleView = (TextView)detailView.findViewById(R.id.fornitore_lbl);
         detailHolder.subtitleView = (TextView)detailView.findViewById(R.id.text1);
         detailHolder.detailView = (TextView)detailView.findViewById(R.id.text2);
         detailHolder.valueView = (TextView)detailView.findViewById(R.id.fornitore_txt);
         detailHolder.noteView = (TextView)detailView.findViewById(R.id.locazione_txt);
         detailHolder.iconView = (ImageView)detailView.findViewById(R.id.icon_image);
         return detailHolder;
      default:
         detailView = LayoutInflater.from((ShowScaffali)this.context).inflate(R.layout.item_selection_scaffale, parent, false);
         ShelfTextHolder textHolder = new ShelfTextHolder(detailView);
         textHolder.textView = (TextView)detailView.findViewById(R.id.text_scaffale);
         return textHolder;
      }
   }
}
