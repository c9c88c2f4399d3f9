/*
 * Shows the outcome of two server calls made for a MelmetroFragment, chosen by mode. Mode 0
 * reports a PrintEtichetteSV print-queue insert, and any other mode reports a ChangeVettoreList
 * assignment. The third constructor argument appears only in the message text: as the copy count
 * in mode 0, and as the Vettore code otherwise. MelmetroCallback.onActivityResult builds mode 1
 * with the chosen Vettore code.
 */
package app.picking;

import com.android.volley.Response;
import org.json.JSONException;
import org.json.JSONObject;

import app.almelio.AppUtils;

public final class PrintResponseCallback implements Response.Listener<String> {
    /**
     * Regardless of its name, this holds the Vettore code in the non-zero mode.
     */
    public final String copies;
    public final int mode;
    public final MelmetroFragment host;

    public PrintResponseCallback(int mode, MelmetroFragment host, String copies) {
        this.mode = mode;
        this.host = host;
        this.copies = copies;
    }

    @Override
    public final void onResponse(String json) {
        switch (mode) {
            case 0:
                MelmetroFragment h = host;
                try {
                    JSONObject obj = new JSONObject(json);
                    String retValue = obj.getString("RetValue");
                    String retDescr = obj.getString("RetDescr");

                    // RetValue is read as a string here, so only the exact text "0" counts as
                    // success; the green message adds the normalized client code and the copy
                    // count.
                    boolean isSuccess = retValue.equals("0");
                    if (isSuccess) {
                        AppUtils.showMessage(h.rootView,
                                "Inserimento in coda di stampa effettuato con successo per Cliente: "
                                        + AppUtils.normalizeCode(MelmetroState.prelievo.clientCode)
                                        + " - Copie: " + copies,
                                0, android.R.color.holo_green_dark);
                    } else {
                        // On any other reply the server's RetDescr is shown as is, and
                        // enableSaveButton is called.
                        AppUtils.showMessage(h.rootView, retDescr, 0, android.R.color.holo_red_dark);
                        MelmetroFragment.enableSaveButton(h);
                    }
                } catch (JSONException ex) {
                    AppUtils.showMessage(h.rootView, "Errore durante il parsing PrintEtichetteSV", 0, android.R.color.holo_red_dark);
                    MelmetroFragment.enableSaveButton(h);
                }
                break;

            default:
                MelmetroFragment h2 = host;
                int retValue;

                try {
                    JSONObject obj = new JSONObject(json);
                    // Here RetValue is read with getInt, so it must be a number or a numeric
                    // string; anything else shows the parse-error message.
                    retValue = obj.getInt("RetValue");
                } catch (JSONException ex) {
                    AppUtils.showMessage(h2.rootView,
                            "Errore durante il parsing ChangeVettoreList",
                            0, android.R.color.holo_red_dark);
                    // break leaves the switch, so after a parse error no further message appears
                    // and enableSaveButton is not called.
                    break;
                }

                String vettore = copies;
                // A value of 0 gives a green confirmation naming the Vettore and the list id, e.g.
                // "Vettore [V1] assegnato su lista [42]"; any other number gives a red message
                // with the same values.
                if (retValue == 0) {
                    AppUtils.showMessage(h2.rootView,
                            "Vettore [" + vettore + "] assegnato su lista ["
                                    + MelmetroState.prelMovId + "]",
                            0, android.R.color.holo_green_dark);
                } else {
                    AppUtils.showMessage(h2.rootView,
                            "Errore durante il cambio del Vettore[" + vettore + "] su lista ["
                                    + MelmetroState.prelMovId + "]",
                            0, android.R.color.holo_red_dark);
                }
                break;
        }
    }
}
