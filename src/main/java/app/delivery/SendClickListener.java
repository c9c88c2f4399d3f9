/*
 * Serves the two buttons of SegnalaActivity, chosen by mode. Cancel closes the activity with
 * RESULT_CANCELED, and send validates the report and enqueues the SendSegnalazione request. The
 * reply is handled by SegnalazioneCallback, with mode 0 for the response and mode 1 for errors.
 */
package app.delivery;

import requests.JsonRequest;
import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.melraren.oasispunta.MelmetroVettori.SegnalaActivity;

import app.handlers.StringUtils;
import app.almelio.AppUtils;

public final class SendClickListener implements View.OnClickListener {
    // 0 = cancel button, otherwise send button
    public final int mode;
    public final SegnalaActivity activity;

    public SendClickListener(SegnalaActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
    @Override
    public final void onClick(View v) {
        SegnalaActivity act = activity;

        switch (mode) {
            case 0:
                v.startAnimation(AnimationUtils.loadAnimation(act.context, android.R.anim.fade_in));
                act.setResult(Activity.RESULT_CANCELED);
                act.finish();
                break;
            default:
                v.startAnimation(AnimationUtils.loadAnimation(act.context, android.R.anim.fade_in));


                // The free-text field is mandatory only when the chosen type is "ALTRO". For other
                // types, an empty field leaves act.message as it already was.
                if (act.selectedType.equals("ALTRO") && StringUtils.isEmpty(act.inputField))
                    act.inputLayout.setError("Il campo non puo essere vuoto");
                else {
                    if (!StringUtils.isEmpty(act.inputField))
                        act.message = act.inputField.getText().toString();
                    // The message is either the typed text or whatever act.message held before; if
                    // both are empty, nothing is sent.
                    if (!TextUtils.isEmpty(act.message)) {
                        String id = "";
                        // The type's identifier is found by matching the spinner text against the
                        // loaded entries. The first match wins, and with no match MexID is sent
                        // empty.
                        for (SegnalazioneEntry obj : MovementRegistry.deliveryMovements) {
                            if (obj.text.equals(act.selectedType)) {
                                id = obj.identifier;
                                break;
                            }
                        }
                        // The message is encoded before it is put into the query; the other values
                        // are concatenated as they are.
                        String url = "/AndroidMelmetroVettori.svc/SendSegnalazione?&HostName=" + act.deviceAddress + "&Operatore=" + act.operatorName + "&ListaMovID=" + act.movementId + "&Message=" + Uri.encode(act.message) + "&MexID=" + id + "&Mag=" + act.warehouse;
                        url = AppUtils.buildUrl(act, url);
                        JsonRequest segnalaReq = new JsonRequest(url, new SegnalazioneCallback(act, 0), new SegnalazioneCallback(act, 1));
                        // The shared retry policy is set before enqueueing so that this request
                        // uses it.
                        segnalaReq.retryPolicy = AppUtils.retryPolicy;
                        AppUtils.enqueue(segnalaReq, act);
                    } else
                        AppUtils.showMessage(act.rootView, "Errore. Caricamento Messaggi non riuscito.", 0, android.R.color.holo_red_dark);

                }
                break;
        }
    }
}
