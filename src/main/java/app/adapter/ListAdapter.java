/*
 * Binds RecyclerView rows in two layouts chosen by mode. Mode 0 shows placement rows, reading
 * ArticleItem objects from entries when kind is 1 and LocationItem objects from lines otherwise,
 * and a tap returns the choice to the ShowArticoliActivity held in source through
 * ItemClickListener2 action 0. Mode 1, used by the two list constructors, shows scaffale rows from
 * lines (kind 4), DetailRow objects from entries (kinds 1 and 3) or ArticleRow objects from source
 * (other kinds). Configuration flags read through AppConfig decide which columns appear, and
 * detail rows can also write prices into the hosting ShowArticoliActivity.
 */
package app.adapter;

import app.core.AppConfig;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import app.positioning.ArticleItem;
import app.positioning.ArticleRow;
import app.positioning.LocationItem;
import androidx.recyclerview.widget.RecyclerView;
import app.recycler.RecyclerAdapter;
import app.melmetro.DetailRow;
import app.melmetro.ScaffaleItem;
import app.almelio.AppUtils;
import androidx.appcompat.app.AppCompatActivity;

import com.melraren.oasispunta.R;
import com.melraren.oasispunta.ShowArticoliActivity;

import java.util.ArrayList;

public final class ListAdapter extends RecyclerAdapter {
    public Context context;
    /**
     * Row items for kind 1, and also for kind 3 in mode 1.
     */
    public ArrayList entries;
    public int kind;
    /**
     * Row items for mode 0 kinds other than 1 and for mode 1 kind 4.
     */
    public ArrayList lines;
    /**
     * In mode 0 the ShowArticoliActivity that receives the pick; in mode 1 the ArticleRow list for
     * kinds other than 1, 3 and 4.
     */
    public Object source;
    // 0: article/location rows, otherwise detail rows
    public final int mode;

    public ListAdapter(int mode) {
        this.mode = mode;
    }

