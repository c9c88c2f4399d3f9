/*
 * Volley listener pair for the GetTime keep-alive. A successful body is ignored because only the
 * round trip matters, and an error is only printed to the log, so a failed call shows the user
 * nothing.
 */
package app.handlers;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Answers the periodic GetTime call, which only keeps the session with the server alive: kind 16
 * is the answer, kind 17 the error.
 */
public final class TimeCallback implements Response.Listener<String>, Response.ErrorListener {
    public final int kind;

    public TimeCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onResponse(String response) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
    }
}
