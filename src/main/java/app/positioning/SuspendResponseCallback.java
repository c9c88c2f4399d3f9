/*
 * Receives the reply to the SospendiAbbassamento request that RelocationClickListener sends when
 * closing during a lowering. RetValue "0" lets the fragment finish through finishWithResult. Any
 * other value shows RetDescr as an error and leaves the fragment open.
 */
package app.positioning;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import org.json.JSONException;
import org.json.JSONObject;

import app.almelio.AppUtils;

public final class SuspendResponseCallback implements Response.Listener<String>, Response.ErrorListener {
    public final RelocationClickListener parent;

    public SuspendResponseCallback(RelocationClickListener relocationClickListener) {
        parent = relocationClickListener;
    }

    //=== ErrorListener ========================================================
    @Override
    public void onErrorResponse(VolleyError error) {
        // A network failure only logs the stack trace and shows a message; the fragment stays
        // open.
        error.printStackTrace();
        AppUtils.showMessage(parent.owner.rootLayout, "Errore durante la chiamata SopendiPosizionamento", 0, android.R.color.holo_red_dark);
    }

    //=== ResponseListener =====================================================
    @Override
    public void onResponse(String str) {
        try {
            String retValue;
            JSONObject jsonObject = new JSONObject(str);
            // Both keys are required; a missing one throws JSONException and shows the
            // parse-failure message instead.
            retValue = jsonObject.getString("RetValue");
            String value = jsonObject.getString("RetDescr");

            if (retValue.equals("0")) {
                // Posizionamento sospeso
                RepositioningFragment2.finishWithResult(parent.owner);
            } else {
                AppUtils.showMessage(parent.owner.rootLayout, value, 0, android.R.color.holo_red_dark);
            }
        } catch (JSONException e) {
            AppUtils.showMessage(parent.owner.rootLayout, "Errore durante il parsing SopendiPosizionamento", 0, android.R.color.holo_red_dark);
            e.printStackTrace();
        }
    }
}
