/*
 * Helpers that the Robolectric tests share for driving the app's screens. startServer runs a
 * StandInServer on a port it picks and stores that server's URL in the app's preferences, so it
 * must run before launch, which builds the manifest's launcher activity with its permissions
 * already granted. waitFor steps the main looper in 50 ms slices until a condition holds, and
 * replied and shows are conditions built on it. texts and screenText flatten the visible view tree
 * into lines for assertions, and find looks up a view by type. forgetSnackbars resets Material's
 * static snackbar queue between screens.
 */
package com.melraren.oasispunta;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import standin.StandInServer;
import org.robolectric.android.controller.ActivityController;

import com.android.volley.RequestQueue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import app.almelio.AppUtils;

/** Drives the app's screens under Robolectric: start, wait for the server's answers, read texts. */
public final class Screens {

    /**
     * The tests and the app both read and write preferences through this one application, so they
     * share the same SharedPreferences file.
     */
    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the stand-in server on a free port and points the app at it. */
    public static StandInServer startServer() {
        try {
            // Port 0 leaves the choice of port to the server, and server.port() reads it back; the
            // data file path is resolved against the working directory of the test run.
            StandInServer server = StandInServer.start(0, Paths.get("stubs/server/data.json"));
            setServer("http://127.0.0.1:" + server.port());
            return server;
        } catch (IOException e) {
            // The IOException is wrapped in an AssertionError so that callers need no throws
            // clause and the test fails at once.
            throw new AssertionError(e);
        }
    }

    /** Points the app at a server, as UrlServerActivity saves it. */
    public static void setServer(String url) {
        Context ctx = context();
        // commit writes synchronously, unlike apply, so the URL is stored before the next screen
        // is started.
        ctx.getSharedPreferences(ctx.getString(R.string.sp_name), 0).edit().putString("UrlServer", url).commit();
    }

    /** Starts the manifest's launcher activity, its permissions granted as the user would. */
    public static Activity launch() {
        Context ctx = context();
        // Permissions are granted before the activity is built, so any check made during setup
        // already finds them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS);
        // getLaunchIntentForPackage returns null when the manifest declares no launcher activity,
        // and the next line would then throw a NullPointerException.
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        Class<? extends Activity> type;
        try {
            // asSubclass throws ClassCastException if the launcher class is not an Activity.
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        // setup() runs create, start, post-create, resume and visible, so the returned activity is
        // already on screen.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /**
     * Material keeps the snackbar queue in a static: a snackbar of a screen that has closed never times
     * out in the host, and the next ones queue behind it. Starts a new queue.
     */
    static void forgetSnackbars() {
        try {
            // Setting the private static to null drops the whole queue, including any snackbar
            // stuck in it; a renamed field surfaces as ReflectiveOperationException and fails the
            // test.
            Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
            manager.setAccessible(true);
            manager.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper until the condition holds: at least fifteen seconds on the screen's clock,
     * and thirty on the wall clock, as a loaded build machine runs the looper slowly.
     */
    public static boolean waitFor(BooleanSupplier condition) {
        // The loop stops at whichever limit comes later. 300 rounds of 50 ms give 15 s of looper
        // time, and because each round also sleeps 20 ms, those 300 rounds take at least 6 s of
        // real time, so on a fast machine the 30 s wall clock is what ends the loop.
        long end = System.currentTimeMillis() + 30000;
        for (int i = 0; i < 300 || System.currentTimeMillis() < end; i++) {
            // idleFor moves the looper clock forward by 50 ms and runs everything that falls due,
            // delayed posts included.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The condition is checked after each step, so waitFor(() -> true) runs exactly one 50
            // ms step, and the tests use it that way.
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // The real sleep gives background threads time to post their replies onto the main
                // looper before the next step.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // false is returned only after both limits have passed; callers assert on the result.
        return false;
    }

    /** True when every request the app has sent has had its reply delivered to the screen. */
    public static boolean replied() {
        // With no queue created yet, no request has been sent, and that counts as replied.
        if (AppUtils.requestQueue == null) {
            return true;
        }
        try {
            // Volley keeps the requests it is handling in this private set, and a request leaves
            // the set when the queue finishes it.
            Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
            current.setAccessible(true);
            Set<?> requests = (Set<?>) current.get(AppUtils.requestQueue);
            // The set is locked while it is read, so the read cannot interleave with queue threads
            // that hold the same lock.
            synchronized (requests) {
                return requests.isEmpty();
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for a message on the screen, the messages queued before it shown and gone on the screen's clock. */
    public static boolean shows(Activity activity, String text) {
        // shows never returns false: it returns true or throws an AssertionError whose message
        // holds the whole screen text, so a failure shows what was on screen instead.
        if (waitFor(() -> screenText(activity).contains(text))) {
            return true;
        }
        throw new AssertionError(text + " not in:\n" + screenText(activity));
    }

    /** The texts of the visible views under root, spinners' selected items included. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // An INVISIBLE or GONE view hides its whole subtree, because the recursion stops here.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty TextView or EditText that has a hint contributes the hint in brackets, for
            // example "[Codice]", so an empty field still shows up in the text.
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            } else if (((TextView) view).getHint() != null) {
                out.add("[" + ((TextView) view).getHint() + "]");
            }
        }
        if (view instanceof Spinner && ((Spinner) view).getSelectedItem() == null) {
            // A spinner with nothing selected adds "[prompt: vuoto]"; when the prompt is null this
            // becomes "[: vuoto]".
            out.add("[" + (((Spinner) view).getPrompt() == null ? "" : ((Spinner) view).getPrompt()) + ": vuoto]");
        }
        // Spinner is itself a ViewGroup, but its own children are skipped, and only the selected
        // view below is walked, once.
        if (view instanceof ViewGroup && !(view instanceof Spinner)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
        if (view instanceof Spinner && ((Spinner) view).getSelectedView() != null) {
            collect(((Spinner) view).getSelectedView(), out);
        }
    }

    /** All texts on the screen: the window's views and the snackbars shown on it. */
    public static String screenText(Activity activity) {
        return screenText(activity.getWindow().getDecorView());
    }

    public static String screenText(View root) {
        // Each view's text goes on its own line, so a contains() check on screenText matches text
        // inside one view or across views joined by a newline.
        return String.join("\n", texts(root));
    }

    /** The first visible view of the type under root. */
    public static View find(View root, Class<? extends View> type) {
        // The search is a depth-first preorder walk: the root is tested first, then each child
        // subtree in order, and null is returned when nothing matches.
        if (type.isInstance(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
