package app.model;

/**
 * An article of the CREAZIONE CAUSALI procedure: a GetArticoli result (also the rows of the
 * chooser list, Registry.causaliList) completed by the CheckArt quantities.
 */
public final class ArticleItem {

    /** artCodice. */
    public String code;
    /** artCodLungo. */
    public String name;
    /** artDescrizione. */
    public String description;
    /** artCodCommerciale. */
    public String groupCode;
    /** mchDescrizione. */
    public String groupDescription;

    /** QtaSpuntata: quantity already counted in the movement. */
    public double quantity;
    /** DispMag. */
    public double availableQuantity;
    /** GiacMag. */
    public double stockQuantity;
    /** ObbImei: -1 not managed, 0 optional, 1 mandatory. */
    public int imeiMode;
}
