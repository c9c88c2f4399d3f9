/*
 * Parses replies for InsertBancaliActivity requests by mode. Mode 0 turns the LoadBancali JSON
 * array into PackagingItem rows and shows them in recyclerView, or hides listLayout when there are
 * none. Any other mode reads pallet type records into AppState.session and shows either the type
 * or the empty panels. The error handler picks its message by mode: 1 is AddTipoImballo, 3 is
 * SearchBarcodeImballo, and others are LoadBancali. AppState.session is shared with the click
 * listener, which refuses to add a support while it is null.
 */
package app.melmetro;

import app.core.AppConfig;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import android.view.View;

import app.adapter.ItemAdapter;
import app.almelio.AppUtils;

import com.melraren.oasispunta.MelmetroCarichiLocazioni.InsertBancaliActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
// Risposte HTTP di InsertBancaliActivity: parse bancali caricati, info tipo bancale, errori
public final class InsertBancaliResponseCallback
  implements Response.Listener<String>,
  Response.ErrorListener
{

  // mode: 0=LoadBancali, 1=AddTipoImballo, 3=SearchBarcodeImballo
  public final int mode;
  public final InsertBancaliActivity owner;

  public InsertBancaliResponseCallback(final InsertBancaliActivity activity, final int mode)
  {
    this.mode = mode;
    owner = activity;
  }

  @Override
  public void onResponse(final String response)
  {
    switch (mode) {
      case 0:
        JSONArray rsLogin;
        JSONObject json;
        int i;
        try {
          // The whole list is built before the UI is touched, so a parse error partway through
          // leaves the previous adapter on screen.
          ArrayList<PackagingItem> list = new ArrayList<PackagingItem>();

          rsLogin = new JSONArray(response);
          for (i = 0; i < rsLogin.length(); i++) {
            json = rsLogin.getJSONObject(i);
            String tipo = json.getString("mmiTipoImballo");
            String colli = json.getString("mmiNColli");
            String resi = json.getString("mmiNResi");
            // The server may send a decimal comma; it is changed to a dot so parseDouble accepts
            // it, for example "12,5" becomes 12.5. A parse failure is a NumberFormatException and
            // is reported below like a JSON parse error.
            String peso = json.getString("mmiPeso").replace(",", ".");

            // The weight is normalized through formatAmount, so "12,5" is parsed as 12.5 and
            // stored in the app's amount format.
            peso = AppConfig.formatAmount(Double.parseDouble(peso));

            PackagingItem imb = new PackagingItem();
            imb.tipo = tipo;
            imb.colli = colli;
            imb.resi = resi;
            imb.peso = peso;

            list.add(imb);
          }
          // An empty array hides the list section instead of showing an empty adapter.
          if (list.isEmpty()) {
            // nascondo la lista
            owner.listLayout.setVisibility(View.GONE);
          } else {
            // A new adapter replaces the old one on each reload, and its context and items are set
            // before it is attached.
            ItemAdapter adapter = new ItemAdapter(0);
            adapter.context = owner.getApplicationContext();
            adapter.items = list;
            owner.recyclerView.setAdapter(adapter);
            owner.listLayout.setVisibility(View.VISIBLE);
          }
        }
        catch (JSONException | NumberFormatException e) {
          AppUtils.showMessage(owner.anchorView, "Errore durante il parsing di LoadBancali.", 0, android.R.color.holo_red_dark);
          e.printStackTrace();
        }
        break;
      default:
        try {
          // memorizzo il tipo bancale trovato
          AppState.session = null;
          rsLogin = new JSONArray(response);
          for (i = 0; i < rsLogin.length(); i++) {
            json = rsLogin.getJSONObject(i);
            String codice = json.getString("tciCodice");
            String descrizione = json.getString("tciDescrizione");
            PalletType scontrino = new PalletType();

            scontrino.typeCode = codice;
            scontrino.typeDescription = descrizione;
            AppState.session = scontrino;
          }
          // A null session means no pallet type was found. In that case the details and panel are
          // shown and the info label and actions are hidden; otherwise showPalletType displays the
          // found type.
          if (AppState.session == null) {
            // mostro i dettagli
            owner.detailsLayout.setVisibility(View.VISIBLE);
            // nascondo infoLabel
            owner.infoLabel.setVisibility(View.GONE);
            owner.actionsLayout.setVisibility(View.GONE);

            // mostro il pannello
            owner.panelLayout.setVisibility(View.VISIBLE);
          } else {
            InsertBancaliActivity.showPalletType(owner);
          }
        }
        catch (JSONException e) {
          // Every non-zero mode reports its parse failures under the SearchBarcodeImballo name.
          AppUtils.showMessage(owner.anchorView, "Errore durante il parsing di SearchBarcodeImballo.", 0, android.R.color.holo_red_dark);
          e.printStackTrace();
        }
        break;
    }
  }

  @Override
  public void onErrorResponse(final VolleyError error)
  {
    // Only modes 1 and 3 have their own text; mode 0 and any unknown mode fall to the LoadBancali
    // message.
    switch (mode) {
      case 1:
        error.printStackTrace();
        AppUtils.showMessage(owner.anchorView, "Errore durante la chiamata AddTipoImballo.", 0, android.R.color.holo_red_dark);
        break;
      case 3:
        error.printStackTrace();
        AppUtils.showMessage(owner.anchorView, "Errore durante la chiamata SearchBarcodeImballo.", 0, android.R.color.holo_red_dark);
        break;
      default:
        error.printStackTrace();
        AppUtils.showMessage(owner.anchorView, "Errore durante la chiamata LoadBancali.", 0, android.R.color.holo_red_dark);
        break;
    }
  }
}
