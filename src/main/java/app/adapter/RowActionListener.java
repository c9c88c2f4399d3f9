/*
 * Handles the shelf-toggle and info-icon taps of an article row, chosen by mode. Modes 0 and 1
 * (arrow and text) both call ArticleAdapter.toggleShelves with the same holder and item. Any other
 * mode fades in the info icon and asks for confirmation before clearing the item's ticks. The
 * confirm handler receives this listener, and through it the public adapter, holder and item.
 */
package app.adapter;

import app.picking.StockItem;

import android.app.AlertDialog;
import android.view.View;
import android.view.animation.AnimationUtils;

import app.handlers.DialogClickHandler;
import app.handlers.StringUtils;
import app.picking.DismissDialogListener;

import com.melraren.oasispunta.TabbedActivity;

public final class RowActionListener implements View.OnClickListener {
    public final int mode;
    public final ArticleAdapter adapter;
    public final ArticleViewHolder holder;
    public final StockItem item;

    public RowActionListener(ArticleAdapter adapter, ArticleViewHolder holder, StockItem item, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        StockItem item = this.item;
        ArticleAdapter adapter = this.adapter;
        ArticleViewHolder holder = this.holder;

        switch (mode) {
            case 0:
                ArticleAdapter.toggleShelves(adapter, holder, item);
                break;
            case 1:
                ArticleAdapter.toggleShelves(adapter, holder, item);
                break;
            default:
                View view = holder.infoIcon;
                TabbedActivity activity = adapter.activity;
                view.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
                AlertDialog.Builder builder = new AlertDialog.Builder(adapter.activity);
                // The dialog cannot be cancelled with the back key or an outside tap, so the user
                // must pick SI or NO.
                builder.setCancelable(false);
                // The message names the item by clientName and uses the barcode field as the row
                // it refers to.
                StringBuilder sb = new StringBuilder();
                sb.append("Tutte le spunte dell'articolo ");
                StringUtils.appendTo(item.clientName, sb, " sulla riga ");
                sb.append(item.barcode);
                sb.append(" verranno cancellate.\nVuoi procedere?");
                builder.setMessage(sb.toString());
                // Only SI goes to DialogClickHandler along with this listener. NO just gets a
                // DismissDialogListener.
                builder.setPositiveButton("SI", new DialogClickHandler(21, this));
                builder.setNeutralButton("NO", new DismissDialogListener(15));
                builder.show();
                break;
        }
    }
}
