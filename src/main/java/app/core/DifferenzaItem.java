/*
 * Mutable row holding a code, movement id, description, quantity, checked quantity and difference.
 */
package app.core;

public final class DifferenzaItem {
    public String description;
    public double qty;
    public double checkedQty;
    public double difference;
    public String code;
    public String idMov;
}
