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
     * The address as sent: a '|' (RicercaArticoli's TipoRicerca) and a bare '%' (SearchLotto's
     * MovID=% wildcard) in a query value go escaped, which the server decodes back; strict
     * request-line parsers (the JDK's among them) refuse them raw.
     */
    @Override
    public String getUrl() {
        return super.getUrl().replace("|", "%7C").replaceAll("%(?![0-9A-Fa-f]{2})", "%25");
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        return retryPolicy != null ? retryPolicy : super.getRetryPolicy();
    }
}
