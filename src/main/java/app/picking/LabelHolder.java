/*
 * Plain mutable holder for a label's code, note and description strings.
 */
package app.picking;

public final class LabelHolder {
    public String code;
    public String note;
    public String description;
}
