/*
 * Kind 0 is the cancel choice: it re-enables the start button and closes the dialog. Any other
 * kind builds the AggiornaConnessioniLisPre URL from the current prelievo id and the stored
 * MacAddress preference. It then queues the request with the shared retry policy, and
 * ConnectionUpdateCallback handles both outcomes.
 */
package app.picking;

import requests.JsonRequest;
import android.content.DialogInterface;

import app.almelio.AppUtils;
import com.melraren.oasispunta.ListaDiPrelievoClasses.SceltaListaPrelievoActivity;

/**
 * Dialog button listener of {@link SceltaListaPrelievoActivity}: either resets the
 * start button or sends the AggiornaConnessioniLisPre request.
 */
public final class ConnectionUpdateClickListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final SceltaListaPrelievoActivity activity;

    public ConnectionUpdateClickListener(SceltaListaPrelievoActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                this.activity.resetStartButton();
                dialog.dismiss();
                return;
            default:
                String macAddress = AppUtils.getPreferences(activity.self).getString("MacAddress", "");
                // MelmetroState.prelievo must be set before this branch runs, since its id is read
                // here. Stato and Tipo are sent as fixed values.
                String path = "/AndroidMelmetroPrelievo.svc/AggiornaConnessioniLisPre?IdMov=" + MelmetroState.prelievo.id + "&HostName=" + macAddress + "&Stato=0&Tipo=S";
                String url = AppUtils.buildUrl(activity.self, path);

                JsonRequest request = new JsonRequest(url,
                        new ConnectionUpdateCallback(this),
                        new ConnectionUpdateCallback(this));
                request.retryPolicy = AppUtils.retryPolicy;
                AppUtils.enqueue(request, activity.self);
        }
    }
}
