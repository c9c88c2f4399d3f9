/*
 * Immutable row: the constructor sets all six strings once in field order and nothing changes them
 * afterwards, so a screen that needs another value builds a new row. Quantity stays text.
 */
package app.positioning;

/**
 * A row of GetAltriDati{Articolo|Cliente|Extended}: where an article is stocked and how much,
 * with the lot (LottoTes/LottoFor) or the customer and last date when those options are on.
 */
public final class ArticleRow {
    public final String name;
    public final String quantity;
    public final String lot;
    public final String shelf;
    public final String location;
    public final String serial;

    public ArticleRow(String name, String quantity, String lot, String shelf, String location, String serial) {
        this.name = name;
        this.quantity = quantity;
        this.lot = lot;
        this.shelf = shelf;
        this.location = location;
        this.serial = serial;
    }
}
