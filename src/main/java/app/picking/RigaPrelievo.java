package app.picking;

/**
 * One picking row; identity, size, tolerance and location are fixed, while row and the quantity,
 * weight and volume fields can change.
 */
public final class RigaPrelievo {
    public String row;
    public final boolean confirmed;
    public final String location;
    public final String barcode;
    /**
     * Tolerance is taken as a primitive double and boxed here, so it is never null, unlike the
     * other Double fields.
     */
    public final Double tolerance;
    public final String unit;
    public Double requestedQty;
    public Double checkedQty;
    public Double qty1;
    public Double qty2;
    public Double weight;
    public Double volume;
    public final Double length;
    public final Double width;
    public final Double height;
    public final String description;

    public RigaPrelievo(String row, Double requestedQty, Double checkedQty, Double qty1, Double qty2, String unit,
                        Double weight, Double volume, Double length, Double width, Double height, double tolerance,
                        String description, String location, String barcode, boolean confirmed) {
        this.row = row;
        this.requestedQty = requestedQty;
        this.checkedQty = checkedQty;
        this.qty1 = qty1;
        this.qty2 = qty2;
        this.unit = unit;
        this.weight = weight;
        this.volume = volume;
        this.length = length;
        this.width = width;
        this.height = height;
        this.tolerance = tolerance;
        this.description = description;
        this.location = location;
        this.barcode = barcode;
        this.confirmed = confirmed;
    }
}
