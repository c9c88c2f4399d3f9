/*
 * Handles a VisSpunte reply: it replaces PrelievoFragment.articles with one StockItem per array
 * element and redraws the list through refreshList.
 */
package app.picking;

import com.android.volley.Response;
import app.almelio.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;

public final class VisSpunteCallback implements Response.Listener<String> {

    public final PrelievoFragment fragment;

    /**
     * When true, grouped decides grouping; when false, the state of the grouping switch at reply
     * time decides it.
     */
    public final boolean forceGrouping;

    public final boolean grouped;

    public VisSpunteCallback(PrelievoFragment prelievoFragment, boolean forceGrouping, boolean grouped) {
        this.fragment = prelievoFragment;
        this.forceGrouping = forceGrouping;
        this.grouped = grouped;
    }

    @Override // Response.Listener<String>
    public final void onResponse(String response) {
        PrelievoFragment prelievoFragment = this.fragment;
        try {
            // The adapter is detached before clearing because an ungrouped, unfiltered adapter
            // holds the articles list itself.
            prelievoFragment.recyclerView.setAdapter(null);
            prelievoFragment.articles.clear();
            JSONArray jsonArray = new JSONArray(response);
            for (int index = 0; index < jsonArray.length(); index++) {
                prelievoFragment.articles.add(PrelievoFragment.parseRow(jsonArray, index));
            }
            if (this.forceGrouping) {
                PrelievoFragment.refreshList(prelievoFragment, this.grouped);
            } else {
                PrelievoFragment.refreshList(prelievoFragment, prelievoFragment.switchAutoTab.isChecked());
            }
        } catch (JSONException e) {
            // On a parse error the list stays detached, articles keeps the rows parsed so far, and
            // the message goes first in AppUtils.errorMessages.
            AppUtils.showMessage(prelievoFragment.rootView, "Errore durante il parsing di VisSpunte.", 0, android.R.color.holo_red_dark);
            AppUtils.errorMessages.add(0, e.getMessage());
        }
    }
}
