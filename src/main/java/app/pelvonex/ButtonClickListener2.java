/*
 * Handles the three action buttons of PrebolleFragment, picked by the action code: 0 confirms, 1
 * cancels and any other value suspends. Cancel and suspend only open a non-cancelable SI/NO dialog
 * whose SI button gets a DialogClickHandler with code 16 or 17 and this listener rather than the
 * fragment. Confirm branches on the AppConfig.currentUser text: one mode shows a dialog, and the
 * other sends the save request directly.
 */
package app.pelvonex;

import app.core.AppConfig;
import requests.JsonRequest;
import android.app.AlertDialog;
import android.view.View;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;

import app.handlers.DialogClickHandler;
import app.melmetro.AppState;
import app.almelio.AppUtils;

public final class ButtonClickListener2 implements View.OnClickListener {
    /**
     * PrebolleFragment.onViewCreated wires 0 to the confirm button, 1 to cancel and 2 to suspend;
     * any value other than 0 and 1 acts as suspend.
     */
    public final int action;

    public final PrebolleFragment fragment;

    public ButtonClickListener2 (PrebolleFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick (View view) {
        PrebolleFragment fragment = this.fragment;
        switch (action) {
            case 0:
                {
                    String username, macAddress, url;
                    ArrayList<String> pending = AppUtils.pendingItems;
                    // The animation runs on the fragment's confirmButton rather than on the
                    // clicked view.
                    fragment.confirmButton.startAnimation (AnimationUtils.loadAnimation (fragment.activityContext, android.R.anim.fade_in));
                    // In MELMETRO PREBOLLE mode confirming only asks for consent; the save request
                    // is sent from the dialog handler, so buttons stay enabled until the user
                    // answers SI.
                    if (AppConfig.currentUser.getText ().equals ("MELMETRO PREBOLLE")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder (fragment.hostActivity);
                        builder.setMessage ("Vuoi davvero generare le BOLLE?");
                        builder.setCancelable (false);
                        builder.setNegativeButton ("NO", null);
                        // SI hands code 18 and the fragment itself to DialogClickHandler.
                        builder.setPositiveButton ("SI", new DialogClickHandler (18, fragment));
                        builder.show ();
                    } else {
                        // The buttons stay disabled until something calls
                        // PrebolleFragment.enableButtons.
                        fragment.disableButtons ();
                        // Missing preferences yield empty strings, which still go into the URL as
                        // empty HostName and Operatore values.
                        username = AppUtils.getPreferences (fragment.activityContext).getString ("Username", "");
                        macAddress = AppUtils.getPreferences (fragment.activityContext).getString ("MacAddress", "");
                        // Uses the UscitaLotti service path, with the ids from
                        // AppState.selectedNames() and the device and operator values in the
                        // query.
                        url = new StringBuilder ().append ("/AndroidMelmetroUscitaLotti.svc/SalvaMelmetro?mmrMovId=").append (AppState.selectedNames ()).append ("&HostName=").append (macAddress).append ("&Operatore=").append (username).toString ();
                        url = AppUtils.buildUrl (fragment.activityContext, url);
                        JsonRequest request = new JsonRequest (url, new RequestCallback (fragment, 3), new RequestCallback (fragment, 4));
                        request.retryPolicy = AppUtils.retryPolicy;
                        AppUtils.enqueue (request, fragment.activityContext);
                    }
                    return;
                }
            case 1:
                {
                    ArrayList<String> pending = AppUtils.pendingItems;
                    fragment.cancelButton.startAnimation (AnimationUtils.loadAnimation (fragment.activityContext, android.R.anim.fade_in));
                    AlertDialog.Builder builder = new AlertDialog.Builder (fragment.activityContext);
                    builder.setCancelable (false);
                    builder.setMessage ("Vuoi davvero cancellare le operazioni effettuate?");
                    builder.setNegativeButton ("NO", null);
                    // SI passes this listener, not the fragment, to DialogClickHandler with code
                    // 16.
                    builder.setPositiveButton ("SI", new DialogClickHandler (16, this));
                    builder.show ();
                    return;
                }
            default:
                {
                    ArrayList<String> pending = AppUtils.pendingItems;
                    fragment.suspendButton.startAnimation (AnimationUtils.loadAnimation (fragment.activityContext, android.R.anim.fade_in));
                    AlertDialog.Builder builder = new AlertDialog.Builder (fragment.activityContext);
                    builder.setCancelable (false);
                    builder.setMessage ("Vuoi davvero sospendere la melmetro?");
                    builder.setNegativeButton ("NO", null);
                    // Same shape as cancel, with code 17.
                    builder.setPositiveButton ("SI", new DialogClickHandler (17, this));
                    builder.show ();
                    return;
                }
        }
    }
}
