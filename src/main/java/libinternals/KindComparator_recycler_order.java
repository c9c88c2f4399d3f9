/*
 * Holds comparator bodies chosen by kind: 8 orders ListRow values, 9 orders OrderedEntry by
 * ascending order, and 10 orders Ranked by ascending rank. Each returns a negative, zero or
 * positive int, found by subtraction or by a fixed -1 or 1.
 */
package libinternals;

import lists.ListRow;
import ordering.OrderedEntry;
import ranking.Ranked;

// RecyclerView prefetch-task and ordered/ranked entry comparators (kinds 8, 9, 10), merged by R8 into app/handlers/KindComparator.java; no app code reaches it.
class KindComparator_recycler_order {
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
                        // Example: r1 without a recycler and r2 with one returns 1, so r1 sorts
                        // after r2.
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
                // The last tie-break is ascending position; rows equal on every key compare as 0.
                return r1.position - r2.position;
            }
            case 9: {
                OrderedEntry s1 = (OrderedEntry) obj1;
                OrderedEntry s2 = (OrderedEntry) obj2;
                // Example: orders 1 and 4 give -3, so the entry with order 1 sorts first.
                return s1.order - s2.order;
            }
            case 10: {
                Ranked r1 = (Ranked) obj1;
                Ranked r2 = (Ranked) obj2;
                // Lower rank sorts first.
                return r1.rank - r2.rank;
            }
}
