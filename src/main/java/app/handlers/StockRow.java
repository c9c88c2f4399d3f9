/*
 * Untyped holder: every field is Object, so each reader must cast to the type it expects.
 */
package app.handlers;

/**
 * Row handed to DialogClickHandler kinds 1 and 6: a label, its pipe-separated values, and the
 * fragment (RepositioningFragment2) that asked.
 */
public final class StockRow {
    public Object label;
    public Object values;
    public Object fragment;
}
