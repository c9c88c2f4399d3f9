/*
 * Handles the reply to a suspend request made from a MelmetroDialogClickListener. A RetValue of
 * "0" finishes the owner fragment with result 9, while any other value shows the server's RetDescr
 * in red. Network and parsing failures are logged and shown on the owner's root view.
 */
package app.picking;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import org.json.JSONException;
import org.json.JSONObject;

import app.almelio.AppUtils;

public final class SuspendRefreshCallback implements Response.Listener<String>, Response.ErrorListener {
	public final MelmetroDialogClickListener parent;

	public SuspendRefreshCallback(MelmetroDialogClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		error.printStackTrace();
		AppUtils.showMessage(parent.owner.rootView, "Errore durante la chiamata Sospendi.AggiornaConnessioniLisPre", 0,
				android.R.color.holo_red_dark);
	}

	@Override
	public void onResponse(String response) {
		MelmetroDialogClickListener dialog = parent;
		try {
			final JSONObject obj = new JSONObject(response);
			final String retValue = obj.getString("RetValue");
			// RetDescr is read before the check, so a reply missing it is treated as a parsing
			// error even when RetValue is "0".
			final String retDescr = obj.getString("RetDescr");
			if (retValue.equals("0")) {
				MelmetroFragment.finishWithResult(9, dialog.owner, "");
			}
			else {
				AppUtils.showMessage(dialog.owner.rootView, retDescr, 0, android.R.color.holo_red_dark);
			}
		}
		catch (JSONException e) {
			AppUtils.showMessage(dialog.owner.rootView, "Errore durante il parsing Sospendi.AggiornaConnessioniLisPre", 0,
					android.R.color.holo_red_dark);
			e.printStackTrace();
		}
	}

}
