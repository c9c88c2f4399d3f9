/*
 * Handles successful Volley responses for ArticleCheckFragment, with kind picking one of three
 * flows and value and flag carrying per-request data. Kind 0 applies a RAEE type once the server
 * confirms it and then adds quantity. Kind 1 reports whether a print-queue insert succeeded and
 * then calls afterSaveRow in every outcome. Any other kind looks up a scanned article, logs it
 * when found, selects it on the fragment and can add a quantity automatically. In kinds 0 and 1, a
 * Result of "0" counts as success.
 */
package app.almelio;

import app.core.AppConfig;
import app.core.AppGlobals;
import android.widget.Toast;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public final class RaeeResponseHandler implements Response.Listener<String> {
    public final int kind;
    public final ArticleCheckFragment activity;
    /**
     * Meaning depends on kind: the RAEE code for kind 0, the piece count shown in kind 1 messages,
     * and the scanned code for other kinds.
     */
    public final String value;
    /**
     * Passed on to addQuantity or afterSaveRow; for article lookups, true stops the automatic
     * quantity add.
     */
    public final boolean flag;

    public RaeeResponseHandler(ArticleCheckFragment activity, String value, boolean flag, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.value = value;
        this.flag = flag;
    }

    @Override
    public final void onResponse(String response) {
        switch (kind) {
            case 0: {
                try {
                    JSONArray json = new JSONArray(response);

                    // Every element is handled, so each one produces its own message and, on "0",
                    // its own addQuantity call; an empty array does neither and leaves the
                    // quantity buttons as they are.
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject n = json.getJSONObject(i);
                        String result = n.getString("Result");

                        if (result.equals("0")) {
                            // The type is stored on the article only after the server accepts it,
                            // and before the quantity is added.
                            activity.currentArticle.raeeType = value;

                            AppUtils.showMessage(activity.messageLayout, "Impostata correttamente tipologia RAEE [" +
                                    AppUtils.describeRaee(value) + "] su art." + activity.currentArticle.code.trim() +
                                    " [" + activity.currentArticle.groupId + " - " + activity.currentArticle.rowNumber + "]", Toast.LENGTH_SHORT, android.R.color.holo_green_dark);

                            activity.addQuantity(flag);
                        } else {
                            AppUtils.showMessage(activity.messageLayout, result, Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                            activity.enableQuantityButtons();
                        }
                    }
                } catch (JSONException e) {
                    AppUtils.showMessage(activity.messageLayout, "Errore durante il parsing di setRaeeRiga.", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                    activity.enableQuantityButtons();
                    e.printStackTrace();
                }
                break;
            }
            case 1: {
                try {
                    // A literal empty array is checked before parsing, since getJSONObject(0)
                    // would otherwise throw and report a parse error instead of the queue message.
                    if (response.equals("[]")){
                        AppUtils.showMessage(activity.messageLayout, "Errore durante l''aggiunta In Stampa o etichetta già in coda di stampa [" +
                                activity.currentArticle.code.trim() + " - " + value + "pz]", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                    } else {
                        JSONArray json = new JSONArray(response);
                        JSONObject n = json.getJSONObject(0);
                        String result = n.getString("Result");

                        if (result.equals("0")) {
                            AppUtils.showMessage(activity.messageLayout, "Inserito in Coda di Stampa [" + activity.currentArticle.code.trim() + " - " +
                                    value + "pz]", Toast.LENGTH_SHORT, android.R.color.holo_green_dark);
                        } else {
                            AppUtils.showMessage(activity.messageLayout, "Errore durante l''aggiunta In Stampa o etichetta già in coda di stampa [" +
                                    activity.currentArticle.code.trim() + " - " + value + "pz]", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                        }
                    }
                    // afterSaveRow runs whether the insert succeeded or not, and the catch below
                    // calls it too, so the fragment always continues after this request.
                    activity.afterSaveRow(flag);
                } catch (JSONException e) {
                    AppUtils.showMessage(activity.messageLayout, "Errore durante il parsing per l''aggiunta In Stampa [" +
                            activity.currentArticle.code.trim() + " - " + value + "pz]", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                    activity.afterSaveRow(flag);
                    e.printStackTrace();
                }
                break;
            }
            default: {
                try {
                    // Only the first element of the array is used.
                    JSONObject json = (JSONObject) new JSONArray(response).get(0);

                    // All fields are parsed before Num is checked, so a missing GiacMag or DispMag
                    // lands in the catch even when Num is 0. Comma decimals are converted first,
                    // e.g. "3,0" becomes 3.0.
                    int num = Integer.parseInt(json.getString("Num"));
                    String artCodice = json.getString("artCodice");
                    double giacMag = Double.parseDouble(json.getString("GiacMag").replace(",", "."));
                    double dispMag = Double.parseDouble(json.getString("DispMag").replace(",", "."));
                    // UnitaImballo is optional and defaults to 0; it is passed to selectArticle as
                    // the last argument.
                    double ssMag = Double.parseDouble(json.optString("UnitaImballo", "0").replace(",", "."));

                    if (num > 0) {
                        // Article Found
                        AppGlobals.logFoundArticle(value, AppUtils.getMovId(), AppUtils.formatDate(AppUtils.currentDate()), AppUtils.getPreferences(AppUtils.context).getString("MacAddress", ""),
                                AppUtils.getPreferences(AppUtils.context).getString("Username", ""), AppUtils.context, AppUtils.deviceName());
                        // Clears the scan field so the next code can be entered.
                        activity.imeiInput.setText("");
                        if (AppConfig.level == 2) {
                            // Get All Article Locations
                            ArticleCheckFragment.loadLocations(activity, artCodice);
                        }

                        // A false return goes with the message that the checked quantity already
                        // equals the document quantity; a true return triggers an automatic add
                        // only when autoSwitch is on and flag is false.
                        if (ArticleCheckFragment.selectArticle(activity, artCodice, giacMag, dispMag, "", "", 0.0,
                        0.0, "", ssMag)) {
                            if (activity.autoSwitch.isChecked() && !flag)
                                activity.addQuantity(false);
                        } else {
                            AppUtils.showMessage(activity.messageLayout, "La quantità Spuntata di questo articolo è già uguale alla quantità in Bolla. [" + activity.currentArticle.code.trim() + "]", Toast.LENGTH_SHORT, android.R.color.holo_orange_dark);
                        }
                    } else {
                        // Article not in list
                        ArticleCheckFragment.handleUnknownArticle(activity, value, false);
                    }
                } catch (JSONException | NumberFormatException e) {
                    AppUtils.showMessage(activity.messageLayout, "Errore durante il parsing dell'articolo. [" + value + "]", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                    e.printStackTrace();
                }
            }
        }
    }
}
