/*
 * Answers the buttons of the melmetro save and suspend dialogs, and mode chooses the step. Some
 * modes re-enable the save button after a refusal or an interruption. Others move the save
 * sequence on through countConnections, checkLottiDetails, checkPositioning or checkOverQuantity.
 * Mode 4 and the default mode send server requests. Modes 4, 7 and 8 write static MelmetroState
 * flags before moving on.
 */
package app.picking;

import app.core.AppConfig;
import requests.JsonRequest;
import android.content.DialogInterface;

import app.handlers.StringUtils;
import app.almelio.AppUtils;

import com.melraren.oasispunta.TabbedActivity;

public final class MelmetroDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MelmetroFragment owner;

    public MelmetroDialogClickListener(MelmetroFragment melmetroFragment, int i) {
        this.mode = i;
        this.owner = melmetroFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                // Modes 0 and 1 are the NO and SI answers of the save dialog in
                // MelmetroButtonClickListener, which had already disabled the save button.
                MelmetroFragment.enableSaveButton(this.owner);
                return;
            case 1:
                this.owner.countConnections();
                return;
            case 2:
                dialogInterface.dismiss();
                MelmetroFragment melmetroFragment = this.owner;
                // Both interruption messages carry MelmetroState.prelMovId, and both re-enable the
                // save button after dismissing the dialog.
                AppUtils.showMessage(melmetroFragment.rootView, "Melmetro Interrotta per mancata scelta numero colli. id:" + MelmetroState.prelMovId, 0, android.R.color.holo_red_dark);
                MelmetroFragment.enableSaveButton(melmetroFragment);
                return;
            case 3:
                dialogInterface.dismiss();
                this.owner.checkLottiDetails();
                return;
            case 4:
                // isEtichette is set before the GetStampanti request is sent. MelmetroCallback
                // modes 8 and 9 receive the outcome.
                MelmetroState.isEtichette = true;
                MelmetroFragment melmetroFragment2 = this.owner;
                JsonRequest jsonRequest2 = new JsonRequest(AppUtils.buildUrl(melmetroFragment2.activity, "/AndroidMelmetroPrelievo.svc/GetStampanti?Mode=0"), new MelmetroCallback(melmetroFragment2, 8), new MelmetroCallback(melmetroFragment2, 9));
                TabbedActivity tabbedActivity = melmetroFragment2.activity;
                jsonRequest2.retryPolicy = AppUtils.retryPolicy;
                AppUtils.enqueue(jsonRequest2, tabbedActivity);
                return;
            case 5:
                dialogInterface.dismiss();
                MelmetroFragment melmetroFragment3 = this.owner;
                AppUtils.showMessage(melmetroFragment3.rootView, "Salvataggio Lista interrotto per Melmetro Incompleta. id:" + MelmetroState.prelMovId, 0, android.R.color.holo_red_dark);
                MelmetroFragment.enableSaveButton(melmetroFragment3);
                return;
            case 6:
                this.owner.checkPositioning();
                return;
            case 7:
                dialogInterface.dismiss();
                // Modes 7 and 8 differ only in the isBolle value they store, and that value is in
                // place before checkOverQuantity runs.
                MelmetroState.isBolle = true;
                this.owner.checkOverQuantity();
                return;
            case 8:
                MelmetroState.isBolle = false;
                this.owner.checkOverQuantity();
                return;
            default:
                // Reached from the SI answer of the suspend dialog (mode 9). It sends
                // AggiornaConnessioniLisPre with Stato=1, the prelievo id, the device's MacAddress
                // and the XSPUSEGN config value as Tipo. SuspendRefreshCallback, built on this
                // listener, handles both success and error.
                MelmetroFragment melmetroFragment4 = this.owner;
                String string = AppUtils.getPreferences(melmetroFragment4.activity).getString("MacAddress", "");
                StringBuilder sb = new StringBuilder("/AndroidMelmetroPrelievo.svc/AggiornaConnessioniLisPre?IdMov=");
                StringUtils.appendAll(sb, MelmetroState.prelievo.id, "&HostName=", string, "&Stato=1&Tipo=");
                sb.append(AppConfig.getConfig("XSPUSEGN"));
                JsonRequest jsonRequest3 = new JsonRequest(AppUtils.buildUrl(melmetroFragment4.activity, sb.toString()), new SuspendRefreshCallback(this), new SuspendRefreshCallback(this));
                TabbedActivity tabbedActivity2 = melmetroFragment4.activity;
                jsonRequest3.retryPolicy = AppUtils.retryPolicy;
                AppUtils.enqueue(jsonRequest3, tabbedActivity2);
                return;
        }
    }
}
