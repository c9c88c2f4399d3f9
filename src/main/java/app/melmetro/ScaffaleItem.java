/*
 * Shelf record whose code and description are fixed at construction. quantity stays mutable and is
 * 0.0 until a reply provides Qta.
 */
package app.melmetro;

/**
 * A shelf found by RicercaLocazione: its code (asfCodice) and description (asfDescrizione).
 */
public final class ScaffaleItem {
    public final String code;
    public final String description;

    public ScaffaleItem(String code, String description) {
        this.code = code;
        this.description = description;
    }

    /** Quantity on the shelf (Qta), when the reply gives one. */
    public double quantity;
}
