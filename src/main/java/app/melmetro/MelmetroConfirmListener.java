/*
 * Handles the SI button of the confirmation dialogs opened by MelmetroClickListener. Type 0
 * reports the suspended state to the server through AggiornaConnessioni. Any other type runs the
 * fragment's save through onSaveClick. The button index i is ignored, so the type alone decides
 * the action.
 */
package app.melmetro;

import app.core.AppConfig;
import requests.JsonRequest;
import android.content.DialogInterface;

import app.almelio.AppUtils;

public final class MelmetroConfirmListener implements android.content.DialogInterface.OnClickListener {

    public final int type;

    public final MelmetroFragment host;


    public MelmetroConfirmListener(MelmetroFragment host, int i) {
        this.type = i;
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        switch (type) {
            case 0:
                android.content.SharedPreferences setts = AppUtils.getPreferences(host.containerLayout.getContext());
                // The saved MAC address becomes HostName; it is an empty string when none is
                // stored.
                String defaultMac = setts.getString("MacAddress", "");

                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("/AndroidMelmetroEntrataLocazioni.svc/AggiornaConnessioni?IdMov=");
                // Only the first chosen item is sent, and an empty chosenItems list throws before
                // any request is made.
                stringBuilder.append(AppState.chosenItems.get(0).title);
                stringBuilder.append("&HostName=");
                stringBuilder.append(defaultMac);
                // Stato is always 1 here, and Tipo comes from the XSPUSEGN setting. For example,
                // the path ends "IdMov=X&HostName=M&Stato=1&Tipo=T".
                stringBuilder.append("&Stato=1&Tipo=");
                stringBuilder.append(AppConfig.getConfig("XSPUSEGN"));
                String url1 = AppUtils.buildUrl(host.containerLayout.getContext(), stringBuilder.toString());
                // MelmetroServerCallback types 13 and 14 receive the AggiornaConnessioni reply.
                JsonRequest req = new JsonRequest(url1, new MelmetroServerCallback(host, 13), new MelmetroServerCallback(host, 14));
                req.retryPolicy = AppUtils.retryPolicy;
                AppUtils.enqueue(req, (host.containerLayout.getContext()));
                break;
            default:
                host.onSaveClick();


        }
    }
}
