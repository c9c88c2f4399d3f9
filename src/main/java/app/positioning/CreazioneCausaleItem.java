/*
 * Immutable header row built once from a list reply. isLowering is its only logic and decides from
 * loweringFlag whether the lowering fields apply.
 */
package app.positioning;

/**
 * A positioning header row of GetListaPosizionamenti: the movement (IdMov), who holds it and,
 * for a lowering ("abbassamento"), the shelf it starts from, the shelf it goes to, the article
 * and the quantity to move.
 */
public final class CreazioneCausaleItem {
    public final String code;
    public final String description;
    public final String location;
    public final String loweringFlag;
    public final String fromLocation;
    public final String toLocation;
    public final String articleCode;
    public final double quantity;
    public final String itemDescription;
    public final String massive;

    /**
     * Two parameters are stored under other names: operator goes to description and
     * hostDescription to location, so readers must use those fields for the holder and the host.
     */
    public CreazioneCausaleItem(String code, String operator, String hostDescription, String loweringFlag,
                                String fromLocation, String toLocation, String articleCode, double quantity,
                                String itemDescription, String massive) {
        this.code = code;
        this.description = operator;
        this.location = hostDescription;
        this.loweringFlag = loweringFlag;
        this.fromLocation = fromLocation;
        this.toLocation = toLocation;
        this.articleCode = articleCode;
        this.quantity = quantity;
        this.itemDescription = itemDescription;
        this.massive = massive;
    }

    /** sltFAbbassamento "1": a lowering, bound to its article, start and destination shelf. */
    public final boolean isLowering() {
        // A null loweringFlag throws NullPointerException here, and any value other than "1", such
        // as "0" or "", counts as not a lowering.
        return loweringFlag.equals("1");
    }
}
