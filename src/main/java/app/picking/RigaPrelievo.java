package app.picking;

/**
 * One row of the list for the searched article (GetArtInMelmetro); the row number and the
 * quantities can change, the rest is fixed.
 */
public final class RigaPrelievo {
    public String rowNumber;
    public final boolean shelfRequired;
    public final String status;
    public final String shelf;
    /**
     * The package count is taken as a primitive double and boxed here, so it is never null, unlike the
     * other Double fields.
     */
    public final Double packageCount;
    public final String description;
    public Double quantity;
    public Double rowResidual;
    public Double totalResidual;
    public Double confirmedQty;
    public Double residual;
    public Double notShipped;
    public final Double checkedTotal;
    public final Double stock;
    public final Double available;
    public final String unitOfMeasure;
    /** Row reference of the list row (not sent by GetArtInMelmetro). */
    public String rowReference;
    /** Row number of the previous pick (MELMETRO CARICHI chooser). */
    public String lastRowNumber;

    public RigaPrelievo(String row, Double requestedQty, Double checkedQty, Double qty1, Double qty2, String unit,
                        Double weight, Double volume, Double length, Double width, Double height, double tolerance,
                        String description, String location, String barcode, boolean confirmed) {
        this.rowNumber = row;
        this.quantity = requestedQty;
        this.rowResidual = checkedQty;
        this.totalResidual = qty1;
        this.confirmedQty = qty2;
        this.description = unit;
        this.residual = weight;
        this.notShipped = volume;
        this.checkedTotal = length;
        this.stock = width;
        this.available = height;
        this.packageCount = tolerance;
        this.unitOfMeasure = description;
        this.status = location;
        this.shelf = barcode;
        this.shelfRequired = confirmed;
    }
}
