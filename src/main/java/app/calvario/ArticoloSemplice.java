package app.calvario;

/**
 * Plain holder for article identifiers and description; every field starts null until assigned.
 */
public final class ArticoloSemplice {

    public String codice;
    public String codiceLungo;
    public String descrizione;
    public String codiceCommerciale;
    /** Bordereau movements (GetCOMMFromBordero with XSPUBORD): customer, number, date. */
    public String cliente;
    public String numeroMovimento;
    public String dataRegistrazione;
}
