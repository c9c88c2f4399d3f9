/*
 * Provides one raw Comparator whose kind picks both the element type and the sort key; elements
 * that don't fit the kind make the casts throw ClassCastException. Kinds 0 and 3 to 7 compare a
 * string field ignoring case. Kind 1 orders views by elevation, highest first, and kind 2 by top
 * edge. Kind 11 orders byte arrays by length. Every other value, including 8 to 10, compares
 * Sortable text with case counted.
 */
package app.handlers;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Comparator;

import app.picking.Listing;
import app.picking.RigaPrelievo;
import app.positioning.ArticleItem2;
import app.melmetro.ArticleItem;
import app.core.Article;
import app.core.Causale;
import androidx.core.view.ViewCompat;

@SuppressWarnings({ "unchecked", "rawtypes" })
public final class KindComparator implements Comparator {

    public final int kind;

    public KindComparator(int kind2) {
        this.kind = kind2;
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        // The initial -1 is never returned; only the elevation branch assigns comp before
        // returning it.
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
                float e1 = ViewCompat.getZ(v1);
                float e2 = ViewCompat.getZ(v2);
                if (e1 > e2) {
                    comp = -1;
                } else {
                    // Equal Z values give 0, so a stable sort leaves those views in their original
                    // order.
                    comp = e1 < e2 ? 1 : 0;
                }
                return comp;
            }
            case 2: {
                View v1 = (View) obj1;
                View v2 = (View) obj2;
                // A negative result puts the higher view first; for example, tops 10 and 40 give
                // -30.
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
                return l1.longCode.compareToIgnoreCase(l2.longCode);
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
                return r1.rowNumber.compareToIgnoreCase(r2.rowNumber);
            }
            case 11: {
                byte[] b1 = (byte[]) obj1;
                byte[] b2 = (byte[]) obj2;
                // Shorter arrays sort first; for example, lengths 3 and 5 give -2.
                return b1.length - b2.length;
            }
            default: {
                app.core.Sortable s1 = (app.core.Sortable) obj1;
                app.core.Sortable s2 = (app.core.Sortable) obj2;
                // Plain compareTo counts case, so "B" sorts before "a" here, unlike the case-blind
                // kinds above.
                return s1.getText().compareTo(s2.getText());
            }
        }
    }
}
