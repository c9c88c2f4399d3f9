/*
 * Static helpers that join their arguments left to right with no separator added. The variants
 * that take a StringBuilder append to the caller's builder, so calling one twice on the same
 * builder appends the text twice. The variants that create a builder leave their inputs untouched,
 * and isEmpty and modeToString are the only helpers that do more than concatenate.
 */
package app.handlers;

import android.widget.TextView;

/**
 * Text helpers: each appends its arguments in order.
 */
public final class StringUtils {

    /**
     * No slash is inserted: appendPath("a/", "b") gives "a/b", but appendPath("a", "b") gives
     * "ab".
     */
    public static String appendPath(String base, String path) {
        return base + path;
    }

    /** Appends the value to the builder and shows the whole text in the view. */
    public static void appendAndShow(StringBuilder sb, String value, TextView view) {
        sb.append(value);
        view.setText(sb.toString());
    }

    /**
     * The returned text includes whatever the builder already held before this call.
     */
    public static String finishMessage(StringBuilder sb, String value, String end) {
        return sb.append(value).append(end).toString();
    }

    public static String concat(String text, String value) {
        return text + value;
    }

    public static void appendAll(StringBuilder sb, String first, String second, String third, String fourth) {
        sb.append(first).append(second).append(third).append(fourth);
    }

    /**
     * A new builder is created, so the caller's text is not changed; further appends go to the
     * returned builder.
     */
    public static StringBuilder buildPrefix(String text, String value, String end) {
        return new StringBuilder(text).append(value).append(end);
    }

    /** True when the field holds no text other than blanks. */
    public static boolean isEmpty(android.widget.EditText input) {
        // trim removes leading and trailing whitespace, so a field holding only "  " counts as
        // empty.
        return android.text.TextUtils.isEmpty(input.getText().toString().trim());
    }

    /** Appends value and end to the builder. */
    public static void appendTo(String value, StringBuilder sb, String end) {
        sb.append(value).append(end);
    }

    /** Appends value and end to the builder and returns the whole text. */
    public static String appendAndBuild(String value, StringBuilder sb, String end) {
        return sb.append(value).append(end).toString();
    }

    public static StringBuilder buildPath(String text, String first, String second, String third, String fourth) {
        return new StringBuilder(text).append(first).append(second).append(third).append(fourth);
    }

    public static String finishQuery(StringBuilder sb, String first, String second, String third) {
        return sb.append(first).append(second).append(third).toString();
    }

    /** Appends value and end to the builder and returns the whole text. */
    public static String appendAndBuild(StringBuilder sb, String value, String end) {
        return sb.append(value).append(end).toString();
    }

    public static StringBuilder builderOf(String text, String value, String end) {
        return new StringBuilder(text).append(value).append(end);
    }

    public static String concat(String text, String value, String end) {
        return text + value + end;
    }

    /** A mode number as the server takes it in a query ("&Mode=1"). */
    public static String modeToString(int mode) {
        // Only the decimal digits are returned, so the caller adds the "&Mode=" part;
        // modeToString(1) gives "1" and -1 gives "-1".
        return String.valueOf(mode);
    }
}
