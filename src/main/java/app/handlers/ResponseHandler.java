/*
 * Handles replies to the Volley requests sent by the header fragment's listeners; mode tells which
 * reply the instance expects. Each request registers one instance for success and one for failure:
 * save uses 0 and 1, delete 2 and 3, and unit search 7 and 8. onResponse parses a JSON array for
 * modes 0, 2 and 4 and, by default, unit-search rows. onErrorResponse only shows a red message in
 * messageLayout. The save path re-enables the action buttons through restoreButtons on any
 * failure.
 */
package app.handlers;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import android.app.Activity;
import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.almelio.AppUtils;
import app.core.Causale;
import model.Destination;

public final class ResponseHandler
        implements Response.Listener<String>, Response.ErrorListener {

    /**
     * A mode that matches no case falls into the default branch of both callbacks, where it is
     * treated as a unit-search reply or error.
     */
    public final int mode;
    public final CausaleHeaderFragment activity;

    public ResponseHandler(CausaleHeaderFragment activity2, int mode2) {
        this.mode = mode2;
        this.activity = activity2;
    }

    @Override
    public void onResponse(String response) {
        switch (mode) {
            case 0: {
                CausaleHeaderFragment activity2 = activity;
                try {
                    // Every array element is processed, so a reply with several objects could
                    // finish the activity or show several messages in turn.
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        String result = obj.getString("Result");
                        String retDesc = obj.getString("RetDesc");
                        // A Result of "0" ends the activity with RESULT_OK and the movement id.
                        // Any other value shows the server's RetDesc and lets the user retry.
                        if (result.equals("0")) {
                            final Intent intent = new Intent();
                            intent.putExtra("MovIDCarico", Registry.movementId);
                            activity2.tabbedActivity.setResult(Activity.RESULT_OK, intent);
                            activity2.tabbedActivity.finish();
                        } else {
                            final LinearLayout layout = activity2.messageLayout;
                            final int color_error = android.R.color.holo_red_dark;
                            AppUtils.showMessage(layout, retDesc, 0, color_error);
                            // Re-enables the buttons that ButtonClickListener disabled before
                            // sending the save.
                            CausaleHeaderFragment.restoreButtons(activity2);
                        }
                    }
                } catch (JSONException e) {
                    final LinearLayout layout = activity2.messageLayout;
                    final String parsing_error = "Errore durante il Parsing di SaveMovimento.";
                    final int color_error = android.R.color.holo_red_dark;
                    AppUtils.showMessage(layout, parsing_error, 0, color_error);
                    CausaleHeaderFragment.restoreButtons(activity2);
                }
                return;
            }
            case 2: {
                CausaleHeaderFragment activity3 = activity;
                try {
                    JSONArray array2 = new JSONArray(response);
                    for (int i2 = 0; i2 < array2.length(); i2++) {
                        if (array2.getJSONObject(i2).getString("Result").equals("0")) {
                            final Intent intent = new Intent();
                            intent.putExtra("MovIDCarico", Registry.movementId);
                            // RESULT_FIRST_USER lets the caller tell a deleted movement apart from
                            // a saved one (RESULT_OK) and a suspended one (RESULT_CANCELED).
                            activity3.tabbedActivity.setResult(Activity.RESULT_FIRST_USER, intent);
                            activity3.tabbedActivity.finish();
                        } else {
                            final LinearLayout layout = activity3.messageLayout;
                            final String connectivity_lost = "Errore durante la chiusura del movimento.";
                            final int color_error = android.R.color.holo_red_dark;
                            // No restoreButtons call here, because the delete path disables no
                            // buttons before sending.
                            AppUtils.showMessage(layout, connectivity_lost, 0, color_error);
                        }
                    }
                } catch (JSONException e2) {
                    final LinearLayout layout = activity3.messageLayout;
                    final String parsing_error = "Errore durante il Parsing di Azzera movimento.";
                    final int color_error = android.R.color.holo_red_dark;
                    AppUtils.showMessage(layout, parsing_error, 0, color_error);
                }
                return;
            }
            case 4: {
                CausaleHeaderFragment activity4 = activity;
                try {
                    // Each element becomes a Causale appended to Registry.rowCache. The cache is
                    // not cleared in this branch, so a second load adds to the existing entries.
                    JSONArray array3 = new JSONArray(response);
                    for (int i3 = 0; i3 < array3.length(); i3++) {
                        JSONObject obj2 = array3.getJSONObject(i3);
                        String code = obj2.getString("camCodice");
                        String description = obj2.getString("camDescrizione");
                        String tipoUnitaS = obj2.getString("camTipoUnitaS");
                        String tipoUnitaD = obj2.getString("camTipoUnitaD");
                        String camLocazioneS = obj2.getString("camLocazioneS");
                        String locazioneD = obj2.getString("camLocazioneD");
                        final Causale causale = new Causale(code, description);
                        causale.tipoUnitaS = tipoUnitaS;
                        causale.tipoUnitaD = tipoUnitaD;
                        causale.sourceLocationFlag = camLocazioneS;
                        causale.destLocationFlag = locazioneD;
                        Registry.rowCache.add(causale);
                    }
                    // The placeholder keeps the spinner from being empty, so SpinnerSelectListener
                    // mode 0 still finds an entry at position 0.
                    if (Registry.rowCache.isEmpty()) {
                        final Causale causale = new Causale("", "Nessuna Causale Disponibile");
                        Registry.rowCache.add(causale);
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(activity4.tabbedActivity, android.R.layout.simple_spinner_item, CausaleHeaderFragment.causaleLabels(activity4));
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    activity4.causaleSpinner.setAdapter(adapter);
                    // Called only after the spinner has its adapter, so refreshActions runs
                    // against the loaded causali.
                    CausaleHeaderFragment.refreshActions(activity4);
                } catch (JSONException e3) {
                    final LinearLayout layout = activity4.messageLayout;
                    final String connectivity_lost = "Errore durante il Parsing di Load Causali Crea Mov.";
                    final int color_error = android.R.color.holo_red_dark;
                    AppUtils.showMessage(layout, connectivity_lost, 0, color_error);
                    e3.printStackTrace();
                }
                return;
            }
            default: {
                CausaleHeaderFragment activity5 = activity;
                try {
                    // Reached for mode 7, the unit-search reply from SearchTextWatcher, and for
                    // any other mode not listed above.
                    JSONArray array4 = new JSONArray(response);
                    for (int i4 = 0; i4 < array4.length(); i4++) {
                        JSONObject obj3 = array4.getJSONObject(i4);
                        String codice = obj3.getString("Codice");
                        String ragsoc = obj3.getString("RagSoc");
                        String coddest = obj3.getString("CodDest");
                        String indirizzo = obj3.getString("IndirizzoDest");
                        // Rows whose RagSoc equals the "? Inesistente" marker are always added
                        // with the name "Non Trovato" and dest code "000". Other rows are added
                        // only when containsCode finds no match for their RagSoc in the current
                        // list.
                        if (ragsoc.equals("? Inesistente")) {
                            activity5.destinations.add(
                                    new Destination(codice, "Non Trovato", "000", indirizzo)
                            );
                        } else if (!CausaleHeaderFragment.containsCode(ragsoc,
                                activity5.destinations)) {
                            activity5.destinations.add(
                                    new Destination(codice, ragsoc, coddest, indirizzo)
                            );
                        }
                    }
                    ArrayAdapter<String> adapter2 = new ArrayAdapter<>(activity5.tabbedActivity,
                            android.R.layout.simple_list_item_1,
                            CausaleHeaderFragment.destinationLabels(activity5, activity5.destinations));
                    activity5.destinationSearch.setAdapter(adapter2);
                    // Opens the suggestion list straight away, so results appear without further
                    // typing.
                    activity5.destinationSearch.showDropDown();
                } catch (JSONException e4) {
                    final LinearLayout layout = activity5.messageLayout;
                    final String parsing_error = "Errore durante la ricerca dell'unita (Parsing).";
                    final int color_error = android.R.color.holo_red_dark;
                    AppUtils.showMessage(layout, parsing_error, 0, color_error);
                    e4.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Only the failure side of each request lands here; none of these branches retries the
        // call.
        switch (mode) {
            case 1: {
                CausaleHeaderFragment activity2 = activity;
                {
                    final LinearLayout layout2 = activity2.messageLayout;
                    final String volley_error = "Errore durante la chiamata di di SaveMovimento.";
                    final int color_error = android.R.color.holo_red_dark;
                    AppUtils.showMessage(layout2, volley_error, 0, color_error);
                    // A failed save re-enables the buttons so the user can try again.
                    CausaleHeaderFragment.restoreButtons(activity2);
                }
                return;
            }
            case 3: {
                CausaleHeaderFragment activity3 = activity;
                {
                    final LinearLayout layout2 = activity3.messageLayout;
                    final String volley_error = "Errore durante la chiamata di di Azzera movimento.";
                    final int color_error = android.R.color.holo_red_dark;
                    AppUtils.showMessage(layout2, volley_error, 0, color_error);
                }
                return;
            }
            case 5: {
                CausaleHeaderFragment activity4 = activity;
                error.printStackTrace();
                {
                    final LinearLayout layout2 = activity4.messageLayout;
                    final String volley_error = "Errore durante la chiamata di Load Causali Crea Mov.";
                    final int color_error = android.R.color.holo_red_dark;
                    AppUtils.showMessage(layout2, volley_error, 0, color_error);
                }
                return;
            }
            case 6: {
                CausaleHeaderFragment activity5 = activity;
                error.printStackTrace();
                {
                    final LinearLayout layout2 = activity5.messageLayout;
                    final String volley_error = "Errore durante la chiamata di di Verifica Movimenti.";
                    final int color_error = android.R.color.holo_red_dark;
                    AppUtils.showMessage(layout2, volley_error, 0, color_error);
                }
                return;
            }
            // Reached for mode 8, the unit-search failure, and for any mode not listed above.
            default: {
                CausaleHeaderFragment activity6 = activity;
                error.printStackTrace();
                {
                    final LinearLayout layout2 = activity6.messageLayout;
                    final String volley_error = "Errore durante la ricerca dell'unita.";
                    final int color_error = android.R.color.holo_red_dark;
                    AppUtils.showMessage(layout2, volley_error, 0, color_error);
                }
            }
        }
    }
}
