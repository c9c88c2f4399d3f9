/*
 * Turns the AcceptAbbassamenti reply into one of two outcomes: a closed screen with a result, or
 * an on-screen error naming the ids that were sent. The reply is read as JSON with RetValue and
 * RetDescr, and only RetValue "0" counts as success.
 */
package app.picking;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.melraren.oasispunta.ListaDiPrelievoClasses.ActivityAbbassamenti;

import app.handlers.StringUtils;
import app.almelio.AppUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the response and the error of the AcceptAbbassamenti request; on success
 * returns the accepted ids to the caller of {@link ActivityAbbassamenti}.
 */
public final class AcceptAbbassamentiCallback implements Response.Listener<String>, Response.ErrorListener {

    public final ActivityAbbassamenti activity;
    public final String selectionIds;

    public AcceptAbbassamentiCallback(ActivityAbbassamenti activity, String selectionIds) {
        this.activity = activity;
        this.selectionIds = selectionIds;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        ActivityAbbassamenti a = activity;
        // A network failure only shows a message and leaves the activity open, so the same
        // selection can be sent again.
        error.printStackTrace();
        AppUtils.showMessage(a.rootView,
                StringUtils.appendAndBuild(
                        new StringBuilder("Errore durante la chiamata AcceptAbbassamento. ["), selectionIds, "]"), 0, android.R.color.holo_red_dark);
    }

    @Override
    public void onResponse(String response) {
        String id = selectionIds;
        ActivityAbbassamenti a = activity;
        try {
            JSONObject jObject = new JSONObject(response);
            // getString throws JSONException when either key is missing, which lands in the catch
            // below just like malformed JSON.
            String retValue = jObject.getString("RetValue");
            String retDescr = jObject.getString("RetDescr");
            if (retValue.equals("0")) {
                a.getIntent().putExtra("AbbassamentiList", id);
                // -1 is Activity.RESULT_OK. The caller gets back the same pipe-separated id string
                // that was sent, under the AbbassamentiList extra.
                a.setResult(-1, a.getIntent());
                a.finish();
                return;
            }
            // Any other RetValue keeps the screen open and appends the server's RetDescr after the
            // ids.
            AppUtils.showMessage(a.rootView,
                    "Errore durante l'accettazione degli abbassamenti. [" + id + "]" + retDescr,
                    0, android.R.color.holo_red_dark);
        } catch (JSONException e) {
            AppUtils.showMessage(a.rootView,
                    StringUtils.concat(
                            "Errore durante il parsing di AcceptAbbassamento. [", id, "]"),
                    0, android.R.color.holo_red_dark);
            e.printStackTrace();
        }
    }
}
