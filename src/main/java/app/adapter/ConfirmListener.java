/*
 * Listener bound to one row and one kind. On click it reaches the TabbedActivity through the
 * adapter's extra and its bookingFragment, then either switches tabs and shows the row or asks the
 * fragment to reset the row's lot.
 */
package app.adapter;

import android.view.View;

import com.melraren.oasispunta.TabbedActivity;

import app.pelvonex.ArticleFragment;
import app.pelvonex.ArticleRow;

/**
 * Lot movement row of MultiViewAdapter type 3 (MELMETRO USCITA LOTTI list tab): kind 0 (row tap)
 * opens the row on the article tab; kind 1 (edit icon) asks to reset the reading of the row's lot.
 * The adapter's extra holds the TabbedActivity.
 */
public final class ConfirmListener implements View.OnClickListener {
    public final MultiViewAdapter adapter;
    public final ArticleRow row;
    public final int kind;

    public ConfirmListener(MultiViewAdapter adapter, ArticleRow row, int kind) {
        this.adapter = adapter;
        this.row = row;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        // Both casts assume the extra is a TabbedActivity whose bookingFragment is an
        // ArticleFragment; anything else throws ClassCastException on the first click.
        TabbedActivity activity = (TabbedActivity) adapter.extra;
        ArticleFragment fragment = (ArticleFragment) activity.bookingFragment;
        switch (kind) {
            case 0:
                // The tab is selected before ArticleFragment.showRow is called.
                activity.selectTab(1);
                ArticleFragment.showRow(fragment, row);
                break;
            // Every kind other than 0 ends here, not only 1; the row's movement id, row number and
            // lot are passed on.
            default:
                fragment.confirmResetLotto(row.movementId, row.rowNumber, row.lot);
                break;
        }
    }
}
