/*
 * Immutable row shared by three list replies: seventeen strings set once by the constructor in
 * field order. Every argument is a String, so a swapped argument compiles silently and callers
 * must follow the parameter order exactly.
 */
package app.positioning;

/**
 * A picked row still to be put away (GetArtInLczPartenza) or a row of the pick and put-away
 * lists (VisLczPartenza / VisLczArrivo).
 */
public final class LocationItem {
    public final String id;
    public final String articleCode;
    public final String shelf;
    public final String packaging;
    public final String packagingType;
    public final String lotTes;
    public final String lotFor;
    /**
     * residualQuantity, expiryDate and the other values keep the reply's text form, since this
     * class parses nothing.
     */
    public final String residualQuantity;
    public final String mmtId;
    public final String origin;
    public final String expiryDate;
    public final String client;
    public final String forPro;
    public final String labelFlag;
    public final String description;
    public final String customerName;
    public final String destinationShelf;

    public LocationItem(String id, String articleCode, String shelf, String packaging, String packagingType,
                        String lotTes, String lotFor, String residualQuantity, String mmtId, String origin,
                        String expiryDate, String client, String forPro, String labelFlag, String description,
                        String customerName, String destinationShelf) {
        this.id = id;
        this.articleCode = articleCode;
        this.shelf = shelf;
        this.packaging = packaging;
        this.packagingType = packagingType;
        // lotTes and lotFor are two separate lot values and are never merged here.
        this.lotTes = lotTes;
        this.lotFor = lotFor;
        this.residualQuantity = residualQuantity;
        this.mmtId = mmtId;
        this.origin = origin;
        this.expiryDate = expiryDate;
        this.client = client;
        this.forPro = forPro;
        this.labelFlag = labelFlag;
        this.description = description;
        this.customerName = customerName;
        this.destinationShelf = destinationShelf;
    }
}
