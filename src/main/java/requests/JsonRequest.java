package requests;

import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.StringRequest;

/**
 * A GET request whose answer is the server's bare JSON text; the caller sets its retry policy.
 */
public class JsonRequest extends StringRequest {
    public RetryPolicy retryPolicy;

    public JsonRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    /**
     * The address as sent: a '|' in a query value (RicercaArticoli's TipoRicerca) goes escaped, as
     * the device's HTTP stack sends it; a raw '|' is refused by strict request-line parsers.
     */
    @Override
    public String getUrl() {
        return super.getUrl().replace("|", "%7C");
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        return retryPolicy != null ? retryPolicy : super.getRetryPolicy();
    }
}
