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
}
