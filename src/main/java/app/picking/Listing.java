/*
 * Every field is public and mutable, so each stage writes its own group and later stages read the
 * earlier ones. The boxed Double fields start null until set, while the primitive quantities start
 * at 0, defaultQuantity at 1.0 and count at -1.
 */
package app.picking;

/**
 * The article being picked (LISTA DI PRELIEVO): built from a RicercaArticoli row, then bound to a
 * list row by PickingFragment.bindArticle, and filled in by the lots and IMEI screens.
 */
public class Listing {
    /** artCodLungo: the long code shown to the operator. */
    public String longCode;
    /** artDescrizione. */
    public String description;
    /** artCodice: the article code sent to the server. */
    public String code;
    /** Input: the text the search matched. */
    public String input;
    /** Quantita: the quantity to send; proposed by bindArticle and read from the field. */
    public Double quantity;
    /** QuantitaImb: quantity of the scanned package barcode (0 = none). */
    public Double packageQty;
    /** artUnitaImballo: package unit; the quantity must be a multiple of it. */
    public Double packageUnit;
    /** FLottoFor: "0" none, "1" lots, "2" serial numbers. */
    public String trackingType;
    /** Marchio. */
    public String brand;
    /** sotCodice. */
    public String subCode;
    public String barcode;
    /** Location shown in the chooser of several articles. */
    public String location;

    /** Values of the bound list row (NRiga, residuals, row reference). */
    public String rowNumber;
    /**
     * As boxed Doubles these residuals stay null until a row is bound, and unboxing a null Double
     * throws NullPointerException.
     */
    public Double residual;
    public Double rowResidual;
    public Double totalResidual;
    public String rowReference;
    public String rowId;
    public String status;
    public String progressive;
    public String colliCount;
    /** Quantity already checked on the row. */
    public double checkedQuantity;
    public double confirmedQuantity;
    /** Quantity proposed in the field. */
    public double unitValue;
    /** Lot quantity used when a lot scan gives less than one. */
    public double defaultQuantity = 1.0;
    /** Count of a composite barcode (XSPUREGO), -1 when none. */
    public int count = -1;
    /** Collo (pallet) the quantity is booked into; "000" = no open collo. */
    public String pallet;

    /** CheckImei: the article needs an IMEI. */
    public boolean imeiRequired;
    public String imei;
    public String imeiToAdd;
    /** Lots chosen in GestioneLotti: ids "L1-L2-" and quantities "2-3-". */
    public String lotId;
    /**
     * Both strings end each entry with a dash, so splitting on "-" gives the entries in order.
     */
    public String lotQty;
    /** A locked article is kept by resetArticle. */
    public boolean locked;

    /** Source of an additional stock item (VisSpunte row), when one was passed. */
    public String sourceCode;
    /**
     * These stay null when no additional stock item was passed.
     */
    public String sourceName;
    public String sourceRef;
    public String sourceNote;
}
