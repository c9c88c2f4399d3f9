/*
 * Applies plain-string server replies to two screens chosen by mode. In mode 0 the reply is parsed
 * with SceltaMelmetroCarichiLocazioni.parseCarichi, and requestType then decides what to do with
 * AppState.selectedItems: confirm the first movement, choose among loads, or refill the list. In
 * any other mode the reply carries an article quantity for an ArticleFragment, and paused decides
 * whether the fragment clears and moves on or searches the same article again. Both paths finish
 * their UI work even on a parse error: the refresh spinner stops, or enableActionButtons runs.
 */
package app.melmetro;

import app.core.AppConfig;
import com.android.volley.Response;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.adapter.ScaffaliAdapter;
import app.handlers.StringUtils;
import app.almelio.AppUtils;
import app.transfer.ArticleFragment;

import com.melraren.oasispunta.MelmetroCarichiLocazioni.SceltaMelmetroCarichiLocazioni;
import com.melraren.oasispunta.MelmetroCarichiLocazioni.ShowCarichi;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;


/**
 * One handler type serves several callers, picked by mode: 0 treats target as a
 * SceltaMelmetroCarichiLocazioni, any other value as an ArticleFragment, and the a/b/c methods treat
 * it as an ActionBarContextView.
 */
public final class MelmetroResponseHandler implements Response.Listener<String> {
    public final Object target;
    /**
     * In mode 0 it picks the follow-up: 1 confirms the found movement, 0 chooses among loads, 2
     * refills the list. In other modes it is the signed quantity shown in the success message.
     */
    public int requestType;
    /**
     * In mode 0, true skips the ShowCarichi screen when exactly one load is found. In other modes,
     * true clears the article after the update instead of searching it again.
     */
    public boolean paused;

    public final int mode;

    public MelmetroResponseHandler(Object target, int requestType, boolean paused, int mode) {
        this.mode = mode;

        this.target = target;
        this.requestType = requestType;
        this.paused = paused;
    }

    @Override
    public void onResponse(String response) {
        switch (mode) {
            case 0:
                SceltaMelmetroCarichiLocazioni activity = (SceltaMelmetroCarichiLocazioni) this.target;
                try {
                    SceltaMelmetroCarichiLocazioni.parseCarichi(activity, response);
                    if (requestType == 1) {
                        ArrayList<CaricoItem> items = AppState.selectedItems;
                        if (items.isEmpty()) {
                            AppUtils.showMessage(activity.messageLayout, "Errore. Movimento non Trovato.", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                        } else {
                            // Only the first match is marked selected before confirmSelection; any
                            // other matches are left as they are.
                            items.get(0).selected = true;
                            activity.confirmSelection();
                        }
                    }
                    if (requestType == 0) {
                        ArrayList<CaricoItem> items = AppState.selectedItems;
                        if (items.isEmpty()) {
                            AppUtils.showMessage(activity.messageLayout, "Nessun Carico trovato.", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                        } else if (items.size() == 1) {
                            // A single load replaces whatever AppState.chosenItems held before, so
                            // the next step works on that load alone.
                            ArrayList<CaricoItem> items2 = AppState.chosenItems;
                            items2.clear();
                            items2.add(items.get(0));
                            // When the XSPUAUTE setting is "1" or paused is set, the only load is
                            // searched at once. Otherwise ShowCarichi opens with request code 18,
                            // as it always does when two or more loads come back.
                            if (AppConfig.getConfig("XSPUAUTE").equals("1") || paused) {
                                activity.searchCarichi(items2.get(0).id, true);
                            } else {
                                activity.startActivityForResult(new Intent(activity.activity, ShowCarichi.class), 18);
                            }
                        } else {
                            activity.startActivityForResult(new Intent(activity.activity, ShowCarichi.class), 18);
                        }
                    }
                    if (requestType == 2) {
                        ArrayList<CaricoItem> items = AppState.selectedItems;
                        if (items.isEmpty()) {
                            activity.emptyText.setVisibility(View.VISIBLE);
                        } else {
                            activity.emptyText.setVisibility(View.GONE);
                            SceltaMelmetroCarichiLocazioni.parseCarichi(activity, response);
                            activity.carichiList.setAdapter(new ScaffaliAdapter(activity.activity, items, 1));
                            activity.refreshLayout.setRefreshing(false);
                        }
                    }
                    activity.refreshLayout.setRefreshing(false);
                    return;
                } catch (JSONException e) {
                    activity.refreshLayout.setRefreshing(false);
                    AppUtils.showMessage(activity.messageLayout, "Errore durante il Parsing di SearchCarico.", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                    e.printStackTrace();
                    return;
                }
            default:
                ArticleFragment fragment = (ArticleFragment) target;
                try {
                    // A Result of "A|12.000" splits into "A" and "12.000"; only the second field
                    // is used below.
                    String[] results = new JSONArray(response).getJSONObject(0).getString("Result").split("\\|");
                    String value = results[0];
                    String stringValue = results[1];
                    // Only the digits before the first '.' are parsed, so "12.000" becomes 12.
                    int quantity = Integer.parseInt(stringValue.substring(0, stringValue.indexOf(".")));
                    fragment.currentArticle.quantity = String.valueOf(quantity);
                    // %+d always prints a sign, so requestType 3 shows as [+3] and -2 as [-2].
                    AppUtils.showMessage(fragment.rootLayout, "Quantita  [" + String.format("%+d", requestType) + "] Aggiunta con successo su [" + fragment.currentArticle.description.trim() + "]", Toast.LENGTH_SHORT, android.R.color.holo_green_dark);
                    // With paused set, the article is cleared. The fragment then calls
                    // startScanner with 7 when switchSecond is checked, or, if the transfer
                    // AppState is dirty, moves the current activity to tab 2. Without paused, the
                    // same article is searched again.
                    if (paused) {
                        fragment.clearArticle();
                        if (fragment.switchSecond.isChecked()) {
                            ArticleFragment.startScanner(fragment, 7);
                        } else if (app.transfer.AppState.dirty) {
                            AppUtils.currentActivity.selectTab(2);
                        }
                    } else {
                        fragment.searchArticle(null, fragment.currentArticle, false);
                    }
                    fragment.enableActionButtons();
                    return;
                } catch (JSONException e) {
                    LinearLayout rootLayout = fragment.rootLayout;
                    StringBuilder builder = new StringBuilder("Errore in PalmProc_OrdM [");
                    AppUtils.showMessage(rootLayout, StringUtils.appendAndBuild(fragment.currentArticle.description, builder, "]"), Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                    e.printStackTrace();
                    fragment.enableActionButtons();
                    return;
                }
        }
    }
}
