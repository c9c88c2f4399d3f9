package app.handlers;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Comparator;

import app.picking.Listing;
import app.picking.RigaPrelievo;
import app.positioning.ArticleItem2;
import app.melmetro.ArticleItem;
import lists.ListRow;
import app.core.Article;
import app.core.Causale;
import ordering.OrderedEntry;
import ranking.Ranked;
import views.ViewDepth;

/**
 * Compares objects of a kind fixed at construction; the casts throw ClassCastException when given
 * any other type.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public final class KindComparator implements Comparator {

    public final int kind;

    public KindComparator(int kind2) {
        this.kind = kind2;
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        // The starting value is used only by the Z-order case.
        int comp = -1;
        switch (kind) {
            case 0: {
                Causale c1 = (Causale) obj1;
                Causale c2 = (Causale) obj2;
                return c1.code.compareToIgnoreCase(c2.code);
            }
            case 1: {
                // higher Z first
                View v1 = (View) obj1;
                View v2 = (View) obj2;
                float e1 = ViewDepth.getZ(v1);
                float e2 = ViewDepth.getZ(v2);
                // Sorts by descending Z, with equal depths ranked the same.
                if (e1 > e2) {
                    comp = -1;
                } else {
                    comp = e1 < e2 ? 1 : 0;
                }
                return comp;
            }
            case 2: {
                View v1 = (View) obj1;
                View v2 = (View) obj2;
                // Subtraction of int fields can overflow for values of opposite sign far apart;
                // the same holds for the order, rank and priority cases.
                return v1.getTop() - v2.getTop();
            }
            case 3: {
                Article a1 = (Article) obj1;
                Article a2 = (Article) obj2;
                return a1.description.compareToIgnoreCase(a2.description);
            }
            case 4: {
                Listing l1 = (Listing) obj1;
                Listing l2 = (Listing) obj2;
                return l1.name.compareToIgnoreCase(l2.name);
            }
            case 5: {
                ArticleItem ai1 = (ArticleItem) obj1;
                ArticleItem ai2 = (ArticleItem) obj2;
                return ai1.description.compareToIgnoreCase(ai2.description);
            }
            case 6: {
                ArticleItem2 ai1 = (ArticleItem2) obj1;
                ArticleItem2 ai2 = (ArticleItem2) obj2;
                return ai1.description.compareToIgnoreCase(ai2.description);
            }
            case 7: {
                RigaPrelievo r1 = (RigaPrelievo) obj1;
                RigaPrelievo r2 = (RigaPrelievo) obj2;
                return r1.code.compareToIgnoreCase(r2.code);
            }
            case 8: {
                ListRow r1 = (ListRow) obj1;
                ListRow r2 = (ListRow) obj2;
                {
                    RecyclerView recycler = r1.recycler;
                    boolean secondMissing = false;
                    // Rows with a recycler come before rows without one; after that come pinned
                    // rows, then higher priority, then lower position.
                    boolean firstMissing = recycler == null;
                    recycler = r2.recycler;
                    if (recycler == null) {
                        secondMissing = true;
                    }
                    if (firstMissing != secondMissing) {
                        return r1.recycler == null ? 1 : -1;
                    }
                }
                if (r1.pinned != r2.pinned) {
                    return r1.pinned ? -1 : 1;
                }
                if (r1.priority != r2.priority) {
                    // The operands are reversed so that higher priority sorts first.
                    return r2.priority - r1.priority;
                }
                return r1.position - r2.position;
            }
            case 9: {
                OrderedEntry s1 = (OrderedEntry) obj1;
                OrderedEntry s2 = (OrderedEntry) obj2;
                return s1.order - s2.order;
            }
            case 10: {
                Ranked r1 = (Ranked) obj1;
                Ranked r2 = (Ranked) obj2;
                return r1.rank - r2.rank;
            }
            case 11: {
                byte[] b1 = (byte[]) obj1;
                byte[] b2 = (byte[]) obj2;
                // Arrays are ordered by length only, so two arrays of the same length compare
                // equal whatever their content.
                return b1.length - b2.length;
            }
            default: {
                model.Sortable s1 = (model.Sortable) obj1;
                model.Sortable s2 = (model.Sortable) obj2;
                return s1.sortKey().compareTo(s2.sortKey());
            }
        }
    }
}
