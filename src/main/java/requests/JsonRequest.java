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
        super(escape(url), listener, errorListener);
    }

    /**
     * The callers put query values in as they are (spaces in texts, '|' between ids), which a
     * strict HTTP stack refuses to send or to read: the characters a URI may not hold are escaped
     * here, and the server reads the same values.
     */
    static String escape(String url) {
        StringBuilder escaped = new StringBuilder();
        for (char c : url.toCharArray()) {
            escaped.append(c <= ' ' || "\"<>\\^`{|}".indexOf(c) >= 0 ? android.net.Uri.encode(String.valueOf(c)) : String.valueOf(c));
        }
        return escaped.toString();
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
