/*
 * One summary row built from server strings. The identity fields are final, while the quantities
 * and the flag stay mutable so the merge helpers can add into them. Every numeric argument goes
 * through Integer.parseInt, which throws NumberFormatException on empty or non-numeric text.
 */
package app.calvario;

public final class RigaRiepilogo {

    public final String codice;
    public final String codiceLungo;
    public final String descrizione;
    public final String codiceCommerciale;
    public final String location;
    public final String warehouse;
    public final String operator;
    public final int imeiLength;
    public final int maxQuantity;
    public int quantityRequested;
    public int quantityRead;
    public int quantityDone;
    public int flagged;
    /** Alias barcodes of the article, ", " separated (LoadRiepilogo Alias). */
    public String alias = "";

    public RigaRiepilogo(String codice, String codiceLungo, String descrizione, String codiceCommerciale,
                       String quantityRequested, String reserved, String quantityRead,
                       String quantityDone, String flagged, String location, String imeiLength,
                       String maxQuantity, String warehouse, String operator) {
        this.codice = codice;
        this.codiceLungo = codiceLungo;
        this.descrizione = descrizione;
        this.codiceCommerciale = codiceCommerciale;
        this.quantityRequested = Integer.parseInt(quantityRequested);
        // The reserved value is parsed but not stored, so a non-numeric value still makes
        // construction fail.
        Integer.parseInt(reserved);
        this.quantityRead = Integer.parseInt(quantityRead);
        this.quantityDone = Integer.parseInt(quantityDone);
        // When the row comes from parseRow this holds artImeiU, and merging keeps 1 if any merged
        // row has 1.
        this.flagged = Integer.parseInt(flagged);
        this.location = location;
        this.imeiLength = Integer.parseInt(imeiLength);
        this.maxQuantity = Integer.parseInt(maxQuantity);
        this.warehouse = warehouse;
        this.operator = operator;
    }
}
