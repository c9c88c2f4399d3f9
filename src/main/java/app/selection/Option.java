/*
 * Plain holder that pairs a code with its display text.
 */
package app.selection;

public final class Option {

    public String code;
    public String text;

    public Option() {}
}
