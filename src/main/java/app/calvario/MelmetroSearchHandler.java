/*
 * Handles Volley string replies for two flows, chosen by mode. Mode 0 reads the
 * ClearTotallyMelmetro result for an UscitaFragment, and every other mode parses an article search
 * for an ArticleCheckFragment. The five-argument constructor sets mode and stores the fragment in
 * target, the reopen flag, the host or session string in payload, and the user or search code in
 * extra. The article flow refills the shared AppUtils.articles list. It then branches on the
 * number of rows returned, on config keys and on the current user's text. The other two
 * constructors only fill the fields with a VolleyError or with raw response data.
 */
package app.calvario;

import app.core.AppConfig;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import android.content.Intent;

import com.melraren.oasispunta.ShowArticoliActivity;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.Article;
import app.almelio.AppUtils;
import app.almelio.ArticleCheckFragment;
import app.almelio.SearchResultMode;

public final class MelmetroSearchHandler implements Response.Listener<String> {

	public final Object payload; // stringa, dati grezzi o matrice di bit
	public Object extra; // stringa, mappa degli header, versione o oggetto associato
	public Object target; // frammento, formato, lista degli header o errore
	/**
	 * In mode 0 this flag chooses between resetting the form and finishing the screen. In the
	 * article flow it is passed on to checkSiteArticle or checkArticle.
	 */
	public boolean reopenFlag;
	public int mode;

