/*
 * Handles dialog button presses for the punch fragment and picks its action by mode. Mode 0
 * disables both buttons and asks VerificaMelmetro to check the work for the selected supplier and
 * the stored Magazzino preference. Its reply goes to PunchResponseHandler mode 1, which sends the
 * save, and a failure goes to PunchCallback mode 3. Mode 1 opens a keep-work prompt whose NO
 * button creates this listener with mode 2. Any other mode calls CancelMelmetro, with the reply
 * going to PunchResponseHandler mode 0 and a failure to PunchCallback mode 0.
 */
package backorder;

import app.almelio.AppUtils;
import requests.JsonRequest;
import app.picking.DismissDialogListener;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;



public final class DialogConfirmListener implements DialogInterface.OnClickListener {

    public final PunchFragment fragment;
    public final int mode;

    public DialogConfirmListener(PunchFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {

        AppCompatActivity hostActivity;

        switch (mode) {

            case 0:

                //INFO Verifica Melmetro in Procinto di salvataggio

                fragment.exitButton.setAlpha(0.4f);
                fragment.saveButton.setAlpha(0.4f);
                // The buttons are dimmed and disabled so a second save can't start while the check
                // is running. A network error, a failed check or a failed save re-enables them.
                fragment.exitButton.setEnabled(false);
                fragment.saveButton.setEnabled(false);

                // Precondition: a supplier must already be stored in BackOrderState, or this
                // dereference fails.
                String localFornitore = BackOrderState.selectedSupplier.code;
                // If the preference is unset, the Magazzino parameter is sent empty.
                String localMagazzino = AppUtils.getPreferences(AppUtils.currentActivity).getString("Magazzino", "");
                String localPath = "/AndroidBackOrder.svc/VerificaMelmetro?Fornitore=" + localFornitore + "&Magazzino=" + localMagazzino;

                String path = AppUtils.buildUrl(AppUtils.currentActivity, localPath);
                PunchResponseHandler responseHandler = new PunchResponseHandler(fragment, localFornitore, 1);
                PunchCallback errorListener = new PunchCallback(fragment, 3);

                JsonRequest request = new JsonRequest(path, responseHandler, errorListener);
                hostActivity = fragment.getHostActivity();
                // The retry policy is set before enqueueing so this request uses it.
                request.retryPolicy = AppUtils.retryPolicy;
                AppUtils.enqueue(request, hostActivity);

                break;
            case 1:

                //INFO Chiedi se conservare il lavoro prima di uscire

                AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.currentActivity);

                builder.setCancelable(false);
                builder.setMessage("Vuoi conservare il lavoro svolto?");
                // NO discards the work: mode 2 falls into the default branch below and calls
                // CancelMelmetro.
                builder.setNegativeButton("NO", new DialogConfirmListener(fragment, 2));
                // SI keeps the work, and DismissDialogListener(20) handles that choice.
                builder.setPositiveButton("SI", new DismissDialogListener(20));
                builder.show();

                break;

            // Reached for mode 2, which comes from the NO button above. The buttons are not
            // disabled on this path.
            default:

                //INFO Cancella Lavoro Articoli Melmetro BackOrder

                String localFornitore2 = BackOrderState.selectedSupplier.code;

                String localMagazzino2 = AppUtils.getPreferences(AppUtils.currentActivity).getString("Magazzino", "");
                String localPath2 = "/AndroidBackOrder.svc/CancelMelmetro?Fornitore=" + localFornitore2 + "&Magazzino=" + localMagazzino2;

                String path2 = AppUtils.buildUrl(AppUtils.currentActivity, localPath2);

                // A reply body of exactly "0" finishes the activity with result 2.
                PunchResponseHandler punchResponseHandler = new PunchResponseHandler(fragment, localFornitore2, 0);
                PunchCallback punchCallback = new PunchCallback(fragment, 0);

                JsonRequest jsonRequest = new JsonRequest(path2, punchResponseHandler, punchCallback);

                hostActivity = fragment.getHostActivity();
                jsonRequest.retryPolicy = AppUtils.retryPolicy;
                AppUtils.enqueue(jsonRequest, hostActivity);

                break;
        }
    }
}
