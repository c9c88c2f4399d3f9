/*
 * Static helpers: two builders that start from the given text, and two int tests on 1-based
 * constant values.
 */
package app.util;

/**
 * StringBuilder helpers.
 */
public final class BitUtils {

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder joinToBuilder(String text, String separator) {
        // The separator is appended once after the text: joinToBuilder("a", ",") holds "a,".
        return new StringBuilder(text).append(separator);
    }

    /**
     * Whether a value R8 keeps as an int (an enum constant such as Movement.holder, 1..4) is the
     * given one; the holder of the operator's own movements, 3, is neither 1 nor 2.
     */
    public static boolean hasBit(int value, int mask) {
        // Plain equality with no masking: hasBit(3, 1) and hasBit(1, 3) are both false.
        return value == mask;
    }

    /** Ordinal of a 1-based enum constant (R8 keeps enums as ints 1..n): 1 gives 0, 2 gives 1. */
    public static int ordinal(int value) {
        return value - 1;
    }
}
