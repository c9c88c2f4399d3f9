/*
 * Lists load records in a RecyclerView in one of two modes chosen by isCarichiMode. Outside that
 * mode the rows come from the shared AppState.selectedItems and show only a title and a code.
 * Inside it they come from filteredItems and also show a party line, a location note, lock or
 * status markers and, when multi-pick is on, a check icon. getItemCount and onBindViewHolder pick
 * their list from the same mode, so positions match. Each bind attaches a new RowClickListener
 * with the row's holder, its item and the list parsed from XSPUCAUD, so a click uses the same
 * exclusion rule as the check icon.
 */
package app.adapter;

import app.core.AppConfig;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melraren.oasispunta.R;
import com.melraren.oasispunta.MelmetroCarichiLocazioni.SceltaMelmetroCarichiLocazioni;
import com.melraren.oasispunta.MelmetroCarichiLocazioni.ShowCarichi;

import java.util.ArrayList;

import androidx.recyclerview.widget.RecyclerView;
import app.melmetro.AppState;
import app.melmetro.CaricoItem;
import app.almelio.AppUtils;
import app.util.BitUtils;
import androidx.appcompat.app.AppCompatActivity;
import app.recycler.RecyclerAdapter;

public final class CarichiAdapter extends RecyclerAdapter {
   /**
    * The rows shown in carichi mode. The constructor stores the caller's list reference itself, so
    * changes the caller makes appear on the next count or bind.
    */
   public ArrayList<CaricoItem> filteredItems = new ArrayList();
   public AppCompatActivity context;
   public ShowCarichi host;
   public SceltaMelmetroCarichiLocazioni selectionActivity;
   /**
    * Chooses which flag a row uses, multiSelected or selected; it is read both when binding and on
    * click.
    */
   public boolean multiMode = false;

   public CarichiAdapter(SceltaMelmetroCarichiLocazioni context, ArrayList<CaricoItem> items, SceltaMelmetroCarichiLocazioni selectActivity) {
      this.context = context;
      this.filteredItems = items;
      this.selectionActivity = selectActivity;
   }

   public final boolean isCarichiMode() {
      // Without a selection activity the mode is config G_SPEM equal to "1"; with one, it comes
      // from the static isLocazioneMelmetro.
      return this.selectionActivity == null?(AppConfig.getConfig("G_SPEM").equals("1")?true:false):SceltaMelmetroCarichiLocazioni.isLocazioneMelmetro();
   }

   @Override
   public final int getItemCount() {
      // Counts the same list that onBindViewHolder reads, so every bound position is in range in
      // either mode.
      return !this.isCarichiMode()?AppState.selectedItems.size():this.filteredItems.size();
   }

   @Override
   public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      LoadRowHolder carHolder1 = (LoadRowHolder)holder;
      CaricoItem carico;
      if(!this.isCarichiMode()) {
         carico = (CaricoItem)AppState.selectedItems.get(position);
      } else {
         carico = (CaricoItem)this.filteredItems.get(position);
      }

      boolean carichiMode = this.isCarichiMode();
      boolean multiMode = this.multiMode;
      if(!carichiMode) {
         carHolder1.detailLayout.setVisibility(View.GONE);
         carHolder1.noteLayout.setVisibility(View.GONE);
      } else {
         carHolder1.detailLayout.setVisibility(View.VISIBLE);
         // Both icons are hidden first so a recycled holder does not keep what it last showed.
         carHolder1.lockView.setVisibility(View.GONE);
         carHolder1.statusView.setVisibility(View.GONE);
         // Only items with openFlag "1" get a marker: none in multi mode, statusView when status
         // is 2, and lockView otherwise.
         if(carico.openFlag.equals("1")) {
            if(multiMode) {
               carHolder1.lockView.setVisibility(View.GONE);
            } else if(carico.status == 2) {
               carHolder1.statusView.setVisibility(View.VISIBLE);
            } else {
               carHolder1.lockView.setVisibility(View.VISIBLE);
            }
         }

         SceltaMelmetroCarichiLocazioni activity = this.selectionActivity;
         // The party line follows the exact causale's partyType: F shows supplier and C shows
         // destinazione. M shows unitaDes, joined to a non-empty destinazione, so "W1" and "D2"
         // give "W1 - D2".
         boolean isFornitore = activity.findExactCausale().partyType.equals("F");
         if(isFornitore) {
            carHolder1.labelView.setText("Fornitore:");
            carHolder1.supplierView.setText(carico.supplier);
         } else {
            boolean isCliente = activity.findExactCausale().partyType.equals("C");
            String partnerName = carico.destinazione;
            if(isCliente) {
               carHolder1.labelView.setText("Cliente:");
               carHolder1.supplierView.setText(partnerName);
            } else if(activity.findExactCausale().partyType.equals("M")) {
               carHolder1.labelView.setText("Magazzino:");
               String warehouse = carico.unitaDes;
               if(!TextUtils.isEmpty(partnerName)) {
                  carHolder1.supplierView.setText(warehouse + " - " + partnerName);
               } else {
                  carHolder1.supplierView.setText(warehouse);
               }
            }
         }

         String location = carico.location;
         boolean isEmpty = TextUtils.isEmpty(location);
         // The location row appears only for a non-empty location and is hidden otherwise, so a
         // recycled holder drops an earlier note.
         if(!isEmpty) {
            carHolder1.noteLayout.setVisibility(View.VISIBLE);
            carHolder1.noteView.setText(location);
         } else {
            carHolder1.noteLayout.setVisibility(View.GONE);
         }
      }

