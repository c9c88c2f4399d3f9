package app.handlers;

/**
 * Modello dati di riga usato dalla lista di ricerca
 */
public final class Row {

    public String code;
    public String description;
    public String shelfStart;
    public String shelfEnd;

    public double quantity;
    public String brand;
    public String commercialCode;

    public Row() {}
}
