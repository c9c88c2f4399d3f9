/*
 * Acts on the positive answer of the confirmation dialogs built by ButtonClickListener. Mode 0
 * asks the server to delete the current movement and sends the reply to ResponseHandler modes 2
 * and 3. Every other mode ends the activity at once with RESULT_CANCELED and the movement id under
 * "MovIDCarico".
 */
package app.handlers;

import requests.JsonRequest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import app.almelio.AppUtils;

public final class DialogClickListener implements
        DialogInterface.OnClickListener {

    public final int mode;
    public final CausaleHeaderFragment activity;

    public DialogClickListener(CausaleHeaderFragment activity2, int mode2) {
        this.mode = mode2;
        this.activity = activity2;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The which argument is never read, because these listeners are only attached to the "SI"
        // button.
        switch (mode) {
            case 0: {
                CausaleHeaderFragment fragment = activity;
                String url = "/AndroidMelmetroCreaMov.svc/DeleteMov?&MovID=" + Registry.movementId;
                String addressService = AppUtils.buildUrl(fragment.tabbedActivity, url);
                JsonRequest stringRequest = new JsonRequest(addressService,
                        new ResponseHandler(fragment, 2),
                        new ResponseHandler(fragment,3));
                stringRequest.retryPolicy = AppUtils.retryPolicy;
                AppUtils.enqueue(stringRequest, fragment.tabbedActivity);
                return;
            }
            default: {
                Intent intent = new Intent();
                intent.putExtra("MovIDCarico", Registry.movementId);
                final CausaleHeaderFragment activity2 = this.activity;
                // The result must be set before finish() so the calling activity receives the
                // intent with the movement id.
                activity2.tabbedActivity.setResult(Activity.RESULT_CANCELED, intent);
                activity2.tabbedActivity.finish();
            }
        }
    }
}
