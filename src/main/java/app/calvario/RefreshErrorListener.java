package app.calvario;

import app.almelio.AppUtils;

public final class RefreshErrorListener implements n0.j, u0.k_2 {

    public final RiepilogoFragment fragment;

    public RefreshErrorListener(RiepilogoFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Swipe-to-refresh reloads the whole summary with no article filter; the input text is read
     * but ignored.
     */
    @Override
    public void a() {
        this.fragment.codeInput.getText().toString();
        this.fragment.loadRiepilogo(null);
    }

    @Override
    public void c(u0.m_2 error) {
        error.printStackTrace();
        AppUtils.showMessage(this.fragment.rootView,
                "Errore durante il caricamento degli articoli [LoadRiepilogo]",
                0,
                android.R.color.holo_red_dark);
        this.fragment.refreshLayout.setRefreshing(false);
    }
}
