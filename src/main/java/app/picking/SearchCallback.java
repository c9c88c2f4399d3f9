/*
 * Serves PrelievoFragment both as its pull-to-refresh listener and as Volley callbacks for the
 * barcode search and the VisSpunte load. onRefresh ignores type and reloads in the selected mode,
 * leaving grouping to the switch. onResponse handles a SearchForBarcode reply by putting the
 * returned value into the search field. onErrorResponse picks its message by type: 1 for
 * SearchForBarcode, any other value for VisSpunte.
 */
package app.picking;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import android.text.TextUtils;

import app.almelio.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class SearchCallback implements Response.Listener<String>, Response.ErrorListener, SwipeRefreshLayout.OnRefreshListener {

    public final int type;
    public final PrelievoFragment fragment;

    public SearchCallback(PrelievoFragment prelievoFragment, int type) {
        this.type = type;
        this.fragment = prelievoFragment;
    }

    @Override // n0.ResponseCallback
    public void onRefresh() {
        PrelievoFragment prelievoFragment = this.fragment;
        prelievoFragment.loadSpunte(prelievoFragment.getSelectedMode(), false, false);
    }

    @Override // Response.ErrorListener
    public void onErrorResponse(VolleyError requestError) {
        switch (this.type) {
            case 1:
                PrelievoFragment prelievoFragment = this.fragment;
                AppUtils.showMessage(prelievoFragment.rootView, "Errore durante la chiamata SearchForBarcode.", 0, android.R.color.holo_red_dark);
                prelievoFragment.swipeRefresh.setRefreshing(true);
                return;
            default:
                AppUtils.showMessage(this.fragment.rootView, "Errore durante la chiamata VisSpunte.", 0, android.R.color.holo_red_dark);
                return;
        }
    }

    @Override // Response.Listener<String>
    public void onResponse(String response) {
        PrelievoFragment prelievoFragment = this.fragment;
        try {
            // The reply must be an object with RetValue and RetDescr. getString throws
            // JSONException if either key is missing, and that lands in the catch.
            JSONObject jsonObject = new JSONObject(response);
            String string = jsonObject.getString("RetValue");
            String description = jsonObject.getString("RetDescr");
            // An empty RetValue means no match, and RetDescr is shown as an error. Otherwise the
            // value replaces the search field text, which also fires the MelmetroTextWatcher added
            // in onViewCreated.
            if (TextUtils.isEmpty(string)) {
                AppUtils.showMessage(prelievoFragment.rootView, description, 0, android.R.color.holo_red_dark);
                prelievoFragment.swipeRefresh.setRefreshing(false);
            } else {
                prelievoFragment.swipeRefresh.setRefreshing(false);
                prelievoFragment.searchField.setText(string);
            }
        } catch (JSONException e) {
            AppUtils.showMessage(prelievoFragment.rootView, "Errore durante il parsing di SearchForBarcode.", 0, android.R.color.holo_red_dark);
            prelievoFragment.swipeRefresh.setRefreshing(true);
        }
    }
}
