/*
 * Key/value pair; MelmetroLocazioniFragment appends value to each StockItem whose trimmed idMov
 * equals the trimmed key.
 */
package app.melmetro;

public final class ItemMapping {
    public String value;
    public String key;

    public ItemMapping() {
    }
}
