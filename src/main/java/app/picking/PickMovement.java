/*
 * Holds the reply values of the movement opened for a list. The eight reply fields are final and
 * set once in the constructor, while descrizione is the only mutable field and starts empty until
 * the notes are loaded.
 */
package app.picking;

/**
 * The picking movement opened on the server for the chosen list (CreaMovLisPre or
 * ContaConnessioniLisPre reply); kept in MelmetroState.prelievo while the list is picked.
 */
public final class PickMovement {
    /** MovId: the movement id sent as IdMov by every picking call. */
    public final String id;
    /** CodiceUnitaD. */
    public final String destinationCode;
    /** Destinatario: the customer code. */
    public final String clientCode;
    /** RagSoc. */
    public final String companyName;
    /** IndirizzoDest. */
    public final String address;
    /** PesoTot, VolumeTot, PezziTot as sent by the server. */
    public final String totalWeight;
    /**
     * Kept as the server's strings, so no number format is applied here.
     */
    public final String totalVolume;
    public final String pieces;
    /** Notes of the movement (GetNote), shown on the header page. */
    public String descrizione = "";

    /**
     * Every argument is a String, so swapping two of them still compiles; callers must follow the
     * parameter order.
     */
    public PickMovement(String id, String destinationCode, String clientCode, String companyName, String address, String totalWeight, String totalVolume, String pieces) {
        this.id = id;
        this.destinationCode = destinationCode;
        this.clientCode = clientCode;
        this.companyName = companyName;
        this.address = address;
        this.totalWeight = totalWeight;
        this.totalVolume = totalVolume;
        this.pieces = pieces;
    }
}
