package app.pelvonex;

/**
 * Article row parsed from the articles response.
 */
public final class ArticleRow2 {
    /**
     * Filled by MelmetroFragment.parseArticleRow; difference is quantity minus stockQty, computed
     * once at parse time.
     */
    public String article;
    public String longCode;
    public double stockQty;
    public double quantity;
    public String description;
    public String commercialCode;
    public String articleDescription;
    public String shortDescription;
    public double difference;
    public String lot;
    public int imeiCount;
}
