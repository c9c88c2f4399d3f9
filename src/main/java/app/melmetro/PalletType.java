/*
 * Holder for the two codes of the packaging type found by the scan; both fields stay null until
 * set.
 */
package app.melmetro;

/**
 * The packaging (pallet) type found by SearchBarcodeImballo: tciCodice and tciDescrizione. Kept in
 * AppState.session while InsertBancaliActivity adds or clears supports of that type.
 */
public final class PalletType {
    public String typeCode;
    public String typeDescription;
}