    @Override
    public final int getItemCount() {
        switch (mode) {
            case 0: {
                // Counts entries for kind 1 and lines otherwise, matching where onBindViewHolder
                // reads each position.
                return kind == 1 ? entries.size() : lines.size();
            }
            default: {
                // E.g. the (context, entries, kind) constructor with kind 2 counts its empty
                // source list, so it shows no rows.
                int k = kind;
                if (k == 4) return lines.size();
                if (k == 1 || k == 3) return entries.size();
                return ((ArrayList) source).size();
            }
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (mode) {
            case 0: {
                ArticleViewHolder2 vh = (ArticleViewHolder2) holder;
                // Holders are reused, so the grid and the reserved line are hidden first and each
                // branch below shows only what its item needs.
                vh.detailsGrid.setVisibility(View.GONE);
                vh.reservedView.setVisibility(View.GONE);
                int sel = AppUtils.currentActivity.placementListFragment.filterGroup.getCheckedRadioButtonId();
                TextView locLabel = vh.locationLabel;
                // Departure label for the RbPencePhar and RbPenceWhar filters, arrival label for
                // RbPenceAll; any other checked id leaves the text as it was.
                switch (sel) {
                    case R.id.RbPencePhar:
                    case R.id.RbPenceWhar:
                        locLabel.setText("Locazione Partenza:");
                        break;
                    case R.id.RbPenceAll:
                        locLabel.setText("Locazione Arrivo:");
                        break;
                }
                int k = kind;
                ArticleItem artItem;
                TextView qtyView = vh.quantityView;
                TextView codeView = vh.codeView;
                TextView nameView = vh.nameView;
                TextView reservedView = vh.reservedView;
                if (k == 1) {
                    artItem = (ArticleItem) entries.get(position);
                    qtyView.setText(artItem.quantity);
                    // Without a selected item in the placement fragment the row shows the article
                    // itself and relabels the header as Articolo:, overriding the filter label;
                    // with one selected it shows the shelf, code and any reservation.
                    if (AppUtils.currentActivity.placementFragment.selectedItem == null) {
                        locLabel.setText("Articolo:");
                        nameView.setText(artItem.articleCode.trim());
                        codeView.setText(artItem.description);
                    } else {
                        nameView.setText(artItem.shelfCode.trim());
                        codeView.setText(artItem.code);
                        String reserved = artItem.reservedFlag;
                        // The reservation line appears only when the flag is non-empty;
                        // TextUtils.isEmpty also treats null as empty.
                        if (!TextUtils.isEmpty(reserved)) {
                            reservedView.setText("Riservato a: " + artItem.reservedTo);
                            reservedView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    artItem = null;
                }
                LocationItem locItem;
                // Only one of artItem and locItem is set, and both go to ItemClickListener2, which
                // picks one by kind.
                if (k != 1) {
                    locItem = (LocationItem) lines.get(position);
                    nameView.setText(locItem.shelf.trim());
                    codeView.setText(locItem.description);
                    qtyView.setText(locItem.residualQuantity);
                    vh.detailsGrid.setVisibility(View.VISIBLE);
                    String ac = locItem.articleCode.trim();
                    vh.shelfView.setText(ac);
                    String reserved = locItem.labelFlag;
                    if (!TextUtils.isEmpty(reserved)) {
                        reservedView.setText("Riservato a: " + locItem.customerName);
                        reservedView.setVisibility(View.VISIBLE);
                    }
                } else {
                    locItem = null;
                }
                boolean enable;
                ShowArticoliActivity ctx = (ShowArticoliActivity) source;
                // A null source disables the override, so clicks then depend on XSPUSBAR alone;
                // kind 3 rows never get a listener here.
                enable = ctx != null && ctx.clickEnabled;
                if (k != 3 &&
                        (AppConfig.getConfig("XSPUSBAR").equals("0") || enable)) {
                    ItemClickListener2 lst = new ItemClickListener2(this, artItem, locItem, 0);
                    vh.itemView.setOnClickListener(lst);
                    return;
                }
                return;
            }
            default: {
                ItemViewHolder vh = (ItemViewHolder) holder;
                int k = kind;
                if (k == 4) {
                    ScaffaleItem item = (ScaffaleItem) lines.get(position);
                    vh.nameView.setText(item.code.trim());
                    vh.valueView.setText(AppConfig.formatAmount(item.quantity));
                    vh.lotView.setVisibility(View.GONE);
                    vh.batchView.setVisibility(View.GONE);
                    vh.locationView.setVisibility(View.GONE);
                    vh.shelfView.setVisibility(View.GONE);
                    vh.quantityView.setVisibility(View.GONE);
                } else if (k != 1 && k != 3) {
                    ArticleRow item = (ArticleRow) ((ArrayList) source).get(position);
                    vh.nameView.setText(item.name.trim());
                    String q = item.quantity;
                    // Dots are stripped only for the numeric check; e.g. "12.5" passes as "125"
                    // and is parsed and formatted, while "1.2.3" passes as "123" but makes
                    // parseDouble throw, so the raw text is shown.
                    if (AppUtils.isNumeric(q.replace(".", ""))) {
                        try {
                            vh.valueView.setText(AppConfig.formatAmount(Double.parseDouble(q)));
                        } catch (NumberFormatException e) {
                            vh.valueView.setText(q);
                        }
                    } else {
                        vh.valueView.setText(q);
                    }
                    vh.quantityView.setVisibility(View.GONE);
                    vh.detailsView.setVisibility(View.GONE);
                    // Lot and serial columns appear only when XSPULOTE is "1".
                    boolean useLots = AppConfig.getConfig("XSPULOTE").equals("1");
                    TextView lotView = vh.lotView;
                    TextView batchView = vh.batchView;
                    if (useLots) {
                        String l = item.lot;
                        lotView.setText(l.trim());
                        batchView.setText(item.serial.trim());
                    } else {
                        batchView.setVisibility(View.GONE);
                        lotView.setVisibility(View.GONE);
                    }
                    boolean useShelf = AppConfig.getConfig("XSPULOCL").equals("1");
                    TextView locView = vh.locationView;
                    TextView shelfView = vh.shelfView;
                    // With XSPULOCL "1", empty or null shelf and location values show as "-".
                    if (useShelf) {
                        String shelf = item.shelf;
                        String shelfText = shelf;
                        if (TextUtils.isEmpty(shelf)) shelfText = "-";
                        shelfView.setText(shelfText);
                        String loc = item.location;
                        String locText = loc;
                        if (TextUtils.isEmpty(loc)) locText = "-";
                        locView.setText(locText);
                    } else {
                        locView.setVisibility(View.GONE);
                        shelfView.setVisibility(View.GONE);
                    }
                } else {
                    DetailRow item = (DetailRow) entries.get(position);
                    vh.nameView.setText(item.name.trim());
                    vh.valueView.setText(AppConfig.formatAmount(item.value));
                    vh.lotView.setVisibility(View.GONE);
                    vh.batchView.setVisibility(View.GONE);
                    boolean useShelf = AppConfig.getConfig("XSPULOCL").equals("1");
                    TextView locView = vh.locationView;
                    TextView shelfView = vh.shelfView;
                    // Shelf and location show only for kind 1 with XSPULOCL "1", so kind 3 rows
                    // never show them.
                    if (useShelf && kind == 1) {
                        locView.setText(item.lot);
                        shelfView.setText(item.location.trim());
                    } else {
                        shelfView.setVisibility(View.GONE);
                        locView.setVisibility(View.GONE);
                    }
                    // Quantity is hidden when XSPULOCQ is "0" and shown for any other value.
                    boolean hasQty = AppConfig.getConfig("XSPULOCQ").equals("0");
                    TextView qtyView = vh.quantityView;
                    if (hasQty) {
                        qtyView.setVisibility(View.GONE);
                    } else {
                        qtyView.setText(AppConfig.formatAmount(item.quantity));
                    }
                    // XOR with true negates the comparison: details show when XSPUTPSC, defaulting
                    // to "0", is anything but "0".
                    hasQty = AppConfig.getConfig("XSPUTPSC", "0").equals("0") ^ true;
                    TextView detailView = vh.detailsView;
                    if (hasQty) {
                        String det = item.details;
                        detailView.setText(det);
                    } else {
                        detailView.setVisibility(View.GONE);
                    }
                    Context ctx = context;
                    // When hosted by ShowArticoliActivity, rows also write into its header fields:
                    // price and unit price only when positive, so a zero keeps the text from an
                    // earlier row, and stock only from the row at position 0.
                    if (ctx instanceof ShowArticoliActivity) {
                        ShowArticoliActivity sa = (ShowArticoliActivity) ctx;
                        double price = item.price;
                        if (price > 0.0D) {
                            sa.priceText.setText(AppConfig.formatAmount(price));
                        }
                        double unit = item.unitPrice;
                        if (unit > 0.0D) {
                            sa.unitText.setText(AppConfig.formatAmount(unit));
                        }
                        if (position == 0) {
                            double stock = item.stock;
                            sa.emptyText.setText(AppConfig.formatAmount(stock));
                            return;
                        }
                    }
                }
                return;
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        switch (mode) {
            case 0: {
                // Mode 0 needs context to be an AppCompatActivity for the cast; the reserved line
                // starts hidden and is shown during binding only for reserved items.
                View v = LayoutInflater.from((AppCompatActivity) context)
                        .inflate(2131427494, parent, false);
                ArticleViewHolder2 holder = new ArticleViewHolder2(v);
                holder.nameView = (TextView) v.findViewById(R.id.namearticle);
                holder.codeView = (TextView) v.findViewById(R.id.codearticle);
                holder.locationLabel = (TextView) v.findViewById(R.id.cdgcodice2);
                holder.quantityView = (TextView) v.findViewById(R.id.quantity);
                holder.shelfView = (TextView) v.findViewById(R.id.idscaffale);
                holder.detailsGrid = (GridLayout) v.findViewById(R.id.Layout2);
                holder.reservedView = (TextView) v.findViewById(R.id.reservedView);
                holder.reservedView.setVisibility(View.GONE);
                return holder;
            }
            default: {
                View v = LayoutInflater.from(context)
                        .inflate(2131427505, parent, false);
                ItemViewHolder holder = new ItemViewHolder(v);
                holder.nameView = (TextView) v.findViewById(R.id.itemName);
                holder.valueView = (TextView) v.findViewById(R.id.itemValue);
                holder.lotView = (TextView) v.findViewById(R.id.itemLot);
                holder.locationView = (TextView) v.findViewById(R.id.itemLocation);
                holder.shelfView = (TextView) v.findViewById(R.id.itemShelf);
                holder.batchView = (TextView) v.findViewById(R.id.itemBatch);
                holder.quantityView = (TextView) v.findViewById(R.id.itemQuantity);
                holder.detailsView = (TextView) v.findViewById(R.id.itemDetails);
                return holder;
            }
        }
    }

    /**
     * Creates a mode 1 adapter over entries; source starts as an empty list so kinds other than 1,
     * 3 and 4 count zero rows rather than failing on null.
     */
    public ListAdapter(Context context, ArrayList entries, int kind) {
        this(1);
        this.source = new ArrayList<>();
        this.context = context;
        this.entries = entries;
        this.kind = kind;
    }

    /**
     * Creates a mode 1 adapter over ArticleRow items, fixing kind to 2 so rows come from source.
     */
    public ListAdapter(ArrayList source, AppCompatActivity context) {
        this(1);
        new ArrayList<>();
        this.context = context;
        this.source = source;
        this.kind = 2;
    }
}
