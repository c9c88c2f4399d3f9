/*
 * Process-wide static state that every screen shares, plus a helper that formats one found-article
 * line and passes it to AppUtils.logMessage.
 */
package app.core;

import android.content.Context;

import app.almelio.AppUtils;

/**
 * The application's global state: its context, whether it is set up, and whether a crash is
 * already being reported.
 */
public final class AppGlobals {
    public static Context context;
    public static boolean started;
    public static boolean reportingCrash;

    /** Notes a found article (code, movement, date, device, operator, detail) in the extended log. */
    public static void logFoundArticle(String code, String movement, String date, String device, String operator, Context context, String detail) {
        // Builds "date [movement] code - operator@device detail". For example, D1, M1, A1, op, dev
        // and x give "D1 [M1] A1 - op@dev x".
        AppUtils.logMessage(context, date + " [" + movement + "] " + code + " - " + operator + "@" + device + " " + detail);
    }
}
