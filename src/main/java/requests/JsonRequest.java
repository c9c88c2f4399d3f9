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

    /** The codes go into the query as typed; a space is sent as %20, as Android's own HTTP stack sends it. */
    @Override
    public String getUrl() {
        return super.getUrl().replace(" ", "%20");
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        return retryPolicy != null ? retryPolicy : super.getRetryPolicy();
    }
}
