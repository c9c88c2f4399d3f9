/*
 * Handles both the replies and the failures of the transfer screen's requests in one listener,
 * picking its behaviour from the mode fixed at construction. On success, mode 1 fills the printer
 * spinner from the shared AppState.cachedItems list, mode 3 processes the closing of the check,
 * and every other mode treats the reply as a print result and on success calls commitMelmetro(1).
 * On failure, mode 0 reports a print error, mode 2 a printer-list error, and every other mode a
 * closing error. Failures on closing turn the fragment's close button back on.
 */
package app.transfer;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import app.picking.MelmetroState;

import android.text.TextUtils;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


import app.almelio.AppUtils;

public final class ResponseHandler implements Response.ErrorListener, Response.Listener<String> {

    public final int mode;

    public final TransferFragment2 fragment;

    public ResponseHandler(TransferFragment2 fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The error modes do not match the success modes one to one: here 0 is the print call and
        // 2 the printer list, while onResponse uses 1 for the printer list and treats 0 as a print
        // reply.
        switch (mode) {
            case 0:
                error.printStackTrace();
                AppUtils.showMessage(fragment.rootView, "Errore durante la chiamata. [CallStampaBolla]", 0, android.R.color.holo_red_dark);
                break;

            // Every mode other than 0 and 2 lands here, and it re-enables the close button so the
            // user can retry.
            default:
                error.printStackTrace();
                TransferFragment2 baseFragment = fragment;
                AppUtils.showMessage(baseFragment.rootView, "Errore durante la chiamata. [ChiudiMelmetro]", 0, android.R.color.holo_red_dark);
                baseFragment.closeTransferButton.setEnabled(true);
                baseFragment.closeTransferButton.setAlpha(1.0f);
                break;
            case 2:
                error.printStackTrace();
                AppUtils.showMessage(fragment.rootView, "Errore durante la chiamata GetStampantiBll", 0, android.R.color.holo_red_dark);
                break;
        }
    }


    @Override
    public void onResponse(String response) {
        JSONArray array;
        switch (mode) {
            case 1:
                TransferFragment2 baseFragment = fragment;
                try {
                    array = new JSONArray(response);

                    ArrayList cachedItems = AppState.cachedItems;
                    // The shared list is emptied and refilled in place, and the new adapter is
                    // built on that same list, so list indexes match spinner positions.
                    cachedItems.clear();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        cachedItems.add(item.getString("Printer"));
                    }

                    // An empty reply shows a single placeholder entry; more than one printer gets
                    // the select prompt at index 0; exactly one printer is left alone so it sits
                    // at position 0. For example, P1 and P2 become prompt, P1, P2.
                    if (cachedItems.size() < 1) {
                        cachedItems.add("Nessuna Stampante Trovata");
                    } else if (cachedItems.size() > 1) {
                        cachedItems.add(0, MelmetroState.printerSelectPrompt);
                    }
                    baseFragment.printerSpinner.setAdapter(new ArrayAdapter(baseFragment.context, android.R.layout.simple_list_item_1, cachedItems));
                    // With no printer kept in AppState, the first entry is selected; a kept
                    // printer missing from the list leaves the spinner's default selection.
                    if (TextUtils.isEmpty(AppState.selectedPrinter)){
                        baseFragment.printerSpinner.setSelection(0);
                    }else{
                        // Selects the entry equal to the username when the list holds it.
                        if (cachedItems.contains(AppState.selectedPrinter))
                        baseFragment.printerSpinner.setSelection(((ArrayAdapter)baseFragment.printerSpinner.getAdapter()).getPosition(AppState.selectedPrinter));
                    }
                    // Applied last, so the LastBollePrinter preference overrides the AppState
                    // choice whenever that printer is in the list.
                    String ultZpl = AppUtils.getPreferences(baseFragment.context).getString("LastBollePrinter", "");
                    if (!TextUtils.isEmpty(ultZpl) && cachedItems.contains(ultZpl)) {
                        baseFragment.printerSpinner.setSelection(cachedItems.indexOf(ultZpl));
                    }
                } catch (JSONException jSONException) {
                    AppUtils.showMessage(baseFragment.rootView, "Errore durante il parsing GetStampantiBll", 0, android.R.color.holo_red_dark);
                    jSONException.printStackTrace();
                }

                break;
            case 3:
                baseFragment = fragment;
                try {
                    // Only the first object of the reply array is read, and a missing Result or
                    // RetDesc key is handled as a parsing error.
                    JSONObject obj = (new JSONArray(response)).getJSONObject(0);
                    String result = obj.getString("Result");
                    String retDesc = obj.getString("RetDesc");
                    // Success needs Result "1" and a non-empty RetDesc, which is shown as the new
                    // ID, passed to printLabel and followed by resetMelmetro; a "1" with an empty
                    // RetDesc falls to the generic error.
                    if (result.equals("1") && !TextUtils.isEmpty(retDesc)) {
                        AppUtils.showMessage(baseFragment.rootView, "Creata SCMA con ID: " + retDesc, 0, android.R.color.holo_green_dark);
                        TransferFragment2.printLabel(baseFragment, retDesc);
                        TransferFragment2.resetMelmetro(baseFragment, true);
                    } else if (result.equals("2")) {
                        AppUtils.showMessage(baseFragment.rootView, retDesc, 0, android.R.color.holo_red_dark);
                        baseFragment.closeTransferButton.setEnabled(true);
                        baseFragment.closeTransferButton.setAlpha(1.0f);
                    } else {
                        AppUtils.showMessage(baseFragment.rootView, "Errore durante la chiusura della melmetro.", 0, android.R.color.holo_red_dark);
                        baseFragment.closeTransferButton.setEnabled(true);
                        baseFragment.closeTransferButton.setAlpha(1.0f);
                    }
                } catch (JSONException jSONException) {
                    jSONException.printStackTrace();
                    AppUtils.showMessage(baseFragment.rootView, "Errore durante il parsing. [ChiudiMelmetro]", 0, android.R.color.holo_red_dark);
                    baseFragment.closeTransferButton.setEnabled(true);
                    baseFragment.closeTransferButton.setAlpha(1.0f);
                }
                break;
            // A successful print result moves on through commitMelmetro(1); a failed print leaves
            // the close button state unchanged.
            default:
                baseFragment = fragment;
                try {
                    JSONObject obj = (new JSONArray(response)).getJSONObject(0);
                    String result = obj.getString("Result");
                    // On a successful print, commitMelmetro(1) continues with closing the check.
                    if (result.equals("1")) {
                        baseFragment.commitMelmetro(1);
                    } else {
                        AppUtils.showMessage(baseFragment.rootView, "Errore durante la stampa della bolla.", 0, android.R.color.holo_red_dark);
                    }
                } catch (JSONException jSONException) {
                    jSONException.printStackTrace();
                    AppUtils.showMessage(baseFragment.rootView, "Errore durante il parsing. [CallStampaBolla]", 0, android.R.color.holo_red_dark);
                }

                break;

        }
    }
}
