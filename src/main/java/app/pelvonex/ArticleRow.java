package app.pelvonex;

/**
 * A lot row of MELMETRO USCITA LOTTI (GetRighe), made by MelmetroFragment.parseLot.
 */
public final class ArticleRow {
    /** mmrMovId. */
    public String movementId;
    /** mmrCodLungo, trimmed. */
    public String code;
    /** mmrLottoTes, trimmed. */
    public String lot;
    /** mmrQtaFStock: the quantity checked so far. */
    public double stockQty;
    /** mmrQuantita: the quantity of the row. */
    public double quantity;
    /** mmrNRiga, trimmed. */
    public String rowNumber;
    /** mchDescrizione. */
    public String description;
    /** artCodCommerciale. */
    public String commercialCode;
    /** Caratteristiche. */
    public String subtitle;
    /** quantity - stockQty: what is left to check. */
    public double difference;
}
