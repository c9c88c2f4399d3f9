/*
 * Links the row list to its data: it reruns the fragment's load on swipe refresh and handles that
 * request's reply. A non-empty JSON array goes to showArticleRows in prebolle mode, or to
 * showLotRows otherwise. An empty array, a parse error or a network error shows a red message
 * instead. Every path ends by stopping the refresh indicator.
 */
package app.pelvonex;

import app.core.AppConfig;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import org.json.JSONArray;
import org.json.JSONException;

import app.almelio.AppUtils;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Listener for loading the rows: refresh trigger, response and error handling.
 */
public final class RowsLoadListener implements
        SwipeRefreshLayout.OnRefreshListener,
        Response.Listener<String>,
        Response.ErrorListener {

    public final MelmetroFragment fragment;

    public RowsLoadListener(final MelmetroFragment frag) {
        this.fragment = frag;
    }

    /** Called on swipe refresh */
    @Override
    public void onRefresh() {
        this.fragment.loadRows();
    }

    /** Request error */
    @Override
    public void onErrorResponse(final VolleyError error) {
        error.printStackTrace();
        final MelmetroFragment frag = this.fragment;
        AppUtils.showMessage(
                frag.rootView,
                "Errore durante la chiamata LoadRighe", 0,
                android.R.color.holo_red_dark);
        // Stops the spinner so a failed refresh does not leave it running.
        frag.refreshLayout.setRefreshing(false);
    }

    /** Request response */
    @Override
    public void onResponse(final String result) {
        final MelmetroFragment frag = this.fragment;
        try {
            final JSONArray jArray = new JSONArray(result);
            if (jArray.length() > 0) {
                // The mode is read when the reply arrives, using the same exact match as loadRows.
                if (AppConfig.currentUser.getText().equals("MELMETRO PREBOLLE")) {
                    MelmetroFragment.showArticleRows(frag, jArray);
                } else {
                    MelmetroFragment.showLotRows(frag, jArray);
                }
            } else {
                // Nothing is cleared on an empty reply, so the rows from the previous load stay on
                // screen.
                AppUtils.showMessage(
                        frag.rootView,
                        "Nei carichi selezionati non sono presenti righe valide.", 0,
                        android.R.color.holo_red_dark);
            }
            frag.refreshLayout.setRefreshing(false);
        } catch (final JSONException e) {
            AppUtils.showMessage(
                    frag.rootView,
                    "Errore durante il parsing LoadRighe", 0,
                    android.R.color.holo_red_dark);
            e.printStackTrace();
            // A JSONException thrown while the show methods parse rows also ends here, after their
            // list has already been cleared.
            frag.refreshLayout.setRefreshing(false);
        }
    }
}
