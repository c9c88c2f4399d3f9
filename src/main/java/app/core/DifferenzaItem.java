package app.core;

/**
 * Plain mutable holder; every field starts null or zero until assigned.
 */
public final class DifferenzaItem {
    public String description;
    public double weight;
    public double volume;
    public double price;
    public String unit;
    public String reference;
}
