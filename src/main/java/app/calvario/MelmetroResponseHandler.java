/*
 * Reports the outcome of an UscitaFragment's save calls and their errors, and receives the date
 * picked in a calendar screen. On the error side, modes 1, 3 and 5 re-enable the save button, as
 * do the error branches of the save replies. A mode 0 reply checks whether saving may go ahead.
 * Mode 2 compares ticked quantities with entered IMEI counts before calling saveMelmetro. In modes
 * 0 and 1 the outcome is read from the first object of the returned JSON array.
 */
package app.calvario;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import android.app.AlertDialog;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.handlers.DialogClickHandler;
import app.almelio.AppUtils;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * Callback for the save-melmetro calls of an UscitaFragment. The same mode value stands for
 * different calls in c and in m, so the two switches must be read separately.
 */
public final class MelmetroResponseHandler implements Response.Listener<String>, Response.ErrorListener, ActivityResultCallback<ActivityResult> {
	public final int mode;
	public final UscitaFragment screen;

	public MelmetroResponseHandler(UscitaFragment screen, int mode) {
		this.mode = mode;
		this.screen = screen;
	}

	@Override
	public void onErrorResponse(VolleyError error) {

		UscitaFragment screenId = screen;

		// Modes 7 and 8 cover the receipt and bordero searches, and only mode 8 also stops the
		// loading indicator. Any mode without a case, including 0 and 2, reports GetSquadre.
		switch (this.mode) {
			case 1:
				error.printStackTrace();
				AppUtils.showMessage(screenId.rootView, "Errore durante la chiamata CanSaveMelmetro.", 0, android.R.color.holo_red_dark);
				UscitaFragment.enableSaveButton(screenId);
				break;

			case 3:
				error.printStackTrace();
				AppUtils.showMessage(screenId.rootView, "Errore durante la chiamata ProseguiSaveMelmetro.", 0, android.R.color.holo_red_dark);
				UscitaFragment.enableSaveButton(screenId);
				break;

			case 5:
				error.printStackTrace();
				AppUtils.showMessage(screenId.rootView, "Errore durante la chiamata DefSaveMelmetro.", 0, android.R.color.holo_red_dark);
				UscitaFragment.enableSaveButton(screenId);
				break;

			// A failed ClearTotallyMelmetro leaves the save button as it is, unlike the three save
			// calls above.
			case 6:
				error.printStackTrace();
				AppUtils.showMessage(screenId.rootView, "Errore durante la chiamata ClearTotallyMelmetro.", 0, android.R.color.holo_red_dark);
				break;

			case 7:
				error.printStackTrace();
				AppUtils.showMessage(screenId.rootView, "Errore durante la chiamata [StartSearchFromScontrino]", 0, android.R.color.holo_red_dark);
				break;

			case 8:
				error.printStackTrace();
				AppUtils.showMessage(screenId.rootView, "Errore durante la chiamata [SearchScontriniFromBordero]", 0, android.R.color.holo_red_dark);
				screenId.setLoading(false);
				break;

			default:
				error.printStackTrace();
				AppUtils.showMessage(screenId.rootView, "Errore durante la chiamata [GetSquadre]", 0, android.R.color.holo_red_dark);
		}
	}

	@Override
	public void onActivityResult(ActivityResult resultRequest) {
		UscitaFragment context = screen;

		// Only result code 1 is used, and mode is not consulted. Any other code, a null result or
		// missing data leave the date field unchanged.
		if (resultRequest != null && resultRequest.getResultCode() == 1) {
			Intent result = resultRequest.getData();
			if (result != null) {
				context.dateInput.setText(result.getStringExtra("CalendarResult"));
				// The field is locked once a date arrives from the calendar.
				context.dateInput.setEnabled(false);
			}
		}
	}

