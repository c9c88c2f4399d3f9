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
}
