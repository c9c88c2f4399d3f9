package app.selection;

/**
 * Plain data holder with a public no-arg constructor; fields start as 0 and null.
 */
public final class Choice {

    /** CountImei: IMEIs read on the row. */
    public int readQuantity;
    /** mmmID: movement id and row number. */
    public String fullCode;

    /**
     * Fields are assigned directly by callers after construction.
     */
    public Choice() {}

}
