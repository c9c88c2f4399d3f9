/*
 * Handles string replies from three different requests, and variant selects which one. Variant 0
 * loads a location's articles into RepositioningFragment2 on RetValue 0. Variant 1 adds a searched
 * movement to the SceltaDTTVettori list. Any other value matches a scanned article in
 * ArticleCheckFragment. target and extra are cast to the types each variant expects, so they must
 * be paired correctly or the cast throws. Each branch reports errors on its own screen's layout
 * and catches JSON parse failures itself.
 */
package app.positioning;

import com.android.volley.Response;

import app.core.AppConfig;
import app.core.AppGlobals;
import app.core.Article;
import app.delivery.Movement;
import app.delivery.MovementRegistry;
import app.selection.ArticleGroup;
import app.selection.Selection;
import app.almelio.AppUtils;
import app.almelio.ArticleCheckFragment;

import com.melraren.oasispunta.MelmetroVettori.SceltaDTTVettori;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SearchCallback implements Response.Listener<String> {
    public final int variant;
    public final Object target;
    /**
     * Holds the location code (String) for variant 0, the searched movement code for variant 1,
     * and the scanned Article otherwise.
     */
    public final Object extra;
    /**
     * Its meaning depends on variant: it is passed to loadArticlesInLocation for 0, allows
     * reopening the camera scanner for 1, and otherwise suppresses the automatic addQuantity.
     */
    public boolean flag;

    public SearchCallback(Object target, Serializable extra, boolean flag, int indexValue) {
        this.variant = indexValue;
        this.target = target;
        this.extra = extra;
        this.flag = flag;
    }

    //=== ResponseListener =====================================================
    @Override
    public void onResponse(String response) {
        JSONObject result;
        String retValue;
        String retDescr;
        switch (this.variant) {
            case 0:
                RepositioningFragment2 rf = (RepositioningFragment2) this.target;
                try {
                    result = new JSONObject(response);
                    retValue = result.getString("RetValue");
                    retDescr = result.getString("RetDescr");
                    // RetValue is compared as text. Any value other than "0" shows RetDescr as the
                    // error, and a missing key of either kind lands in the parse-failure message.
                    if (retValue.equals("0")){
                        rf.loadArticlesInLocation((String) this.extra, this.flag);

                    } else {
                        AppUtils.showMessage(rf.rootLayout, retDescr, 0, android.R.color.holo_red_dark);
                    }
                } catch (JSONException e) {
                    AppUtils.showMessage(rf.rootLayout, "Errore durante il parsing VerificaArticoloMassivo", 0, android.R.color.holo_red_dark);
                    e.printStackTrace();
                }
                break;

            case 1:
                SceltaDTTVettori sdv = (SceltaDTTVettori) this.target;
                //Converting the string to JsonArray
                JSONArray array;
                try {
                    array = new JSONArray(response);
                    String movementCode = (String) this.extra;
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            // Every element is parsed and normalized, but only unlisted movements
                            // change mode, so with several new ones the last movement's state
                            // decides mode.
                            Movement movement = MovementRegistry.parseMovement(object);
                            SceltaDTTVettori.normalizeState(sdv, movement);
                            if (!SceltaDTTVettori.isAlreadyListed(sdv, movement.id)) {
                                // mode is the movement state plus one, so state 1 gives mode 2.
                                sdv.mode = Integer.parseInt(movement.state) + 1;
                                sdv.searchField.getText().clear();
                                AppUtils.showMessage(sdv.rootLayout, "Aggiunto in lista movimento [" + movementCode + "]" + " con stato [" + movement.state + "]", 0, android.R.color.holo_green_dark);

                                // With no hardware scanner and flag set, the scanner reopens
                                // 2 s later, off the reply.
                                if (!AppUtils.isScannerDevice() && this.flag) {
                                    sdv.rootLayout.postDelayed(() -> SceltaDTTVettori.startScanner(sdv), 2000L);
                                }
                            } else {
                                // A listed movement in state 0 or 1 is replaced in place, and the
                                // return skips both the remaining elements and the list reload
                                // below.
                                if (movement.state.equals("0") || movement.state.equals("1")) {
                                    SceltaDTTVettori.replaceMovement(sdv, movement);
                                    return;
                                }
                                AppUtils.showMessage(sdv.rootLayout, "Errore. Movimento già in lista. ["+movementCode+"]", 0, android.R.color.holo_red_dark);
                            }
                        }
                    }
                    else{
                        AppUtils.showMessage(sdv.rootLayout, "Errore. Movimento non trovato, " +
                                "consegnato o trasferito da stesso operatore. ["+movementCode+"]", 0, android.R.color.holo_red_dark);
                    }
                    // Reload the list for the current mode
                    String actualLoad = String.valueOf(sdv.mode - 1);
                    // For example, mode 2 reloads with ("1", "2") while mode 3 reloads with ("2",
                    // "2"). The reload also runs after the not-found and already-listed messages.
                    if (sdv.mode == 2) {
                        sdv.loadMovements(actualLoad, "2");
                    }
                    else {
                        sdv.loadMovements(actualLoad, actualLoad);
                    }

                } catch (JSONException e) {
                    AppUtils.showMessage(sdv.rootLayout, "Errore durante il parsing SearchMovimento", 0, android.R.color.holo_red_dark);
                    e.printStackTrace();
                }
                break;
            default:
                ArticleCheckFragment qc = (ArticleCheckFragment) this.target;
                Article article = (Article) this.extra;
                JSONArray jsonArray;
                try {
                    jsonArray = new JSONArray(response);
                    String articleCode;
                    String articleRow;
                    String movementIdentifier;
                    String raee;
                    double inStock;
                    double available;
                    double quantity;
                    double toPick;
                    double packageSize;
                    int serial1;
                    int serial2;
                    if (jsonArray.length() > 0) {
                        // Only the first element is used; any further rows in the reply are
                        // ignored.
                        JSONObject jsonObj = (JSONObject) jsonArray.get(0);
                        articleCode = jsonObj.getString("mmrArticolo");
                        articleRow = jsonObj.getString("mmrNRiga");
                        movementIdentifier = jsonObj.getString("mmrMovId");
                        raee = jsonObj.getString("RAEE");
                        // Quantities arrive with a comma decimal separator, so "12,5" is parsed as
                        // 12.5. A non-numeric value throws NumberFormatException, which is caught
                        // below.
                        inStock = Double.parseDouble(jsonObj.getString("GiacMag").replace(",", "."));
                        available = Double.parseDouble(jsonObj.getString("DispMag").replace(",", "."));
                        quantity = Double.parseDouble(jsonObj.getString("mmrQtaFStock").replace(",", "."));
                        toPick = Double.parseDouble(jsonObj.getString("mmrQuantita").replace(",", "."));
                        packageSize = Double.parseDouble(jsonObj.getString("artUnitaImballo").replace(",", "."));
                        serial1 = jsonObj.getInt("artImeiE");
                        serial2 = jsonObj.getInt("artImeiU");

                        // The find is logged against the id of the first selection entry, together
                        // with the stored MacAddress and Username preferences, which default to
                        // empty strings when unset.
                        AppGlobals.logFoundArticle(article.code, ((ArticleGroup) Selection.entries.get(0)).id,
                                AppUtils.formatDate(AppUtils.currentDate()),
                                AppUtils.getPreferences(AppUtils.currentActivity).getString("MacAddress", ""),
                                AppUtils.getPreferences(AppUtils.currentActivity).getString("Username", ""),
                                AppUtils.currentActivity, Selection.joinWithPipes());
                        // The IMEI input is cleared before matching, whatever the outcome.
                        qc.imeiInput.setText("");
                        // Article locations are loaded only when AppConfig.level is 2.
                        if (AppConfig.level == 2) {
                            ArticleCheckFragment.loadArticleLocations(qc, articleCode);
                        }

                        // When selectArticle returns false, a non-null currentArticle produces a
                        // warning. Otherwise an XSPUORCA setting of "1" adds the article as
                        // unplanned with the parsed values, and any other setting shows an error.
                        if (!ArticleCheckFragment.selectArticle((ArticleCheckFragment) this.target, articleCode, inStock, available, movementIdentifier,
                                articleRow, quantity, toPick, raee, packageSize)) {
                            if (qc.currentArticle != null) {
                                AppUtils.showMessage(qc.messageLayout, "Articolo con quantità già spuntata [" + qc.currentArticle.commercialCode.trim() + "]" + " - Riga [" + articleRow + "]",
                                        0, android.R.color.holo_orange_dark);
                            } else {
                                if (AppConfig.getConfig("XSPUORCA").equals("1")) {
                                    ArticleCheckFragment.addUnplannedArticle((ArticleCheckFragment) this.target, (Article) this.extra, inStock, available, quantity, toPick,
                                            raee, packageSize, serial1, serial2);
                                } else {
                                    AppUtils.showMessage(qc.messageLayout, "Errore. Articolo non trovato perchè probabilmente già spuntato. " +
                                                    "Verifica nel riepilogo il check sulle differenze",
                                            0, android.R.color.holo_orange_dark);
                                }
                            }
                        } else if (qc.autoSwitch.isChecked() && !this.flag) {
                            qc.addQuantity(false);
                        }
                    } else {
                        // An empty array sends the scanned code to handleUnknownArticle with
                        // false.
                        ArticleCheckFragment.handleUnknownArticle(qc, article.code, false);
                    }
                } catch (JSONException | NumberFormatException e) {
                    // Both JSON errors and the number parsing above end here, and the message
                    // names the article by its commercial code.
                    AppUtils.showMessage(qc.messageLayout, "Errore durante il parsing dell'articolo. [" + article.commercialCode + "]" , 0, android.R.color.holo_red_dark);
                    e.printStackTrace();
                }
                break;

        }

    }
}
