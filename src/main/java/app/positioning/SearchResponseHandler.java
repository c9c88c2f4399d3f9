/*
 * Handles the replies of three calls made by the repositioning fragment: the article search for
 * mode 0, the positioning save for mode 1, and the positioning close for any other mode. Search
 * rows are collected into StockState.extraItems. Zero, one or several matches then lead to a
 * not-found message, a location check for the single article, or the ShowArticoliActivity picker.
 * The save reply re-enables the confirm button and goes on to printer loading or the add-another
 * prompt. The close reply finishes the hosting activity with result code 33. For the search,
 * hostName is the text that was searched, and userName is passed on to checkArticleLocation.
 */
package app.positioning;

import app.core.AppConfig;
import com.android.volley.Response;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.melraren.oasispunta.ShowArticoliActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


import app.almelio.AppUtils;
import app.almelio.SearchResultMode;

public final class SearchResponseHandler implements Response.Listener<String> {
	public final int mode;
	public final RepositioningFragment2 activity;
	public final String hostName;
	public final String userName;

	public SearchResponseHandler(RepositioningFragment2 activity, String hostName, String userName, int mode) {
		this.mode = mode;
		this.activity = activity;
		this.hostName = hostName;
		this.userName = userName;
	}

	@Override
	public final void onResponse(String result) {
		switch (mode) {
			case 0: {
				//SearchArticolo Response
				RepositioningFragment2 activity = this.activity;
				try {
					// extraItems is cleared before parsing, so a reply that fails to parse or has
					// no rows leaves no earlier matches behind.
					StockState.extraItems.clear();

					JSONArray array = new JSONArray(result);
					if (array.length() > 0) {

						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							String description = obj.getString("artCodLungo");
							String info = obj.getString("artDescrizione");
							String id = obj.getString("artCodice");

							String input = obj.getString("Input");
							String quantita = obj.getString("Quantita");
							String altezza = obj.getString("Altezza");
							String lunghezza = obj.getString("Lunghezza");
							String profondita = obj.getString("Profondita");
							String peso = obj.getString("Peso");
							String qtaImballo = obj.getString("QuantitaImb");
							String flottoFor = obj.getString("FLottoFor");
							String marchio = obj.getString("Marchio");
							String unitaImballo = obj.getString("artUnitaImballo");
							ArticleItem2 articleItem = new ArticleItem2(description, info, id, quantita, qtaImballo, marchio);
							// Rows whose artCodice is empty or "NULL" are skipped. A "ZZZZZ" code
							// means long-code search is disabled. The method then returns at once,
							// so rows added before it stay in extraItems and no count-based step
							// runs.
							if (!id.equals("NULL") && !TextUtils.isEmpty(id)) {
								if (id.equals("ZZZZZ")) {
									AppUtils.showMessage(activity.rootLayout, "Ricerca tramite Codice Lungo Articolo Disabilitata. [" + description + "]", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
									return;
								} else {
									StockState.extraItems.add(articleItem);
								}
							}
						}

						ArrayList<ArticleItem2> items = StockState.extraItems;
						// For example, three rows of which one has artCodice "NULL" leave two
						// matches and open the picker. One valid row becomes selectedItem
						// directly.
						switch (items.size()) {
							case 0: {
								AppUtils.showMessage(activity.rootLayout, "Nessun Articolo trovato. [" + hostName + "]", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
								activity.articleInput.setText("");
								// The extra message appears only when the searched text looks like
								// a barcode and StockState.selectedIndex is above 0.
								if (AppUtils.isBarcode(hostName) && StockState.selectedIndex > 0) {
									AppUtils.showMessage(activity.rootLayout, "Funzionalità caricamento barcode non implementata, contattare Nordlab Software", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
								}
								break;
							}
							case 1: {
								activity.selectedItem = items.get(0);
								RepositioningFragment2.checkArticleLocation(activity, userName, false);
								break;
							}
							default: {
								Intent intent = new Intent(activity.getActivity(), ShowArticoliActivity.class);
								intent.putExtra("ModeArt", SearchResultMode.NoQuantity);
								// The picker is started from the hosting activity rather than the
								// fragment, with request code 3, so its result reaches that
								// activity's onActivityResult.
								activity.getActivity().startActivityForResult(intent, 3);
								break;
							}
						}
					} else {
						AppUtils.showMessage(activity.rootLayout, "Nessun articolo trovato. [" + hostName + "]", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
						activity.articleInput.setText("");
					}
				} catch (JSONException e) {
					AppUtils.showMessage(activity.rootLayout, "Errore durante il parsing SearchArticolo", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
					e.printStackTrace();
				}

				break;
			}
			case 1: {
				//DefSendPosizionamento Response
				RepositioningFragment2 activity = this.activity;
				try {
					JSONObject obj = new JSONObject(result);
					String retValue = obj.getString("RetValue");
					String retDescr = obj.getString("RetDescr");

					// The confirm button is re-enabled on every outcome of this reply. On success,
					// the message shows StockState.filter as the id. When XSPUPOSC is "1",
					// RetDescr is passed to loadPrinters; otherwise the flow goes to the
					// add-another prompt.
					if (retValue.equals("0")) {
						RepositioningFragment2.enableConfirmButton(activity);
						String string = "Salvataggio posizionamento riuscito. [ID: " + StockState.filter + "] [HostName: " + hostName + "] [User: " + userName + "]";
						AppUtils.showMessage(activity.rootLayout, string, Toast.LENGTH_SHORT, android.R.color.holo_green_dark);
						if (AppConfig.getConfig("XSPUPOSC").equals("1")) {
							RepositioningFragment2.loadPrinters(activity, retDescr);
						} else
							RepositioningFragment2.askAddAnother(activity);
					} else {
						AppUtils.showMessage(activity.rootLayout, retDescr, Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
						RepositioningFragment2.enableConfirmButton(activity);
					}
				} catch (JSONException e) {
					AppUtils.showMessage(activity.rootLayout, "Errore durante il parsing DefSendPosizionamento", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
					e.printStackTrace();
					RepositioningFragment2.enableConfirmButton(activity);
				}

				break;
			}
			default: {
				//DefChiudiPosizionamento Response
				RepositioningFragment2 activity = this.activity;
				try {
					JSONObject obj = new JSONObject(result);

					String retValue = obj.getString("RetValue");
					String retDescr = obj.getString("RetDescr");

					if (retValue.equals("0")) {

						// The closing message travels back in the PosizionamentoResult extra with
						// result code 33. A refusal from CallContaConnessioni uses result code 28
						// instead.
						AppUtils.currentActivity.getIntent().putExtra("PosizionamentoResult", "Chiusura posizionamento riuscita. [ID: " + StockState.filter + "] [HostName: " + hostName + "] [User: " + userName + "]");
						AppUtils.currentActivity.setResult(33, AppUtils.currentActivity.getIntent());
						AppUtils.currentActivity.finish();
					} else {
						AppUtils.showMessage(activity.rootLayout, retDescr, Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
					}
				} catch (JSONException e) {
					AppUtils.showMessage(activity.rootLayout, "Errore durante il parsing DefChiudiPosizionamento", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
					e.printStackTrace();
				}
				break;
			}
		}
	}
}
