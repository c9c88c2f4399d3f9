/*
 * Turns a failed Volley request into a red snackbar on the procedure screen's message line, naming
 * the failed call by kind.
 */
package app.base;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.almelio.AppUtils;

/**
 * Network failure of a request of the procedure screen: the kind names the call in the red
 * message shown on the screen's message line.
 */
public final class ErrorCodeListener implements Response.ErrorListener {
    public final int kind;

    public ErrorCodeListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        String call;
        switch (kind) {
            case 12:
            case 15:
                call = "GetLocazioni";
                break;
            case 13:
                call = "GetArticoli";
                break;
            case 14:
                call = "CheckArt";
                break;
            // Kinds without a name show the number itself, so kind 7 shows [7].
            default:
                call = String.valueOf(kind);
        }
        // Duration 0 is Snackbar.LENGTH_LONG; currentActivity must be an open TabbedActivity whose
        // messageLayout is set.
        AppUtils.showMessage(AppUtils.currentActivity.messageLayout, "Connessione alla rete Assente. [" + call + "]", 0, android.R.color.holo_red_dark);
    }
}
