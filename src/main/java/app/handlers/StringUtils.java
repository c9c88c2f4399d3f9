package app.handlers;

import android.widget.TextView;

/**
 * Text helpers: each appends its arguments in order.
 */
public final class StringUtils {

    public static String appendPath(String base, String path) {
        return base + path;
    }

    /** Appends the value to the builder and shows the whole text in the view. */
    public static void appendAndShow(StringBuilder sb, String value, TextView view) {
        sb.append(value);
        view.setText(sb.toString());
    }

    public static String finishMessage(StringBuilder sb, String value, String end) {
        return sb.append(value).append(end).toString();
    }
}
