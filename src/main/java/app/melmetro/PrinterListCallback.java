/*
 * Fills the printer spinner of SceltaMelmetroCarichiLocazioni from the GetStampantiBll reply and
 * restores the selection stored in preferences under AppState.bollePrinterKey. Network and parse
 * errors only show a red message on messageLayout and leave the spinner untouched.
 */
package app.melmetro;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.melraren.oasispunta.MelmetroCarichiLocazioni.SceltaMelmetroCarichiLocazioni;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import app.almelio.AppUtils;

public final class PrinterListCallback implements Response.Listener<String>, Response.ErrorListener {
    public final SceltaMelmetroCarichiLocazioni activity;

    public PrinterListCallback(SceltaMelmetroCarichiLocazioni activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        AppUtils.showMessage(this.activity.messageLayout, "Errore durante la chiamata GetStampantiBll", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
    }

    @Override
    public void onResponse(String response) {
        SceltaMelmetroCarichiLocazioni activity = this.activity;
        try {
            JSONArray printers = new JSONArray(response);
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < printers.length(); i++) {
                list.add(printers.getJSONObject(i).getString("Printer"));
            }
            // An empty reply leaves one entry, the no-printer message. Two or more printers get a
            // placeholder at index 0, so stored indexes count it: with three printers the list has
            // four entries, index 2 selects the second printer, and the default 0 selects the
            // placeholder. A single printer is listed alone and index 0 picks it.
            if (list.isEmpty()) {
                list.add(AppState.noPrinterMessage);
            } else if (list.size() > 1) {
                list.add(0, AppState.printerPlaceholder);
            }
            activity.printerSpinner.setAdapter(new ArrayAdapter<String>(activity.activity, android.R.layout.simple_list_item_1, list));
            int selectedIndex = AppUtils.getPreferences(activity.activity).getInt(AppState.bollePrinterKey, 0);
            AppUtils.setSpinnerSelection(activity.printerSpinner, selectedIndex);
        } catch (JSONException e) {
            AppUtils.showMessage(activity.messageLayout, "Errore durante il parsing GetStampantiBll", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
            e.printStackTrace();
        }
    }
}
