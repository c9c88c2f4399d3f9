/*
 * Mutable display record; all four values are text and start null until filled.
 */
package app.transfer;

/**
 * One line of the pending list on the transfer header: an article code with its name, quantity
 * and note, shown by MultiTypeAdapter type 3.
 */
public final class ArrivalItem {
    public String code;
    public String name;
    public String quantity;
    public String note;
}
