/*
 * Holds static state and helpers shared by every screen: the Volley queue and its two timeout
 * policies, the preference file that keeps the server address and warehouse, snackbar and toast
 * messages, date and code formatting, and lists one screen fills for the next. Request addresses
 * come from buildUrl and go through enqueue, while background writes go through sendPending, which
 * blocks until the answer arrives. Several helpers read the static context or currentActivity, so
 * initActivity and an open TabbedActivity must have set them before those helpers run. Screens are
 * started with fixed request codes, 1, 4, 27 and 51, that the callers' result handlers tell apart.
 */
package app.almelio;

import requests.JsonRequest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;
import com.melraren.oasispunta.MainActivity;
import com.melraren.oasispunta.MelmetroCarichiLocazioni.SceltaMelmetroCarichiLocazioni;
import com.melraren.oasispunta.R;
import com.melraren.oasispunta.TabbedActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import app.common.PendingEntry;
import app.core.AppConfig;
import app.eltevio.EltevioConnectActivity;
import app.handlers.StringUtils;
import app.model.ArticleChoice;
import app.transfer.AppState;

/**
 * The app's shared state and helpers: server addresses and the one request queue, the preferences
 * file, messages, and the lists that the screens hand on to each other.
 */
public final class AppUtils {
    /**
     * 20 seconds per attempt and zero retries, so one timeout fails the request; sendPending
     * switches to the 60 second policy below when asked.
     */
    public static final RetryPolicy retryPolicy = new DefaultRetryPolicy(20000, 0, 1f);
    public static final RetryPolicy longRetryPolicy = new DefaultRetryPolicy(60000, 0, 1f);

    /**
     * Created on the first enqueue and then shared by every request of the app.
     */
    public static RequestQueue requestQueue;

    /**
     * The last activity passed to initActivity; sendPending, isTablet and isScannerDevice read it.
     */
    public static Context context;
    /** The running procedure screen, set by TabbedActivity while it is open. */
    public static TabbedActivity currentActivity;
    public static EltevioConnectActivity eltevio;

    /** The companies and their warehouses, one entry per warehouse (GetMagazziniList). */
    public static final ArrayList<ArticleChoice> companies = new ArrayList<>();
    public static String dbAzienda = "";
    public static String serverSql = "";
    public static String sessionId = "";
    public static int screenOrientation;
    /** Pause of the upload loop, in milliseconds (XSPUSLSN). */
    public static int requestTimeout = 1000;
    public static Thread loaderThread;
    public static final ArrayList<PendingEntry> pendingQueue = new ArrayList<>();

    public static String buildUrl(Context ctx, String path) {
        // The base is the UrlServer preference, with "/" and AppConfig.wwwRoot added when that is
        // set: a base U and a root W give U/W before StringUtils.appendPath adds the path. A
        // missing preference gives an empty base.
        String base = getPreferences(ctx).getString("UrlServer", "");
        if (!TextUtils.isEmpty(AppConfig.wwwRoot)) {
            base = base + "/" + AppConfig.wwwRoot;
        }
        return StringUtils.appendPath(base, path);
    }

    public static void enqueue(Request<?> request, Context ctx) {
        if (requestQueue == null) {
            // The application context keeps the queue from holding on to the first activity that
            // asks for it.
            requestQueue = Volley.newRequestQueue(ctx.getApplicationContext());
        }
        requestQueue.add(request);
    }

    /** Sends a queued write and waits for the server's answer (background loop only). */
    public static void sendPending(String url, boolean retryOnFailure) throws Exception {
        // The future is both listener and error listener, so get() returns the answer body, which
        // is discarded, or throws an ExecutionException carrying the Volley error. Volley delivers
        // answers on the main thread, so a call from that thread would wait forever.
        RequestFuture<String> future = RequestFuture.newFuture();
        JsonRequest request = new JsonRequest(url, future, future);
        // retryOnFailure only picks the 60 second timeout over the 20 second one; neither policy
        // retries.
        request.retryPolicy = retryOnFailure ? longRetryPolicy : retryPolicy;
        enqueue(request, context);
        future.get();
    }

    public static SharedPreferences getPreferences(Context ctx) {
        // Every helper reads and writes this one private file, named by the sp_name resource.
        return ctx.getSharedPreferences(ctx.getString(R.string.sp_name), Context.MODE_PRIVATE);
    }

    /**
     * The message asked for last. Material holds a message that waits for the one on the screen only
     * weakly: without this, a collection of the heap in the meantime loses it.
     */
    static Snackbar lastMessage;

