/*
 * Parses the JSON array replies of three lookups for an UscitaFragment, chosen by mode. Mode 0 is
 * a search by receipt, and mode 1 is a search of receipts by bordero. Any other mode loads the
 * list of teams for the warehouse spinner. Modes 0 and 1 share the static ImeiSession lists: they
 * clear imeiCodes and articoliResults, then refill imeiCodes with each row's trimmed Result value.
 * Mode 0 then locks the form and moves to the second tab, while mode 1 opens either the movement
 * chooser or startMelmetro. Each parse failure shows a red message that names the call.
 */
package app.calvario;

import app.core.AppConfig;
import com.android.volley.Response;
import android.content.Intent;
import android.widget.ArrayAdapter;

import com.melraren.oasispunta.MelmetroInUscita.UscitaSceltaMovimento;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.almelio.AppUtils;
import androidx.appcompat.app.AppCompatActivity;

public final class MelmetroLookupHandler implements Response.Listener<String> {
	public final int mode;
	public final UscitaFragment screen;
	/**
	 * The search text this reply belongs to. It is the scanned receipt in mode 0, the value shown
	 * after "Mag:" in mode 1's not-found message, and the value used to build and filter the team
	 * list in any other mode.
	 */
	public final String query;

	public MelmetroLookupHandler(UscitaFragment screen, String query, int mode) {
		this.mode = mode;
		this.screen = screen;
		this.query = query;
	}

	@Override
	public final void onResponse(String jsonString) {
		UscitaFragment screenRef = this.screen;
		String query = this.query;

		switch (this.mode) {
			case 0:
				try {
					JSONArray arr = new JSONArray(jsonString);
					// Both lists are cleared before parsing, so a JSONException part way through
					// leaves only the rows read before the bad one.
					ImeiSession.imeiCodes.clear();
					ImeiSession.articoliResults.clear();

					for (int i = 0; i < arr.length(); ++i) {
						JSONObject obj = arr.getJSONObject(i);
						String resultVal = obj.getString("Result").trim();
						ImeiSession.imeiCodes.add(resultVal);
					}

					if (!ImeiSession.imeiCodes.isEmpty()) {
						String resultString = ImeiSession.joinImeiCodes();
						screenRef.selectedText.setText("Scontrini Selezionati:\n" + resultString);

						String message = "Movimenti inizializzati [" + ImeiSession.message + "] [" + ImeiSession.joinImeiCodes() + "]";
						AppUtils.showMessage(screenRef.rootView, message, 0, android.R.color.holo_green_dark);

						// Marks the search as confirmed, locks the inputs and sets operationMode
						// to 2. That value later becomes the Mode parameter of ClearMelmetro
						// requests.
						screenRef.confirmed = true;
						screenRef.lockFields();
						ImeiSession.operationMode = 2;
						AppUtils.currentActivity.selectTab(1);

					} else {
						String errorMessage = "Movimento non trovato [" + ImeiSession.message + "] [" + query + "]";
						AppUtils.showMessage(screenRef.rootView, errorMessage, 0, android.R.color.holo_red_dark);
					}
				} catch (JSONException ex) {
					AppUtils.showMessage(screenRef.rootView, "Errore durante il parsing [StartSearchFromScontrino]", 0, android.R.color.holo_red_dark);
					ex.printStackTrace();
				}
				break;

			case 1:
				try {
					// Loading stops before parsing, so the indicator is cleared even when the
					// reply fails to parse; the catch block clears it again.
					screenRef.setLoading(false);
					JSONArray arr = new JSONArray(jsonString);
					ImeiSession.imeiCodes.clear();
					ImeiSession.articoliResults.clear();

					for (int i = 0; i < arr.length(); ++i) {
						JSONObject obj = arr.getJSONObject(i);
						String result;

						// When XSPUBORD is "1", every row must also have Cliente, mmtNMov and
						// mmtDataReg, and one missing key aborts the whole parse. A non-empty
						// result then opens the chooser instead of calling startMelmetro.
						if (AppConfig.getConfig("XSPUBORD").equals("1")) {
							result = obj.getString("Result").trim();
							String clienteVal = obj.getString("Cliente").trim();
							String nMov = obj.getString("mmtNMov").trim();
							String dataReg = obj.getString("mmtDataReg").trim();

							// Aggiunge alla lista ImeiSession.articoliResults
							ArticoloSemplice art = new ArticoloSemplice();
							art.codice = result;
							art.cliente = clienteVal;
							art.numeroMovimento = nMov;
							art.dataRegistrazione = dataReg;

							ImeiSession.articoliResults.add(art);
						} else {
							result = obj.getString("Result").trim();
						}

						ImeiSession.imeiCodes.add(result);
					}

					if (ImeiSession.imeiCodes.size() > 0) {
						if (AppConfig.getConfig("XSPUBORD").equals("1")) {
							Intent intent = new Intent(AppUtils.currentActivity, UscitaSceltaMovimento.class);
							screenRef.startActivity(intent);
						} else {
							screenRef.startMelmetro();
						}
					} else {
						// The not-found message carries the last team query, the warehouse and the
						// date from dateInput, passed through formatDate.
						String message = "Borderò non trovato. [Sq:" + screenRef.lastQuery + "] [Mag: " + query + "] [Date: " + AppUtils.formatDate(screenRef.dateInput.getText().toString()) + "]";
						AppUtils.showMessage(screenRef.rootView, message, 0, android.R.color.holo_red_dark);
					}
				} catch (JSONException ex) {
					AppUtils.showMessage(screenRef.rootView, "Errore durante il parsing [SearchScontriniFromBordero]", 0, android.R.color.holo_red_dark);
					ex.printStackTrace();
					screenRef.setLoading(false);
				}
				break;

			default:
				try {
					JSONArray arr = new JSONArray(jsonString);
					screenRef.movimenti.clear();
					ArrayList<Squadra> movimenti = screenRef.movimenti;

					String[] pendingCodes = ImeiSession.pendingCodes;
					// The placeholder row goes first, with code "000" and the query as its
					// warehouse, ahead of the server rows.
					Squadra defaultOption = new Squadra("Seleziona una Squadra", "000", query);
					movimenti.add(defaultOption);

					for (int j = 0; j < arr.length(); ++j) {
						JSONObject squadraObj = arr.getJSONObject(j);
						String descrizione = squadraObj.getString("squDescrizione");
						String codice = squadraObj.getString("squCodice");
						String magazzino = squadraObj.getString("sqpMagazzino");

						movimenti.add(new Squadra(descrizione, codice, magazzino));
					}

					AppCompatActivity activity = screenRef.host;
					// The spinner is given whatever filterMovimenti returns for the query, rather
					// than movimenti directly.
					ArrayList filteredList = UscitaFragment.filterMovimenti(screenRef, query);

					ArrayAdapter<Squadra> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, filteredList);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					screenRef.magazzinoSpinner.setAdapter(adapter);
				} catch (JSONException ex) {
					AppUtils.showMessage(screenRef.rootView, "Errore durante il parsing [GetSquadre]", 0, android.R.color.holo_red_dark);
					ex.printStackTrace();
				}
		}
	}
}
