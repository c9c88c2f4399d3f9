/*
 * Key listener for PrelievoFragment, with behaviour chosen by the constructor int. Action 0 reacts
 * to Enter on the code field by searching in the picking list fragment and switching tabs; any
 * other action reacts to Enter or key code 291 by sending the search field's trimmed text to the
 * SearchForBarcode service. Both consume the key on press and on release but act only on release,
 * so one keystroke starts one search.
 */
package app.picking;

import requests.JsonRequest;
import android.view.KeyEvent;
import android.view.View;

import app.almelio.AppUtils;

public final class MelmetroKeyListener implements View.OnKeyListener {
    public final int action;
    public final PrelievoFragment fragment;

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        String codeID;

        switch (action) {
            case 0:

                if (keyCode != KeyEvent.KEYCODE_ENTER) {
                    return false;
                }

                // Verifica se il tasto è stato premuto e successivamente rilasciato
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // The picking list fragment comes from the current activity; after the search
                    // tab 1 is selected and the field cleared, so the next code starts from an
                    // empty field.
                    PickingFragment pickingFragment = AppUtils.currentActivity.pickingListFragment;
                    PrelievoFragment prelievoFragment = fragment;

                    pickingFragment.search(prelievoFragment.codeField.getText().toString(), null, false, -1);
                    AppUtils.currentActivity.selectTab(1);
                    prelievoFragment.codeField.getText().clear();
                }
                // ritorna true poiché stiamo gestendo l'evento premuto
                return true;

            default:
                // Besides Enter, key code 291 also triggers the barcode search.
                if (keyCode != KeyEvent.KEYCODE_ENTER && keyCode != 291) {
                    return false;
                }
                // Verifica se il tasto è stato premuto e successivamente rilasciato

                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // procedi con la ricerca
                    PrelievoFragment prelievoFragment = fragment;
                    codeID = prelievoFragment.searchField.getText().toString().trim();
                    // The refresh indicator is switched on before queuing; SearchCallback tags 0
                    // and 1 receive the reply to a request sent with Mode=1.
                    prelievoFragment.swipeRefresh.setRefreshing(true);
                    String stringURL = "/AndroidMelmetroPrelievo.svc/SearchForBarcode?Barcode=" + codeID + "&Mode=1";
                    String URL = AppUtils.buildUrl(prelievoFragment.activity, stringURL);
                    JsonRequest jsonRequest = new JsonRequest(URL, new SearchCallback(prelievoFragment, 0), new SearchCallback(prelievoFragment, 1));
                    // Access the RequestQueue through your singleton class.
                    jsonRequest.retryPolicy = AppUtils.retryPolicy;
                    AppUtils.enqueue(jsonRequest, prelievoFragment.activity);
                }
                // ritorna true poiché stiamo gestendo l'evento premuto
                return true;
        }

    }

    public MelmetroKeyListener(PrelievoFragment prelievoFragment, int i) {
        this.action = i;
        this.fragment = prelievoFragment;
    }
}
