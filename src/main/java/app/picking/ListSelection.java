/*
 * Mutable record of one pick-list row, filled field by field by whoever builds it. All strings
 * start null except percentage, and the ints start at 0.
 */
package app.picking;

/**
 * One pick list on the list screen (MelmetroState.cachedItems): a list added by its barcode, or,
 * with G_SPEM, a row of GetListaMovimenti.
 */
public class ListSelection {
    /** The list id (nine digits) sent to the picking calls. */
    public String code;
    /** Operator who picks this list (empty when not asked). */
    public String operator;
    /** Shown as the row title. */
    public String name;
    /** Shown under the title; altNumber when empty. */
    public String number;
    public String altNumber;
    /** Group line of the row; hidden when empty. */
    public String group;
    /** FAperta: above 0 the list is in use, 2 = in preparation. */
    public int state;
    /** Site box of the row; altSiteCode when empty. */
    public String siteCode;
    public String altSiteCode;
    /** lptTipoLista, shown after the title with G_SPEM. */
    public int listCode;
    /**
     * Kept as text, not a number, and stays "0" until the builder sets another value.
     */
    public String percentage = "0";
    public String docDate;
    public int rowCount;
    /** Ticked for picking. */
    public boolean checked;
}
