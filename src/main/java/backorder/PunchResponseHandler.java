/*
 * Handles plain-string replies from the check and cancel requests by comparing the whole body to
 * "0". Mode 0 (cancel) finishes the activity with result 2 on "0" and otherwise shows the reply
 * with the supplier code. Any other mode (check) sends an InsertRiga request with fixed article,
 * quantity and date fields when the reply is "0", and PunchCallback modes 1 and 2 handle that
 * request's outcome. On any other reply it shows an IMEI mismatch message and re-enables the
 * buttons that DialogConfirmListener dimmed.
 */
package backorder;

import app.almelio.AppUtils;
import com.android.volley.Response;
import requests.JsonRequest;
import app.handlers.StringUtils;

import androidx.appcompat.app.AppCompatActivity;



public final class PunchResponseHandler implements Response.Listener<String> {

    public final PunchFragment fragment;
    public final String supplierCode;
    public final int mode;

    public PunchResponseHandler(PunchFragment fragment, String supplierCode, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.supplierCode = supplierCode;
    }

    @Override
    public final void onResponse(String responseString) {

        switch (mode) {

            case 0:
                //INFO Esito cancellazione melmetro

                if (responseString.equals("0")) {
                    AppUtils.currentActivity.setResult(2);
                    AppUtils.currentActivity.finish();
                } else {
                    AppUtils.showMessage(fragment.rootView, StringUtils.appendAndBuild(StringUtils.builderOf("Errore nella pulizia della melmetro [res:", responseString, "]. ["), supplierCode, "]"), 0, android.R.color.holo_red_dark);
                }

                break;

            default:
                //INFO Esito verifica melmetro, se superata invia la melmetro

                if (responseString.equals("0")) {
                    AppUtils.showMessage(fragment.rootView, "Controlli superati , invio in corso della melmetro BackOrder. [res:" + responseString + "]. [" + supplierCode + "]", 0, android.R.color.holo_green_dark);

                    String localMagazzino = AppUtils.getPreferences(AppUtils.currentActivity).getString("Magazzino", "");
                    // Uses the shared selected supplier rather than supplierCode. Both were taken
                    // from the same field when the check started.
                    String localPath = "/AndroidBackOrder.svc/InsertRiga?&Modo=1&Fornitore=" + BackOrderState.selectedSupplier.code + "&Magazzino=" + localMagazzino + "&Articolo=&QtaMelmetro=0&dataEntrata=99990101&DataRifDoc=99990101&RifDoc=";

                    String path = AppUtils.buildUrl(AppUtils.currentActivity, localPath);

                    // The mode passed here has no effect on success, because
                    // PunchCallback.onResponse does not read it.
                    PunchCallback punchSuccessListener = new PunchCallback(fragment, 1);
                    // On a network failure, mode 2 shows the save error and re-enables the
                    // buttons.
                    PunchCallback punchErrorListener = new PunchCallback(fragment, 2);

                    JsonRequest punchRequest = new JsonRequest(path, punchSuccessListener, punchErrorListener);

                    AppCompatActivity hostActivity = fragment.getHostActivity();
                    punchRequest.retryPolicy = AppUtils.retryPolicy;
                    AppUtils.enqueue(punchRequest, hostActivity);

                } else {
                    AppUtils.showMessage(fragment.rootView, "Errore. Il numero degli IMEI non coincide con la quantità spuntata, verificare nel riepilogo. [res:" + responseString + "]. [" + supplierCode + "]", -2, android.R.color.holo_red_dark);

                    // The buttons were dimmed in DialogConfirmListener mode 0, and restoring them
                    // lets the user correct the data and retry.
                    fragment.exitButton.setAlpha(1f);
                    fragment.saveButton.setAlpha(1f);
                    fragment.exitButton.setEnabled(true);
                    fragment.saveButton.setEnabled(true);
                }

                break;
        }
    }
}
