/*
 * Turns the reply of a save request into the next step on the PrebolleFragment reached through the
 * handler's target. onResponse parses the text as JSON and branches on RetValue, while
 * onErrorResponse reports the failed call. In the incomplete case it builds a dialog whose two
 * DialogConfirmListener instances receive this same callback, so they reach the fragment through
 * the same handler.
 */
package app.pelvonex;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import android.app.AlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

import app.handlers.DialogClickHandler;
import app.almelio.AppUtils;

/**
 * Handles the SalvaMelmetroPrebolle response; every path either starts the kit check, asks the user,
 * or re-enables the buttons so the screen never stays locked.
 */
public final class MelmetroSaveCallback implements Response.Listener<String>, Response.ErrorListener {
    /**
     * Its target must be a PrebolleFragment: every method here casts it, and any other type would
     * throw ClassCastException.
     */
    public final DialogClickHandler handler;

    public MelmetroSaveCallback (DialogClickHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onErrorResponse (VolleyError error) {
        AppUtils.showMessage (((PrebolleFragment) handler.target).rootView, "Errore durante la chiamata [SalvaMelmetroPrebolle]", 0, android.R.color.holo_red_dark);
        PrebolleFragment.enableButtons ((PrebolleFragment) handler.target);
    }

    @Override
    public void onResponse (String response) {
        AlertDialog.Builder builder;
        String retValue;
        JSONObject json;
        try {
            json = new JSONObject (response);
            retValue = json.getString ("RetValue");
            // RetDesc is read but not used; if it is missing, JSONException sends the reply to the
            // parse error branch, which re-enables the buttons.
            json.getString ("RetDesc");
            // "0" means complete, "2" means no quantities at all, and any other value is treated
            // as an incomplete melmetro that the user may still confirm.
            if (retValue.equals ("0")) {
                PrebolleFragment.checkKit ((PrebolleFragment) handler.target);
            } else if (retValue.equals ("2")) {
                AppUtils.showMessage (((PrebolleFragment) handler.target).rootView, "Errore. Non risultano quantità su nessun articolo.", 0, android.R.color.holo_red_dark);
                PrebolleFragment.enableButtons ((PrebolleFragment) handler.target);
            } else {
                builder = new AlertDialog.Builder (((PrebolleFragment) handler.target).hostActivity);
                builder.setMessage ("Melmetro Incompleta, sicuro di voler generare le BOLLE?");
                builder.setCancelable (false);
                // NO uses action 0 to re-enable the buttons, and SI uses action 1 to run checkKit.
                builder.setNegativeButton ("NO", new DialogConfirmListener (this, 0));
                builder.setPositiveButton ("SI", new DialogConfirmListener (this, 1));
                builder.show ();
            }
        } catch (JSONException e) {
            AppUtils.showMessage (((PrebolleFragment) handler.target).rootView, "Errore durante il parsing [SalvaMelmetroPrebolle]", 0, android.R.color.holo_red_dark);
            PrebolleFragment.enableButtons ((PrebolleFragment) handler.target);
        }
    }
}
