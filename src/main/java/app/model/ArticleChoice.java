/*
 * Immutable holder of one selectable warehouse entry, with all six values fixed by the
 * constructor. ActivityBox's warehouse chooser fills it with the warehouse code in both code and
 * warehouseCode, and with an empty folderName.
 */
package app.model;

/**
 * One warehouse of one company, as GetMagazziniList gives it.
 */
public final class ArticleChoice {
    public final String code;
    public final String companyDb;
    public final String name;
    public final String warehouseCode;
    public final String warehouseName;
    public final String folderName;

    public ArticleChoice(String code, String companyDb, String name, String warehouseCode, String warehouseName, String folderName) {
        this.code = code;
        this.companyDb = companyDb;
        this.name = name;
        this.warehouseCode = warehouseCode;
        this.warehouseName = warehouseName;
        this.folderName = folderName;
    }
}
