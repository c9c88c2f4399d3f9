/*
 * Turns the reply to a DefChiudiMelmetro request into a result code for
 * MelmetroFragment.finishWithResult. One instance serves as both the success and the error
 * listener of the request, and type picks the mode. A refusal shows RetDescr before finishing,
 * while a success finishes without a message. A type other than 0 or 1 finishes with 20 on success
 * and with 17 on refusal.
 */
package app.melmetro;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import android.widget.Toast;

import org.json.JSONObject;

import app.almelio.AppUtils;

/**
 * Handles the DefChiudiMelmetro reply; type 1 is the mode whose failures finish with result 17, type
 * 0 finishes with 20 even when the server refuses.
 */
public final class ChiudiMelmetroCallback implements Response.Listener<String>, Response.ErrorListener {

    public final MelmetroFragment host;
    public final int type;

    public ChiudiMelmetroCallback(MelmetroFragment host, int i) {
        this.host = host;
        this.type = i;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        AppUtils.showMessage(host.containerLayout,"Errore durante la chiamata DefChiudiMelmetro. Mode="+type,Toast.LENGTH_SHORT,android.R.color.holo_red_dark);
        // After a transport error only type 1 finishes; any other type leaves the fragment open
        // once the message is shown.
        if (type == 1) {
            MelmetroFragment.finishWithResult(17, host, "Connection Error.");
        }
        return;
    }

    @Override
    public void onResponse(String response) {
        boolean chiudiOk = true;
        String retDesc = "";

        try {
            JSONObject jobjec = new JSONObject(response);
            String retValue = jobjec.getString("RetValue");
            retDesc = jobjec.getString("RetDescr");
            // Only the exact string "0" counts as success. For example,
            // {"RetValue":"3","RetDescr":"x"} with type 1 shows "x" and then finishes with 17 and
            // "x".
            chiudiOk = retValue.equals("0");
            if (chiudiOk) {
                if (type == 1) {
                    MelmetroFragment.finishWithResult(16, host, "");
                } else {
                    MelmetroFragment.finishWithResult(20, host, "");
                }
            } else {
                AppUtils.showMessage(host.containerLayout, retDesc, Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                if (type == 0) {
                    MelmetroFragment.finishWithResult(20, host, "");
                } else {
                    MelmetroFragment.finishWithResult(17, host, retDesc);
                }
            }

        } catch (final Exception e) {
            // A missing RetValue or RetDescr key, or a body that is not a JSON object, ends here,
            // so no result is set and the fragment stays open.
            AppUtils.showMessage(host.containerLayout, "Errore durante il parsing DefChiudiMelmetro", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
            e.printStackTrace();
        }
    }
}
