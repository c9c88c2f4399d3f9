/*
 * Click handler for the supplier selection activity, chosen by action code. Action 0 clears and
 * re-enables the supplier input and hides the clear button. Action 1 closes the activity with
 * result 0. Any other action matches the typed text to a supplier from activity.suppliers by its
 * "code - name" label and stores it in BackOrderState.selectedSupplier. It then sends
 * VerifyFornitore with causale, the supplier code and Magazzino, with the reply going to
 * SquadreCallback and failures to SupplierSearchCallback mode 0.
 */
package backorder;

import app.almelio.AppUtils;
import requests.JsonRequest;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;

import app.handlers.StringUtils;

import model.Destination;

import com.melraren.oasispunta.BackOrder.SceltaFornitoreBackOrder;

import java.util.ArrayList;

import app.callbacks.SquadreCallback;


public final class SupplierChoiceListener implements View.OnClickListener {

    public final SceltaFornitoreBackOrder activity;
    public final int action;

    public SupplierChoiceListener(SceltaFornitoreBackOrder activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {

        switch (action) {

            case 0:
                //INFO Annulla Scelta Fornitore

                activity.supplierInput.setText("");
                activity.supplierInput.setEnabled(true);
                activity.clearButton.setVisibility(View.GONE);
                break;

            case 1:
                //INFO Chiudi Scelta Fornitore

                activity.setResult(0);
                activity.finish();
                break;

            default:
                //INFO Verifica Fornitore scelto

                SceltaFornitoreBackOrder context = activity.instance;
                ArrayList items = AppUtils.items;
                view.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));

                // Cleared first so that a choice from an earlier click cannot survive a failed
                // match.
                BackOrderState.selectedSupplier = null;
                for (Destination destination : (ArrayList <Destination>) activity.suppliers) {

                    if ((destination.code + " - " + destination.name).equals(activity.supplierInput.getText().toString())) {
                        // Keeps the last exact match of the "code - name" label; no supplier
                        // stays selected if nothing matches.
                        BackOrderState.selectedSupplier = destination;
                    }
                }

                Destination selected = BackOrderState.selectedSupplier;
                // A match whose code is empty counts as no selection. For example, the input "F01
                // - Alpha" matches only a supplier with code F01 and name Alpha, character for
                // character.
                if (selected != null && !TextUtils.isEmpty(selected.code)) {

                    String supplier = BackOrderState.selectedSupplier.code;
                    items = AppUtils.items;
                    // Magazzino is read from the preferences file named by a string resource,
                    // opened in mode 0 (MODE_PRIVATE). It is empty if unset.
                    String magazzino = activity.getSharedPreferences(activity.getString(2131820788), 0).getString("Magazzino", "");

                    StringBuilder URI = new StringBuilder("/AndroidBackOrder.svc/VerifyFornitore?Causale=");
                    StringUtils.appendAll(URI, BackOrderState.causale, "&CodFornitore=", supplier, "&Magazzino=");

                    String path = AppUtils.buildUrl(activity, URI.append(magazzino).toString());
                    SquadreCallback responseListener = new SquadreCallback(activity, supplier, 14, false);
                    SupplierSearchCallback errorListener = new SupplierSearchCallback(activity, 0);

                    JsonRequest request = new JsonRequest(path, responseListener, errorListener);
                    request.retryPolicy = AppUtils.retryPolicy;

                    AppUtils.enqueue(request, activity);

                } else {
                    // Shown when no label matched the input or the matched supplier has an empty
                    // code.
                    AppUtils.showMessage(activity.rootLayout, "Errore durante il caricamento del Fornitore selezionato.", 0, android.R.color.holo_red_dark);
                }
                break;
        }
    }
}
