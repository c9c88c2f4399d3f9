/*
 * Volley success listener that ignores the reply body for every kind, including kinds with no
 * case, so only the request reaching the server has an effect.
 */
package app.delivery;

import com.android.volley.Response;

/**
 * Success listener for requests whose reply is not read; kind 10 is the SetOrdine call of the
 * carrier screen (SceltaDTTVettori.setOrder).
 */
public final class SimpleResponseListener implements Response.Listener<String> {

    public final int kind;

    public SimpleResponseListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onResponse(String response) {
        // Every kind reaches the same empty branch, so a kind that must act on its reply needs its
        // own case above default.
        switch (kind) {
            case 10:
            default:
                // The new order is already shown locally; the reply carries nothing to apply.
                break;
        }
    }
}
