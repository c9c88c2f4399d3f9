/*
 * Serves as a Volley success listener, a Volley error listener and a scanner data listener for a
 * GestioneLotti screen, with kind fixed at construction. On success, kind 0 reloads the location's
 * lots from a JSON array, and any other kind reads the outcome of adding a lot. Errors for kinds
 * 1, 2, 4 and 5 name their own calls, and every other kind names AddLottoLoc. Scanned text goes to
 * confirmLotto whatever the kind.
 */
package app.picking;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.melraren.oasispunta.ListaDiPrelievoClasses.GestioneLotti;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.bluetooth.DataListener;
import app.almelio.AppUtils;

public final class LottoResponseHandler implements Response.Listener<String>, Response.ErrorListener, DataListener {
	public final int kind;
	public final GestioneLotti manager;

	public LottoResponseHandler(GestioneLotti manager, int kind) {
		this.kind = kind;
		this.manager = manager;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Each error is logged and shown in red, and the message names the server call for that
		// kind so failing requests can be told apart.
		switch (kind) {
		case 1:
			error.printStackTrace();
			AppUtils.showMessage(manager.rootView, "Errore durante la chiamata SendInsImei", 0, android.R.color.holo_red_dark);
			return;
		case 2:
			error.printStackTrace();
			AppUtils.showMessage(manager.rootView, "Errore durante la chiamata LoadLottiLoc.", 0, android.R.color.holo_red_dark);
			return;
		case 4:
			error.printStackTrace();
			AppUtils.showMessage(manager.rootView, "Errore durante la chiamata LoadLotti.", 0, android.R.color.holo_red_dark);
			return;
		case 5:
			error.printStackTrace();
			AppUtils.showMessage(manager.rootView, "Errore durante la chiamata RemoveLottoFromWS.", 0,
					android.R.color.holo_red_dark);
			return;
		default:
			error.printStackTrace();
			AppUtils.showMessage(manager.rootView, "Errore durante la chiamata AddLottoLoc.", 0, android.R.color.holo_red_dark);
		}
	}

	@Override
	public void onDataReceived(String scanResult) {
		// Blank or whitespace-only scans are dropped; the untrimmed text is passed on.
		if (!scanResult.trim().equals("")) {
			int ignored = GestioneLotti.initialValue;
			manager.confirmLotto(scanResult);
		}
	}

	@Override
	public void onResponse(String response) {
		switch (kind) {
		case 0: {
			final GestioneLotti obj = manager;
			try {
				// The list is cleared before parsing, so malformed JSON leaves it empty, and the
				// adapter is notified only when every row parses.
				obj.lottiList.clear();
				final JSONArray jaRighe = new JSONArray(response);
				for (int i = 0; i < jaRighe.length(); i++) {
					final JSONObject aux = jaRighe.getJSONObject(i);
					final String lot = aux.getString("lplLottoFor");
					final double qta = aux.getDouble("lplQuantita");
					obj.lottiList.add(new MelmetroRecord(lot, qta, true));
				}
				// Notifies the adapter already attached to the view instead of creating a new one.
				obj.lottiRecyclerView.getAdapter().notifyDataSetChanged();
				obj.updateSummary();
			}
			catch (JSONException e) {
				AppUtils.showMessage(obj.rootView, "Errore durante il parsing di LoadLottiLoc.", 0, android.R.color.holo_red_dark);
				e.printStackTrace();
			}
			break;
		}
		default: {
			final GestioneLotti obj = manager;
			try {
				final JSONObject obj2 = new JSONObject(response);
				final String retValue = obj2.getString("RetValue");
				// RetValue "0" is success, "2" means the item's maximum quantity was reached, and
				// any other value is reported as a generic add error.
				if (retValue.equals("0")) {
					String message = "Aggiunto correttamente lotto su [" + obj.selectedRiga.code.trim()
							+ "] per Quantita [" + obj.quantityInput.getText().toString() + "]";
					// On success the scanner is re-enabled and the quantity text is selected so
					// the next entry overwrites it; the location's lots are then reloaded.
					AppUtils.showToast(obj.activityRef, message);
					AppUtils.setScannerActive(obj.activityRef, true);
					obj.quantityInput.selectAll();
					obj.loadLottiLocazione();
				}
				else if (retValue.equals("2")) {
					AppUtils.showMessage(obj.rootView, "Massima Quantit\u00e0 raggiunta su articolo [" + obj.selectedRiga.code.trim()
							+ "] per Quantita [" + obj.quantityInput.getText().toString() + "]", 0,
							android.R.color.holo_red_dark);
				}
				else {
					final GestioneLotti gestioneLotti3 = obj;
					AppUtils.showMessage(gestioneLotti3.rootView, "Errore durante l'aggiunta del lotto su [" + gestioneLotti3.selectedRiga.code.trim()
							+ "] per Quantita [" + gestioneLotti3.quantityInput.getText().toString() + "]", 0,
							android.R.color.holo_red_dark);
				}
			}
			catch (JSONException e) {
				AppUtils.showMessage(obj.rootView, "Errore durante il parsing di AddLottoLoc.", 0, android.R.color.holo_red_dark);
				e.printStackTrace();
			}
			break;
		}
		}
	}
}