      if(!this.isCarichiMode()) {
         carHolder1.titleView.setText(carico.title);
      } else {
         String titleWithDetails;
         // For search text "SCOI", in any case, the id is put before the title and no document
         // date is appended.
         if(!AppState.searchText.equalsIgnoreCase("SCOI")) {
            titleWithDetails = "" + carico.title;
            String detail = carico.docDate;
            int length = detail.length();
            int codePoint;

            // the details are appended only when they hold a non-whitespace character
            for(int index = 0; index < length; index += Character.charCount(codePoint)) {
               codePoint = detail.codePointAt(index);
               if(!Character.isWhitespace(codePoint)) {
                  titleWithDetails = BitUtils.joinToBuilder(titleWithDetails, " - ").append(AppUtils.normalizeCode(detail)).toString();
                  break;
               }
            }
         } else {
            titleWithDetails = carico.id + " - " + carico.title;
         }

         // A positive row count is appended in parentheses: title "A", a blank docDate and rows 3
         // give "A (3)". Zero or negative counts add nothing.
         String label = carico.rows > 0 ? BitUtils.joinToBuilder(titleWithDetails, " (").append(carico.rows).append(")").toString() : titleWithDetails;
         carHolder1.titleView.setText(label);
      }

      String baseRender = AppConfig.getConfig("XSPUCAUD");
      ArrayList<String> allowedList = new ArrayList<>();
      // XSPUCAUD is a dash-separated list with each part trimmed, so "AB - CD" yields "AB" and
      // "CD".
      String[] parts = baseRender.split("-");

      for(String part : parts) {
         allowedList.add(part.trim());
      }

      // The check icon is set only when carichi mode, XSPUMULT "1" and a search text outside that
      // list all hold. It then mirrors multiSelected in multi mode and selected otherwise.
      if(this.isCarichiMode() && AppConfig.getConfig("XSPUMULT").equals("1") && !allowedList.contains(AppState.searchText)) {
         if(multiMode) {
            if(carico.multiSelected) {
               carHolder1.checkIcon.setVisibility(View.VISIBLE);
            } else {
               carHolder1.checkIcon.setVisibility(View.GONE);
            }
         } else if(carico.selected) {
            carHolder1.checkIcon.setVisibility(View.VISIBLE);
         } else {
            carHolder1.checkIcon.setVisibility(View.GONE);
         }
      }

      carHolder1.codeView.setText(carico.id);
      // A listener built on each bind ties the click to this position's current item and holder.
      RowClickListener listener = new RowClickListener(this, carHolder1, carico, allowedList);
      carHolder1.rowLayout.setOnClickListener(listener);
   }

   @Override
   public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
      // Views are looked up once here and kept on the holder, so binding avoids repeated
      // findViewById calls.
      View view = LayoutInflater.from(this.context).inflate(R.layout.item_search_row, parent, false);
      LoadRowHolder loadRow = new LoadRowHolder(view);
      loadRow.titleView = (TextView)view.findViewById(R.id.text1);
      loadRow.codeView = (TextView)view.findViewById(R.id.text2);
      loadRow.rowLayout = (LinearLayout)view.findViewById(R.id.item_carico_layout);
      loadRow.supplierView = (TextView)view.findViewById(R.id.fornitore_txt);
      loadRow.detailLayout = (LinearLayout)view.findViewById(R.id.fornitore_layout);
      loadRow.labelView = (TextView)view.findViewById(R.id.fornitore_lbl);
      loadRow.lockView = (TextView)view.findViewById(R.id.check_txt);
      loadRow.statusView = (TextView)view.findViewById(R.id.carico_status);
      loadRow.noteView = (TextView)view.findViewById(R.id.locazione_txt);
      loadRow.noteLayout = (LinearLayout)view.findViewById(R.id.locazione_layout);
      loadRow.checkIcon = (ImageView)view.findViewById(R.id.icon_image);
      return loadRow;
   }

   public CarichiAdapter() {
   }
}
