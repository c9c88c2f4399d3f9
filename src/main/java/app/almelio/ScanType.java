/*
 * Two scan kinds, Barcode and Imei, which carry no data.
 */
package app.almelio;

public enum ScanType {
    Barcode,
    Imei
}