	@Override
	public void onResponse(String jsonString) {
		UscitaFragment screenRef;

		// Case order does not matter to the switch. Mode 2 reaches its own case below, and only
		// values other than 0 and 2 take the shared case 1 and default branch.
		switch (this.mode) {
			case 0:
				screenRef = screen;
				try {
					JSONArray arr = new JSONArray(jsonString);
					// An empty array makes getJSONObject(0) throw JSONException, which ends in the
					// parsing-error branch.
					JSONObject firstObj = arr.getJSONObject(0);
					String resultString = firstObj.getString("Result");

					// For example, Result "0" goes on to checkImeiAndSave, and "-1" means no
					// quantity changed. Any other value, such as "3", asks for confirmation.
					if (resultString.equals("0")) {
						UscitaFragment.checkImeiAndSave(screenRef);
					} else if (resultString.equals("-1")) {
						AppUtils.showMessage(screenRef.rootView, "Errore. Non hai variato alcuna quantità.", 0, android.R.color.holo_red_dark);
						UscitaFragment.enableSaveButton(screenRef);
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(screenRef.host);
						builder.setCancelable(false);
						builder.setMessage("Melmetro incompleta, vuoi comunque proseguire?");
						// Choosing NO only closes the dialog. SI hands this handler to
						// DialogClickHandler with code 13.
						builder.setNeutralButton("NO", null);
						builder.setPositiveButton("SI", new DialogClickHandler(13, this));
						builder.show();
					}
				} catch (JSONException ex) {
					AppUtils.showMessage(screenRef.rootView, "Errore durante il parsing della CanSaveMelmetro.", 0, android.R.color.holo_red_dark);
					ex.printStackTrace();
					UscitaFragment.enableSaveButton(screenRef);
				}
				break;

			case 1:
			default:
				screenRef = screen;
				try {
					JSONArray arr = new JSONArray(jsonString);
					JSONObject firstObj = arr.getJSONObject(0);

					if (firstObj.getString("Result").equals("0")) {
						String macAddress = AppUtils.getPreferences(screenRef.host).getString("MacAddress", "");
						String username = AppUtils.getPreferences(screenRef.host).getString("Username", "");
						AppUtils.showMessage(screenRef.rootView, "Melmetro Chiusa e Salvata con Successo. [Host: " + macAddress + "] [User: " + username + "]", 0, android.R.color.holo_green_dark);
						UscitaFragment.resetForm(screenRef);
					} else {
						AppUtils.showMessage(screenRef.rootView, "Errore nella DefSaveMelmetro, Result non è 0.", 0, android.R.color.holo_red_dark);
					}

					// The save button comes back on whether or not Result was 0.
					UscitaFragment.enableSaveButton(screenRef);
				} catch (JSONException ex) {
					AppUtils.showMessage(screenRef.rootView, "Errore durante il parsing della DefSaveMelmetro.", 0, android.R.color.holo_red_dark);
					ex.printStackTrace();
					UscitaFragment.enableSaveButton(screenRef);
				}
				break;

			case 2:
				screenRef = screen;
				try {
					JSONArray arr = new JSONArray(jsonString);

					// Rows with artCodLungo "0" are skipped. Every other row must have
					// mmrQtaFStock equal to CountImei as text, so "2" and "2.0" count as
					// different. The first mismatch ends the save and returns before saveMelmetro.
					for (int i = 0; i < arr.length(); ++i) {
						JSONObject obj = arr.getJSONObject(i);
						String artCodLungo = obj.getString("artCodLungo");

						// Example: a row with artCodLungo "ABC ", mmrQtaFStock "3" and CountImei
						// "2" stops here. Its message reads "[ABC] Spuntato: 3  Inseriti: 2".
						if (!artCodLungo.equals("0")) {
							String qtyStr = obj.getString("mmrQtaFStock");
							String countStr = obj.getString("CountImei");

							if (!qtyStr.equals(countStr)) {
								String message = "Errore. Incongruenza Spuntato con Imei su articolo [" +
										artCodLungo.trim() + "] Spuntato: " + qtyStr + "  Inseriti: " + countStr;
								AppUtils.showMessage(screenRef.rootView, message, 0, android.R.color.holo_red_dark);
								UscitaFragment.enableSaveButton(screenRef);
								return;
							}
						}
					}

					screenRef.saveMelmetro();
				} catch (JSONException ex) {
					AppUtils.showMessage(screenRef.rootView, "Errore durante il parsing della ProseguiSaveMelmetro.", 0, android.R.color.holo_red_dark);
					ex.printStackTrace();
					UscitaFragment.enableSaveButton(screenRef);
				}
		}
	}
}
