/*
 * Turns the text reply of a confirmation request from the repositioning fragment into a green or
 * red message on the fragment's root layout. Mode 0 reads the reply as the answer to a lowering
 * acceptance. Every other mode reads it as the answer to a shelf-label print and then moves on to
 * the add-another prompt. Both branches expect a JSON object in which a "RetValue" of "0" means
 * success and "RetDescr" carries the server's text for any other value.
 */
package app.positioning;

import com.android.volley.Response;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import app.almelio.AppUtils;

public final class ConfirmResponseHandler implements Response.Listener<String> {
	public final RepositioningFragment2 activity;
	public final int mode;
	/**
	 * The three strings below only fill the success messages. In the lowering flow,
	 * onActivityResult in MelmetroResponseHandler passes the stored operator name as hostName and
	 * the stored MAC address as userName, so the message reads operator, then device.
	 */
	public final String recordId;
	public final String hostName;
	public final String userName;

	public ConfirmResponseHandler(RepositioningFragment2 activity, String recordId, String hostName, String userName, int mode) {
		this.mode = mode;
		this.activity = activity;
		this.recordId = recordId;
		this.hostName = hostName;
		this.userName = userName;
	}

	@Override
	public final void onResponse(String result) {
		switch (mode) {
			case 0: {
				RepositioningFragment2 activity = this.activity;
				try {
					JSONObject obj = new JSONObject(result);
					String retValue = obj.getString("RetValue");
					String retDescr = obj.getString("RetDescr");
					if (retValue.equals("0")) {
						AppUtils.showMessage(activity.rootLayout, "Accettato Abbassamento [" + recordId + "] da operatore [" + hostName + "] su dispositivo [" + userName + "]", -1, android.R.color.holo_green_dark);
					} else {
						AppUtils.showMessage(activity.rootLayout, retDescr, Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
					}

				} catch (JSONException e) {
					// A reply that is not JSON, or that lacks either key, lands here. In mode 0 no
					// follow-up prompt comes after the error.
					AppUtils.showMessage(activity.rootLayout, "Errore durante il parsing AcceptAbbassamento", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
					e.printStackTrace();
				}
				break;
			}
			default: {
				//StampaEtichetteScaffali response
				RepositioningFragment2 activity = this.activity;
				try {
					JSONObject obj = new JSONObject(result);
					String retValue = obj.getString("RetValue");
					String retDescr = obj.getString("RetDescr");
					if (retValue.equals("0")) {
						AppUtils.showMessage(activity.rootLayout, "Inviate Etichette Posizioni con successo. [ID: " + recordId + "] [HostName: " + hostName + "] [User: " + userName + "]", Toast.LENGTH_SHORT, android.R.color.holo_green_dark);
						// The add-another prompt is reached after success, after a server-side
						// failure and after a parse error, so the label step always ends by asking
						// the user what to do next.
						RepositioningFragment2.askAddAnother(activity);
					} else {
						AppUtils.showMessage(activity.rootLayout, retDescr, Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
						RepositioningFragment2.askAddAnother(activity);
					}
				} catch (JSONException e) {
					AppUtils.showMessage(activity.rootLayout, "Errore durante il parsing StampaEtichetteScaffali", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
					e.printStackTrace();
					RepositioningFragment2.askAddAnother(activity);
				}
				break;
			}
		}
	}
}
