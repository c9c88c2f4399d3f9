/*
 * Handles the server's reply to a device-registration request sent from a dialog. A network
 * failure shows a red SendMacAddress message. A reply is read through the RetVal field of its
 * first array element: "0" shows a green confirmation and any other value shows a red error. Every
 * outcome resets the activity's login state and dismisses the dialog so the user can retry from
 * the login form.
 */
package app.almelio;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import android.content.DialogInterface;

import com.melraren.oasispunta.MainActivity;
import com.melraren.oasispunta.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConfirmDeviceCallback implements Response.Listener<String>, Response.ErrorListener {
    /**
     * The coordLayout view of this activity hosts the messages, and its login state is reset after
     * every outcome.
     */
    public final MainActivity activity;
    public final DialogInterface dialog;

    public ConfirmDeviceCallback(MainActivity activity, DialogInterface dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        final MainActivity activity = this.activity;
        AppUtils.showMessage(
                activity.findViewById(R.id.coordLayout),
                "Connessione alla rete Assente. [SendMacAddress]",
                0,
                android.R.color.holo_red_dark
        );
        activity.resetLoginState();
        dialog.dismiss();
    }

    @Override
    public void onResponse(String response) {
        final MainActivity activity = this.activity;
        try {
            final JSONArray jsonArray = new JSONArray(response);
            // The first element is read as a string and then parsed again, so it may be a nested
            // object or JSON text. An empty array throws JSONException.
            final JSONObject object = new JSONObject(jsonArray.getString(0));
            final String retVal = object.getString("RetVal");
            if (retVal.equals("0")) {
                AppUtils.showMessage(
                        activity.findViewById(R.id.coordLayout),
                        "Proposta di inserimento dispositivo Confermata.",
                        0,
                        android.R.color.holo_green_dark
                );
            } else {
                AppUtils.showMessage(
                        activity.findViewById(R.id.coordLayout),
                        "Errore durante La proposta di aggiunta Dispositivo.",
                        0,
                        android.R.color.holo_red_dark
                );
            }
            activity.resetLoginState();
        } catch (JSONException exception) {
            // A malformed reply resets login without showing any message, then still reaches the
            // dismiss below.
            activity.resetLoginState();
        }
        dialog.dismiss();
    }
}
