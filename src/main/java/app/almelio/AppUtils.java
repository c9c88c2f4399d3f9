package app.almelio;

import requests.JsonRequest;
import android.app.Activity;
import android.content.Context;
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

import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;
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

/**
 * The app's shared state and helpers: server addresses and the one request queue, the preferences
 * file, messages, and the lists that the screens hand on to each other.
 */
public final class AppUtils {
    public static final RetryPolicy retryPolicy = new DefaultRetryPolicy(20000, 0, 1f);
    public static final RetryPolicy longRetryPolicy = new DefaultRetryPolicy(60000, 0, 1f);

    public static RequestQueue requestQueue;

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
        String base = getPreferences(ctx).getString("UrlServer", "");
        if (!TextUtils.isEmpty(AppConfig.wwwRoot)) {
            base = base + "/" + AppConfig.wwwRoot;
        }
        return StringUtils.appendPath(base, path);
    }

    public static void enqueue(Request<?> request, Context ctx) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(ctx.getApplicationContext());
        }
        requestQueue.add(request);
    }

    /** Sends a queued write and waits for the server's answer (background loop only). */
    public static void sendPending(String url, boolean retryOnFailure) throws Exception {
        RequestFuture<String> future = RequestFuture.newFuture();
        JsonRequest request = new JsonRequest(url, future, future);
        request.retryPolicy = retryOnFailure ? longRetryPolicy : retryPolicy;
        enqueue(request, context);
        future.get();
    }

    public static SharedPreferences getPreferences(Context ctx) {
        return ctx.getSharedPreferences(ctx.getString(R.string.sp_name), Context.MODE_PRIVATE);
    }

    /** A snackbar on the anchor's screen, coloured with colorRes. */
    public static void showMessage(View anchor, CharSequence text, int duration, int colorRes) {
        Snackbar snackbar = Snackbar.make(anchor, text, duration);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(anchor.getContext(), colorRes));
        TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        textView.setTextColor(0xFFFFFFFF);
        textView.setMaxLines(5);
        snackbar.show();
    }

    public static void showToast(Context ctx, String text) {
        Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
    }

    /** A short beep when a scan starts or a row is confirmed. */
    public static void setScannerActive(Context ctx, boolean active) {
        if (active) {
            new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80).startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        }
    }

    public static void initActivity(Activity activity) {
        context = activity;
    }

    /** Clears the error shown on an input once its text changes. */
    public static void checkInput(EditText input) {
        input.setError(null);
    }

    public static String normalizeCode(String text) {
        return text == null ? "" : text.trim();
    }

    /**
     * A line of the Download/sptConfig file that the login writes: 1 is MAC=, 2 is ADDRESS=; null
     * when the file or the line is missing.
     */
    public static String getConfigValue(int line, Activity activity) {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "sptConfig");
        String key = line == 1 ? "MAC=" : "ADDRESS=";
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            for (String text; (text = reader.readLine()) != null; ) {
                if (text.startsWith(key)) {
                    return text.substring(key.length());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isTablet() {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void setSpinnerSelection(Spinner spinner, int position) {
        if (position >= 0 && position < spinner.getCount()) {
            spinner.setSelection(position);
        }
    }
}
