package app.melmetro;

//Data model for each row in {ActivityBarcodeNoArt}
public final class ArticleRecord {

    public String code;
    public String brand;
    public String articleCode;
    public String description;
    public String uniqueCode;

}
