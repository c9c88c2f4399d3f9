/*
 * One class serves as Volley error listener, activity-result callback and pull-to-refresh
 * listener, and the int fixed at construction picks the branch in whichever method is called. Each
 * error branch prints the stack trace and toasts a message naming the failed server call, leaving
 * the screen as it was. A kind with no case in a method is silently ignored there, so the same
 * number can matter in one callback and do nothing in another.
 */
package app.errors;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.almelio.AppUtils;

/**
 * Error listener of several server calls that need no target; kind selects the call.
 */
public final class ErrorListener implements Response.ErrorListener, androidx.activity.result.ActivityResultCallback<androidx.activity.result.ActivityResult>, androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener {
    /**
     * Fixed at construction. The numbers are shared across the three callbacks: 11 only matters to
     * onRefresh, and 1 and 2 only matter to onActivityResult.
     */
    public final int kind;

    public ErrorListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        switch (kind) {
            case 5:
                // LOCAZIONE DA ART., GetArticoli: the search screen stays as it is.
                error.printStackTrace();
                // Kinds 5 and 6 toast on the application-wide AppUtils.context, while kinds 7, 8
                // and 12 toast on AppUtils.currentActivity.
                AppUtils.showToast(AppUtils.context, "Errore durante la chiamata. [GetArticoli]");
                break;
            case 6:
                // MELMETRO CARICHI, VisSpunte of the barcode-without-article screen: its list
                // stays empty.
                error.printStackTrace();
                AppUtils.showToast(AppUtils.context, "Errore durante la chiamata. [VisSpunte]");
                break;
            case 7:
                // MELMETRO CARICHI tab 2, VisSpunte: the checked list stays as it is.
                error.printStackTrace();
                AppUtils.showToast(AppUtils.currentActivity, "Errore durante la chiamata. [VisSpunte]");
                break;
            case 8:
                // MELMETRO CARICHI tab 2, VisLczArrivo: the checked list stays as it is.
                error.printStackTrace();
                AppUtils.showToast(AppUtils.currentActivity, "Errore durante la chiamata. [VisLczArrivo]");
                break;
            case 12:
                // GetLocazioni of an article row (ArticleAdapter): the shelf list stays as it is.
                error.printStackTrace();
                AppUtils.showToast(AppUtils.currentActivity, "Errore durante la chiamata. [GetLocazioni]");
                break;
        }
    }

    @Override
    public void onActivityResult(androidx.activity.result.ActivityResult result) {
        switch (kind) {
            case 1: // CREAZIONE CAUSALI: back from the article barcodes screen
            case 2: // CREAZIONE CAUSALI: back from the IMEI screen
                // Nothing to do here: ActivityAddImeiBarcode resets the article form itself
                // when it closes.
                break;
        }
    }

    /** Pull-to-refresh of screens that need no target; kind selects the screen. */
    @Override
    public void onRefresh() {
        switch (kind) {
            case 11:
                // TRASFERIMENTI header (TransferFragment2): reloads the open orders of the pair.
                AppUtils.currentActivity.transferListFragment.loadSummary("");
                break;
        }
    }
}
