/*
 * One callback class serving three roles for PickingFragment: result handler for launched
 * activities, and success and error listener for Volley requests. The integer passed at
 * construction picks the branch in whichever method the framework calls, so each instance is built
 * for one role and one call. Indexes pair up across roles: for example, case 5 of onActivityResult
 * sends a request answered by case 15 on success and case 22 on failure. Branches share state
 * through the owner fragment (its views, currentRow and follow-up methods), the static
 * MelmetroState fields and AppUtils.currentActivity.
 */
package app.picking;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import requests.JsonRequest;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.handlers.StringUtils;
import app.almelio.AppUtils;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import app.ui.ReaderCodeInput;

public final class PickingCallbacks
        implements ActivityResultCallback<ActivityResult>, Response.Listener<String>, Response.ErrorListener {
    /**
     * Read by all three callback methods; an index with no case in the method actually invoked
     * falls to that method's default branch, so 15 handed over as an error listener would report
     * the ArticoloNotFoundInMelmetro failure.
     */
    public final int caseIndex;
    public final PickingFragment owner;

    public PickingCallbacks(PickingFragment owner, int caseIndex) {
        this.caseIndex = caseIndex;
        this.owner = owner;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        switch (caseIndex) {
            case 0:
                // The reader only gets a new ReaderCodeInput when AppUtils.eltevio already exists;
                // otherwise the result is ignored.
                if (AppUtils.eltevio != null) {
                    AppUtils.eltevio.dataListener = new ReaderCodeInput(owner.activity);
                }
                return;
            case 1:
                // Neither the result code nor the returned data is read, so any return from the
                // launched activity resets the article.
                owner.resetArticle();
                return;
            case 5:
                final Intent data2 = result.getData();
                // With no returned intent, nothing is saved and no request is sent.
                if (data2 != null) {
                    String v = data2.getStringExtra(MelmetroState.codiceVettoreKey);

                    // currentRow must be non-null here, since its code becomes the CodLungo
                    // parameter.
                    String lungo = owner.currentRow.code;
                    // Both preference values default to an empty string, so missing settings give
                    // empty Operatore and Hostname parameters rather than an error.
                    String operatore = AppUtils.getPreferences(AppUtils.currentActivity).getString("Username", "");
                    String postazione = AppUtils.getPreferences(AppUtils.currentActivity).getString("MacAddress", "");

                    final StringBuilder query;
                    // The query lists CodVettore, CodLungo, ListaPrel, Operatore and Hostname in
                    // that order; the values from the intent, the row, MelmetroState.prelMovId and
                    // preferences are inserted as they are, with no encoding done in this method.
                    query = StringUtils.buildPath(
                            "/AndroidMelmetroPrelievo.svc/SetVettore?" +
                                    "&CodVettore=", v, "&CodLungo=",
                            lungo, "&ListaPrel="
                    );
                    StringUtils.appendAll(query, MelmetroState.prelMovId, "&Operatore=",
                            operatore, "&Hostname=");
                    query.append(postazione);
                    final String saveVettoreUrl = AppUtils.buildUrl(AppUtils.currentActivity,
                            query.toString());
                    // A success reply is handled by case 15 of onResponse, and a failure by case
                    // 22 of onErrorResponse.
                    JsonRequest req2 = new JsonRequest(saveVettoreUrl,
                            new PickingCallbacks(owner, 15),
                            new PickingCallbacks(owner, 22));
                    req2.retryPolicy = AppUtils.retryPolicy;
                    AppUtils.enqueue(req2, AppUtils.currentActivity);
                }
                return;
            default:
                // Every index other than 0, 1 and 5 ends here. It shows the AbbassamentiList extra
                // from the returned intent in a green confirmation, and does nothing when no
                // intent comes back.
                final Intent data1 = result.getData();
                if (data1 != null) {
                    String abbList = data1.getStringExtra("AbbassamentiList");

                    AppUtils.showMessage(owner.rootView, StringUtils.concat(
                            "Abbassamenti Confermati con successo. [", abbList, "]"
                    ), 0, android.R.color.holo_green_dark);
                }
                return;
        }
    }

    @Override
    public void onResponse(String response) {
        // Cases 2, 7 and 9 expect a JSON object with RetValue and RetDescr, where RetValue "0"
        // means success; case 13, case 15 and the default expect a JSON array.
        switch (caseIndex) {
            case 2:
                try {
                    // getString throws if either key is missing, which lands in the catch just
                    // like a malformed body.
                    JSONObject jdata = new JSONObject(response);

                    String result = jdata.getString("RetValue");
                    String message = jdata.getString("RetDescr");

                    if (result.equals("0")) {
                        AppUtils.showMessage(owner.rootView, message, 0, android.R.color.holo_green_dark);
                        owner.resetArticle();
                    } else {
                        AppUtils.showMessage(owner.rootView, message, 0, android.R.color.holo_red_dark);
                    }
                    // The switch to tab 1 happens after success and failure alike, but is skipped
                    // when the body cannot be parsed.
                    AppUtils.currentActivity.selectTab(1);
                } catch (JSONException e) {
                    AppUtils.showMessage(owner.rootView,
                            "Errore durante il parsing di DeleteSpunteArticolo.", 0,
                            android.R.color.holo_red_dark);
                    e.printStackTrace();
                }
                return;
            case 7:
                try {
                    JSONObject jdata = new JSONObject(response);

                    String result = jdata.getString("RetValue");
                    String message = jdata.getString("RetDescr");

                    // On success the lot update moves on to owner.updateMatricole, and case 9 in
                    // turn moves on to printing the package label. Each step runs only while the
                    // previous reply is positive.
                    if (result.equals("0")) {
                        final String text = "Aggiornamento Lotti Articolo [" +
                                owner.currentRow.code.trim() + "] Confermato.";
                        AppUtils.showToast(owner.activity, text);
                        AppUtils.setScannerActive(owner.activity, true);
                        owner.updateMatricole();
                    } else {
                        AppUtils.showMessage(owner.rootView, message, 0, android.R.color.holo_red_dark);
                        AppUtils.showMessage(owner.rootView,
                                "Lotti Articolo: " + owner.currentRow.code.trim() + " non caricati.", 0,
                                android.R.color.holo_red_dark);
                        // In cases 7 and 9, every failure path calls enableConfirm, exceptions
                        // included; the success path does not.
                        owner.enableConfirm();
                    }
                } catch (Exception e) {
                    AppUtils.showMessage(owner.rootView, "Errore durante il parsing di UpdateLotti", 0,
                            android.R.color.holo_red_dark);
                    e.printStackTrace();
                    owner.enableConfirm();
                }
                return;
            case 9:
                try {
                    JSONObject jdata = new JSONObject(response);

                    String result = jdata.getString("RetValue");
                    String message = jdata.getString("RetDescr");

                    if (result.equals("0")) {
                        final String text = "Aggiornamento Matricole Articolo [" +
                                owner.currentRow.code.trim() + "] Confermato.";
                        AppUtils.showToast(owner.activity, text);
                        AppUtils.setScannerActive(owner.activity, true);
                        owner.printColloLabel(false, true);
                    } else {
                        AppUtils.showMessage(owner.rootView, message, 0, android.R.color.holo_red_dark);
                        AppUtils.showMessage(owner.rootView,
                                "Matricole Articolo: " + owner.currentRow.code.trim() + " non caricate.", 0,
                                android.R.color.holo_red_dark);
                        owner.enableConfirm();
                    }
                } catch (Exception e) {
                    AppUtils.showMessage(owner.rootView, "Errore durante il parsing di UpdateMatricole", 0,
                            android.R.color.holo_red_dark);
                    e.printStackTrace();
                    owner.enableConfirm();
                }
                return;
            case 13:
                try {
                    // The list is emptied before parsing, so a reply that fails to parse leaves
                    // articleList empty rather than stale.
                    owner.articleList.clear();
                    final JSONArray lista = new JSONArray(response);

                    // The last element's MaxPallet becomes the current package. An empty array
                    // asks for index -1, which makes getJSONObject throw and jumps to the catch
                    // without opening anything.
                    final String maxPallet =
                            lista.getJSONObject(lista.length() - 1).getString("MaxPallet");

                    // L'ultimo collo restituito diventa quello corrente
                    MelmetroState.selectedItem = maxPallet;
                    MelmetroState.firstItem = maxPallet;
                    owner.packageField.setText(maxPallet);

                    // Every MaxPallet, the last one included, is added in reply order: for
                    // [{"MaxPallet":"P1"},{"MaxPallet":"P2"}] the field shows P2 and articleList
                    // holds P1, P2.
                    for (int i = 0; i < lista.length(); i++) {
                        final JSONObject dto = lista.getJSONObject(i);
                        String codice = dto.getString("MaxPallet");
                        owner.articleList.add(codice);
                    }

                    PickingFragment.openCollo(owner);
                } catch (JSONException e) {
                    AppUtils.showMessage(owner.rootView,
                            "Errore durante il parsing di GetLastControimballoFromWS", 0,
                            android.R.color.holo_red_dark);

                    e.printStackTrace();
                }
                return;
            case 15:
                try {
                    final JSONArray ret = new JSONArray(response);
                    // Only the first element's Result is read, and it is parsed as an integer
                    // count of saved rows.
                    final String result = ret.getJSONObject(0).getString("Result");
                    final int saved = Integer.parseInt(result);

                    // A positive count reloads the carrier for the current row; a count of zero or
                    // less shows a red notice in the activity's messageLayout rather than
                    // owner.rootView.
                    if (saved > 0) {
                        PickingFragment.loadVettore(
                                owner, owner.currentRow
                        );
                    } else {
                        AppUtils.showMessage(AppUtils.currentActivity.messageLayout,
                                "Nessuna riga di lista di prelievo modificata.",
                                0, android.R.color.holo_red_dark);
                    }
                } catch (JSONException e) {
                    AppUtils.showMessage(AppUtils.currentActivity.messageLayout,
                            "Errore durante il parsing di SaveVettore.",
                            0, android.R.color.holo_red_dark);

                    e.printStackTrace();
                }
                return;
            default:
                try {
                    final JSONArray arr = new JSONArray(response);

                    // The carrier lookup must match exactly one row. More than one row shows an
                    // error with duration -2 and writes ERROR, none writes a placeholder, and one
                    // writes Codice and RagioneSociale joined by " - ", e.g. 07 and Nord give "07
                    // - Nord".
                    if (arr.length() > 1) {
                        AppUtils.showMessage(owner.rootView,
                                "L'articolo è presente in lista di prelievo con vettori differenti, questa casistica al momento non è gestita.",
                                -2, android.R.color.holo_red_dark);
                        owner.packageCountText.setText("ERROR");
                    } else if (arr.length() == 0) {
                        owner.packageCountText.setText("-Vettore Non Presente-");
                    } else if (arr.length() == 1) {
                        final JSONObject vet = arr.getJSONObject(0);
                        String codice = vet.getString("Codice");
                        String ragsoc = vet.getString("RagioneSociale");
                        owner.packageCountText.setText(codice + " - " + ragsoc);
                    }

                } catch (JSONException e) {
                    AppUtils.showMessage(owner.rootView,
                            "Errore durante il parsing di GetVettore.",
                            0, android.R.color.holo_red_dark);

                    e.printStackTrace();
                }
                return;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Every branch logs the stack trace and shows a red message naming the failed call. Only
        // 4, 6, 8, 10 and 11 also call enableConfirm; for the other calls the confirm control is
        // left as it was.
        switch (caseIndex) {
            case 3:
                error.printStackTrace();
                AppUtils.showMessage(owner.rootView, "Errore durante la chiamata DeleteSpunteArticolo.", 0,
                        android.R.color.holo_red_dark);
                return;
            case 4:
                AppUtils.showMessage(owner.rootView, "Errore durante la chiamata UpdSpunte", 0,
                        android.R.color.holo_red_dark);
                error.printStackTrace();
                owner.enableConfirm();
                return;
            case 6:
                AppUtils.showMessage(owner.rootView, "Errore durante la chiamata SegnalaNoPrelievo", 0,
                        android.R.color.holo_red_dark);
                error.printStackTrace();
                owner.enableConfirm();
                return;
            case 8:
                AppUtils.showMessage(owner.rootView, "Errore durante la chiamata UpdateLotti", 0,
                        android.R.color.holo_red_dark);
                error.printStackTrace();
                owner.enableConfirm();
                return;
            case 10:
                AppUtils.showMessage(owner.rootView, "Errore durante la chiamata UpdateMatricole", 0,
                        android.R.color.holo_red_dark);
                error.printStackTrace();
                owner.enableConfirm();
                return;
            case 11:
                AppUtils.showMessage(owner.rootView, "Errore durante la chiamata StampaEtichettaCollo", 0,
                        android.R.color.holo_red_dark);
                error.printStackTrace();
                owner.enableConfirm();
                return;
            case 14:
                error.printStackTrace();
                AppUtils.showMessage(owner.rootView, "Errore durante la chiamata GetLastControimballoFromWS", 0,
                        android.R.color.holo_red_dark);
                return;
            case 16:
            // 16 and 17 share one message, which points to the article search and network
            // connectivity.
            case 17:
                error.printStackTrace();
                AppUtils.showMessage(owner.rootView,
                        "Errore durante la ricerca degli articoli. Verificare la connettività di rete.", 0,
                        android.R.color.holo_red_dark);
                return;
            case 18:
                error.printStackTrace();
                AppUtils.showMessage(owner.rootView, "Errore durante la chiamata CheckImeiArticolo", 0,
                        android.R.color.holo_red_dark);
                return;
            case 19:
                error.printStackTrace();
                AppUtils.showMessage(owner.rootView, "Errore durante la procedura GetArtInMelmetro.", 0,
                        android.R.color.holo_red_dark);
                return;
            case 21:
                error.printStackTrace();
                AppUtils.showMessage(owner.rootView, "Errore durante la chiamata GetVettore.", 0,
                        android.R.color.holo_red_dark);
                return;
            case 22:
                error.printStackTrace();
                AppUtils.showMessage(owner.rootView, "Errore durante la chiamata SaveVettore.", 0,
                        android.R.color.holo_red_dark);
                return;
            default:
                // Any index without its own case, e.g. 0 or 20, reports the
                // ArticoloNotFoundInMelmetro call.
                error.printStackTrace();
                AppUtils.showMessage(owner.rootView,
                        "Errore durante la chiamata ArticoloNotFoundInMelmetro.",
                        0, android.R.color.holo_red_dark);
                return;
        }
    }
}
