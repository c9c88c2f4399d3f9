package app.positioning;

/**
 * Article found by search. The quantity is kept as text with its decimal comma turned into a
 * point.
 */
public final class ArticleItem2 {
    public final String code;
    public final String description;
    public final String articleCode;
    public String quantity = "";
    public String packSize = "";
    public String unit = "";
    public String notes = "";
    public String extraInfo = "";
    public String status = "";

    public ArticleItem2(String code, String description, String articleCode,String qty, String packSize, String um) {
        this.code = code;
        this.description = description;
        this.articleCode = articleCode;
        this.quantity = qty.replace(',', '.');
        this.packSize = packSize;
        this.unit = um;
    }

    /**
     * Returns 0 for an empty or unreadable quantity instead of throwing.
     */
    public final Double getQuantity() {
        try {
            return Double.parseDouble(this.quantity);
        } catch (Exception e) {
            return 0.0d;
        }
    }

    /** The pack size (QuantitaImb) as a whole number; 0 for an empty or unreadable one. */
    public final int getPackSize() {
        try {
            return (int) Double.parseDouble(this.packSize.replace(',', '.'));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The quantity available at the chosen start location (set by selectArticle); 0 when empty
     * or unreadable.
     */
    public final Double getExtrainfo() {
        try {
            return Double.parseDouble(this.extraInfo.replace(',', '.'));
        } catch (Exception e) {
            return 0.0d;
        }
    }
}
