package app.picking;

import java.util.function.Predicate;

/**
 * Matches strings equal to the trimmed lookup code of the form's current row.
 */
public final class ArticleCodePredicate implements Predicate {
  public final PickingFragment fragment;

  public ArticleCodePredicate(PickingFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final boolean test(Object item) {
    // The lookup code is trimmed but the tested string is not, so a candidate with surrounding
    // spaces never matches.
    return ((String) item).equals(fragment.currentRow.code.trim());
  }
}
