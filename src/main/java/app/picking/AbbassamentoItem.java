/*
 * Mutable record of one pending entry; selected marks it for acceptance.
 */
package app.picking;

public final class AbbassamentoItem {
    public String code;
    public Double weight;
    public String description;
    public String name;
    public int count;
    public boolean selected;
}
