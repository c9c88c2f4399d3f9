package app.selection;

/**
 * Plain data holder with a public no-arg constructor; fields start as 0 and null.
 */
public final class Choice {

    public int quantity;
    public String label;

    /**
     * Fields are assigned directly by callers after construction.
     */
    public Choice() {}

}
