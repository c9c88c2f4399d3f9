/*
 * Routes the string answer of three server calls back to the screen that sent them, casting target
 * and extra according to kind. Every kind other than 11 and 12 is handled as VerifyFornitore, so
 * it expects a SceltaFornitoreBackOrder target.
 */
package app.callbacks;

import android.content.Intent;
import android.widget.ArrayAdapter;

import com.android.volley.Response;
import com.google.android.material.textfield.TextInputEditText;
import com.melraren.oasispunta.BackOrder.SceltaFornitoreBackOrder;
import com.melraren.oasispunta.SceltaCaricoActivity;
import com.melraren.oasispunta.TabbedActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.almelio.AddRowClickListener;
import app.almelio.AppUtils;
import app.almelio.ArticleCheckFragment;
import app.calvario.Squadra;
import backorder.BackOrderState;

/**
 * Answers of three calls; kind selects the call: 11 InsertRiga of an article added outside the
 * document (target AddRowClickListener, extra its quantity field), 12 GetSquadre (target
 * SceltaCaricoActivity, extra the warehouse), 14 VerifyFornitore (target
 * SceltaFornitoreBackOrder, extra the supplier code).
 */
public final class SquadreCallback implements Response.Listener<String> {
    public final Object target;
    public final Object extra;
    public final int kind;
    public final boolean flag;

    public SquadreCallback(Object target, Object extra, int kind, boolean flag) {
        this.target = target;
        this.extra = extra;
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public void onResponse(String response) {
        switch (kind) {
            case 11: {
                // The added row answers like every InsertRiga: [{Result:"<x>|<qty>"}].
                AddRowClickListener listener = (AddRowClickListener) target;
                ArticleCheckFragment screen = listener.screen;
                TextInputEditText quantityField = (TextInputEditText) extra;
                try {
                    // Only the shape is checked: the Result value is read and discarded, and a
                    // body that is not an array, an empty array or a missing Result key all count
                    // as a failed insert.
                    new JSONArray(response).getJSONObject(0).getString("Result");
                } catch (JSONException e) {
                    e.printStackTrace();
                    ArticleCheckFragment.showAddRowFailed(screen, listener.view, listener.artCode);
                    // Returning here skips the dismiss below, so whatever listener.callbacks holds
                    // stays shown.
                    return;
                }
                listener.callbacks.dismiss();
                AppUtils.showToast(screen.mainActivity, "Caricamento Riga Effettuato. [" + listener.artCode + "] [" + quantityField.getText().toString() + "]");
                // true makes the short beep that marks a confirmed row.
                AppUtils.setScannerActive(screen.mainActivity, true);
                // The summary holds the rows tab 1 checks against, so it is reloaded with the new row.
                screen.mainActivity.listFragment.reloadSummary();
                screen.afterSaveRow(true);
                break;
            }
            case 12: {
                SceltaCaricoActivity activity = (SceltaCaricoActivity) target;
                String warehouse = (String) extra;
                try {
                    // Cleared before parsing, so a parse error partway leaves only the teams read
                    // before it, and the spinner keeps its old adapter.
                    activity.squadre.clear();
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        // getString throws when any of the three fields is missing, which ends the
                        // loop in the catch.
                        activity.squadre.add(new Squadra(obj.getString("squDescrizione"), obj.getString("squCodice"), obj.getString("sqpMagazzino")));
                    }
                    // Setting the adapter selects the first squadra, whose listener loads the orders.
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, SceltaCaricoActivity.buildSquadraLabels(activity, warehouse));
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    activity.squadraSpinner.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showMessage(activity.anchorView, "Errore durante il parsing [GetSquadre]", 0, android.R.color.holo_red_dark);
                }
                break;
            }
            default: {
                // VerifyFornitore answers with a bare 0 when the supplier may be loaded.
                SceltaFornitoreBackOrder activity = (SceltaFornitoreBackOrder) target;
                // Only the exact body 0 passes; anything else, even "0 ", is shown in the snackbar
                // together with the supplier code.
                if (response.equals("0")) {
                    // Emptied before the tabbed screen opens, so the new screen starts with an
                    // empty list.
                    BackOrderState.pendingItems.clear();
                    // The result returns to the supplier screen under request code 1.
                    activity.startActivityForResult(new Intent(activity, TabbedActivity.class), 1);
                } else {
                    AppUtils.showMessage(activity.rootLayout, "Errore durante la verifica del Fornitore. [res:" + response + "]. [" + extra + "]", 0, android.R.color.holo_red_dark);
                }
            }
        }
    }
}
