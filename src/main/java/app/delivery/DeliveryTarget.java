/*
 * Mutable holder of five public strings naming and addressing one party, with no behavior or
 * checks.
 */
package app.delivery;

public final class DeliveryTarget {

    public String code;
    public String address;
    public String city;
    public String company;
    public String name;
}
