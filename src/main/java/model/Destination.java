/*
 * Holds one search-result row as four strings set by the constructor. It also has a destination
 * field that the constructor leaves null and that callers fill in after a delivery point is
 * chosen.
 */
package model;

/**
 * A supplier or customer with one of its delivery points, as returned by the unit searches
 * ({Codice, RagSoc, CodDest, IndirizzoDest}). A code not found comes as name "Non Trovato" and
 * destCode "000".
 */
public class Destination {
    /** Codice. */
    public String code;
    /** RagSoc. */
    public String name;
    /** CodDest. */
    public String destCode;
    /** IndirizzoDest. */
    public String description;

    /**
     * Arguments follow the order of the search columns, and none of the values is checked.
     */
    public Destination(String code, String name, String destCode, String description) {
        this.code = code;
        this.name = name;
        this.destCode = destCode;
        this.description = description;
    }

    /** The delivery point chosen for this unit (CREAZIONE CAUSALI destination spinner). */
    public String destination;
}
