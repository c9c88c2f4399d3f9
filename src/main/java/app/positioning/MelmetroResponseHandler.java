/*
 * Serves as the Volley success and error listener, and as an activity-result callback, for the
 * repositioning fragment. The requestType given at construction picks which server call a reply
 * belongs to. Several calls pair their success and error codes on neighbouring numbers: 2/3, 4/5,
 * 9/10, 11/12, 13/14, 15/16, 18/19 and 20/21. Replies also chain into one another. The code 11
 * reply stores the search types, then requests the causali that come back as code 15. The confirm
 * path runs from the code 18 availability check through the code 20 completeness check to
 * saveMelmetro. State is shared with the fragment and with the static fields of StockState
 * (filter, items, history).
 */
package app.positioning;

import app.core.AppConfig;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import requests.JsonRequest;
import app.picking.DialogConfirmListener;
import app.picking.DismissDialogListener;
import app.picking.TextHolder;

import app.melmetro.ScaffaleItem;

import app.handlers.DialogClickHandler;

import app.core.CausaleEntry;

import app.almelio.AppUtils;

import com.melraren.oasispunta.MelmetroCarichiLocazioni.ShowScaffali;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class MelmetroResponseHandler implements ActivityResultCallback<ActivityResult>, Response.ErrorListener, Response.Listener<String> {
	public final int requestType;
	public final RepositioningFragment2 activity;

	public MelmetroResponseHandler(RepositioningFragment2 activity, int requestType) {
		this.requestType = requestType;
		this.activity = activity;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Every branch prints the stack trace and shows a red message that names the failed call.
		// Codes 19, 21 and 22 belong to the confirm sequence and also re-enable the confirm button
		// so the user can retry. Code 24 moves on to the add-another prompt instead.
		switch (requestType) {
			case 1: {
				// Errore AcceptAbbassamento
				error.printStackTrace();
				AppUtils.showMessage(activity.rootLayout, "Errore durante la chiamata AcceptAbbassamento", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
				break;
			}
			case 3: {
				// AggLczPartenza errore
				error.printStackTrace();
				AppUtils.showMessage(activity.rootLayout, "Errore durante la chiamata AggLczPartenza", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
				break;
			}
			case 5: {
				// AggLczPartenza errore
				error.printStackTrace();
				AppUtils.showMessage(activity.rootLayout, "Errore durante la chiamata AggLczPartenza", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
				break;
			}
			case 6: {
				// Errore SearchArticolo
				error.printStackTrace();
				AppUtils.showMessage(activity.rootLayout, "Errore durante la chiamata SearchArticolo", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
				break;
			}
			case 7: {
				// Errore VerificaArticoloMassivo
				error.printStackTrace();
				AppUtils.showMessage(activity.rootLayout, "Errore durante la chiamata VerificaArticoloMassivo", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
				break;
			}
			case 8: {
				// Errore GetArtInLocazione
				error.printStackTrace();
				AppUtils.showMessage(activity.rootLayout, "Errore durante la chiamata GetArtInLocazione", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
				break;
			}
			case 10: {
				// Errore SearchLocazione
				error.printStackTrace();
				AppUtils.showMessage(activity.rootLayout, "Errore durante la chiamata SearchLocazione", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
				break;
			}
			case 12: {
				//Errore GetTipiRicercaArticolo
				error.printStackTrace();
				AppUtils.showMessage(activity.rootLayout, "Errore durante la chiamata GetTipiRicercaArticolo", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
				break;
			}
			case 14: {
				// CallContaConnessioni error
				error.printStackTrace();
				AppUtils.showMessage(activity.rootLayout, "Errore durante la chiamata CallContaConnessioni", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
				break;
			}
			case 16: {
				//Errore GetCausaleSpt
				error.printStackTrace();
				AppUtils.showMessage(activity.rootLayout, "Errore durante la chiamata GetCausaleSpt", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
				break;
			}
			case 17: {
				//Errore RicercaLotto
				error.printStackTrace();
				AppUtils.showMessage(activity.rootLayout, "Errore durante la chiamata RicercaLotto", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
				break;
			}
			case 19: {
				// Errore VrfDispLczPartenza
				error.printStackTrace();
				AppUtils.showMessage(activity.rootLayout, "Errore durante la chiamata VrfDispLczPartenza", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
				RepositioningFragment2.enableConfirmButton(activity);
				break;
			}
			case 21: {
				//IsMassivoCompleto errore
				error.printStackTrace();
				AppUtils.showMessage(activity.rootLayout, "Errore durante la chiamata IsMassivoCompleto", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
				RepositioningFragment2.enableConfirmButton(activity);
				break;
			}
			case 22: {
				//DefSendPosizionamento errore
				error.printStackTrace();
				AppUtils.showMessage(activity.rootLayout, "Errore durante la chiamata DefSendPosizionamento", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
				RepositioningFragment2.enableConfirmButton(activity);
				break;
			}
			case 23: {
				//GetStampanti
				error.printStackTrace();
				AppUtils.showMessage(activity.rootLayout, "Errore durante la chiamata GetStampanti", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
				break;
			}
			case 24: {
				//StampaEtichetteScaffali Error
				error.printStackTrace();
				AppUtils.showMessage(activity.rootLayout, "Errore durante la chiamata StampaEtichetteScaffali", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
				RepositioningFragment2.askAddAnother(activity);
				break;
			}
			case 26: {
				//ChiudiPosizionamento Error
				error.printStackTrace();
				AppUtils.showMessage(activity.rootLayout, "Errore durante la chiamata ChiudiPosizionamento", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
				break;
			}
			// Any requestType without a case of its own, such as 0 or 25, is reported as a
			// DefChiudiPosizionamento failure.
			default: {
				//DefChiudiPosizionamento Error
				error.printStackTrace();
				AppUtils.showMessage(activity.rootLayout, "Errore durante la chiamata DefChiudiPosizionamento", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
				break;
			}
		}
	}

	/**
	 * Invoked as a dialog callback; the cast requires the caller to pass a ActivityResult, otherwise a
	 * ClassCastException is thrown. The result is not read further.
	 */
	@Override
	public void onActivityResult(ActivityResult result) {

		// Does anything only while the current stock state is lowering. It then sends
		// AcceptAbbassamento for the current code. A ConfirmResponseHandler in mode 0 handles the
		// reply, and a new instance of this class with code 1 handles the failure.
		if (StockState.currentOrEmpty().isLowering()) {
			String IDArticolo = StockState.currentOrEmpty().code;
			// Neither preference value goes into the URL. Both only fill the success message, and
			// both default to an empty string when missing.
			String nomeOperatore = AppUtils.getPreferences(activity.activity).getString("Username", "");
			String IDDispositivo = AppUtils.getPreferences(activity.activity).getString("MacAddress", "");
			String relativeUrl = "/AndroidMelmetroRiposizionamento.svc/AcceptAbbassamento?IdMov=" + IDArticolo;
			String fullUrl = AppUtils.buildUrl(activity.activity, relativeUrl);

			JsonRequest request = new JsonRequest(fullUrl, new ConfirmResponseHandler(activity, IDArticolo, nomeOperatore, IDDispositivo, 0), new MelmetroResponseHandler(activity, 1));
			// Each request built in this class takes the shared retry policy from AppUtils before
			// it is queued.
			request.retryPolicy = AppUtils.retryPolicy;
			AppUtils.enqueue(request, activity.activity);
		}
	}

	@Override
	public void onResponse(String response) {
		// An answer that comes after the positioning screen was left has nothing left to update.
		if (activity.getActivity() == null || activity.getActivity().isFinishing()) return;
		switch (requestType) {
			case 2: {
				// AggLczPartenza risposta dopo il prelievo
				try {
					JSONObject obj = new JSONObject(response);
					String retValue = obj.getString("RetValue");
					String retDescr = obj.getString("RetDescr");
					if (retValue.equals("0")) {
						// The filter is adopted from RetDescr only when none is set yet. So the
						// first successful pick stores the returned id that later messages show,
						// and later picks keep it. The log reload and the connection update happen
						// only on that first adoption.
						if (TextUtils.isEmpty(StockState.filter)) {
							StockState.filter = retDescr;
							if (!TextUtils.isEmpty(retDescr)) {
								AppUtils.currentActivity.footerFragment.loadLog();
							}
							RepositioningFragment2.updateConnections(activity);
						}
						// The message and the footer read selectedItem, so it must be set when
						// this reply arrives. resetFields runs only after these reads.
						AppUtils.showMessage(activity.rootLayout, "Prelevato Articolo [" + activity.selectedItem.code.trim() + "]  da Scaffale [" + activity.selectedItem.status + "] per quantità [" + activity.selectedItem.quantity + "]", Toast.LENGTH_SHORT, android.R.color.holo_green_dark);
						AppUtils.currentActivity.footerFragment.setTitle("[Prelievo] " + activity.selectedItem.code.trim());
						AppUtils.currentActivity.footerFragment.setSubtitle(activity.selectedItem.description);
						AppUtils.currentActivity.footerFragment.loadLog();
						RepositioningFragment2.resetFields(activity);
					} else {
						AppUtils.showMessage(activity.rootLayout, retDescr, Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
					}
				} catch (JSONException e) {
					AppUtils.showMessage(activity.rootLayout, "Errore durante il parsing AggLczPartenza", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
					e.printStackTrace();
				}
				break;
			}
			case 4: {
				// AggLczPartenza risposta

				try {
					JSONObject obj = new JSONObject(response);
					final String retValue = obj.getString("RetValue");
					String retDescr = obj.getString("RetDescr");
					if (retValue.equals("0")) {
						// Success is announced only while no filter is set. With a filter already
						// in place, a RetValue of "0" passes without any message.
						if(TextUtils.isEmpty(StockState.filter)) {
							AppUtils.showMessage(activity.rootLayout, "Aggiornamento delle connessioni andato a buon fine [" + retDescr + "]", Toast.LENGTH_SHORT, android.R.color.holo_green_dark);
						}
					} else {
						AppUtils.showMessage(activity.rootLayout, retDescr, Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
					}
				} catch (JSONException e) {
					AppUtils.showMessage(activity.rootLayout, "Errore durante il parsing AggLczPartenza", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
					e.printStackTrace();
				}
				break;
			}
			case 9: {
				// SearchLocazione risposta
				try {
					JSONArray array = new JSONArray(response);
					// An empty array, a single row with an empty code, or several rows while
					// XSPUSCES is not "1" all report the shelf as not found and clear the location
					// field.
					if (array.length() > 0) {

						ArrayList<ScaffaleItem> items = new ArrayList<>();

						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							String description = obj.getString("asfCodice").trim();
							String id = obj.getString("asfDescrizione");
							items.add(new ScaffaleItem(description, id));
						}

						// With exactly one row, its code fills the location field and locks it,
						// and focus moves to the article field. With several rows and XSPUSCES at
						// "1", the raw reply goes to the ShowScaffali screen as the Locazioni
						// extra, with request code 25.
						if (items.size() == 1) {
							if (items.get(0).code.equals("")) {
								AppUtils.showMessage(activity.rootLayout, "Scaffale non trovato.", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
								activity.locationInput.setText("");
							} else {
								String locationCode = items.get(0).code;
								activity.locationInput.setText(locationCode);
								if (activity.selectedItem != null) {
									// The chosen location is also copied into the notes of the
									// article selected earlier, when there is one.
									activity.selectedItem.notes = locationCode;
								}
								activity.locationInput.setEnabled(false);
								activity.articleInput.requestFocus();
							}
						} else {
							if (AppConfig.getConfig("XSPUSCES").equals("1")) {
								Intent result = new Intent(activity.activity, ShowScaffali.class);
								result.putExtra("ResultScaffale", 25);
								result.putExtra("Locazioni", response);
								activity.startActivityForResult(result, 25);
							} else {
								AppUtils.showMessage(activity.rootLayout, "Scaffale non trovato.", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
								activity.locationInput.setText("");
							}
						}
					} else {
						AppUtils.showMessage(activity.rootLayout, "Scaffale non trovato.", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
						activity.locationInput.setText("");
					}

				} catch (JSONException e) {
					AppUtils.showMessage(activity.rootLayout, "Errore durante il parsing SearchLocazione", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
					e.printStackTrace();
				}
				break;
			}
			case 11: {
				//GetTipiRicercaArticolo Response
				try {
					JSONArray array = new JSONArray(response);

					// The search types are cleared before refilling, so a repeated call does not
					// add them twice. Only each row's Codice is stored.
					StockState.items.clear();

					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						String codice = obj.getString("Codice");
						String descrizione = obj.getString("Descrizione");
						StockState.items.add(new TextHolder(codice));
					}

					//load the CHLZ causali
					String url = AppUtils.buildUrl(AppUtils.currentActivity, "/AndroidMelmetroPrelievo.svc/GetCausaleSpt?Causale=CHLZ");
					Response.Listener<String> success = new MelmetroResponseHandler(activity, 15);
					Response.ErrorListener error = new MelmetroResponseHandler(activity, 16);
					JsonRequest request = new JsonRequest(url, success, error);
					request.retryPolicy = AppUtils.retryPolicy;
					AppUtils.enqueue(request, AppUtils.currentActivity);

				} catch (JSONException e) {
					AppUtils.showMessage(activity.rootLayout, "Errore durante il parsing GetTipiRicercaArticolo", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
					e.printStackTrace();
				}
				break;
			}
			case 13: {
				// CallContaConnessioni
				try {
					JSONObject obj = new JSONObject(response);
					String retValue = obj.getString("RetValue");
					String retDescr = obj.getString("RetDescr");

					// When RetValue is "0" and RetDescr is empty, positioning is shown at once.
					// When RetDescr is not empty and no filter is set, a non-cancelable dialog
					// asks whether to continue the open positioning; its SI button hands retDescr
					// to DialogConfirmListener with code 2.
					if (retValue.equals("0")) {

						if (!TextUtils.isEmpty(retDescr)) {
							final AlertDialog.Builder dialog = new AlertDialog.Builder(activity.activity);
							dialog.setCancelable(false);
							dialog.setMessage("Posizionamento già aperto, vuoi proseguire?");

							DialogConfirmListener listener = new DialogConfirmListener(this, 2, retDescr);
							dialog.setNeutralButton("SI", listener);
							dialog.setPositiveButton("NO", new DismissDialogListener(3));
							if (TextUtils.isEmpty(StockState.filter)) {
								dialog.show();
							} else {
								// In this branch a filter already exists. The reply's value
								// replaces it without asking, and positioning is shown.
								StockState.filter = retDescr;
								if (!TextUtils.isEmpty(retDescr)) {
									AppUtils.currentActivity.footerFragment.loadLog();
								}
								AppUtils.showPositioning(activity.getActivity(),activity.activity, activity.messageContainer);
							}
						} else {
							AppUtils.showPositioning(activity.getActivity(),activity.activity, activity.messageContainer);
						}
					} else {
						// Any RetValue other than "0" ends the screen. The reply text goes back to
						// the caller in the PosizionamentoResult extra, with result code 28.
						AppUtils.currentActivity.getIntent().putExtra("PosizionamentoResult", retDescr);
						AppUtils.currentActivity.setResult(28, AppUtils.currentActivity.getIntent());
						AppUtils.currentActivity.finish();
					}
				} catch (JSONException e) {
					AppUtils.showMessage(activity.rootLayout, "Errore durante il parsing CallContaConnessioni", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
					e.printStackTrace();
				}
				break;
			}
			case 15: {
				//GetCausaleCHLZ Response
				try {
					JSONObject obj = new JSONObject(response);

					// history is cleared only after the reply has parsed as an object. A reply
					// that is not JSON leaves the previous entries in place. A failure partway
					// through the loop leaves some entries stored.
					StockState.history.clear();

					// Each key of the response object becomes one causale entry. An empty object
					// makes names() return null and leaves the list empty.
					for (int i = 0; obj.names() != null && i < obj.names().length(); i++) {
						String key = obj.names().get(i).toString();
						String causale = obj.getString(key);
						StockState.history.add(new CausaleEntry(key, causale));
					}

					// Both calls run only after the causali are stored. countConnections is the
					// last step of the chain begun by the code 11 reply.
					RepositioningFragment2.updateMultiSessionVisibility(activity);
					RepositioningFragment2.countConnections(activity);

				} catch (JSONException e) {
					// An empty body fails to parse as an object. It is reported as no causale
					// being available for the company, rather than as a parse error.
					if (TextUtils.isEmpty(response)) {
						AppUtils.showMessage(activity.rootLayout, "Nessuna Causale Disponibile per l'azienda.", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
					} else {
						AppUtils.showMessage(activity.rootLayout, "Errore durante il parsing GetCausaleCHLZ", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
					}
					e.printStackTrace();
				}
				break;
			}
			case 18: {
				// VrfDispLczPartenza risposta
				try {
					JSONArray array = new JSONArray(response);
					// Each row names a shelf and article whose available quantity falls short. For
					// example, two rows produce one red message of two lines, and the confirm
					// button is enabled again. An empty array means nothing is short, and the flow
					// moves on to the massive-completeness check.
					if (array.length() > 0) {
						String message = "";
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							String scaffale = obj.getString("Scaffale");
							String articolo = obj.getString("Articolo");
							String qtaDisponibile = obj.getString("QtaDisponibile");
							String qtaRichiesta = obj.getString("QtaRichiesta");
							message = message + "Errore su scaffale [" + scaffale + "]";
							message = message + " per Articolo [" + articolo + "]";
							message = message + " Qta Richiesta [" + qtaRichiesta + "]";
							message = message + " Qta Disponibile [" + qtaDisponibile + "]";
							message = message + "\n";
						}
						AppUtils.showMessage(activity.rootLayout, message, Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
						RepositioningFragment2.enableConfirmButton(activity);
					} else {
						RepositioningFragment2.checkMassiveComplete(activity);
					}
				} catch (JSONException e) {
					AppUtils.showMessage(activity.rootLayout, "Errore durante il parsing VrfDispLczPartenza", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
					e.printStackTrace();
					RepositioningFragment2.enableConfirmButton(activity);
				}
				break;
			}
			case 20: {
				// IsMassivoCompleto risposta
				try {
					JSONObject obj = new JSONObject(response);
					String retValue = obj.getString("RetValue");
					String retDescr = obj.getString("RetDescr");

					// RetValue "0" saves directly. A value of "1" means the massive pick is
					// incomplete. With XSPUMASS at "1" the save is refused. Otherwise a dialog
					// lets the user choose, through ConfirmClickListener with 0 for NO and 1 for
					// SI. Any other value does nothing here.
					if (retValue.equals("0")) {
						activity.saveMelmetro();
					} else if (retValue.equals("1")) {
						if (AppConfig.getConfig("XSPUMASS").equals("1")) {
							AppUtils.showMessage(activity.rootLayout, "Impossibile procedere, prelievo massivo incompleto [" + StockState.filter + "]", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
							RepositioningFragment2.enableConfirmButton(activity);
						} else {
							final AlertDialog.Builder dialog = new AlertDialog.Builder(activity.activity);
							dialog.setCancelable(false);
							dialog.setMessage("ATTENZIONE, il prelievo Massivo è incompleto, vuoi davvero proseguire?");
							dialog.setNegativeButton("NO", new ConfirmClickListener(this, 0));
							dialog.setPositiveButton("SI", new ConfirmClickListener(this, 1));
							dialog.show();
						}
					}
				} catch (JSONException e) {
					AppUtils.showMessage(activity.rootLayout, "Errore durante il parsing IsMassivoCompleto", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
					e.printStackTrace();
					RepositioningFragment2.enableConfirmButton(activity);
				}
				break;
			}
			default: {
				//ChiudiPosizionamento response
				try {
					// A non-empty array means picks are still open that closing would discard. SI
					// must then be confirmed through DialogClickHandler code 7. NO has no listener
					// and only dismisses the dialog. An empty array closes the positioning at
					// once.
					JSONArray array = new JSONArray(response);
					if (array.length() > 0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(activity.activity);
						builder.setCancelable(false);
						builder.setMessage("ATTENZIONE: tutti i prelievi andranno persi.\nProseguire?");
						builder.setNeutralButton("NO", null);
						builder.setPositiveButton("SI", new DialogClickHandler(7, this));
						builder.show();
					} else {
						RepositioningFragment2.closeMelmetro(activity);
					}
				} catch (JSONException e) {
					AppUtils.showMessage(activity.rootLayout, "Errore durante il parsing ChiudiPosizionamento", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
					e.printStackTrace();
				}
				break;
			}
		}
	}
}
