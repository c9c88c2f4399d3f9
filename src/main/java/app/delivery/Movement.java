/*
 * Plain mutable holder for one delivery row. The server fields are strings kept as received, and
 * the selection and icon flags are list UI state stored on the same object.
 */
package app.delivery;

/**
 * One delivery document (DDT) of the carrier screen, as read from GetMovimenti/SearchMovimento.
 * state is the server state (-1 to pick up, 0 in delivery, 1 delivered, 2 transferred); holder
 * tells who holds it (3 this operator, 1/2/4 another operator, see SceltaDTTVettori.normalizeState).
 */
public final class Movement {

    public String id;
    public String state;
    /**
     * Defaults to 3, so a movement counts as this operator's until its holder is set otherwise.
     */
    public int holder = 3;
    /** Ticked in the list; the ids of the ticked movements are what the actions send. */
    public boolean selected;
    /** The row whose context menu is open. */
    public boolean contextSelected;
    public boolean hasIcon;

    public String clientName;
    public String company;
    public String address;
    public String postalCode;
    public String city;
    public String province;
    public String phone;
    public String mobile;
    public String reference;
    public String number;
    public String causale;
    public String date;
    public String note;
    public String extraInfo;
}
