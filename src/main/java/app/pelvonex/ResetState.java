/*
 * Handles the confirmation of a row reset. On click it locks the screen's two buttons, builds the
 * CancelSpuntato address from the movement, row and lot it was built with, and queues one JSON
 * request whose success and error both go to ResetRigaCallback.
 */
package app.pelvonex;

import android.content.DialogInterface;

import app.almelio.AppUtils;
import requests.JsonRequest;

/**
 * "SI" of the lot reset dialog (MELMETRO USCITA LOTTI): sets the checked quantity of the row back
 * to zero on the server (CancelSpuntato); ResetRigaCallback shows the outcome ("1" = deleted).
 */
public final class ResetState implements DialogInterface.OnClickListener {
    public final ArticleFragment screen;
    public final String movement;
    public final String row;
    public final String lot;

    public ResetState(ArticleFragment screen, String movement, String row, String lot) {
        this.screen = screen;
        this.movement = movement;
        this.row = row;
        this.lot = lot;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The buttons stay disabled until ResetRigaCallback has the answer.
        screen.cancelButton.setEnabled(false);
        screen.cancelButton.setAlpha(0.4f);
        screen.okButton.setEnabled(false);
        screen.okButton.setAlpha(0.4f);
        String url = AppUtils.buildUrl(screen.hostActivity, "/AndroidMelmetroUscitaLotti.svc/CancelSpuntato?mmrMovId=" + movement
                + "&mmrNRiga=" + row + "&mmrLottoTes=" + lot);
        // Two separate ResetRigaCallback instances serve as success and error listeners. Both hold
        // this object, so the callback can reach the screen and the reset values.
        JsonRequest request = new JsonRequest(url, new ResetRigaCallback(this), new ResetRigaCallback(this));
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, screen.hostActivity);
    }
}
