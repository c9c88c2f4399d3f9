/*
 * Handles the RemoveRow reply for one article. The reply is a single JSON object: a RetValue of
 * "0" calls deleteImei with the current movement id and the article code and then reports success,
 * any other value shows the server's RetDescr, and a network error or an unparsable reply only
 * shows a red message.
 */
package app.almelio;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.Article;

public final class RemoveRowResponseHandler implements Response.Listener<String>, Response.ErrorListener {
    public final ArticleCheckFragment activity;
    public final Article article;

    public RemoveRowResponseHandler(ArticleCheckFragment activity, Article article) {
        this.activity = activity;
        this.article = article;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        // Nothing else is reset or retried here; only the message is shown.
        AppUtils.showMessage(activity.messageLayout, "Errore durante la verifica dell'articolo. [" + article.code + "]", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
    }

    @Override
    public void onResponse(String response) {
        Article removed = article;
        ArticleCheckFragment fragment = activity;

        try {
            // Unlike the other handlers, the reply is parsed as an object, not an array; an array
            // reply throws JSONException and shows the parse message.
            JSONObject n = new JSONObject(response);

            // Both keys are required, so a missing RetDescr fails the parse even when RetValue is
            // "0".
            String retValue = n.getString("RetValue");
            String retDescr = n.getString("RetDescr");

            if (retValue.equals("0")) {
                // The movement id comes from AppUtils.getMovId rather than from the article.
                ArticleCheckFragment.deleteImei(fragment, AppUtils.getMovId(), removed.code);
                AppUtils.showMessage(fragment.messageLayout, "Articolo " + removed.code.trim() +
                        " Cancellato con successo.", Toast.LENGTH_SHORT, android.R.color.holo_green_dark);
            } else {
                // The server's description is shown as it arrives.
                AppUtils.showMessage(fragment.messageLayout, retDescr, Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
            }
        } catch (JSONException e) {
            AppUtils.showMessage(fragment.messageLayout, "Errore durante il parsing di RemoveRow.", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
            e.printStackTrace();
        }
    }
}
