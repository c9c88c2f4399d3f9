/*
 * Serves RiepilogoFragment as its pull-to-refresh listener and also as the error listener of the
 * LoadRiepilogo request. A refresh shows the spinner, and a failed request turns it off.
 */
package app.calvario;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import app.almelio.AppUtils;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public final class RefreshErrorListener implements SwipeRefreshLayout.OnRefreshListener, Response.ErrorListener {

    public final RiepilogoFragment fragment;

    public RefreshErrorListener(RiepilogoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        this.fragment.codeInput.getText().toString();
        // A null code reloads every article and makes loadRiepilogo show the refresh spinner.
        this.fragment.loadRiepilogo(null);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        AppUtils.showMessage(this.fragment.rootView,
                "Errore durante il caricamento degli articoli [LoadRiepilogo]",
                0,
                android.R.color.holo_red_dark);
        this.fragment.refreshLayout.setRefreshing(false);
    }
}