    /** A snackbar on the anchor's screen, coloured with colorRes. */
    public static void showMessage(View anchor, CharSequence text, int duration, int colorRes) {
        Snackbar snackbar = Snackbar.make(anchor, text, duration);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(anchor.getContext(), colorRes));
        TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        textView.setTextColor(0xFFFFFFFF);
        // More lines than the snackbar's default, so longer server messages are not cut off.
        textView.setMaxLines(5);
        // Stored before show, so the message is held strongly from the start; it stays referenced
        // until the next call replaces it.
        lastMessage = snackbar;
        snackbar.show();
    }

    public static void showToast(Context ctx, String text) {
        Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Created on the first beep and kept for the whole process, at volume 80 of 100 on the
     * notification stream.
     */
    private static ToneGenerator beeper;

    /** A short beep when a scan starts or a row is confirmed. */
    public static void setScannerActive(Context ctx, boolean active) {
        // Passing false does nothing, not even stopping a tone in progress; ctx is not used.
        if (active) {
            if (beeper == null) {
                beeper = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
            }
            beeper.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        }
    }

    public static void initActivity(Activity activity) {
        // The activity stays referenced here until the next call replaces it.
        context = activity;
    }

    /** Clears the error shown on an input once its text changes. */
    public static void checkInput(EditText input) {
        input.setError(null);
    }

    public static String normalizeCode(String text) {
        // Null becomes the empty string, so callers can compare the result without a null check.
        return text == null ? "" : text.trim();
    }

    /**
     * A line of the Download/sptConfig file that the login writes: 1 is MAC=, 2 is ADDRESS=; null
     * when the file or the line is missing.
     */
    public static String getConfigValue(int line, Activity activity) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "sptConfig");
        // Any line number other than 1 reads the ADDRESS= line.
        String key = line == 1 ? "MAC=" : "ADDRESS=";
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            // The first line starting with the key wins; for a line MAC=X the result is X.
            for (String text; (text = reader.readLine()) != null; ) {
                if (text.startsWith(key)) {
                    return text.substring(key.length());
                }
            }
        } catch (IOException e) {
            // A missing file throws FileNotFoundException, which is an IOException, so it ends
            // here and the method returns null.
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isTablet() {
        // LARGE and XLARGE screen sizes both count as tablets; context must already have been set
        // by initActivity.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void setSpinnerSelection(Spinner spinner, int position) {
        // An out-of-range position, such as -1 or one past the last item, leaves the current
        // selection unchanged.
        if (position >= 0 && position < spinner.getCount()) {
            spinner.setSelection(position);
        }
    }

    /** Left over from the original: read into unused locals by several listeners. */
    public static final ArrayList<String> pendingItems = new ArrayList<>();
    public static final ArrayList items = new ArrayList();
    /** Only ever cleared, when the carrier screen finishes. */
    public static Activity activeActivity;

    public static boolean isNumeric(String text) {
        try {
            // parseDouble trims surrounding whitespace and takes forms such as 1e3 or NaN, so " 2
            // " and "NaN" count as numeric while "1,5" does not; null lands in the catch.
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException | NullPointerException e) {
            return false;
        }
    }

    /** A device without a camera reads codes with its built-in scanner, so the camera buttons are hidden. */
    public static boolean isScannerDevice() {
        // Answers false while no context has been set.
        return context != null && !context.getPackageManager().hasSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_ANY);
    }

    /** Toolbar text of the warehouse in use. */
    public static String getLabel(Activity activity) {
        return "Magazzino: " + getPreferences(activity).getString("Magazzino", "");
    }

    /** The extended log (activity_log_esteso), newest first. */
    public static final ArrayList<String> errorMessages = new ArrayList<>();
    public static String serverSqlSuffix = "";

    public static void logMessage(Context ctx, String message) {
        // Inserting at index 0 keeps the newest message first; ctx is not used.
        errorMessages.add(0, message);
    }

    /** LISTA DI PRELIEVO: the articles found by the last RicercaArticoli (cleared by each search). */
    public static final ArrayList<app.picking.Listing> articleResults = new ArrayList<>();
    /** LISTA DI PRELIEVO: the list rows of the searched article when there are several (GetArtInMelmetro). */
    public static ArrayList pickingRows = new ArrayList();

    /**
     * POSIZIONAMENTO: once the connection check lets the device in, the positioning starts (tab
     * PREL.): with a movement already chosen it goes on, else the user picks one (mode 0).
     */
    public static void showPositioning(Activity activity, Context context, View anchor) {
        // All three parameters are ignored; currentActivity must be open with its
        // placementFragment built by the POSIZIONAMENTO page 0 of TabPagerAdapter, or this throws
        // NullPointerException.
        currentActivity.placementFragment.startPositioning(0);
    }

    /** A code made of digits only, as a barcode (EAN) is. */
    public static boolean isBarcode(String code) {
        // Null and empty give false; "0123" gives true and "12A" false.
        return !TextUtils.isEmpty(code) && TextUtils.isDigitsOnly(code);
    }

    // MELMETRO IN ENTRATA / CANTIERI / DA BACKORDER

    /** Articles found by the last article search (GetArticoli). */
    public static final ArrayList articles = new ArrayList();
    /** The carichi of the warehouse (GetCarichi) and those chosen for the melmetro. */
    public static final ArrayList<app.core.Carico> carichi = new ArrayList<>();
    public static final ArrayList<app.core.Carico> selectedCarichi = new ArrayList<>();
    /** Last scanned code waiting for a screen; a screen that opens clears it. */
    public static String currentScan;
    /** IMEIs read per CANTIERI row (GetImei) and per article (CheckImeiProc). */
    public static final ArrayList<app.selection.Choice> imeiChoices = new ArrayList<>();
    public static final ArrayList<app.core.ImeiStock> imeiStocks = new ArrayList<>();
    /** Left over from the original: only cleared, or read into unused locals. */
    public static final ArrayList carichiCache = new ArrayList();
    public static final ArrayList articoliCache = new ArrayList();
    public static final ArrayList articleList = new ArrayList();

    /** Movement ids of the chosen carichi, comma separated (ElencoMovId, MovId, mmrMovId). */
    public static String getMovId() {
        // Carichi with movement ids 10, 11 and 12 give "10,11,12", the comma going only between
        // ids; an empty selection gives the empty string.
        StringBuilder ids = new StringBuilder();
        for (app.core.Carico carico : selectedCarichi) {
            if (ids.length() > 0) {
                ids.append(",");
            }
            ids.append(carico.movementId);
        }
        return ids.toString();
    }

    /** Today as the date fields show it, dd/MM/yyyy. */
    public static String currentDate() {
        // A new formatter per call, as a SimpleDateFormat instance must not be shared between
        // threads.
        return new java.text.SimpleDateFormat("dd/MM/yyyy", java.util.Locale.ITALY).format(new java.util.Date());
    }

    /** A dd/MM/yyyy date as the server takes it, yyyyMMdd (as DataRifDocReal); other text unchanged. */
    public static String formatDate(String date) {
        try {
            // The parser is lenient by default, so an out-of-range day or month rolls over into a
            // real date instead of reaching the catch, and text after a valid date is ignored.
            java.util.Date parsed = new java.text.SimpleDateFormat("dd/MM/yyyy", java.util.Locale.ITALY).parse(date);
            return new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.ITALY).format(parsed);
        } catch (java.text.ParseException e) {
            return date;
        }
    }

    /** The warehouse in use (preference Magazzino). */
    public static String getWarehouse(Context ctx) {
        return getPreferences(ctx).getString("Magazzino", "");
    }

    /** Opens the procedure's tabs for the chosen carichi or orders; it ends with result 4. */
    public static void confirmSelection(Activity activity, Context ctx, android.view.ViewGroup root) {
        // ctx, not activity, builds the intent and root is not used; the result reaches activity
        // under request code 4.
        activity.startActivityForResult(new Intent(ctx, TabbedActivity.class), 4);
    }

    /** Hides the soft keyboard of the screen that holds root. */
    public static void closeKeyboard(Activity activity, Context ctx, View root) {
        android.view.inputmethod.InputMethodManager manager = (android.view.inputmethod.InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            // The keyboard is hidden from root's window, so root must be attached to it.
            manager.hideSoftInputFromWindow(root.getWindowToken(), 0);
        }
    }

    /** "code - text" of a RAEE type loaded by GetTipologieRAEE; the code itself when unknown. */
    public static String describeRaee(String code) {
        // Every option is cast to app.selection.Option and codes are compared trimmed, so option "
        // R1 " with text T matches code "R1" and gives "R1 - T"; options with a null code are
        // skipped.
        for (Object item : app.selection.Selection.options) {
            app.selection.Option option = (app.selection.Option) item;
            if (option.code != null && normalizeCode(option.code).equals(normalizeCode(code))) {
                return normalizeCode(option.code) + " - " + option.text;
            }
        }
        return code;
    }

    /** Now, as the server's time fields take it (HH:mm:ss). */
    public static String currentTime() {
        return new java.text.SimpleDateFormat("HH:mm:ss", java.util.Locale.ITALY).format(new java.util.Date());
    }

    /** A HH:mm:ss time as the server takes it, HHmmss. */
    public static String formatTime(String time) {
        // Only colons are removed: "12:34:56" becomes "123456".
        return time.replace(":", "");
    }

    public static String deviceName() {
        return android.os.Build.MODEL;
    }

    /** Opens the tabbed screen of the selected procedure; POSIZIONAMENTO answers under 27. */
    public static void launchScreen(Activity host, MainActivity self) {
        // The MacAddress preference becomes the session id before any page of the new screen is
        // built.
        sessionId = getPreferences(host).getString("MacAddress", "");
        // The result comes back under 27 for POSIZIONAMENTO and under 4 for every other procedure.
        int requestCode = AppConfig.currentUser.getText().equals("POSIZIONAMENTO") ? 27 : 4;
        if (AppConfig.currentUser.getText().equals("TRASFERIMENTI")) {
            // A new transfer session starts unlocked, its orders loaded afresh.
            AppState.articles.clear();
            AppState.selectedIndex = -1;
            AppState.busy = false;
        }
        // self, not host, starts the screen, so the result goes to that MainActivity.
        self.startActivityForResult(new Intent(host, TabbedActivity.class), requestCode);
    }

    /** Opens the procedures that start straight from the login screen (VETTORI, CAUSALI). */
    public static void openInlineScreen(Activity activity, Context context, android.widget.LinearLayout messageLayout) {
        // activity must be a MainActivity or the cast throws; a null intent starts nothing, and
        // context and messageLayout are not used.
        Intent next = ((MainActivity) activity).buildProcedureIntent();
        if (next != null) {
            activity.startActivity(next);
        }
    }

    /** Kind 1: lets the user pick a saved settings file (answered under request 51). */
    public static void openScreen(int kind, Activity activity) {
        // kind is ignored: every call opens the system picker for any openable document.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        activity.startActivityForResult(intent, 51);
    }

    /** Reads a settings file (MAC= and ADDRESS= lines, as the login writes it) into the preferences. */
    public static void importSettings(Activity activity, android.net.Uri uri) throws IOException {
        try (BufferedReader reader = new BufferedReader(new java.io.InputStreamReader(activity.getContentResolver().openInputStream(uri)))) {
            // Lines other than MAC= and ADDRESS= are skipped; when a key repeats, the later line
            // wins.
            SharedPreferences.Editor editor = getPreferences(activity).edit();
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith("MAC=")) {
                    editor.putString("MacAddress", line.substring(4));
                } else if (line.startsWith("ADDRESS=")) {
                    editor.putString("UrlServer", line.substring(8));
                }
            }
            // commit writes synchronously, so buildUrl and launchScreen read the new values as
            // soon as this returns.
            editor.commit();
        }
    }

    /** A list ItemClickListener2 reads into an unused local; nothing in the code fills it. */
    public static final ArrayList cachedList = new ArrayList();

    // MELMETRO CARICHI / USCITA LOTTI / PREBOLLE

    /** MELMETRO CARICHI: the articles found by the last RicercaArticoli of tab 1 (cleared by each search). */
    public static final ArrayList foundArticles = new ArrayList();

    /** The small (handheld) screens are those that are not tablets. */
    public static boolean isSmallScreen() {
        return !isTablet();
    }

    /** Now, as the printed reports show it: dd/MM/yyyy HH:mm. */
    public static String currentDateTime() {
        return new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm", java.util.Locale.ITALY).format(new java.util.Date());
    }

    /** MELMETRO CARICHI: asks to confirm the ticked movements; SI starts their checks (validateCarichi). */
    public static void confirmDialog(final SceltaMelmetroCarichiLocazioni activity, Context ctx, View anchor) {
        // NO has no listener, so it only closes the dialog.
        new AlertDialog.Builder(ctx)
                .setMessage("Vuoi procedere con i carichi selezionati?")
                .setNegativeButton("NO", null)
                .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.validateCarichi();
                    }
                })
                .show();
    }

    /** MELMETRO CARICHI: the locations the article chooser shows in its Locazione mode. */
    public static final ArrayList locationItems = new ArrayList();

    /** True in the DA BACKORDER procedure, whose unknown-barcode setting is XSPUNEBK instead of XSPUNEBA. */
    public static boolean isAdvancedMode() {
        // Needs an exact match of the label; every other procedure answers false.
        return AppConfig.currentUser.getText().equals("DA BACKORDER");
    }
}
