/*
 * Handles two events for the article search screen. It shows a red network-error Snackbar when the
 * lot request fails. When the choice list returns, it runs a new search with the chosen article.
 */
package app.lannelio;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.google.android.material.snackbar.Snackbar;
import com.melraren.oasispunta.LocFromArt.LocazioneDaArticolo;


import app.almelio.AppUtils;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * Handles the chosen-article result and the lot search failure.
 */
public final class LotSearchCallback implements ActivityResultCallback<ActivityResult>, Response.ErrorListener {

    public final LocazioneDaArticolo activity;

    public LotSearchCallback(LocazioneDaArticolo activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        AppUtils.showMessage(activity.rootLayout, "Errore durante la ricerca del lotto. Verificare la connettività di rete.", Snackbar.LENGTH_LONG, android.R.color.holo_red_dark);
    }

    @Override
    public void onActivityResult(ActivityResult res) {
        // A result without data, for example when the user backs out, starts no search.
        if (res.getData() != null) {
            String resultIntentString = res.getData().getStringExtra("ArticoloScelto");
            // The "ArticoloScelto" extra may be null if the returning screen did not set it, and
            // it is passed on to search as is.
            activity.search(resultIntentString, true);
        }
    }
}
