/*
 * Binds stock items to expandable article rows in a RecyclerView, picking which sections to show
 * from the working-mode text in AppConfig.currentUser, several AppConfig flags and the valueMode
 * flag. onCreateViewHolder inflates a row and caches its views in an ArticleViewHolder.
 * onBindViewHolder fills those views and attaches ItemClickListener and RowActionListener
 * instances that call back into this adapter. Whether a row's shelf sub-list is open is stored in
 * StockItem.checked, so toggleShelves and the bind agree on it. Opening the sub-list calls
 * loadLocations, which sends an asynchronous request whose response handler gets this adapter and
 * the holder.
 */
package app.adapter;

import app.core.AppConfig;
import requests.JsonRequest;
import app.picking.StockItem;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melraren.oasispunta.R;
import com.melraren.oasispunta.TabbedActivity;

import java.util.ArrayList;
import java.util.Collections;

import app.picking.MelmetroState;
import app.melmetro.AppState;
import app.melmetro.DetailRow;
import app.almelio.AppUtils;
import app.handlers.StringUtils;
import app.util.BitUtils;
import app.errors.ErrorListener;
import app.common.GradientColors;
import app.recycler.RecyclerAdapter;

public final class ArticleAdapter extends RecyclerAdapter {
    /**
     * Holds StockItem objects, which the bind casts back. This is the same list passed to the
     * constructor, not a copy.
     */
    public ArrayList items = new ArrayList<>();
    public final Context context;
    /**
     * Gives the listeners access to the activity's fragments and tabs, and serves as the context
     * for requests and dialogs.
     */
    public final TabbedActivity activity;
    /**
     * When true, the row shows net weight, gross weight and pieces, and the bar quantity uses
     * volume. When false, it shows total weight, total volume and their difference, and enables
     * the clear-ticks info icon.
     */
    public final boolean valueMode;

    /**
     * When MelmetroState.isAlertShown is set, the given list is reversed in place before it is
     * stored, so the caller's own list changes order too.
     */
    public ArticleAdapter(ArrayList arrayList, Context context, TabbedActivity activity, boolean valueMode) {
        if (MelmetroState.isAlertShown) {
            Collections.reverse(arrayList);
        }
        items = arrayList;
        this.context = context;
        this.activity = activity;
        this.valueMode = valueMode;
    }

    /**
     * Flips the item's checked flag, which records whether the shelf sub-list is open. Closed
     * means the arrow sits at 90 degrees, the list is gone and the text reads "Mostra". Open means
     * the arrow sits at 270, the list is visible, and loadLocations sends a new request on every
     * opening.
     */
    public static void toggleShelves(ArticleAdapter adapter, ArticleViewHolder holder, StockItem item) {
        if (item.checked) {
            item.checked = false;
            holder.arrowIcon.setRotation(90);
            holder.shelfList.setVisibility(View.GONE);
            holder.toggleShelvesText.setText("Mostra Scaffali ");
        } else {
            item.checked = true;
            holder.arrowIcon.setRotation(270);
            holder.shelfList.setVisibility(View.VISIBLE);
            adapter.loadLocations(item.idMov, holder);
            holder.toggleShelvesText.setText("Nascondi Scaffali ");
        }
    }

    /**
     * Shows the given location rows in the holder's shelf list. An empty list first gets one
     * placeholder DetailRow reading "Nessuna locazione.", and that row is added to the passed list
     * itself.
     */
    public static void showLocations(ArticleAdapter adapter, ArrayList arrayList, ArticleViewHolder holder) {
        if (arrayList.isEmpty()) {
            DetailRow emptyRow = new DetailRow("", "Nessuna locazione.", 0.0, "", "", 0.0, 0.0, 0.0, "", 0.0);
            arrayList.add(emptyRow);
        }
        holder.shelfList.setAdapter(new ListAdapter(holder.itemView.getContext(), arrayList, 3));
    }

    /**
     * Writes the formatted shelf code from note1 in bold into shelfText, followed by " - note2"
     * when note2 is not blank, and puts clientCode into descriptionView. A trimmed code that is
     * not exactly six characters is shown as is, e.g. "A12" gives "Scaffale: A12".
     */
    public static void bindLocation(ArticleViewHolder holder, StockItem item) {
        String detail;
        detail = "";
        if (!TextUtils.isEmpty(item.note2.trim())) {
            detail = " - ".concat(item.note2);
        }
        TextView textView = holder.shelfText;
        StringBuilder sb = new StringBuilder();
        String shelfCode = item.note1.trim();
        String label = "Scaffale: ";
        if (shelfCode.length() != 6) {
            label = "Scaffale: ".concat(shelfCode);
        } else {
            // six-character codes are shown in pairs separated by spaces
            char[] arr = new char[shelfCode.length()];
            char[] split = shelfCode.toCharArray();
            // A space goes before indices 2 and 4, so "AB1234" becomes "Scaffale: AB 12 34". With
            // note2 "fila", the full text is "Scaffale: AB 12 34 - fila".
            for (int i2 = 0; i2 < shelfCode.length(); i2++) {
                if (i2 % 2 == 0 && i2 != 0) {
                    label = StringUtils.concat(label, " ");
                }
                label = BitUtils.newBuilder(label).append(split[i2]).toString();
            }
        }
        textView.setText(sb.append(label).append(detail).toString());
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        // -16777216 is the ARGB int 0xFF000000, opaque black.
        textView.setTextColor(-16777216);
        holder.descriptionView.setText(item.clientCode);
    }

