/*
 * Binds one of two row types, chosen by the viewType given at construction. A value of 0 shows
 * PackagingItem rows with four text fields. Any other value shows AbbassamentoItem summaries with
 * a selection icon, a formatted weight and a coloured status label. items and context are public
 * and the constructor does not set them, so callers must assign both before the RecyclerView asks
 * for a count or a holder. Both onCreateViewHolder and onBindViewHolder switch on the same
 * viewType, so the holder cast in binding matches the holder created.
 */
package app.adapter;

import app.core.AppConfig;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melraren.oasispunta.R;

import java.util.ArrayList;

import app.picking.AbbassamentoItem;
import app.melmetro.PackagingItem;
import androidx.recyclerview.widget.RecyclerView;
import app.recycler.RecyclerAdapter;

public final class ItemAdapter extends RecyclerAdapter {
   /**
    * Fixed for the adapter's life; it selects both the layout inflated and the item class that
    * binding casts to.
    */
   public final int viewType;
   public ArrayList<?> items;
   public Context context;

   public ItemAdapter(int viewType) {
      super();
      this.viewType = viewType;
   }

   @Override
   public final int getItemCount() {
      // Both branches return the list size, so either view type counts rows the same way.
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
         QuadTextHolder quadHolder = (QuadTextHolder)holder;
         // The packaging fields are used as they stand: tipo, colli, resi and peso fill the title,
         // code, date and quantity views.
         PackagingItem packagingItem = (PackagingItem)this.items.get(position);
         quadHolder.titleText.setText(packagingItem.tipo);
         quadHolder.codeText.setText(packagingItem.colli);
         quadHolder.dateText.setText(packagingItem.resi);
         quadHolder.quantityText.setText(packagingItem.peso);
         break;
      default:
         SummaryViewHolder summaryHolder = (SummaryViewHolder)holder;
         AbbassamentoItem abbItem = (AbbassamentoItem)this.items.get(position);
         // The icon is set both ways on every bind, so a recycled holder does not keep another
         // item's selection.
         if(abbItem.selected) {
            summaryHolder.iconView.setVisibility(View.VISIBLE);
         } else {
            summaryHolder.iconView.setVisibility(View.GONE);
         }

         summaryHolder.nameText.setText(abbItem.description);
         // Fields go into differently named views: name into codeText, code into quantityText, and
         // the weight, formatted by AppConfig.formatAmount, into priceText.
         summaryHolder.codeText.setText(abbItem.name);
         summaryHolder.quantityText.setText(abbItem.code);
         summaryHolder.priceText.setText(AppConfig.formatAmount(abbItem.weight));
         Context ctx = this.context;
         TextView totalText = summaryHolder.totalText;
         // A count of 0, 1 or 2 maps to a green, orange or red status label; any other value
         // changes neither the text nor the colour.
         switch(abbItem.count) {
         case 0:
            totalText.setText("DA CHIEDERE");
            totalText.setTextColor(ctx.getResources().getColor(android.R.color.holo_green_dark, ctx.getTheme()));
            break;
         case 1:
            totalText.setText("RICHIESTO");
            totalText.setTextColor(ctx.getResources().getColor(android.R.color.holo_orange_dark, ctx.getTheme()));
            break;
         case 2:
            totalText.setText("IN ESECUZIONE");
            totalText.setTextColor(ctx.getResources().getColor(android.R.color.holo_red_dark, ctx.getTheme()));
         }

         // A listener built on each bind carries this item and this holder.
         ItemClickListener2 listener = new ItemClickListener2(this, abbItem, summaryHolder, 6);
         summaryHolder.itemView.setOnClickListener(listener);
      }

   }

   @Override
   public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
      switch(this.viewType) {
      case 0:
         View quadView = LayoutInflater.from(this.context).inflate(R.layout.item_packaging_entry, parent, false);
         QuadTextHolder quadHolder = new QuadTextHolder(quadView);
         quadHolder.titleText = (TextView)quadView.findViewById(R.id.packaging_entry_title);
         quadHolder.codeText = (TextView)quadView.findViewById(R.id.packaging_entry_code);
         quadHolder.dateText = (TextView)quadView.findViewById(R.id.packaging_entry_date);
         quadHolder.quantityText = (TextView)quadView.findViewById(R.id.packaging_entry_quantity);
         return quadHolder;
      default:
         View summaryView = LayoutInflater.from(this.context).inflate(R.layout.item_abbassamento_summary, parent, false);
         SummaryViewHolder summaryHolder = new SummaryViewHolder(summaryView);
         summaryHolder.nameText = (TextView)summaryView.findViewById(R.id.abb_item_name);
         summaryHolder.codeText = (TextView)summaryView.findViewById(R.id.abb_item_code);
         summaryHolder.quantityText = (TextView)summaryView.findViewById(R.id.abb_item_quantity);
         summaryHolder.priceText = (TextView)summaryView.findViewById(R.id.abb_item_price);
         summaryHolder.totalText = (TextView)summaryView.findViewById(R.id.abb_item_total);
         summaryHolder.iconView = (ImageView)summaryView.findViewById(R.id.abb_item_icon);
         return summaryHolder;
      }
   }
}
