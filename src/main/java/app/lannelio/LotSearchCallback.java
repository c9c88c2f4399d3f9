package app.lannelio;

import com.google.android.material.snackbar.Snackbar;
import com.melraren.oasispunta.LocFromArt.LocazioneDaArticolo;

import u0.k_2;
import u0.m_2;

import app.almelio.AppUtils;

/**
 * Handles the chosen-article result and the lot search failure.
 */
public final class LotSearchCallback implements d.b_2, k_2 {

    public final LocazioneDaArticolo activity;

    public LotSearchCallback(LocazioneDaArticolo activity) {
        this.activity = activity;
    }

    /**
     * Failure callback of the lot search.
     */
    @Override
    public void c(m_2 error) {
        error.printStackTrace();
        AppUtils.showMessage(activity.rootLayout, "Errore durante la ricerca del lotto. Verificare la connettività di rete.", Snackbar.LENGTH_LONG, android.R.color.holo_red_dark);
    }

    /**
     * Only a non-null b starts a new search, using the "ArticoloScelto" extra. Otherwise nothing
     * happens.
     */
    @Override
    public void k(Object result) {
        d.a_2 res = (d.a_2) result;
        if (res.b != null) {
            String resultIntentString = res.b.getStringExtra("ArticoloScelto");
            activity.search(resultIntentString, true);
        }
    }
}
