package app.util;

/**
 * StringBuilder helpers.
 */
public final class BitUtils {

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    public static StringBuilder joinToBuilder(String text, String separator) {
        return new StringBuilder(text).append(separator);
    }

    public static boolean hasBit(int value, int mask) {
        return (value & mask) != 0;
    }

    /** Ordinal of a 1-based enum constant (R8 keeps enums as ints 1..n): 1 gives 0, 2 gives 1. */
    public static int ordinal(int value) {
        return value - 1;
    }
}
