/*
 * One click handler shared by the controls of MelmetroFragment, with type choosing the action.
 * Type 0 saves, type 1 suspends, type 2 checks connections before closing, type 3 shows the
 * articles with locations, and any other type opens TipiBancaliActivity. Save and suspend confirm
 * through dialogs whose SI button goes to MelmetroConfirmListener. Closing sends ContaConnessioni,
 * and MelmetroServerCallback handles the reply. Each action first plays a fade-in on a button as
 * feedback.
 */
package app.melmetro;

import app.core.AppConfig;
import requests.JsonRequest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.melraren.oasispunta.ShowArticoliActivity;
import com.melraren.oasispunta.MelmetroCarichiLocazioni.TipiBancaliActivity;

import app.picking.DismissDialogListener;
import app.almelio.AppUtils;

public final class MelmetroClickListener implements View.OnClickListener {

    public final int type;

    public final MelmetroFragment host;

    public MelmetroClickListener(MelmetroFragment host, int i) {
        this.type = i;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {

            case 0:
                // The animation runs on host.saveButton rather than on the clicked view, and the
                // same holds for cases 1 and 2.
                host.saveButton.startAnimation(AnimationUtils.loadAnimation(
                        AppUtils.currentActivity, android.R.anim.fade_in));
                // XSPUCONF holds locations separated by "-", so "A1-B2" splits into "A1" and "B2".
                // An empty value splits to no entries, and the dialog is always shown.
                String[] locSep = TextUtils.split(
                        AppConfig.getConfig("XSPUCONF"), "-");

                // locations listed in XSPUCONF save without asking
                for (String locSe : locSep) {
                    // The match ignores case and surrounding spaces, so " a1" matches "A1". The
                    // first match saves at once and skips the confirmation.
                    if (locSe.toUpperCase().trim().equals(
                            AppState.searchText.toUpperCase().trim())) {
                        host.onSaveClick();
                        return;
                    }
                }

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(host.getActivity());
                dialogBuilder.setMessage("Vuoi salvare la melmetro?");
                dialogBuilder.setNeutralButton("NO", new DismissDialogListener(9));
                // SI reaches MelmetroConfirmListener type 1, which calls onSaveClick, the same
                // step as the direct path above.
                dialogBuilder.setPositiveButton("SI", new MelmetroConfirmListener(host, 1));
                dialogBuilder.show();
                break;
            case 1:
                host.multiSessionButton.startAnimation(AnimationUtils.loadAnimation(AppUtils.currentActivity, android.R.anim.fade_in));
                AlertDialog.Builder altBuilder = new AlertDialog.Builder(
						AppUtils.currentActivity);
                // Not cancellable, so the operator must answer explicitly before the melmetro is
                // suspended.
                altBuilder.setCancelable(false);
                altBuilder.setTitle("Avviso");
                altBuilder
                        .setMessage("Vuoi sospendere momentaneamente la melmetro?");
                altBuilder.setNeutralButton("NO", new DismissDialogListener(7));
                altBuilder.setPositiveButton("SI", new MelmetroConfirmListener(host, 0));

                altBuilder.show();
                break;
            case 2:
                host.closeButton.startAnimation(AnimationUtils.loadAnimation(
                        AppUtils.currentActivity, android.R.anim.fade_in));
                SharedPreferences settings = AppUtils.getPreferences(AppUtils.currentActivity);
                // The MAC address saved in preferences is sent as HostName; it is an empty string
                // if none was ever stored.
                String mac = settings.getString("MacAddress", "");
                // IdMov carries every chosen id through joinChosenIds, whereas the suspend request
                // sends only the first chosen title.
                String sAddress = "/AndroidMelmetroEntrataLocazioni.svc/ContaConnessioni?IdMov="
                        + AppState.joinChosenIds() + "&HostName=" + mac;
                String cUrl = AppUtils.buildUrl(AppUtils.currentActivity,sAddress);
                // MelmetroServerCallback types 11 and 12 receive the ContaConnessioni reply.
                JsonRequest checkRequest = new JsonRequest(cUrl, new MelmetroServerCallback(host, 11), new MelmetroServerCallback(host, 12));
                checkRequest.retryPolicy = AppUtils.retryPolicy;
                AppUtils.enqueue(checkRequest, AppUtils.currentActivity);
                break;
            case 3:
                // Case 3 and the default case animate the clicked view itself, so they work on
                // whichever view the listener is attached to.
                view.startAnimation(AnimationUtils.loadAnimation(AppUtils.currentActivity, android.R.anim.fade_in));
                Intent intent = new Intent(host.containerLayout.getContext(), ShowArticoliActivity.class);
                intent.putExtra("ShowLocazioniBool", true);
                host.startActivity(intent);
                break;
            default:
                view.startAnimation(AnimationUtils.loadAnimation(host.getActivity(), android.R.anim.fade_in));
                // Every type above 3 lands here and uses the host activity as the context.
                Intent listIntent = new Intent(host.getActivity(), TipiBancaliActivity.class);
                host.startActivity(listIntent);
        }
    }
}