	@Override
	public void onResponse(String responseString) {
		Object payloadObj = this.payload;
		StringBuilder builder;

		switch (this.mode) {
			case 0:
				UscitaFragment fragment = (UscitaFragment) this.target;
				try {
					JSONArray resultArray = new JSONArray(responseString);
					JSONObject resultObj = resultArray.getJSONObject(0);
					String resultString = resultObj.getString("Result");

					if (resultString.equals("0")) {
						// With reopenFlag, the form is reset and stays open with a green notice
						// naming payload as host and extra as user. Without it, the screen
						// finishes with result 1.
						if (this.reopenFlag) {
							builder = new StringBuilder("Melmetro Chiusa con Successo. Lavoro precedentemente effettuato Cancellato. [Host: ");
							builder.append((String) payloadObj).append("] [User: ").append((String) this.extra).append("]");
							AppUtils.showMessage(fragment.rootView, builder.toString(), 0, android.R.color.holo_green_dark);
							UscitaFragment.resetForm(fragment);
						} else {
							String[] lastSelection = ImeiSession.pendingCodes;
							fragment.finishWithResult(1);
						}
					} else {
						// Any Result other than "0" is shown as an error code. For example, Result
						// "5" gives "Errore nella ClearTotallyMelmetro [ERR:5]".
						builder = new StringBuilder("Errore nella ClearTotallyMelmetro [ERR:");
						builder.append(resultString).append("]");
						AppUtils.showMessage(fragment.rootView, builder.toString(), 0, android.R.color.holo_red_dark);
					}
				} catch (JSONException ex) {
					AppUtils.showMessage(fragment.rootView, "Errore durante il parsing della ClearTotallyMelmetro.", 0, android.R.color.holo_red_dark);
					ex.printStackTrace();
				}
				break;

			case 1:
			default:
				String codice = (String) this.extra;
				try {
					JSONArray resultArray = new JSONArray(responseString);
					// The shared list is cleared first. The catch block clears it again, so a
					// failed parse leaves it empty rather than partly filled, and no message is
					// shown in that case.
					AppUtils.articles.clear();

					for (int i = 0; i < resultArray.length(); i++) {
						JSONObject item = (JSONObject) resultArray.get(i);
						String codice2 = item.getString("artCodice");
						String codiceLungo = item.getString("artCodLungo");
						String descrizione = item.getString("artDescrizione");
						String codiceCommerciale = item.getString("artCodCommerciale");
						String marca = item.getString("mchDescrizione");

						// Only the code, long code, description, commercial code and brand come
						// from the row; the other arguments are zeros and empty strings.
						Article newArticle = new Article(
								0.0, 0.0,
								codice2, codiceLungo, descrizione,
								codiceCommerciale, marca,
								"", "", "", 0, 0, "", ""
						);
						AppUtils.articles.add(newArticle);
					}

					boolean isEmptyResponse = AppUtils.articles.isEmpty();

					ArticleCheckFragment checkFragment = (ArticleCheckFragment) this.target;
					if (isEmptyResponse) {
						String panelKey;
						// Only a 13-character numeric code can reach the barcode dialog. For
						// example, "12345" goes straight to showArticleNotFound. A 13-digit code
						// reaches the dialog only when XDALIAS is "01" and the matching switch
						// allows it.
						if (!AppUtils.isNumeric(codice) || codice.length() != 13) {
							checkFragment.showArticleNotFound(codice, true);
						} else if (AppConfig.getConfig("XDALIAS").equals("01")) {
							boolean iSActive = AppUtils.isAdvancedMode();
							// Advanced mode reads XSPUNEBK, where only "1" opens the barcode
							// dialog. Otherwise XSPUNEBA values "1" and "2" both open it.
							if (iSActive) {
								panelKey = AppConfig.getConfig("XSPUNEBK");
								if (panelKey.equals("1")) {
									ArticleCheckFragment.showBarcodeNotFoundDialog(checkFragment, codice);
								} else {
									checkFragment.showArticleNotFound(codice, true);
								}
							} else {
								panelKey = AppConfig.getConfig("XSPUNEBA");
								if (panelKey.equals("1")) {
									ArticleCheckFragment.showBarcodeNotFoundDialog(checkFragment, codice);
								} else if (AppConfig.getConfig("XSPUNEBA").equals("2")) {
									ArticleCheckFragment.showBarcodeNotFoundDialog(checkFragment, codice);
								} else {
									checkFragment.showArticleNotFound(codice, true);
								}
							}
						} else {
							checkFragment.showArticleNotFound(codice, true);
						}
					} else {
						// A single match is added directly, in the way the melmetro type requires.
						// More than 100 matches shows an error. From 2 to 100 matches opens the
						// picker with request code 3.
						if (AppUtils.articles.size() == 1) {
							// The current user's text picks the check. "DA BACKORDER" checks the
							// code as a back order. "CANTIERI" passes the whole article, the
							// reopen flag and payload as a session string. Any other text uses
							// checkArticle.
							if (AppConfig.currentUser.getText().equals("DA BACKORDER")) {
								Article article = (Article) AppUtils.articles.get(0);
								ArticleCheckFragment.checkBackOrderArticle(checkFragment, article.code);
							} else {
								boolean isCantieri = AppConfig.currentUser.getText().equals("CANTIERI");
								if (isCantieri) {
									Object session = this.payload;
									Article article = (Article) AppUtils.articles.get(0);
									ArticleCheckFragment.checkSiteArticle(checkFragment, article, this.reopenFlag, (String) session);
								} else {
									Article article = (Article) AppUtils.articles.get(0);
									ArticleCheckFragment.checkArticle(checkFragment, article.code, this.reopenFlag);
								}
							}
						} else if (AppUtils.articles.size() > 100) {
							String message = "La ricerca ha restituito troppi articoli. [" + AppUtils.articles.size() + "]";
							AppUtils.showMessage(checkFragment.messageLayout, message, 0, android.R.color.holo_red_dark);
						} else {
							Intent intent = new Intent(checkFragment.mainActivity, ShowArticoliActivity.class);
							intent.putExtra("ModeArt", SearchResultMode.NoQuantity);
							checkFragment.startActivityForResult(intent, 3);
						}
					}
				} catch (JSONException ex) {
					AppUtils.articles.clear();
					ex.printStackTrace();
				}
				break;
		}
	}

	public MelmetroSearchHandler(VolleyError error) {
		// Builds a mode 2 handler that keeps the error in target and leaves payload and extra
		// null.
		this.mode = 2;
		this.reopenFlag = false;
		this.payload = null;
		this.extra = null;
		this.target = error;
	}

	public MelmetroSearchHandler(byte[] rawData, Map headerMap, List headerList, boolean isResponse) {
		this.mode = 1;
		this.payload = rawData;
		this.extra = headerMap;

		if (headerList == null) {
			this.target = null;
		} else {
			// A null headerList leaves target null. Otherwise target is a read-only view of the
			// caller's list, so later changes to that list still show through.
			this.target = Collections.unmodifiableList(headerList);
		}

		this.reopenFlag = isResponse;
	}

	public MelmetroSearchHandler(app.base.BaseFragment fragment, boolean reopen, String host, String user, int mode) {
		this.mode = mode;

		this.target = fragment;
		this.reopenFlag = reopen;

		this.payload = host;
		this.extra = user;
	}

	/**
	 * Throws the given Throwable through an unchecked cast to T, so a checked exception escapes
	 * without being declared. The RuntimeException return type lets a caller write throw
	 * rethrow(e).
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
