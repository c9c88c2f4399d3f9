/*
 * Receives the replies and failures of the stocktake fragment's server calls. kind names the call,
 * and detail is text added to the messages. Kind 0 reads a GetArticoli article list into the
 * shared AppUtils.articles and picks the next step by how many articles came back. Kind 3 reads
 * the result of adding an IMEI, and any other kind reads a DeleteAllImei result. Errors are mapped
 * by a separate switch, so one kind can get different labels in the two callbacks.
 */
package app.calvario;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import android.content.Intent;

import com.melraren.oasispunta.ShowArticoliActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.Article;
import app.almelio.AppUtils;
import app.almelio.SearchResultMode;

public final class ServerResponseHandler implements Response.Listener<String>, Response.ErrorListener {

    public final StocktakeFragment host;
    public final String detail;
    public final int kind;

    public ServerResponseHandler(StocktakeFragment host, String detail, int kind) {
        this.kind = kind;
        this.host = host;
        this.detail = detail;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Kinds 1, 2 and 4 have their own messages; kind 3 and any other value, including 0,
        // report a DeleteAllImei failure. Only kind 4 also resets the scan buttons.
        switch (this.kind) {
            case 1:
                AppUtils.showMessage(this.host.rootView, "Errore nella chiamata GetArticoli [" + this.detail + "]", 0, android.R.color.holo_red_dark);
                error.printStackTrace();
                return;
            case 2:
                AppUtils.showMessage(this.host.rootView, "Errore nella chiamata CheckArt [" + this.detail + "]", 0, android.R.color.holo_red_dark);
                error.printStackTrace();
                return;
            case 3:
            default:
                AppUtils.showMessage(this.host.rootView, "Errore nella chiamata DeleteAllImei [" + this.detail + "]", 0, android.R.color.holo_red_dark);
                error.printStackTrace();
                return;
            case 4:
                error.printStackTrace();
                StocktakeFragment host = this.host;
                AppUtils.showMessage(host.rootView, "Errore durante l''aggiunta del codice IMEI. [" + host.article.codiceLungo + "] [" + this.detail + "]", 0, android.R.color.holo_red_dark);
                host.resetScanButtons();
                return;
        }
    }

    @Override
    public void onResponse(String str) {
        switch (this.kind) {
            case 0: {
                String detail = this.detail;
                StocktakeFragment host = this.host;
                try {
                    JSONArray jsonArray = new JSONArray(str);
                    // The shared list is cleared before filling, so it holds only this reply's
                    // articles. Each Article gets zero and empty-string values for the fields the
                    // reply does not supply.
                    AppUtils.articles.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        AppUtils.articles.add(new Article(0.0d, 0.0d, jsonObject.getString("artCodice"), jsonObject.getString("artCodLungo"), jsonObject.getString("artDescrizione"), jsonObject.getString("artCodCommerciale"), jsonObject.getString("mchDescrizione"), "", "", "", 0, 0, "", ""));
                    }
                    // Dispatch by count: 0 reports nothing found, and exactly 1 goes straight to
                    // checkArticle with its code and trimmed long code. 2 to 100 open
                    // ShowArticoliActivity through scanLauncher, and more than 100, such as 101,
                    // only shows a too-many message.
                    if (AppUtils.articles.size() > 0) {
                        if (AppUtils.articles.size() != 1) {
                            if (AppUtils.articles.size() > 100) {
                                AppUtils.showMessage(host.rootView, "La ricerca ha restituito troppi articoli. [" + AppUtils.articles.size() + "]", 0, android.R.color.holo_red_dark);
                            } else {
                                Intent intent = new Intent(AppUtils.currentActivity, ShowArticoliActivity.class);
                                intent.putExtra("ModeArt", SearchResultMode.NoQuantity);
                                host.scanLauncher.launch(intent);
                            }
                        } else {
                            StocktakeFragment.checkArticle(host, ((Article) AppUtils.articles.get(0)).code, ((Article) AppUtils.articles.get(0)).longCode.trim());
                        }
                    } else {
                        AppUtils.showMessage(host.rootView, "Nessun articolo Trovato. [" + detail + "]", 0, android.R.color.holo_red_dark);
                    }
                } catch (JSONException e) {
                    // Articles are added as they parse, so a malformed reply can leave
                    // AppUtils.articles partly filled.
                    AppUtils.showMessage(host.rootView, "Errore nel parsing - GetArticoli. [" + detail + "]", 0, android.R.color.holo_red_dark);
                    e.printStackTrace();
                }
                return;
            }
            case 3: {
                StocktakeFragment host = this.host;
                String detail = this.detail;
                try {
                    JSONObject jsonObject = new JSONArray(str).getJSONObject(0);
                    String result = jsonObject.getString("Result");
                    String retDesc = jsonObject.getString("RetDesc");
                    // Only Result "A01" counts as success, and success clears the IMEI field. Any
                    // other code shows the server's RetDesc with the article and detail.
                    boolean isSuccess = result.equals("A01");
                    if (isSuccess) {
                        AppUtils.showMessage(host.rootView, "IMEI aggiunto correttamente. [" + host.article.codiceLungo.trim() + "] [" + detail + "]", -1, android.R.color.holo_green_dark);
                        host.imeiInput.getText().clear();
                    } else {
                        AppUtils.showMessage(host.rootView, retDesc + "\n [" + host.article.codiceLungo.trim() + "] [" + detail + "]", 0, android.R.color.holo_red_dark);
                    }
                    // resetInput runs on success, on failure and again on a parse error, so the
                    // inputs are reset whatever the outcome.
                    host.resetInput();
                } catch (JSONException e) {
                    e.printStackTrace();
                    host.resetInput();
                }
                return;
            }
            default: {
                StocktakeFragment host2 = this.host;
                try {
                    // Kinds other than 0 and 3 end here. Result "0" reports the IMEI deletion and
                    // closes through saveAndClose; any other value only shows the failure.
                    if (((JSONObject) new JSONArray(str).get(0)).getString("Result").equals("0")) {
                        AppUtils.showMessage(host2.rootView, "Cancellazione eventuali Imei effettuata. [" + host2.article.codiceLungo.trim() + "]", 0, android.R.color.holo_green_dark);
                        StocktakeFragment.saveAndClose(host2);
                    } else {
                        AppUtils.showMessage(host2.rootView, "Cancellazione eventuali Imei Fallita. [" + host2.article.codiceLungo.trim() + "]", 0, android.R.color.holo_red_dark);
                    }
                } catch (JSONException e) {
                    AppUtils.showMessage(host2.rootView, "Errore nel parsing - DeleteAllImei. [" + this.detail + "]", 0, android.R.color.holo_red_dark);
                    e.printStackTrace();
                }
                return;
            }
        }
    }
}
