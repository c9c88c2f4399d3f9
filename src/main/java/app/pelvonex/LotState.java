/*
 * Holds a lot code and its count in two public fields.
 */
package app.pelvonex;

public final class LotState {
    public String lotCode;
    public int    lotCount;
}
