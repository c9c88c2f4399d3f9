/*
 * Handles two kinds of tap on an article row, chosen by mode: 0 is the whole row, and any other
 * value is the check icon. Both paths read the bound StockItem and act through the adapter's
 * activity and its fragments. Both end on activity tab 1.
 */
package app.adapter;

import app.core.AppConfig;
import app.picking.StockItem;

import android.view.View;

import app.picking.PickingFragment;

public final class ItemClickListener implements View.OnClickListener {
    public final int mode;
    public final ArticleAdapter adapter;
    public final StockItem item;

    public ItemClickListener(ArticleAdapter adapter, StockItem item, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: {
                // The same tap means different things per working mode: in MELMETRO CARICHI it loads
                // the article into the loading fragment, otherwise it searches the picking list.
                boolean isCarichi = AppConfig.currentUser.getText().equals("MELMETRO CARICHI");
                StockItem item = this.item;
                ArticleAdapter adapter = this.adapter;
                if (isCarichi) {
                    // With XSPUMULT "0", the search also gets the item's barcode and unit.
                    // Otherwise both are passed as empty strings. Either way, -1 goes as the last
                    // argument.
                    boolean isMultiUnitOff = AppConfig.getConfig("XSPUMULT").equals("0");
                    if (isMultiUnitOff) {
                        adapter.activity.loadingFragment.searchByCode(item.clientName.trim(), item.barcode, item.unit, -1);
                    } else {
                        adapter.activity.loadingFragment.searchByCode(item.clientName.trim(), "", "", -1);
                    }
                } else {
                    PickingFragment pickingFragment = adapter.activity.pickingListFragment;
                    // lastArticleRow is set before search is called, so the fragment already holds
                    // the row value when the search starts.
                    pickingFragment.lastArticleRow = item.barcode;
                    pickingFragment.search(item.clientName.trim(), null, false, -1);
                }
                adapter.activity.selectTab(1);
                break;
            }
            default: {
                ArticleAdapter adapter = this.adapter;
                // Here the tab is switched before reportNoPick runs, the reverse of the order in
                // case 0. The report passes the barcode, clientName and pieces.
                adapter.activity.selectTab(1);
                PickingFragment pickingFragment = adapter.activity.pickingListFragment;
                StockItem item = this.item;
                pickingFragment.reportNoPick(item.barcode, item.clientName, item.pieces);
                break;
            }
        }
    }
}
