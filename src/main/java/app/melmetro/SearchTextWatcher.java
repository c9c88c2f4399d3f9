/*
 * Reacts to text changes by mode. The supplier and destination fields empty their suggestion list
 * and request new suggestions from the server. The code field either filters the movement list or
 * toggles the clear icon. Only afterTextChanged does work, so each change is handled once, after
 * the text is final.
 */
package app.melmetro;

import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.melraren.oasispunta.MelmetroCarichiLocazioni.SceltaMelmetroCarichiLocazioni;

import app.almelio.AppUtils;
import app.core.AppConfig;
import requests.JsonRequest;

/**
 * Text changes in SceltaMelmetroCarichiLocazioni: 0 the supplier field and 1 the destination
 * field ask the server for suggestions from the third character on (ResponseHandler 15 and 3);
 * 2 filters the movement list by the code field; 3 shows the clear icon of the code field while
 * it holds text.
 */
public final class SearchTextWatcher implements TextWatcher {
    public final SceltaMelmetroCarichiLocazioni activity;
    public final int mode;

    public SearchTextWatcher(SceltaMelmetroCarichiLocazioni activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void afterTextChanged(Editable s) {
        String text = s.toString();
        switch (mode) {
            case 0:
            case 1: {
                // Mode 0 uses pendingCarichi with TipoAnag F, and mode 1 uses selectedCarichi with
                // TipoAnag C.
                java.util.ArrayList list = mode == 0 ? activity.pendingCarichi : activity.selectedCarichi;
                // A text picked from the suggestions is not searched again.
                if (text.length() < 3 || SceltaMelmetroCarichiLocazioni.containsCausale(text, list)) {
                    return;
                }
                // Cleared before the request, so old suggestions are gone even if the reply fails.
                list.clear();
                String url = AppUtils.buildUrl(activity, "/AndroidMelmetroEntrataLocazioni.svc/GetListaUnita?TipoAnag="
                        + (mode == 0 ? "F" : "C") + "&CodeOrName=" + Uri.encode(text) + "&DestOrName=");
                // Both modes share error handler 16.
                JsonRequest request = new JsonRequest(url, new ResponseHandler(activity, mode == 0 ? 15 : 3), new ResponseHandler(activity, 16));
                request.retryPolicy = AppUtils.retryPolicy;
                AppUtils.enqueue(request, activity);
                return;
            }
            case 2:
                // In other modes typing in the code field does not filter; the list changes only
                // on a new search.
                if (SceltaMelmetroCarichiLocazioni.isLocazioneMelmetro() || AppConfig.currentUser.getText().equals("MELMETRO USCITA LOTTI")) {
                    SceltaMelmetroCarichiLocazioni.filterCarichi(activity, text);
                }
                return;
            default:
                // Reached by mode 3 and by any other unlisted mode.
                activity.barcodeIcon.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
                return;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
