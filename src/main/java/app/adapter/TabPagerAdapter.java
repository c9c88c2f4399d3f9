/*
 * Builds the pages of the tabbed procedure screen, choosing each page's fragment class by the text
 * of AppConfig.currentUser and by position. Every fragment it creates is also stored in a field of
 * the TabbedActivity, which is how other code, such as AppUtils.showPositioning or the listeners
 * in GradientColors, reaches a page. FragmentPagerAdapter calls getItem only for a position it
 * holds no fragment for, so a field is set when its page is first built.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.melraren.oasispunta.TabbedActivity;

import app.core.AppConfig;

/**
 * The four pages of the selected procedure. Each page is kept in the TabbedActivity field that the
 * procedure's code reads; page 3 is the log page in every procedure.
 */
public final class TabPagerAdapter extends FragmentPagerAdapter {
    public final TabbedActivity activity;
    /**
     * Number of pages offered; a value below 4 means the log page at position 3 is never
     * requested.
     */
    public final int count;

    public TabPagerAdapter(FragmentManager manager, TabbedActivity activity, int count) {
        // With this behaviour only the page on screen is resumed; the other pages stop at the
        // started state.
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.activity = activity;
        this.count = count;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        TabbedActivity a = activity;
        // Checked before the procedure switch, so position 3 is the same log fragment in every
        // procedure.
        if (position == 3) {
            return a.footerFragment = new app.almelio.PositioningFragment();
        }
        // A string switch compares with equals, so the text must match a label exactly and must
        // not be null; any position other than 0, 1 and 3 gets the third page of its branch.
        switch (AppConfig.currentUser.getText()) {
            case "LISTA DI PRELIEVO":
                return position == 0 ? (a.pickingFragment = new app.picking.MelmetroFragment())
                        : position == 1 ? (a.pickingListFragment = new app.picking.PickingFragment())
                        : (a.pickingSummaryFragment = new app.picking.PrelievoFragment());
            case "DA BACKORDER":
                // Only page 0 differs from MELMETRO IN ENTRATA; pages 1 and 2 use the same classes
                // and the same activity fields.
                if (position == 0) {
                    return a.backorderFragment = new backorder.PunchFragment();
                }
                return position == 1 ? (a.receiptFragment = new app.almelio.ArticleCheckFragment())
                        : (a.listFragment = new app.almelio.ScanListFragment());
            case "MELMETRO IN ENTRATA":
            case "CANTIERI":
                return position == 0 ? (a.entryFragment = new app.almelio.MelmetroFragment())
                        : position == 1 ? (a.receiptFragment = new app.almelio.ArticleCheckFragment())
                        : (a.listFragment = new app.almelio.ScanListFragment());
            case "MELMETRO CARICHI":
                return position == 0 ? (a.loadFragment = new app.melmetro.MelmetroFragment())
                        : position == 1 ? (a.loadingFragment = new app.melmetro.ArrivalCheckFragment())
                        : (a.loadingSummaryFragment = new app.melmetro.MelmetroLocazioniFragment());
            case "MELMETRO PREBOLLE":
            case "MELMETRO USCITA LOTTI":
                return position == 0 ? (a.preBookingFragment = new app.pelvonex.PrebolleFragment())
                        : position == 1 ? (a.bookingFragment = new app.pelvonex.ArticleFragment())
                        : (a.bookingListFragment = new app.pelvonex.MelmetroFragment());
            case "POSIZIONAMENTO":
                return position == 0 ? (a.placementFragment = new app.positioning.RepositioningFragment2())
                        : position == 1 ? (a.placementAliasFragment = new app.positioning.PositioningFragment())
                        : (a.placementListFragment = new app.positioning.RepositioningFragment());
            case "TRASFERIMENTI":
                return position == 0 ? (a.transferHeaderFragment = new app.transfer.TransferFragment2())
                        : position == 1 ? (a.transferFragment = new app.transfer.ArticleFragment())
                        : (a.transferListFragment = new app.transfer.TransferFragment());
            case "MELMETRO IN USCITA":
                return position == 0 ? (a.exitHeaderFragment = new app.calvario.UscitaFragment())
                        : position == 1 ? (a.exitFragment = new app.calvario.StocktakeFragment())
                        : (a.exitDetailFragment = new app.calvario.RiepilogoFragment());
            // Any label not listed above lands here, so an unknown procedure text gets the causal
            // pages.
            default:
                return position == 0 ? (a.causalHeaderFragment = new app.handlers.CausaleHeaderFragment())
                        : position == 1 ? (a.causalFragment = new app.handlers.ArticleMovementFragment())
                        : (a.causalListFragment = new app.handlers.SearchListFragment());
        }
    }
}
