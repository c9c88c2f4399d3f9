/*
 * Mutable article record. The constructor copies nine values from the search result, while the
 * movement row fields and location start as "" and presetQuantity as -1. These are set later as
 * the check proceeds against GetArtInMelmetro and the operator's input.
 */
package app.melmetro;

/**
 * An article of the MELMETRO CARICHI check (tab 1): a RicercaArticoli result, completed by the
 * movement row it is checked against (GetArtInMelmetro) and by what the operator enters.
 */
public class ArticleItem {
    /** artCodLungo. */
    public String code;
    /** artDescrizione. */
    public String description;
    /** artCodice: the code sent to the server. */
    public String articleCode;
    /** Quantity to check (Quantita, then the operator's entry). */
    public Double quantity;
    /** Measures: Altezza, Lunghezza, Profondita, Peso ("0" when unknown). */
    public String height;
    public String length;
    public String width;
    public String weight;
    /** QuantitaImb: quantity of one package. */
    public Double packQuantity;
    /** Quantity decoded from the scanned code, -1 when none. */
    public int presetQuantity = -1;
    /** Row of the movement (NRiga) and its progressive (NProgressivo). */
    public String rowNumber = "";
    public String progressive = "";
    /** Type of the row for G_MATU ("2" is not updated). */
    public String matuType = "";
    /** Arrival shelf chosen in location mode. */
    public String location = "";

    public ArticleItem(String code, String description, String articleCode, Double quantity, String height,
                       String length, String width, String weight, Double packQuantity, String lottoFor,
                       String marchio) {
        this.code = code;
        this.description = description;
        this.articleCode = articleCode;
        this.quantity = quantity;
        this.height = height;
        this.length = length;
        this.width = width;
        this.weight = weight;
        this.packQuantity = packQuantity;
    }
}
