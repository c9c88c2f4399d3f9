/*
 * Mutable row record whose nine strings all start empty, not null, so readers can compare or
 * display them without null checks. Quantity stays text.
 */
package app.positioning;

/**
 * A row of GetArtInLocazione: an article stocked at a start location (lczID) of a shelf, with
 * the quantity available there and the customer it is reserved to, if any.
 */
public final class ArticleItem {
    public String code = "";
    public String description = "";
    public String shelfCode = "";
    public String quantity = "";
    public String articleCode = "";
    public String reservedFlag = "";
    public String reservedTo = "";
    public String asfDescription = "";
    public String locationId = "";
    /** Rows with the same key (the same article at the same shelf) are summed into one. */
    public String movementKey = "";
}
