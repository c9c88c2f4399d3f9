/*
 * Handles the server reply to two movement actions on the DDT selection screen, chosen by mode:
 * cancelling a delivery, and changing the state or carrier of movements. Both branches end by
 * reloading the movement list through loadMovements, after setting the screen's mode when the
 * action moves to another state. Messages go to the screen's root layout, green for success and
 * red for errors.
 */
package app.delivery;

import com.android.volley.Response;
import com.melraren.oasispunta.MelmetroVettori.SceltaDTTVettori;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.almelio.AppUtils;

public final class MovimentoCallback implements Response.Listener<String> {
    // 0 = AnnullaConsegna response, otherwise ChangeState response
    public final int mode;
    public final SceltaDTTVettori vettori;
    public final String movimentoId;

    public MovimentoCallback(SceltaDTTVettori vettori, String movimentoId, int mode) {
        this.mode = mode;
        this.vettori = vettori;
        this.movimentoId = movimentoId;
    }

    @Override
    public final void onResponse(String response) {
        switch (mode) {
            case 0:
                SceltaDTTVettori vettoriAnnullaConsegna = vettori;
                try {
                    // The reply body is not read. Any successful response counts as a cancelled
                    // delivery, and the screen returns to mode 1 with state "0" reloaded.
                    AppUtils.showMessage(vettoriAnnullaConsegna.rootLayout, "Consegna movimento Annullata [" + movimentoId + "][" + vettoriAnnullaConsegna.operatorName + "]", 0, android.R.color.holo_green_dark);
                    vettoriAnnullaConsegna.mode = 1;
                    vettoriAnnullaConsegna.loadMovements("0", "0");
                } catch (Exception ex) {
                    AppUtils.showMessage(vettoriAnnullaConsegna.rootLayout, "Errore durante il parsing AnnullaConsegna", 0, android.R.color.holo_red_dark);
                    ex.printStackTrace();
                }
                break;
            default:
                SceltaDTTVettori vettoriChangeState = vettori;

                String selected;
                String desc;

                try {
                    JSONArray arrayChangeState = new JSONArray(response);
                    int sizeChangeState = arrayChangeState.length();
                    String movId = movimentoId;
                    if (sizeChangeState > 0) {
                        // Only the first object of the array is read. RetValue picks the outcome,
                        // and RetDesc is used only in the carrier change message.
                        JSONObject jonObjectChangeState = arrayChangeState.getJSONObject(0);
                        selected = jonObjectChangeState.getString("RetValue");
                        desc = jonObjectChangeState.getString("RetDesc");
                        // A RetValue other than "0", "1" or "2" matches no case and shows nothing.
                        switch (selected) {
                            case "0":
                                // On success the new state is the selected state plus one, so a
                                // selected id of "2" gives "3". The message reads the selected id
                                // again, so it shows the old state.
                                selected = String.valueOf(Integer.parseInt(MovementRegistry.getSelectedId()) + 1);
                                AppUtils.showMessage(vettoriChangeState.rootLayout, "Effettuato correttamente cambio di stato dei movimenti [" + movId + "] dallo stato [" + MovementRegistry.getSelectedId() + "] allo stato [" + selected + "]", 0, android.R.color.holo_green_dark);
                                // Reaching state "1" reloads state "0" without touching the screen
                                // mode. Any other state sets the mode to the old id plus 2 and
                                // loads that state: an old id of "1" gives state "2" and mode 3.
                                if (selected.equals("1"))
                                    vettoriChangeState.loadMovements("0", "0");
                                else {
                                    vettoriChangeState.mode = Integer.parseInt(MovementRegistry.getSelectedId()) + 2;
                                    vettoriChangeState.loadMovements(selected, selected);
                                }
                                break;
                            case "1":
                                AppUtils.showMessage(vettoriChangeState.rootLayout, "Errore nel cambio di stato. [" + movId + "]", 0, android.R.color.holo_red_dark);
                                break;
                            case "2":
                                // For a carrier change, RetDesc names the previous carrier and the
                                // screen's operator is the new one.
                                AppUtils.showMessage(vettoriChangeState.rootLayout, "Effettuato correttamente cambio di vettore sui movimenti [" + movId + "] dal vettore [" + desc + "] al vettore [" + vettoriChangeState.operatorName + "]", 0, android.R.color.holo_green_dark);
                                vettoriChangeState.loadMovements("0", "0");
                                break;
                        }
                    } else {
                        // An empty array is reported the same way as RetValue "1".
                        AppUtils.showMessage(vettoriChangeState.rootLayout, "Errore nel cambio di stato. [" + movId + "]", 0, android.R.color.holo_red_dark);
                    }
                } catch (JSONException ex) {
                    AppUtils.showMessage(vettoriChangeState.rootLayout, "Errore durante il parsing ChangeState", 0, android.R.color.holo_red_dark);
                    ex.printStackTrace();
                }
        }
    }
}
