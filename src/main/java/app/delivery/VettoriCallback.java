/*
 * Handles the replies of the DDT selection screen, with one instance per request and mode picking
 * the branch: mode 2 loads the movement list, mode 4 loads the per-state counters, and any other
 * response mode reports a transfer. The list branch always enqueues the counters request, with
 * mode 4 for the response and mode 5 for errors, so counters follow every list load. The class
 * also acts as an activity result callback that acknowledges a sent report, and its error modes
 * pick the name of the failed call shown in the message.
 */
package app.delivery;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import requests.JsonRequest;
import android.app.Activity;

import com.melraren.oasispunta.MelmetroVettori.SceltaDTTVettori;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.almelio.AppUtils;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

public final class VettoriCallback implements ActivityResultCallback<ActivityResult>, Response.ErrorListener, Response.Listener<String> {
    public final int mode;
    public final SceltaDTTVettori vettori;

    public VettoriCallback(SceltaDTTVettori vettori, int mode) {
        this.mode = mode;
        this.vettori = vettori;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        SceltaDTTVettori vettoriSearchMovimento = vettori;
        // Modes 3 and 5 share the LoadMovimenti message, and 5 is the error mode of the counters
        // request. Any mode without a case is reported as SearchMovimento.
        switch (mode) {
            case 9:
                error.printStackTrace();
                AppUtils.showMessage(vettoriSearchMovimento.rootLayout, "Errore durante la chiamata setOrdine", 0, android.R.color.holo_red_dark);
                break;
            case 3:
            case 5:
                error.printStackTrace();
                AppUtils.showMessage(vettoriSearchMovimento.rootLayout, "Errore durante la chiamata LoadMovimenti", 0, android.R.color.holo_red_dark);
                break;
            case 1:
                error.printStackTrace();
                AppUtils.showMessage(vettoriSearchMovimento.rootLayout, "Errore durante la chiamata AnnullaConsegna", 0, android.R.color.holo_red_dark);
                break;
            case 7:
                error.printStackTrace();
                AppUtils.showMessage(vettoriSearchMovimento.rootLayout, "Errore durante la chiamata Trasferisci", 0, android.R.color.holo_red_dark);
                break;
            case 8:
                error.printStackTrace();
                AppUtils.showMessage(vettoriSearchMovimento.rootLayout, "Errore durante la chiamata ChangeState", 0, android.R.color.holo_red_dark);
                break;
            default:
                error.printStackTrace();
                AppUtils.showMessage(vettoriSearchMovimento.rootLayout, "Errore durante la chiamata SearchMovimento", 0, android.R.color.holo_red_dark);
                break;
        }
    }

    @Override
    public void onActivityResult(ActivityResult activityResult) {
        // The cast assumes the result object is always an ActivityResult; anything else throws
        // ClassCastException.
        // Only RESULT_OK is acknowledged; a cancelled report leaves the screen unchanged.
        if (activityResult.getResultCode() == Activity.RESULT_OK) {
            SceltaDTTVettori vet = vettori;
            AppUtils.showMessage(vet.rootLayout, "Segnalazione inviata.", 0, android.R.color.holo_green_dark);
            vet.showDetails();

        }
    }

    @Override
    public void onResponse(String s) {
        SceltaDTTVettori vettori = this.vettori;
        switch (mode) {
            case 2:
                try {
                    JSONArray array = new JSONArray(s);
                    JSONObject obj;
                    // The list is cleared before parsing, so an empty array leaves it empty and
                    // the adapter still refreshes.
                    MovementRegistry.movements.clear();
                    if (array.length() > 0) {
                        Movement mov;
                        for (int i = 0; i < array.length(); i++) {
                            obj = array.getJSONObject(i);
                            mov = MovementRegistry.parseMovement(obj);
                            // Each movement's state is normalised against the screen before the
                            // movement is stored.
                            SceltaDTTVettori.normalizeState(vettori, mov);
                            // Inserting at index 0 reverses the server order: rows A, B, C end up
                            // as C, B, A.
                            MovementRegistry.movements.add(0, mov);
                        }
                    }
                    vettori.movementAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    AppUtils.showMessage(vettori.rootLayout, "Errore durante il parsing LoadMovimenti", 0, android.R.color.holo_red_dark);
                    e.printStackTrace();
                }
                // the movement counters are requested even when the list could not be parsed
                String url = AppUtils.buildUrl(vettori, "/AndroidMelmetroVettori.svc/GetMovimentiCount?&HostName=" + vettori.deviceAddress + "&Operatore=" + vettori.operatorName + "&Magazzino=" + vettori.warehouse);
                JsonRequest movimentiReq = new JsonRequest(url, new VettoriCallback(vettori, 4), new VettoriCallback(vettori, 5));
                movimentiReq.retryPolicy = AppUtils.retryPolicy;
                AppUtils.enqueue(movimentiReq, vettori);
                // The buttons are updated right after the counters request is enqueued, without
                // waiting for its reply.
                vettori.updateButtons();
                break;
            case 4:
                try {
                    JSONArray array = new JSONArray(s);
                    JSONObject obj;
                    String key;
                    String value;
                    // Each RetValue/RetDesc object becomes an ItemPair in selectedMovements before
                    // updateCounters is called. The list is cleared first, so the counters are
                    // replaced rather than added to.
                    MovementRegistry.selectedMovements.clear();
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            obj = array.getJSONObject(i);
                            key = obj.getString("RetValue");
                            value = obj.getString("RetDesc");
                            ItemPair pair = new ItemPair();
                            pair.key = key;
                            pair.value = value;
                            MovementRegistry.selectedMovements.add(pair);
                        }
                    }
                    SceltaDTTVettori.updateCounters(vettori);
                } catch (JSONException e) {
                    // Counter parse errors reuse the LoadMovimenti message.
                    AppUtils.showMessage(vettori.rootLayout, "Errore durante il parsing LoadMovimenti", 0, android.R.color.holo_red_dark);
                    e.printStackTrace();
                }
                break;
            default:
                // The transfer reply body is not read. Any successful response is reported as a
                // transfer of the selected ids, and the screen goes back to mode 1 with state "0"
                // reloaded.
                try {
                    AppUtils.showMessage(vettori.rootLayout, "Movimenti trasferiti con successo [" + SceltaDTTVettori.getSelectedIds() + "] [" + vettori.operatorName + "]", 0, android.R.color.holo_green_dark);
                    vettori.mode = 1;
                    vettori.loadMovements("0", "0");
                } catch (Exception ex) {
                    AppUtils.showMessage(vettori.rootLayout, "Errore durante il parsing Trasferisci", 0, android.R.color.holo_red_dark);
                    ex.printStackTrace();
                }
        }
    }
}
