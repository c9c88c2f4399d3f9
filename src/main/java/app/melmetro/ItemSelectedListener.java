/*
 * Routes each spinner of SceltaMelmetroCarichiLocazioni by mode. The printer spinners store the
 * chosen text in AppState. The causale spinner extracts the code into AppState.searchText and then
 * either searches the movements directly or requests the causale settings from the server.
 */
package app.melmetro;

import android.view.View;
import android.widget.AdapterView;

import com.melraren.oasispunta.MelmetroCarichiLocazioni.SceltaMelmetroCarichiLocazioni;

import app.almelio.AppUtils;
import app.core.AppConfig;
import requests.JsonRequest;

/**
 * Spinner selections of SceltaMelmetroCarichiLocazioni: 0 the search mode (nothing to do), 1 the
 * bolle printer, 2 the label printer, 3 the causale.
 */
public final class ItemSelectedListener implements AdapterView.OnItemSelectedListener {
    public final SceltaMelmetroCarichiLocazioni activity;
    public final int mode;

    public ItemSelectedListener(SceltaMelmetroCarichiLocazioni activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // String.valueOf gives "null" for a null item, which holds no " - " and so yields an empty
        // code in case 3.
        String text = String.valueOf(parent.getItemAtPosition(position));
        switch (mode) {
            case 1:
                AppState.selectedBollePrinter = text;
                return;
            case 2:
                AppState.selectedPrinter = text;
                return;
            case 3: {
                // Items are "code - description", or "(movements) code - description" for the
                // location causali; the placeholder entries carry no code.
                String code = text;
                // Example: "(3) C01 - Carico" drops the prefix up to ") " and becomes "C01 -
                // Carico".
                if (code.startsWith("(") && code.contains(") ")) {
                    code = code.substring(code.indexOf(") ") + 2);
                }
                // "C01 - Carico" gives "C01", while an entry such as "Seleziona" has no " - " and
                // gives "".
                code = code.contains(" - ") ? code.substring(0, code.indexOf(" - ")).trim() : "";
                // Stored even when empty, so choosing a placeholder clears the previous code
                // before returning.
                AppState.searchText = code;
                if (code.isEmpty()) {
                    return;
                }
                // This user skips the causale settings and searches the movements straight away.
                if (AppConfig.currentUser.getText().equals("MELMETRO USCITA LOTTI")) {
                    activity.searchMovements(2, "", false);
                    return;
                }
                // The settings of the causale drive the rest of the screen (ResponseHandler 22).
                String url = AppUtils.buildUrl(activity, "/AndroidMelmetroEntrataLocazioni.svc/GetCausaleSptLocazioni?Causale=" + code);
                JsonRequest request = new JsonRequest(url, new ResponseHandler(activity, 22), new ResponseHandler(activity, 23));
                request.retryPolicy = AppUtils.retryPolicy;
                AppUtils.enqueue(request, activity);
                return;
            }
            default:
                return;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
