/*
 * Handles one poll reply: it parses the JSON object and, only when RetValue equals "1", casts the
 * owner's view to TabbedActivity and passes it twice to showAbbassamentoNotification.
 */
package app.ui;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melraren.oasispunta.TabbedActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.picking.MelmetroState;

/**
 * Answer of the CheckAbbassamenti poll (ActionRunnable kind 1), started by POSIZIONAMENTO when
 * LPTABBAS is "1". The reply is {RetValue, RetDescr} like the area's other checks: RetValue "1"
 * means there are lowerings to do, and the alert screen and the notification are shown. A failed
 * or unreadable poll is only logged; the next one comes after the interval.
 */
public final class AbbassamentiCheckCallback implements Response.Listener<String>, Response.ErrorListener {
    public final ActionRunnable owner;

    public AbbassamentiCheckCallback(ActionRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            // getString throws JSONException when RetValue is missing, so a reply without it is
            // logged like an unreadable one.
            if (obj.getString("RetValue").equals("1")) {
                // owner.view must be a TabbedActivity here; otherwise the cast throws
                // ClassCastException, which the JSONException catch does not handle.
                TabbedActivity activity = (TabbedActivity) owner.view;
                MelmetroState.showAbbassamentoNotification(activity, activity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
    }
}
