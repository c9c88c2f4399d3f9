/*
 * Handles the save request's reply and network failures for the punch fragment. onResponse ignores
 * mode: it parses a JSON array and reads Result from its first element. "0" finishes the activity
 * with RESULT_OK, and anything else shows the raw reply and re-enables the buttons.
 * onErrorResponse chooses its message by mode. Mode 0 leaves the buttons as they are, while mode 2
 * and every other mode restore them.
 */
package backorder;

import app.almelio.AppUtils;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import org.json.JSONArray;
import org.json.JSONException;



public final class PunchCallback implements Response.ErrorListener, Response.Listener<String> {

    public final PunchFragment fragment;
    public final int mode;

    public PunchCallback(PunchFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        switch(mode){

            case 0:
                //INFO Errore cancellazione melmetro

                error.printStackTrace();
                // Mode 0 is the cancel request's error listener, and that path never disabled the
                // buttons, so they are not touched here.
                AppUtils.showMessage(fragment.rootView, "Errore durante la verifica del Fornitore (Chiamata).", 0, android.R.color.holo_red_dark);

                break;
            case 2:

                error.printStackTrace();
                AppUtils.showMessage(fragment.rootView, "Errore durante il salvataggio della melmetro (Chiamata).", 0, android.R.color.holo_red_dark);
                enableButtons();

                break;
            // Mode 3, the check request's error listener, lands here along with any other unlisted
            // mode.
            default:
                //INFO Errore verifica melmetro

                error.printStackTrace();
                AppUtils.showMessage(fragment.rootView, "Errore durante la verifica della melmetro (Chiamata).", 0, android.R.color.holo_red_dark);

                fragment.exitButton.setAlpha(1f);
                fragment.saveButton.setAlpha(1f);
                fragment.exitButton.setEnabled(true);
                fragment.saveButton.setEnabled(true);

                break;
        }
    }

    @Override
    public void onResponse(String responseString) {

        try {
            JSONArray responseArray = new JSONArray(responseString);
            // An empty array or a missing Result key throws JSONException, which is handled by the
            // parsing-error branch below.
            String res = responseArray.getJSONObject(0).getString("Result");

            if(res.equals("0")){

                // -1 is Activity.RESULT_OK.
                AppUtils.currentActivity.setResult(-1);
                AppUtils.currentActivity.finish();

            } else {

                AppUtils.showMessage(fragment.rootView, "Errore durante il salvataggio della melmetro BackOrder. [res:" + responseString + "]. ["+ BackOrderState.selectedSupplier.code.trim() + "]", 0, android.R.color.holo_red_dark);
                enableButtons();
            }

        } catch (JSONException e) {

            e.printStackTrace();
            AppUtils.showMessage(fragment.rootView, "Errore durante il salvataggio della melmetro (Parsing).", 0, android.R.color.holo_red_dark);
            enableButtons();
        }
    }

    /**
     * Undoes the dimming and disabling applied when the check started, so the user can try again.
     */
    private void enableButtons() {
        fragment.exitButton.setAlpha(1f);
        fragment.saveButton.setAlpha(1f);
        fragment.exitButton.setEnabled(true);
        fragment.saveButton.setEnabled(true);
    }
}
