/*
 * Handles the reply of the ClearTipoImballo call for an InsertBancaliActivity. It parses a JSON
 * array of result objects. Code 0 shows a green confirmation and reloads the pallet list, and code
 * 1 shows the server's description in red. Parse failures and network errors become red messages.
 * The owner click listener's hasCode flag picks which confirmation text appears. owner.owner must
 * be an InsertBancaliActivity, or the casts throw ClassCastException.
 */
package app.melmetro;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import app.calvario.MelmetroClickListener;
import app.almelio.AppUtils;

import com.melraren.oasispunta.MelmetroCarichiLocazioni.InsertBancaliActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Risposta della chiamata ClearTipoImballo: mostra l'esito e ricarica la lista bancali
@SuppressWarnings("unused")
public final class ClearTipoImballoCallback
  implements Response.Listener<String>,
  Response.ErrorListener
{

  public final MelmetroClickListener owner;

  public ClearTipoImballoCallback(final MelmetroClickListener swipey)
  {
    owner = swipey;
  }

  @Override
  public void onResponse(final String response)
  {
    JSONArray rsLogin;
    JSONObject json;
    int i;
    String message;
    try {
      rsLogin = new JSONArray(response);
      // Each array element is handled on its own, so a reply with several objects can show several
      // messages and reload more than once; an empty array does nothing.
      for (i = 0; i < rsLogin.length(); i++) {
        json = rsLogin.getJSONObject(i);
        int retcode = json.getInt("RetValue");
        message = json.getString("RetDescr");

        // Return codes other than 0 and 1 are skipped without any message.
        switch (retcode) {
          case 0:
            boolean flagAuto = owner.hasCode;
            InsertBancaliActivity activity = (InsertBancaliActivity)owner.owner;
            // This branch reads AppState.session.typeCode, so a pallet type must have been found
            // by an earlier search.
            if (flagAuto) {
              // cancellati solo i supporti del tipo cercato sul movimento
              AppUtils.showMessage(activity.anchorView, "Cancellato correttamente tipo supporto [" + AppState.session.typeCode + "] su movimento [" + activity.movementCode + "]", 0, android.R.color.holo_green_dark);
            } else {
              // cancellati tutti i supporti del movimento
              AppUtils.showMessage(activity.anchorView, "Cancellato correttamente tutti i supporti su movimento [" + activity.movementCode + "]", 0, android.R.color.holo_green_dark);
            }
            // Reloading after the delete keeps the list in step with the server.
            activity.loadPallets();
            break;
          case 1:
            AppUtils.showMessage(((InsertBancaliActivity)owner.owner).anchorView, message, 0, android.R.color.holo_red_dark);
            break;
        }
      }
    }
    catch (JSONException e) {
      // This catch also covers a missing RetValue or RetDescr key, since getInt and getString
      // throw JSONException.
      AppUtils.showMessage(((InsertBancaliActivity)owner.owner).anchorView, "Errore durante il parsing [ClearTipoImballo]", 0, android.R.color.holo_red_dark);
      e.printStackTrace();
    }
  }

  @Override
  public void onErrorResponse(final VolleyError error)
  {
    error.printStackTrace();
    AppUtils.showMessage(((InsertBancaliActivity)owner.owner).anchorView, "Errore durante la chiamata [ClearTipoImballo]", 0, android.R.color.holo_red_dark);
  }
}
