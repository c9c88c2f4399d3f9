/*
 * Holds one team as three immutable strings, filled by SquadreCallback from squDescrizione,
 * squCodice and sqpMagazzino.
 */
package app.calvario;

/**
 * A team (GetSquadre) with the warehouse it works for, "ALL" for every one.
 */
public final class Squadra {
    public final String description;
    public final String code;
    public final String warehouse;

    public Squadra(String description, String code, String warehouse) {
        this.description = description;
        this.code = code;
        this.warehouse = warehouse;
    }
}
