/*
 * Handles the two report requests of SegnalaActivity, chosen by mode: loading the list of report
 * types into the spinner, and sending a report. The loaded types are kept in
 * MovementRegistry.deliveryMovements, where SendClickListener later finds the identifier that
 * matches the chosen spinner text. A sent report closes the activity with RESULT_OK, while a
 * rejected one keeps it open and shows the server's description.
 */
package app.delivery;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import android.app.Activity;
import android.widget.ArrayAdapter;

import com.melraren.oasispunta.MelmetroVettori.SegnalaActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.almelio.AppUtils;

public final class SegnalazioneCallback implements Response.Listener<String>, Response.ErrorListener {
    // 0 = SendSegnalazione response, otherwise LoadSegnalazioni response
    public final int mode;
    public final SegnalaActivity activity;

    public SegnalazioneCallback(SegnalaActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        SegnalaActivity segnalaActivity = activity;
        // For errors, mode 1 means SendSegnalazione, as SendClickListener passes it, while the
        // response mode for the same request is 0.
        switch (mode) {
            case 1:
                error.printStackTrace();
                AppUtils.showMessage(segnalaActivity.rootView, "Errore durante la chiamata SendSegnalazione", 0, android.R.color.holo_red_dark);
                break;
            default:
                error.printStackTrace();
                AppUtils.showMessage(segnalaActivity.rootView, "Errore durante la chiamata LoadSegnalazioni", 0, android.R.color.holo_red_dark);
                break;
        }
    }

    @Override
    public void onResponse(String response) {
        SegnalaActivity segnalaActivity = activity;
        switch (mode) {
            case 0:
                try {
                    JSONArray array = new JSONArray(response);
                    JSONObject obj;
                    // Every object is handled in turn: RetValue "0" sets RESULT_OK and finishes
                    // the activity, "1" shows RetDesc in red, and any other value is ignored.
                    if (array.length() > 0)
                        for (int i = 0; i < array.length(); i++) {
                            obj = array.getJSONObject(i);
                            String retValue = obj.getString("RetValue");
                            String retDesc = obj.getString("RetDesc");
                            if (retValue.equals("0")) {
                                segnalaActivity.setResult(Activity.RESULT_OK);
                                segnalaActivity.finish();
                            } else if (retValue.equals("1"))
                                AppUtils.showMessage(segnalaActivity.rootView, retDesc, 0, android.R.color.holo_red_dark);
                        }
                } catch (JSONException e) {
                    AppUtils.showMessage(segnalaActivity.rootView, "Errore durante il parsing SendSegnalazione", 0, android.R.color.holo_red_dark);
                    e.printStackTrace();
                }
                break;
            default:
                try {
                    JSONArray array = new JSONArray(response);
                    JSONObject obj;
                    SegnalazioneEntry ent;
                    // The registry is cleared first so a reload replaces the old types. The
                    // entries and the spinner texts are filled in the same order, so spinner
                    // position i matches entry i.
                    MovementRegistry.deliveryMovements.clear();
                    List<String> list = new ArrayList<>();
                    String id, text;
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            obj = array.getJSONObject(i);
                            id = obj.getString("silIdentif");
                            text = obj.getString("silTesto");
                            ent = new SegnalazioneEntry();
                            ent.identifier = id;
                            ent.text = text;
                            MovementRegistry.deliveryMovements.add(ent);
                            list.add(text);
                        }
                    } else
                        list.add("NESSUNA VOCE CARICATA");
                    // With no rows, the spinner shows a single placeholder text that has no
                    // matching entry, because deliveryMovements stays empty.
                    segnalaActivity.spinner.setAdapter(new ArrayAdapter<>(segnalaActivity.context, android.R.layout.simple_list_item_1, list));
                } catch (JSONException ex) {
                    // A parse failure leaves the spinner adapter unchanged, while
                    // deliveryMovements may already hold the rows read before the failure.
                    AppUtils.showMessage(segnalaActivity.rootView, "Errore durante il parsing LoadSegnalazioni", 0, android.R.color.holo_red_dark);
                    ex.printStackTrace();
                }
                break;
        }
    }
}
