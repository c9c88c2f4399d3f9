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
     * The address as sent: the callers put raw values in it (a "%" wildcard, texts with spaces,
     * "|"-joined ids), which the server reads as typed; the characters an HTTP request line cannot
     * carry are escaped.
     */
    @Override
    public String getUrl() {
        String url = super.getUrl();
        StringBuilder sent = new StringBuilder();
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == '%' && !(i + 2 < url.length() && Character.digit(url.charAt(i + 1), 16) >= 0 && Character.digit(url.charAt(i + 2), 16) >= 0)) {
                sent.append("%25");
            } else if (" |\"<>{}^`\\".indexOf(c) >= 0) {
                sent.append(String.format("%%%02X", (int) c));
            } else {
                sent.append(c);
            }
        }
        return sent.toString();
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        return retryPolicy != null ? retryPolicy : super.getRetryPolicy();
    }
}
