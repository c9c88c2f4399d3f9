package app.picking;

import org.json.JSONException;
import org.json.JSONObject;

import u0.k_2;
import u0.l_2;
import u0.m_2;
import app.almelio.AppUtils;

/**
 * Handles the reply to Sospendi.AggiornaConnessioniLisPre; c reports a failed call, m parses the
 * JSON reply.
 */
public final class SuspendRefreshCallback implements l_2, k_2 {
	public final MelmetroDialogClickListener parent;

	public SuspendRefreshCallback(MelmetroDialogClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void c(m_2 error) {
		error.printStackTrace();
		AppUtils.showMessage(parent.owner.rootView, "Errore durante la chiamata Sospendi.AggiornaConnessioniLisPre", 0,
				android.R.color.holo_red_dark);
	}

	@Override
	public void m(String response) {
		MelmetroDialogClickListener dialog = parent;
		try {
			final JSONObject obj = new JSONObject(response);
			final String retValue = obj.getString("RetValue");
			final String retDescr = obj.getString("RetDescr");
			// Only RetValue "0" closes the fragment with result 9; any other value shows the
			// server's RetDescr instead.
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
