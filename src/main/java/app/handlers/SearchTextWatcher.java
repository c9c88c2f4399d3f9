/*
 * Watches edits in the header fragment's text fields, acting only in afterTextChanged. Mode 0
 * shows the clear button only while the field has text. Other modes drive the destination search:
 * each edit drops the selected destination, and blank text empties the spinner and hides the
 * results. Text of three or more characters that matches no loaded destination sends a
 * GetListaUnita request. ResponseHandler modes 7 and 8 then fill the autocomplete list or report
 * the failure.
 */
package app.handlers;

import requests.JsonRequest;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;

import java.net.URLEncoder;

import app.almelio.AppUtils;

public final class SearchTextWatcher implements TextWatcher {

    public final int mode;
    public final CausaleHeaderFragment activity;

    public SearchTextWatcher(CausaleHeaderFragment activity2, int mode2) {
        this.mode = mode2;
        this.activity = activity2;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        switch (mode) {
            case 0: {
                boolean empty = TextUtils.isEmpty(s.toString());
                CausaleHeaderFragment activity2 = activity;
                if (empty) {
                    activity2.clearButton.setVisibility(View.INVISIBLE);
                } else {
                    activity2.clearButton.setVisibility(View.VISIBLE);
                }
                return;
            }
            default: {
                // Cleared on every edit, so a destination picked earlier only lasts until the text
                // changes again.
                Registry.selectedDestination = null;
                boolean isBlank = s.toString().isEmpty();
                CausaleHeaderFragment fragment = activity;
                if (isBlank) {
                    fragment.destinationSpinner.setAdapter(null);
                    fragment.resultsContainer.setVisibility(LinearLayout.GONE);
                    return;
                }
                String result = s.toString();
                // For example, "ab" sends nothing, while "abc" sends a request if containsCode
                // finds no match in the loaded list.
                if (!CausaleHeaderFragment.containsCode(result, fragment.destinations)
                        && result.length() >= 3) {
                    // A selected causale with a non-empty tipoUnitaD is required, because that
                    // value becomes the TipoAnag parameter.
                    if (!(Registry.selectedCausale == null
                            || TextUtils.isEmpty(Registry.selectedCausale.tipoUnitaD))) {
                        fragment.destinationSpinner.setAdapter(null);
                        fragment.destinationSearch.setAdapter(null);
                        // The old list is emptied so the reply builds a fresh one, and
                        // containsCode stops matching entries from a previous search.
                        fragment.destinations.clear();
                        String code = result;
                        // If encoding throws, code keeps the raw typed text.
                        try {
                            // the typed text is encoded so it stays a single query value
                            code = URLEncoder.encode(result, "UTF-8");
                        } catch (Exception ex) {
                        }
                        String url = "/AndroidMelmetroEntrataLocazioni.svc/GetListaUnita?TipoAnag="
                                + Registry.selectedCausale.tipoUnitaD
                                + "&CodeOrName=" + code + "&DestOrName=";
                        String addressService = AppUtils.buildUrl(fragment.tabbedActivity,
                                url);
                        JsonRequest stringRequest = new JsonRequest(addressService,
                                new ResponseHandler(fragment,7),
                                new ResponseHandler(fragment,8));
                        stringRequest.retryPolicy = AppUtils.retryPolicy;
                        AppUtils.enqueue(stringRequest, fragment.tabbedActivity);
                    }
                }
                // Shown for any non-blank text, whether or not a request was sent.
                fragment.resultsContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int arg1,
                                        int arg2, int arg3
    ) {
        // Every mode leaves beforeTextChanged without doing anything.
        switch (mode) {
            case 0: {
                break;
            }
            default:
        }
    }

    @Override
    public final void onTextChanged(CharSequence s, int arg1,
                                    int arg2, int arg3
    ) {
    }

    private void ignoreChangeA(int arg1, int arg2, int arg3, CharSequence s) { }

    private void ignoreChangeB(int arg1, int arg2, int arg3, CharSequence s) { }

    private void ignoreChangeC(int arg1, int arg2, int arg3, CharSequence s) { }

    private void ignoreChangeD(int arg1, int arg2, int arg3, CharSequence s) { }
}
