/*
 * Receives the server's reply to the close-melmetro request and turns it into a finish code on the
 * owning MelmetroFragment. The JSON body is read for RetValue and RetDescr, and a RetValue of "0"
 * counts as success, after which mode picks the code: 16 for mode 1 and 10 otherwise. A reply that
 * cannot be read shows a parsing message, re-enables the exit button and sends no finish code.
 */
package app.picking;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import android.view.View;

import app.almelio.AppUtils;

import org.json.JSONObject;

/**
 * This class handles both the response and the error of the ChiudiMelmetro request. Mode 1 reports
 * failures to the caller with result 17. Mode 0 on error only shows a message, and on a server
 * refusal it finishes with 10.
 */
public final class ChiudiMelmetroCallback implements Response.Listener<String>, Response.ErrorListener {
    public final MelmetroFragment owner;
    public final int mode;

    public ChiudiMelmetroCallback(MelmetroFragment melmetroFragment, int i) {
        this.owner = melmetroFragment;
        this.mode = i;
    }

    @Override
    public void onErrorResponse(VolleyError requestError) {
        requestError.printStackTrace();
        // The exit button is re-enabled on every error, before the message and before the mode 1
        // finish.
        MelmetroFragment.enableExitButton(this.owner);
        View view = this.owner.rootView;
        int i = this.mode;
        AppUtils.showMessage(view, "Errore durante la chiamata ChiudiMelmetro Mode=" + i, 0, android.R.color.holo_red_dark);
        if (i == 1) {
            MelmetroFragment.finishWithResult(17, this.owner, "Connection Error.");
        }
    }

    @Override
    public void onResponse(String str) {
        try {
            JSONObject jSONObject = new JSONObject(str);
            // RetValue is compared as text, so only "0" is success, while "1" or "00" count as a
            // refusal. A missing key makes getString throw, which the catch below handles.
            boolean equals = jSONObject.getString("RetValue").equals("0");
            String string = jSONObject.getString("RetDescr");
            int i = this.mode;
            MelmetroFragment melmetroFragment = this.owner;
            if (!equals) {
                AppUtils.showMessage(melmetroFragment.rootView, string, 0, android.R.color.holo_red_dark);
                if (i == 0) {
                    MelmetroFragment.finishWithResult(10, melmetroFragment, "");
                    return;
                } else {
                    MelmetroFragment.finishWithResult(17, melmetroFragment, string);
                    return;
                }
            }
            if (i == 1) {
                MelmetroFragment.finishWithResult(16, melmetroFragment, "");
            } else {
                MelmetroFragment.finishWithResult(10, melmetroFragment, "");
            }
        } catch (Exception e) {
            AppUtils.showMessage(this.owner.rootView, "Errore durante il parsing ChiudiMelmetro", 0, android.R.color.holo_red_dark);
            e.printStackTrace();
            MelmetroFragment.enableExitButton(this.owner);
        }
    }
}
