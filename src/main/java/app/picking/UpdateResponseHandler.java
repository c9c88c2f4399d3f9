/*
 * Volley success listener for two PickingFragment calls, selected by the case index: 0 handles an
 * article update reply, and any other index handles a not-picked report reply. Both parse a JSON
 * object with RetValue and RetDescr and treat RetValue "0" as success. Case 0 leads into the lot
 * update on success and re-enables confirm on every failure. The other branch resets the article
 * whenever the reply parses.
 */
package app.picking;

import com.android.volley.Response;
import org.json.JSONObject;

import app.almelio.AppUtils;
import app.handlers.StringUtils;

public final class UpdateResponseHandler implements Response.Listener<String> {
    public final int caseIndex;

    public final PickingFragment owner;

    /**
     * Code captured when the request was built. It is used in the not-picked messages and passed
     * to updateLotti, while case 0's messages use owner.currentRow.code instead.
     */
    public final String articleCode;

    public UpdateResponseHandler(int caseIndex, PickingFragment owner, String code) {
        this.caseIndex = caseIndex;
        this.owner = owner;
        this.articleCode = code;
    }

    @Override
    public void onResponse(String response) {
        switch (caseIndex) {
            // Although listed first, the default runs only for indexes other than 0, since switch
            // matching ignores label order.
            default:
                // Risposta alla segnalazione di non prelievo
                try {
                    JSONObject jdata = new JSONObject(response);

                    String result = jdata.getString("RetValue");
                    String message = jdata.getString("RetDescr");

                    // Both outcomes build their message from articleCode and
                    // MelmetroState.prelMovId; RetDescr is not shown in this branch.
                    if (result.equals("0")) {
                        AppUtils.showMessage(owner.rootView,
                                "Segnalazione di non prelievo articolo [" + articleCode.trim() + "] " +
                                        "su lista di prelievo [" + MelmetroState.prelMovId +
                                        "] effettuato con successo.",
                                0, android.R.color.holo_green_dark);
                    } else {
                        AppUtils.showMessage(owner.rootView,
                                "Segnalazione di non prelievo articolo [" + articleCode.trim() + "] " +
                                        "su lista di prelievo [" + MelmetroState.prelMovId +
                                        "] FALLITA.",
                                0, android.R.color.holo_red_dark);
                    }
                    // The reset happens after success and failure alike, but not when the reply
                    // fails to parse.
                    owner.resetArticle();
                } catch (Exception e) {
                    // No reset here, so the current article stays as it was after a parse error.
                    AppUtils.showMessage(owner.rootView,
                            "Errore durante il parsing di SegnalaNoPrelievo",
                            0, android.R.color.holo_red_dark);
                    e.printStackTrace(); }
                return;
            case 0:
                try {
                    JSONObject jdata = new JSONObject(response);

                    String result = jdata.getString("RetValue");
                    String message = jdata.getString("RetDescr");

                    // There are three outcomes. "0" confirms and continues, "1" reports a conflict
                    // between terminals with an extra message, and any other value shows only
                    // RetDescr. The last two re-enable confirm.
                    if (result.equals("0")) {
                        final String text =  "Aggiornamento articolo [" +
                                owner.currentRow.code.trim() + "] Confermato.\n" +
                                "Qtà: " + owner.currentRow.quantity + " / Conf.: " +
                                owner.currentRow.confirmedQuantity;
                        AppUtils.showToast(owner.activity, text);
                        AppUtils.setScannerActive(owner.activity, true);

                        // Dopo l'aggiornamento dell'articolo si aggiornano i lotti
                        PickingFragment.updateLotti(
                                owner, articleCode
                        );
                    } else if (result.equals("1")) {
                        AppUtils.showMessage(owner.rootView, message,
                                0, android.R.color.holo_red_dark);
                        AppUtils.showMessage(owner.rootView,
                                "Articolo: " + owner.currentRow.code.trim() + " non caricato per " +
                                        "conflitto tra terminali.",
                                0, android.R.color.holo_red_dark);
                        owner.enableConfirm();
                    } else {
                        AppUtils.showMessage(owner.rootView, message,
                                0, android.R.color.holo_red_dark);
                        owner.enableConfirm();
                    }
                } catch (Exception e) {
                    // The raw response text is embedded between brackets in the error message.
                    AppUtils.showMessage(owner.rootView, StringUtils.concat(
                                    "Errore durante il parsing di UpdSpunte [", response, "]"),
                            0, android.R.color.holo_red_dark);
                    e.printStackTrace();
                    owner.enableConfirm(); }
        }
    }
}
