/*
 * Handles the reply to the CancelSpuntatoPrebolle call for the ArticleFragment reached through the
 * DialogClickHandler's target. A JSON reply whose RetValue is 0 shows a green confirmation and
 * clears the selection. Any other RetValue, a parse failure or a network error shows a red message
 * and leaves the selection as it was.
 */
package app.pelvonex;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import org.json.JSONException;
import org.json.JSONObject;

import app.handlers.DialogClickHandler;
import app.almelio.AppUtils;

/**
 * Response and error handling for the CancelSpuntatoPrebolle request.
 */
public final class CancelCallback implements Response.Listener<String>, Response.ErrorListener {

    /**
     * Its target must be an ArticleFragment. Every path casts it and would throw
     * ClassCastException otherwise.
     */
    public final DialogClickHandler callback;

    public CancelCallback(final DialogClickHandler callback) {
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        // Prints the trace and shows a red message; the selection stays as it was.
        error.printStackTrace();
        final ArticleFragment outerPrePeele = (ArticleFragment) this.callback.target;
        AppUtils.showMessage(
                outerPrePeele.rootView,
                "Errore durante la chiamata [CancelSpuntatoPrebolle]", 0,
                android.R.color.holo_red_dark);
    }

    @Override
    public void onResponse(final String result) {
        final DialogClickHandler callback = this.callback;
        try {
            final JSONObject jObj = new JSONObject(result);
            // A missing field lands in the parsing-error branch; a non-zero RetValue is a failure.
            final String retValue = jObj.getString("RetValue");
            final String retDesc  = jObj.getString("RetDesc");

            final ArticleFragment outerPrePeele = (ArticleFragment) callback.target;
            // RetValue is trimmed before the comparison, so " 0 " counts as success. "00" or an
            // empty value counts as failure.
            if (!"0".equals(retValue.trim())) {
                AppUtils.showMessage(
                        outerPrePeele.rootView,
                        "Errore [CancelSpuntatoPrebolle]: " + retDesc, 0,
                        android.R.color.holo_red_dark);
                return;
            }
            // The message is built from selectedArticle's long code before clearSelection runs.
            AppUtils.showMessage(
                    outerPrePeele.rootView,
                    "Quantità azzerata su articolo "
                            + outerPrePeele.selectedArticle.longCode.trim(), 0,
                    android.R.color.holo_green_dark);
            outerPrePeele.clearSelection();

        } catch (final JSONException e) {
            final ArticleFragment outerPrePeele = (ArticleFragment) callback.target;
            AppUtils.showMessage(
                    outerPrePeele.rootView,
                    "Errore durante il parsing [CancelSpuntatoPrebolle]", 0,
                    android.R.color.holo_red_dark);
            e.printStackTrace();
        }
    }
}
