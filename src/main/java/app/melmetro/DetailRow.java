/*
 * Immutable location row: every field is final and set once by the constructor. The field names
 * differ from the server keys they hold, for example name holds lczScaffale and price holds
 * DispMag, so the comments are the map between them. Rows built from a shelf reading must still
 * pass every argument.
 */
package app.melmetro;

/**
 * One location row of an article (GetListaLocazioniArt / GetLocazioni): the shelf and its
 * quantities. Rows made from a shelf reading carry only the article, the shelf and the quantity.
 */
public final class DetailRow {
    /** artCodice. */
    public final String articleId;
    /** lczScaffale: the shelf. */
    public final String name;
    /** lczQtaDisp: quantity on the shelf. */
    public final double value;
    /** UltimaData. */
    public final String lot;
    /** lczCliente. */
    public final String location;
    /** inPrelievo. */
    public final double quantity;
    /** DispMag. */
    public final double price;
    /** GiacMag. */
    public final double unitPrice;
    /** tsfCodice. */
    public final String details;
    /** artSottoscorta. */
    public final double stock;

    /**
     * The argument order must follow the declaration order; because several parameters share the
     * type String or double, swapped arguments still compile.
     */
    public DetailRow(String articleId, String name, double value, String lot, String location,
            double quantity, double price, double unitPrice, String details, double stock) {
        this.articleId = articleId;
        this.name = name;
        this.value = value;
        this.lot = lot;
        this.location = location;
        this.quantity = quantity;
        this.price = price;
        this.unitPrice = unitPrice;
        this.details = details;
        this.stock = stock;
    }
}
