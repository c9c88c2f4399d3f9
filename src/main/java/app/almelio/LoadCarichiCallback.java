/*
 * Handles the replies to the list requests of SceltaCaricoActivity and its pull-to-refresh
 * gesture; the kind given at construction decides the behaviour of each instance. A successful
 * reply is parsed from a JSON array into a shared static list, then handed to the activity for
 * display. Kind 1 fills Selection.codes and any other kind fills AppUtils.carichi, each cleared
 * first. Errors show a red message naming the failed call and, except for kind 0, stop the refresh
 * spinner.
 */
package app.almelio;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import app.core.Carico;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.selection.ArticleGroup;
import app.selection.Selection;
import com.melraren.oasispunta.SceltaCaricoActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LoadCarichiCallback implements Response.ErrorListener, Response.Listener<String>, SwipeRefreshLayout.OnRefreshListener {

    public final SceltaCaricoActivity activity;
    /**
     * Each method switches on this separately: onResponse treats 1 apart from every other value,
     * and onErrorResponse treats 0 and 2 apart from the rest.
     */
    public final int kind;

    public LoadCarichiCallback(SceltaCaricoActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        int mode = SceltaCaricoActivity.defaultMode;
        activity.reloadData();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        switch (kind) {
            // Kind 0 leaves the refresh spinner as it is, unlike the other error branches.
            case 0: {
                error.printStackTrace();
                AppUtils.showMessage(
                        activity.anchorView,
                        "Errore durante la chiamata [GetSquadre]",
                        0,
                        android.R.color.holo_red_dark);
                return;
            }
            case 2: {
                SceltaCaricoActivity carichiFragment = activity;
                AppUtils.showMessage(
                        carichiFragment.anchorView,
                        "Connessione alla rete Assente. [GetCarichiCant]",
                        0,
                        android.R.color.holo_red_dark);
                carichiFragment.swipeRefresh.setRefreshing(false);
                error.printStackTrace();
                return;
            }
            default: {
                SceltaCaricoActivity carichiFragment = activity;
                AppUtils.showMessage(
                        carichiFragment.anchorView,
                        "Connessione alla rete Assente. [GetCarichi]",
                        0,
                        android.R.color.holo_red_dark);
                carichiFragment.swipeRefresh.setRefreshing(false);
                error.printStackTrace();
            }
        }
    }

    @Override
    public void onResponse(String response) {
        SceltaCaricoActivity activity = this.activity;
        switch (kind) {
            case 1: {
                try {
                    // The list is cleared before parsing, so a reply that fails midway leaves only
                    // the groups read before the bad entry.
                    Selection.codes.clear();
                    JSONArray arr = new JSONArray(response);
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = (JSONObject) arr.get(i);
                        // Values read and discarded here must still be present, because getString
                        // throws JSONException on a missing key and that aborts the whole parse.
                        obj.getString("mmtCodiceUnitaD");
                        String s = obj.getString("cldRagSoc1");
                        obj.getString("mmtCodiceUnitaS");
                        String s1 = obj.getString("DataRifDocStr");
                        obj.getString("DataRifDocReal");
                        String s2 = obj.getString("mmtMovId");
                        String s3 = obj.getString("mmtRifDoc");
                        String s4 = obj.getString("mmtCausale");
                        obj.getString("pvtDescrizione");
                        String s5 = obj.getString("ObblRae");
                        String s6 = obj.getString("ScaricArtPrinc");
                        // Each group starts unchecked with an empty article list; only the header
                        // fields come from the reply.
                        ArticleGroup articleGroup = new ArticleGroup();
                        articleGroup.articles = new ArrayList<>();
                        articleGroup.checked = false;
                        articleGroup.clientName = s;
                        articleGroup.dateString = s1;
                        articleGroup.id = s2;
                        articleGroup.code = s3;
                        articleGroup.causale = s4;
                        articleGroup.obblRae = s5;
                        articleGroup.scaricoArtPrinc = s6;
                        Selection.codes.add(articleGroup);
                    }
                    SceltaCaricoActivity.populateList(activity, Selection.codes);
                } catch (JSONException err) {
                    AppUtils.showMessage(
                            activity.anchorView,
                            "Connessione alla rete Assente. [GetCarichiCant]",
                            0,
                            android.R.color.holo_red_dark);
                    activity.swipeRefresh.setRefreshing(false);
                    err.printStackTrace();
                }
                break;
            }
            default: {
                try {
                    // The shared carichi list is cleared first, so a malformed entry leaves the
                    // rows parsed before it and showCarichi is not called.
                    AppUtils.carichi.clear();
                    JSONArray arr = new JSONArray(response);
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject obj = (JSONObject) arr.get(i);
                        String s = obj.getString("RagSociale");
                        String s1 = obj.getString("DataRifDocStr");
                        String s2 = obj.getString("mmtMovId");
                        String s3 = obj.getString("mmtRifDoc");
                        // mmtCausale is optional and falls back to an empty string, while every
                        // other key is required.
                        String s4 = obj.has("mmtCausale") ? obj.getString("mmtCausale") : "";
                        Carico c = new Carico(s3, s1, s, s2, s4);
                        AppUtils.carichi.add(c);
                    }
                    int mode = SceltaCaricoActivity.defaultMode;
                    activity.showCarichi(AppUtils.carichi);
                } catch (JSONException err) {
                    err.printStackTrace();
                }
            }
        }
    }
}