    @Override // RecyclerAdapter
    public final int getItemCount() {
        return items.size();
    }

    /**
     * Sections show or hide by working mode. The shelf and quantity grids can only appear in
     * "MELMETRO CARICHI". The check icon and the showShelfLocation choice only apply in "LISTA DI
     * PRELIEVO". Names, notes, stock and amounts are filled in every mode.
     */
    @Override // RecyclerAdapter
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        TextView textView2;
        String string2;
        ArticleViewHolder holder = (ArticleViewHolder) viewHolder;
        // The holder is marked non-recyclable, so RecyclerView does not hand it to another
        // position. Several views hidden below, such as the barcode and stock grids, are never set
        // back to visible, which relies on this.
        holder.setIsRecyclable(false);
        StockItem item = (StockItem) items.get(position);
        ImageView imageView = holder.checkIcon;
        imageView.setVisibility(View.GONE);
        // The working mode is found by comparing the text of AppConfig.currentUser with exact
        // strings, here and again further down.
        boolean modeCarichi = AppConfig.currentUser.getText().equals("MELMETRO CARICHI");
        GridLayout gridLayout = holder.shelfGrid;
        GridLayout quantityGrid = holder.quantityGrid;
        if (modeCarichi) {
            View.OnClickListener itemClick;

            // The shelf section shows only in MELMETRO CARICHI with display mode 2 and the options
            // checkbox ticked.
            if (AppState.displayMode == 2 && AppUtils.currentActivity.loadingSummaryFragment.groupingSwitch.isChecked()) {
                gridLayout.setVisibility(View.VISIBLE);
                RecyclerView shelfList = holder.shelfList;
                shelfList.setVisibility(View.GONE);
                // The arrow (mode 0) and the text (mode 1) each get a RowActionListener that calls
                // toggleShelves, so tapping either one opens or closes the sub-list.
                itemClick = new RowActionListener(this, holder, item, 0);
                ImageView imageViewTmp = holder.arrowIcon;
                imageViewTmp.setOnClickListener(itemClick);
                itemClick = new RowActionListener(this, holder, item, 1);
                textView2 = holder.toggleShelvesText;
                textView2.setOnClickListener(itemClick);
                // On rebind, the open state is restored from item.checked, and an open row reloads
                // its locations each time it is bound.
                if (item.checked) {
                    imageViewTmp.setRotation(270.0f);
                    shelfList.setVisibility(View.VISIBLE);
                    loadLocations(item.idMov, holder);
                    textView2.setText("Nascondi Scaffali ");
                } else {
                    imageViewTmp.setRotation(90.0f);
                    shelfList.setVisibility(View.GONE);
                    textView2.setText("Mostra Scaffali ");
                }
            } else {
                gridLayout.setVisibility(View.GONE);
            }

            // Without a shelf code in note1, the client code takes the shelf line and the
            // description grid is hidden.
            if (!TextUtils.isEmpty(item.note1)) {
                ArticleAdapter.bindLocation(holder, item);
            } else {
                holder.shelfText.setText(item.clientCode);
                holder.descriptionGrid.setVisibility(View.GONE);
            }

            String pieces = "";
            TextView textView4 = holder.totalView;
            // The bar reads "done su total" with two decimals in the default locale, e.g. volume
            // 3.5 and netWeight 10 give "3.50 su 10.00" where the decimal mark is a dot. A zero or
            // negative first value hides the grid.
            if (valueMode && item.volume > 0) {
                pieces = String.format("%.2f", item.volume) + " su " + String.format("%.2f", item.netWeight);
                textView4.setText(pieces);
                quantityGrid.setVisibility(View.VISIBLE);
            } else if (!valueMode && item.weight > 0) {
                pieces = String.format("%.2f", item.weight) + " su " + String.format("%.2f", item.totalWeight);
                textView4.setText(pieces);
                quantityGrid.setVisibility(View.VISIBLE);
            } else {
                quantityGrid.setVisibility(View.GONE);
            }
        } else {
            // Outside that mode, the shelf and quantity grids are always hidden.
            gridLayout.setVisibility(View.GONE);
            quantityGrid.setVisibility(View.GONE);
        }
        TextView textView5 = holder.quantityView;
        if (AppConfig.currentUser.getText().equals("LISTA DI PRELIEVO")) {
            if (MelmetroState.showShelfLocation) {
                bindLocation(holder, item);
            } else {
                holder.shelfText.setText(item.clientCode);
                holder.descriptionGrid.setVisibility(View.GONE);
            }
            // When XSPUNOPR is "1", the check icon appears, and a trimmed note6 of "1" turns the
            // quantity text dark red.
            if (AppConfig.getConfig("XSPUNOPR").equals("1")) {
                imageView.setVisibility(View.VISIBLE);
                if (item.note6.trim().equals("1")) {
                    Context context = this.context;
                    textView5.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark, context.getTheme()));
                }
            }
        }
        GridLayout typeGrid = holder.typeGrid;
        TextView noteView = holder.noteView;
        // note4 takes precedence over note5. Only the note5 case rewrites the label to "Tipo: ",
        // so with note4 the label keeps whatever text the layout gives it.
        if (!TextUtils.isEmpty(item.note4)) {
            noteView.setText(item.note4);
            typeGrid.setVisibility(View.VISIBLE);
        } else {
            String note5 = item.note5;
            if (!TextUtils.isEmpty(note5)) {
                noteView.setText(note5);
                holder.typeLabel.setText("Tipo: ");
                typeGrid.setVisibility(View.VISIBLE);
            } else {
                typeGrid.setVisibility(View.GONE);
            }
        }

        String stringBuilder = item.clientName.trim();
        String note7 = item.note7;
        // A non-blank note7 is added after the trimmed clientName inside " (" and ")", e.g. "ABC"
        // with "X" gives "ABC (X)".
        if (!TextUtils.isEmpty(note7.trim())) {
            StringBuilder append = BitUtils.joinToBuilder(stringBuilder, " (");
            stringBuilder = StringUtils.appendAndBuild(note7, append, ")");
        }
        textView2 = holder.codeText;
        textView2.setText(stringBuilder);
        string2 = item.address;
        TextView textView6 = holder.articleText;
        textView6.setText(string2);
        String description = item.description;
        TextView textView7 = holder.locationText;
        textView7.setText(description);

        // The barcode grid is hidden when the description is blank, when G_SPEM is "1", or in
        // "MELMETRO CARICHI". Otherwise it keeps the visibility from the layout.
        if (TextUtils.isEmpty(description.trim()) || AppConfig.getConfig("G_SPEM").equals("1") || AppConfig.currentUser.getText().equals("MELMETRO CARICHI")) {
            GridLayout barcodeGrid = holder.barcodeGrid;
            barcodeGrid.setVisibility(View.GONE);
        }

        String string7 = item.note3;
        GridLayout stockGrid = holder.stockGrid;
        string7 = string7.trim();
        textView2 = holder.stockText;
        textView2.setText(string7);
        // Only the exact trimmed text "0" hides the stock grid; "00" or "0.0" still show.
        if (string7.equals("0")) {
            stockGrid.setVisibility(View.GONE);
        }
        TextView textView8 = holder.valueText;
        ImageView imageView3 = holder.infoIcon;
        TextView textView9 = holder.costText;
        if (valueMode) {
            textView8.setText(AppConfig.formatAmount(item.netWeight.doubleValue()));
            textView9.setText(AppConfig.formatAmount(item.grossWeight.doubleValue()));
            textView5.setText(AppConfig.formatAmount(item.pieces.doubleValue()));
            imageView3.setVisibility(View.GONE);
        } else {
            Double totalWeight = item.totalWeight;
            textView8.setText(AppConfig.formatAmount(totalWeight.doubleValue()));
            Double totalVolume = item.totalVolume;
            textView9.setText(AppConfig.formatAmount(totalVolume.doubleValue()));
            // The remaining quantity is total weight minus total volume, e.g. 10 and 4 give
            // formatAmount(6.0). Any comma in that output becomes a dot, while the two fields
            // above keep formatAmount's own format.
            textView5.setText(AppConfig.formatAmount(totalWeight.doubleValue() - totalVolume.doubleValue()).replace(',', '.'));
            // The info icon opens the clear-ticks dialog (RowActionListener mode 2), except in
            // "MELMETRO CARICHI" with display mode 2, where it is hidden.
            if (AppConfig.currentUser.getText().equals("MELMETRO CARICHI")) {
                if (AppState.displayMode == 2) {
                    imageView3.setVisibility(View.GONE);
                } else {
                    imageView3.setOnClickListener(new RowActionListener(this, holder, item, 2));
                }
            } else {
                imageView3.setOnClickListener(new RowActionListener(this, holder, item, 2));
            }
        }
        boolean sbarEnabled = AppConfig.getConfig("XSPUSBAR").equals("1");
        // the row tap is set when XSPUSBAR is off, or in MELMETRO CARICHI when XSPUBARL is on as well
        if ((AppConfig.currentUser.getText().equals("MELMETRO CARICHI") && sbarEnabled && AppConfig.getConfig("XSPUBARL").equals("1")) || !sbarEnabled) {
            View.OnClickListener listener = new ItemClickListener(this, item, 0);
            View view = holder.itemView;
            view.setOnClickListener(listener);
        }
        // The check icon always gets the report listener (ItemClickListener mode 1), even when it
        // stays hidden.
        imageView.setOnClickListener(new ItemClickListener(this, item, 1));
    }

    /**
     * Inflates row_article_item without attaching it to the parent, and stores every view the bind
     * uses in the holder, so findViewById runs only once per holder.
     */
    @Override // RecyclerAdapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.row_article_item, viewGroup, false);
        ArticleViewHolder holder = new ArticleViewHolder(inflate);
        LinearLayout linearLayout = (LinearLayout) inflate.findViewById(R.id.rowClient);

        holder.shelfText = (TextView) inflate.findViewById(R.id.statoMelmetro);
        holder.codeText = (TextView) inflate.findViewById(R.id.imageCelleTruccate);
        holder.articleText = (TextView) inflate.findViewById(R.id.quantitaMelmetro);
        holder.locationText = (TextView) inflate.findViewById(R.id.tipoRigia);
        holder.stockText = (TextView) inflate.findViewById(R.id.tipoNota);
        holder.valueText = (TextView) inflate.findViewById(R.id.pallets);
        holder.costText = (TextView) inflate.findViewById(R.id.totale);
        holder.quantityView = (TextView) inflate.findViewById(R.id.sottototale);
        holder.infoIcon = (ImageView) inflate.findViewById(R.id.checkSiNo);
        holder.barcodeGrid = (GridLayout) inflate.findViewById(R.id.codiceABarre);
        holder.descriptionGrid = (GridLayout) inflate.findViewById(R.id.tipoNotaLayout);
        holder.descriptionView = (TextView) inflate.findViewById(R.id.codiceCliente);
        TextView textView11 = (TextView) inflate.findViewById(R.id.statoCliente);
        holder.shelfGrid = (GridLayout) inflate.findViewById(R.id.codice);
        holder.shelfList = (RecyclerView) inflate.findViewById(R.id.scaffaliList);
        holder.arrowIcon = (ImageView) inflate.findViewById(R.id.arrowScaffale);
        holder.toggleShelvesText = (TextView) inflate.findViewById(R.id.visualizza_nascondi_scaffali);
        holder.stockGrid = (GridLayout) inflate.findViewById(R.id.descrizione);
        holder.typeGrid = (GridLayout) inflate.findViewById(R.id.layoutInfoCliente);
        holder.noteView = (TextView) inflate.findViewById(R.id.descrizioneRigia);
        holder.quantityGrid = (GridLayout) inflate.findViewById(R.id.layoutScaffale);
        holder.totalView = (TextView) inflate.findViewById(R.id.stockCliente);
        holder.typeLabel = (TextView) inflate.findViewById(R.id.scaffaleCliente);
        holder.checkIcon = (ImageView) inflate.findViewById(R.id.scaffaleDescrizione);
        RecyclerView recyclerView = holder.shelfList;
        inflate.getContext();
        // The shelf sub-list needs its own layout manager to show any rows. Here 1 is
        // LinearLayoutManager.VERTICAL, not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(inflate.getContext(), 1, false));

        return holder;
    }

    /**
     * Builds a location query: the argument (callers pass item.idMov) goes in as artCodice, IdMov
     * comes from AppState.joinChosenCsv(), and Magazzino comes from the stored preference, or
     * empty if unset. The method returns at once, and the result arrives later through the
     * response handler, which receives this adapter and the holder.
     */
    public final void loadLocations(String articleCode, ArticleViewHolder holder) {
        String warehouse = AppUtils.getPreferences(context).getString("Magazzino", "");
        String stringBuilder = "/AndroidMelmetroEntrataLocazioni.svc/GetLocazioni?IdMov=" + AppState.joinChosenCsv() + "&artCodice=" + articleCode + "&Magazzino=" + warehouse;
        // The relative path is turned into a full URL by AppUtils.buildUrl, and the request gets
        // the shared AppUtils.retryPolicy before it is queued.
        JsonRequest req = new JsonRequest(AppUtils.buildUrl(activity, stringBuilder), new GradientColors(this, 14, holder), new ErrorListener(12));
        req.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(req, activity);
    }
}
