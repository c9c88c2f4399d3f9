package android.support.v4.media.session;

import android.content.Context;

/**
 * The application's global state: its context, whether it is set up, and whether a crash is
 * already being reported.
 */
public final class a_2 {
    public static Context f;
    public static boolean g;
    public static boolean h;

    /** Notes a found article (code, movement, date, device, operator, detail) in the extended log. */
    public static void d(String code, String movement, String date, String device, String operator, Context context, String detail) {
        app.almelio.AppUtils.logMessage(context, date + " [" + movement + "] " + code + " - " + operator + "@" + device + " " + detail);
    }
}
