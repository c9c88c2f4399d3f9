/*
 * Wraps a single string value fixed at construction.
 */
package app.picking;

public final class TextHolder {
    public final String value;

    public TextHolder(String value) {
        this.value = value;
    }
}
