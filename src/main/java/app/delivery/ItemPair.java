/*
 * Mutable key/value pair of public strings with no behavior or validation.
 */
package app.delivery;

public final class ItemPair {

    public String value;
    public String key;
}
