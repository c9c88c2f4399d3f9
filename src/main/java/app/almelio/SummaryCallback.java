/*
 * Handles the replies behind the ScanListFragment summary list and also acts as its
 * pull-to-refresh listener. The default reply rebuilds the picked articles into AppUtils.carichi
 * or BackOrderState.pendingItems, or through parseRows, depending on the current user's text. It
 * then shows them or passes on to loadImeis or checkImei. Modes 0 and 2 store IMEI counts in
 * AppUtils.imeiChoices or imeiStocks, and mode 5 stores shelf locations in summary.items. Each of
 * these writes its list before showing items or calling loadLocations. Failures show red messages.
 */
package app.almelio;

import app.core.AppConfig;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.selection.ArticleGroup;
import app.selection.Choice;
import app.selection.Selection;
import app.melmetro.DetailRow;
import backorder.BackOrderState;
import app.core.Article;
import app.core.Carico;
import app.core.ImeiStock;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

// Callback for the summary screen requests; mode selects the request being answered.
public final class SummaryCallback implements Response.Listener<String>, Response.ErrorListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Chooses the branch: errors switch on 1, 3 and a default, and replies switch on 0, 2, 5 and a
     * default.
     */
    public final int mode;
    public final ScanListFragment summary;

    public SummaryCallback(ScanListFragment summary, int mode) {
        this.mode = mode;
        this.summary = summary;
    }

    /**
     * A swipe-down delegates to reloadSummary. In this class the spinner is stopped only by the
     * default error branch and the default parse failure.
     */
    @Override
    public void onRefresh() {
        summary.reloadSummary();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        final ScanListFragment summary = this.summary;
        // Modes 1 and 3 show the same LoadArticoliImei message and leave the refresh spinner
        // running. Every other mode reports LoadRiepilogo and stops the spinner.
        switch (mode) {
            case 1:
                error.printStackTrace();
                AppUtils.showMessage(
                        summary.rootView,
                        "Connessione alla rete Assente. [LoadArticoliImei]",
                        0,
                        android.R.color.holo_red_dark
                );
                break;
            case 3:
                error.printStackTrace();
                AppUtils.showMessage(
                        summary.rootView,
                        "Connessione alla rete Assente. [LoadArticoliImei]",
                        0,
                        android.R.color.holo_red_dark
                );
                break;
            default:
                AppUtils.showMessage(
                        summary.rootView,
                        "Connessione alla rete Assente. [LoadRiepilogo]",
                        0,
                        android.R.color.holo_red_dark
                );
                summary.swipeRefresh.setRefreshing(false);
                error.printStackTrace();
                break;
        }
    }

    @Override
    public void onResponse(String response) {
        final ScanListFragment summary = this.summary;
        switch (mode) {
            case 0:
                try {
                    final JSONArray jsonArray = new JSONArray(response);
                    // The list is cleared before parsing, so each reply replaces it, and a parse
                    // failure leaves it partly filled.
                    AppUtils.imeiChoices.clear();
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            final JSONObject object = (JSONObject) jsonArray.get(i);
                            final String countImei = object.getString("CountImei");
                            // CountImei arrives as a string that must be a plain integer. "3"
                            // gives readQuantity 3, while "3,0" throws NumberFormatException,
                            // which the JSONException catch does not cover.
                            final int countInt = Integer.parseInt(countImei);
                            final String mmmId = object.getString("mmmID");
                            final Choice choice = new Choice();
                            choice.readQuantity = countInt;
                            choice.fullCode = mmmId;
                            AppUtils.imeiChoices.add(choice);
                        }
                    }
                    // At level 2 the list is built by loadLocations. Otherwise the articles of
                    // every Selection group are shown in group order, flattened and not merged.
                    if (AppConfig.level == 2) {
                        ScanListFragment.loadLocations(summary);
                    } else {
                        final ArrayList<Article> result = new ArrayList<>();
                        final ArrayList<ArticleGroup> groups = Selection.entries;
                        for (ArticleGroup group : groups) {
                            result.addAll(group.articles);
                        }
                        summary.showItems(result);
                    }
                    // After either branch, the current search text is applied again so that a
                    // filtered view stays filtered.
                    final String query = summary.searchInput.getText().toString();
                    if (!TextUtils.isEmpty(query)) {
                        summary.filterItems(query);
                    }
                } catch (JSONException jsonError) {
                    jsonError.printStackTrace();
                    AppUtils.showMessage(
                            summary.rootView,
                            "Impossibile Scaricare Lista Imei.",
                            0,
                            android.R.color.holo_red_dark
                    );
                }
                break;
            case 2:
                try {
                    final JSONArray jsonArray = new JSONArray(response);
                    AppUtils.imeiStocks.clear();
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            final JSONObject object = (JSONObject) jsonArray.get(i);
                            final String imeiCount = object.getString("CountImei");
                            final int imeiNumber = Integer.parseInt(imeiCount);
                            final String article = object.getString("mmrarticolo");
                            final String qta = object.getString("mmrqtafstock");
                            // Decimal commas are converted, then the cast truncates toward zero:
                            // "12,7" becomes 12.7 and then an expectedCount of 12.
                            final int qtaInt = (int) Double.parseDouble(qta.replace(",", "."));
                            final ImeiStock stock = new ImeiStock();
                            stock.readCount = imeiNumber;
                            stock.articleCode = article;
                            stock.expectedCount = qtaInt;
                            AppUtils.imeiStocks.add(stock);
                        }
                    }
                    // This is the same level-2 split as mode 0, but here items come from
                    // collectAllItems and pass through mergeItems before they are shown.
                    if (AppConfig.level == 2) {
                        ScanListFragment.loadLocations(summary);
                    } else {
                        final ArrayList<Article> allItems = ScanListFragment.collectAllItems();
                        final List<Article> sorted = ScanListFragment.mergeItems(allItems);
                        summary.showItems(sorted);
                    }
                    final String query = summary.searchInput.getText().toString();
                    if (!TextUtils.isEmpty(query)) {
                        summary.filterItems(query);
                    }
                } catch (JSONException jsonError) {
                    jsonError.printStackTrace();
                    AppUtils.showMessage(
                            summary.rootView,
                            "Impossibile Scaricare Lista Imei.",
                            0,
                            android.R.color.holo_red_dark
                    );
                }
                break;
            case 5:
                try {
                    final JSONArray jsonArray = new JSONArray(response);
                    // Clearing first makes each GetLocazioni reply replace the previous locations.
                    summary.items.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        final JSONObject jsonObject = jsonArray.getJSONObject(i);
                        final String article = jsonObject.getString("slaArticolo");
                        final String shelf = jsonObject.getString("slaScaffale");
                        final String qta = jsonObject.getString("slaQta");
                        final String qtaParsed = qta.replace(',', '.');
                        final double quantity = Double.parseDouble(qtaParsed);
                        // Only article, shelf and quantity come from the reply; the other
                        // DetailRow arguments are fixed empty strings and zeros. Example: slaQta
                        // "3,5" gives a quantity of 3.5.
                        final DetailRow item = new DetailRow(article, shelf, quantity, "", "", 0.0, 0.0, 0.0, "", 0.0);
                        summary.items.add(item);
                    }
                    final ArrayList<Article> allItems = ScanListFragment.collectAllItems();
                    final List<Article> sortedItems = ScanListFragment.mergeItems(allItems);
                    summary.showItems(sortedItems);
                } catch (JSONException jsonError) {
                    // This parse error is shown on AppUtils.currentActivity.messageLayout instead
                    // of the fragment's rootView.
                    AppUtils.showMessage(
                            AppUtils.currentActivity.messageLayout,
                            "Errore durante il parsing di GetLocazioni.",
                            0,
                            android.R.color.holo_red_dark
                    );
                    jsonError.printStackTrace();
                }
                break;
            default:
                try {
                    final JSONArray jsonArray = new JSONArray(response);
                    // The articles of every carico, the backorder list and the articles of every
                    // selection group are emptied before parsing, so the reply fully replaces
                    // them. The loop below refills only carichi or pendingItems.
                    final ArrayList<Carico> movements = AppUtils.carichi;
                    for (Carico movement : movements) {
                        movement.articles.clear();
                    }
                    BackOrderState.pendingItems.clear();
                    final ArrayList<ArticleGroup> groups = Selection.entries;
                    for (ArticleGroup group : groups) {
                        group.articles.clear();
                    }

                    // The current user's text picks the row format: CANTIERI rows go to parseRows,
                    // and every other user goes through the loop below.
                    if (AppConfig.currentUser.getText().equals("CANTIERI")) {
                        ScanListFragment.parseRows(summary, jsonArray);
                    } else {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            final JSONObject object = (JSONObject) jsonArray.get(i);
                            final String mmrId = object.getString("mmrId");
                            final String movementId = object.getString("mmtMovId");
                            final String mmtRifDoc = object.getString("mmtRifDoc");
                            final String mmrArticolo = object.getString("mmrArticolo");
                            final String mmrCodLungo = object.getString("mmrCodLungo");
                            final String mmrDescrizione = object.getString("mmrDescrizione");
                            final String commercialCode = object.getString("artCodCommerciale");
                            final String mchDescrizione = object.getString("mchDescrizione");
                            final String orderedQty = object.getString("mmrQuantita");
                            // Quantities use decimal commas: mmrQuantita "10,5" becomes an
                            // orderedQuantity of 10.5, and mmrQtaFStock "4" becomes a
                            // pickedQuantity of 4.0.
                            final String quantity = orderedQty.replace(",", ".");
                            final double orderedQuantity = Double.parseDouble(quantity);
                            final String totalQty = object.getString("mmrQtaFStock");
                            final String totalQuantity = totalQty.replace(",", ".");
                            final double pickedQuantity = Double.parseDouble(totalQuantity);

                            final String artImeiE = object.getString("artImeiE");
                            // artImeiE and artImeiU arrive as strings and must parse as integers.
                            final int imeiEntry = Integer.parseInt(artImeiE);
                            final String artImeiU = object.getString("artImeiU");
                            final int imeiOutput = Integer.parseInt(artImeiU);

                            final Article pickedArticle = new Article(
                                    orderedQuantity,
                                    pickedQuantity,
                                    mmrArticolo,
                                    mmrCodLungo,
                                    mmrDescrizione,
                                    commercialCode,
                                    mchDescrizione,
                                    movementId,
                                    mmtRifDoc,
                                    mmrId,
                                    imeiEntry,
                                    imeiOutput,
                                    "",
                                    ""
                            );
                            // DA BACKORDER rows also need NroImei and go to pendingItems. Other
                            // rows are attached to every carico whose movementId equals mmtMovId,
                            // so a row with no matching carico is dropped and a row matching
                            // several carichi is added to each.
                            if (AppConfig.currentUser.getText().equals("DA BACKORDER")) {
                                pickedArticle.nroImei = object.getInt("NroImei");
                                // Read only to require the field in the response
                                object.getInt("Residuo");
                                BackOrderState.pendingItems.add(pickedArticle);
                            } else {
                                for (Carico carico : movements) {
                                    if (carico.movementId.equals(movementId)) carico.articles.add(pickedArticle);
                                }
                            }
                        }
                    }

                    // The final step uses the same user text: backorder items are merged and shown
                    // directly, CANTIERI continues with loadImeis, and every other user continues
                    // with checkImei.
                    if (AppConfig.currentUser.getText().equals("DA BACKORDER")) {
                        final ArrayList<Article> allItems = BackOrderState.pendingItems;
                        final List<Article> sortedItems = ScanListFragment.mergeItems(allItems);
                        summary.showItems(sortedItems);
                    } else if (AppConfig.currentUser.getText().equals("CANTIERI")) {
                        ScanListFragment.loadImeis(summary);
                    } else {
                        ScanListFragment.checkImei(summary);
                    }
                } catch (JSONException jsonError) {
                    jsonError.printStackTrace();
                    AppUtils.showMessage(
                            summary.rootView,
                            "Errore nel Parsing della risposta. [LoadRiepilogo]",
                            0,
                            android.R.color.holo_red_dark
                    );
                    summary.swipeRefresh.setRefreshing(false);
                }
                break;
        }
    }
}
