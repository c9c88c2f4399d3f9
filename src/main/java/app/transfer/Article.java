/*
 * Mutable row record whose strings start empty or "0", never null, so screens can parse quantities
 * and compare codes before every value is set.
 */
package app.transfer;

import java.util.ArrayList;

/**
 * One row of the open transfer orders of a warehouse pair (GetRiepilogoORDM), with its alias
 * barcodes (GetAlias). Numbers stay strings, as the screens parse them where they need them.
 */
public final class Article {
    /** Code searched and shown; articleCode is the one sent as artCodice. */
    public String code = "";
    public String articleCode = "";
    public String name = "";
    public String description = "";
    public String extraDescription = "";
    public String alternateCode = "";
    public String longCode = "";
    public String barcode = "";
    /** Alias barcodes, matched after the codes by ArticleFragment.searchArticle. */
    public final ArrayList<String> barcodes = new ArrayList<>();
    public String detail = "";
    public String lot = "";
    public String unit = "";
    public String note = "";
    public String ordered = "0";
    public String residual = "0";
    /** Quantity checked so far; the PalmProc_OrdM reply writes the new value here. */
    public String quantity = "0";
    /** IMEIs read so far and IMEIs required for the row ("readQuantity su total"). */
    public String readQuantity = "0";
    public String total = "0";
    /** IMEI rule: "-1" not managed, "0" optional, "1" or "3" required. */
    public String imeiStatus = "-1";
}
