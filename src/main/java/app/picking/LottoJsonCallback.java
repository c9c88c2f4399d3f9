/*
 * Handles the string bodies of three server replies for a GestioneLotti lot screen, chosen by
 * kind: 0 reads the outcome of saving an IMEI, 1 rebuilds the lot list from a JSON array, and any
 * other kind reads the outcome of removing a lot. The code field means something different for
 * each kind: the IMEI sent in case 0, the lot moved to the top in case 1, and the removed quantity
 * shown in messages otherwise. Each branch reports on the manager's root view and, on success,
 * updates the manager's shared lists, inputs and summary.
 */
package app.picking;

import com.android.volley.Response;
import androidx.recyclerview.widget.RecyclerView;

import com.melraren.oasispunta.ListaDiPrelievoClasses.GestioneLotti;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.LottoListHolder;
import app.almelio.AppUtils;

public final class LottoJsonCallback implements Response.Listener<String> {
	public final int kind;
	public final GestioneLotti manager;
	public final String code;

	public LottoJsonCallback(GestioneLotti manager, String code, int kind) {
		this.kind = kind;
		this.manager = manager;
		this.code = code;
	}

	@Override
	public final void onResponse(String response) {
		switch (kind) {
		case 0: {
			final GestioneLotti obj = manager;
			try {
				final JSONObject retVal = new JSONObject(response);
				// res stays -1 for any RetValue other than "0" or "1", and then neither branch
				// below runs, so no message is shown.
				int res = -1;
				switch (retVal.getString("RetValue")) {
				case "0":
					res = 0;
					break;
				case "1":
					res = 1;
					break;
				}
				final String imei = code;
				switch (res) {
				case 0: {
					// A RetValue of 0 still counts as a duplicate if the IMEI is already in the
					// local list, which keeps imeiList free of repeats.
					if (obj.imeiList.contains(imei)) {
						AppUtils.showMessage(obj.rootView, "L'imei [" + imei + "] risulta duplicato su articolo ["
								+ obj.selectedArticolo.code.trim() + "]", 0, android.R.color.holo_red_dark);
					}
					else {
						final String message = "Imei [" + imei + "] Salvato correttamente su articolo ["
								+ obj.selectedArticolo.code.trim() + "]";
						// On success the scanner is re-enabled and the IMEI is recorded. The input
						// is then cleared and refocused for the next scan before the summary is
						// refreshed.
						AppUtils.setScannerActive(obj.rootView.getContext(), true);
						AppUtils.showToast(obj.rootView.getContext(), message);
						obj.imeiList.add(imei);
						obj.imeiInput.getText().clear();
						obj.imeiInput.requestFocus();
						obj.updateSummary();
					}
					break;
				}
				case 1:
					AppUtils.showMessage(obj.rootView, "L'imei [" + imei + "] risulta duplicato su articolo ["
							+ obj.selectedArticolo.code.trim() + "]", 0, android.R.color.holo_red_dark);
					break;
				}
			}
			catch (JSONException e) {
				AppUtils.showMessage(obj.rootView, "Errore durante il parsing di SendInsImei", 0, android.R.color.holo_red_dark);
				e.printStackTrace();
			}
			break;
		}
		case 1: {
			final GestioneLotti obj = manager;
			try {
				final JSONArray jaRighe = new JSONArray(response);
				ArrayList<MelmetroRecord> currentList = new ArrayList<MelmetroRecord>();
				// lottiList is cleared before parsing, so a failure partway through leaves it
				// empty and the adapter below is not replaced.
				obj.lottiList.clear();
				for (int i = 0; i < jaRighe.length(); i++) {
					JSONObject aux = jaRighe.getJSONObject(i);
					String lottoFor = aux.getString("lplLottoFor");
					String lottoQta = aux.getString("lplQuantita");
					// Quantities may have decimals ("2.5"), as the lot screen sends them to UpdLotti;
					// one that is not a number is reported as a parsing error below.
					currentList.add(new MelmetroRecord(lottoFor, Double.parseDouble(lottoQta), true));
				}
				// The list is rebuilt by merging lottiSummary first and then the server rows; how
				// matching lots combine is decided inside mergeLotti.
				GestioneLotti.mergeLotti(obj, obj.lottiSummary);
				GestioneLotti.mergeLotti(obj, currentList);
				// porto in prima posizione il lotto corrente
				final String currentLotto = code;
				final ArrayList<MelmetroRecord> lotti = obj.lottiList;
				// Each lot matching the current one, ignoring case, is swapped into position 0.
				// For lots [A, B, C] with current C, the list becomes [C, B, A]; swap only sets
				// elements, so the loop's iterator is not invalidated.
				for (MelmetroRecord record : lotti) {
					if (record.name.equalsIgnoreCase(currentLotto)) {
						Collections.swap(lotti, lotti.indexOf(record), 0);
					}
				}
				final RecyclerView recyclerView = obj.lottiRecyclerView;
				// A new adapter is built over the same lotti and lottiSummary lists instead of
				// notifying the old one.
				recyclerView.setAdapter(
						new LottoListHolder(obj.activityRef, lotti, obj.lottiSummary, recyclerView,
								obj.contextRef));
				obj.updateSummary();
			}
			catch (JSONException | NumberFormatException e) {
				AppUtils.showMessage(obj.rootView, "Errore durante il parsing di LoadLotti.", 0, android.R.color.holo_red_dark);
				e.printStackTrace();
			}
			break;
		}
		default: {
			final GestioneLotti obj = manager;
			try {
				final JSONObject obj2 = new JSONObject(response);
				final String retValue = obj2.getString("RetValue");
				final String qtaString = code;
				// Only RetValue "0" counts as removed. On success the quantity text is selected
				// for overwriting and the location's lots are reloaded.
				if (retValue.equals("0")) {
					AppUtils.showMessage(obj.rootView, "Rimosso correttamente lotto su [" + obj.selectedRiga.code.trim()
							+ "] per Quantita [" + qtaString + "]", 0, android.R.color.holo_green_dark);
					obj.quantityInput.selectAll();
					obj.loadLottiLocazione();
				}
				else {
					AppUtils.showMessage(obj.rootView, "Errore durante la cancellazione del lotto su [" + obj.selectedRiga.code.trim()
							+ "] per Quantita [" + qtaString + "]", 0, android.R.color.holo_red_dark);
				}
			}
			catch (JSONException e) {
				AppUtils.showMessage(obj.rootView, "Errore durante il parsing di RemoveLottoFromWS.", 0,
						android.R.color.holo_red_dark);
				e.printStackTrace();
			}
			break;
		}
		}
	}
}
