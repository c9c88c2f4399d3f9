/*
 * Ties a TransferFragment to the swipe gesture and to failures of its two network requests. On
 * failure it turns off both loading spinners that loadSummary turns on.
 */
package app.transfer;

import app.almelio.AppUtils;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;


/**
 * Refresh listener for the summary list and error handler for the summary and alias requests.
 */
public final class RefreshOrErrorListener implements SwipeRefreshLayout.OnRefreshListener, Response.ErrorListener {

    /** 0 = refresh listener, 1 = summary request error, otherwise alias request error */
    public final int mode;
    public final TransferFragment owner;

    public RefreshOrErrorListener(TransferFragment fragment, int mode) {
        this.mode = mode;
        this.owner = fragment;
    }

    @Override
    public void onRefresh() {
        // Refresh ignores mode and reloads the summary with whatever the search field currently
        // holds, so the active filter carries over.
        owner.loadSummary(owner.searchInput.getText().toString());
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        switch (mode) {
            case 1:
                AppUtils.showMessage(owner.rootView,
                        "Errore durante la chiamata. [LoadRiepilogoORDM]",
                        0, android.R.color.holo_red_dark);
                // Both the header fragment's spinner and this fragment's spinner are stopped,
                // since loadSummary starts both; leaving either on would keep it spinning after
                // the failure.
                AppUtils.currentActivity.transferHeaderFragment.refreshLayout.setRefreshing(false);
                owner.refreshLayout.setRefreshing(false);
                break;
            default:
                // Mode 2, passed by loadAlias, falls here, and the message names the alias call
                // instead.
                AppUtils.showMessage(owner.rootView,
                        "Errore durante la chiamata. [LoadAlias]",
                        0, android.R.color.holo_red_dark);
                AppUtils.currentActivity.transferHeaderFragment.refreshLayout.setRefreshing(false);
                owner.refreshLayout.setRefreshing(false);
                break;
        }
    }
}
