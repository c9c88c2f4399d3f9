/*
 * Handles the replies of the two requests of MelmetroLocazioniFragment and its pull-to-refresh.
 * Mode 0 reads VisLczArrivo rows into screen.mappings, with artCodice as key and slaScaffale as
 * value, and then calls loadSpunte. Other modes rebuild screen.entries from VisSpunte rows as
 * StockItem objects and refresh the adapter. Parse errors are shown on the current activity's
 * message layout and pushed to the front of AppUtils.errorMessages. A refresh delegates to the
 * fragment's refreshData.
 */
package app.melmetro;

import com.android.volley.Response;
import app.picking.StockItem;
import app.almelio.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

// Risposte di MelmetroLocazioniFragment:
//   mode 0 = VisLczArrivo (scaffale e codice articolo per riga)
//   altrimenti = VisSpunte (righe della melmetro)
// a(): ricarica i dati del fragment.
@SuppressWarnings("unused")
public final class VisResponseCallback
  implements Response.Listener<String>,
  SwipeRefreshLayout.OnRefreshListener
{

  // mode: 0=VisLczArrivo, altrimenti VisSpunte
  public final int mode;
  public final MelmetroLocazioniFragment screen;

  public VisResponseCallback(final MelmetroLocazioniFragment screen, final int mode)
  {
    this.mode = mode;
    this.screen = screen;
  }

  @Override
  public void onResponse(final String response)
  {
    // The default label comes first, but it still handles every mode except 0.
    switch (mode) {
      default:
        try {
          // Entries are cleared before parsing. A failure partway through leaves only the rows
          // before the bad one, and rebuildAdapter is then skipped.
          screen.entries.clear();
          JSONArray rsLogin = new JSONArray(response);
          for (int i = 0; i < rsLogin.length(); i++) {
            JSONObject json = rsLogin.getJSONObject(i);
            // optString gives "" for a missing key, and parseDouble("") then throws
            // NumberFormatException, which the catch below reports like a JSON error.
            String artCodice = json.optString("artCodice");
            String artMarchio = json.optString("artMarchio");
            String codArticolo = json.optString("CodArticolo");
            String descrizione = json.optString("Descrizione");
            // Decimal commas are turned into dots, so "3,25" is read as 3.25.
            double qtaMov = Double.parseDouble(json.optString("sprQtaMov").replace(',', '.'));
            double qtaLettaTot = Double.parseDouble(json.optString("QtaLettaTot").replace(',', '.'));
            String nRiga = json.optString("sprNRiga");
            String rifNMov = json.optString("RifNMov");
            double residuoTot = Double.parseDouble(json.optString("ResiduoTot").replace(',', '.'));
            json.optString("sprFlagAgg");
            json.optString("mmrIdRifAux");
            Double quantita = Double.parseDouble(json.optString("spdQuantita").replace(',', '.'));
            json.optString("spdPallet");
            // The carton count must be a plain integer. For example, "2.0" throws
            // NumberFormatException, which is caught below.
            int nColli = Integer.parseInt(json.optString("spdNColli"));
            String nProgressivo = json.optString("spdNProgressivo");
            double qtaLettaTotArt = Double.parseDouble(json.optString("QtaLettaTotArt").replace(',', '.'));
            // The code, type and supplier article fields are trimmed of padding before use.
            String asfCodice = json.optString("asfCodice").trim();
            String asfDescrizione = json.optString("asfDescrizione");
            json.optString("asfPrelievo");
            json.optString("lspIdRifAux");
            String codiceUnico = json.optString("artCodiceUnico");
            String lottoTes = json.optString("mmrLottoTes");
            String cliRis = json.optString("mmrCliRis");
            String artTipo = json.optString("artTipo").trim();
            String articoloFor = json.optString("arfArticoloFor").trim();

            // The constructor arguments are positional, so their order must match the StockItem
            // constructor exactly.
            StockItem ap = new StockItem(artCodice, artMarchio, codArticolo, descrizione, qtaMov, qtaLettaTot, nRiga, rifNMov, residuoTot, quantita, nColli, nProgressivo, qtaLettaTotArt, asfCodice, asfDescrizione, codiceUnico, lottoTes, cliRis, artTipo, "", articoloFor);
            screen.entries.add(ap);
          }
          MelmetroLocazioniFragment.rebuildAdapter(screen);
        }
        catch (JSONException | NumberFormatException e) {
          AppUtils.showMessage(AppUtils.currentActivity.messageLayout, "Errore durante il parsing di VisSpunte.", 0, android.R.color.holo_red_dark);
          // Index 0 puts the newest error first in the shared list.
          AppUtils.errorMessages.add(0, e.getMessage());
          e.printStackTrace();
        }
        break;
      case 0:
        try {
          // Mappings are not cleared here, so every reply appends to the existing entries, and
          // repeated calls can add the same keys again.
          JSONArray rsLogin = new JSONArray(response);
          for (int i = 0; i < rsLogin.length(); i++) {
            JSONObject json = rsLogin.getJSONObject(i);
            String scaffale = json.optString("slaScaffale");
            json.optString("artCodLungo");
            json.optString("slaQta");
            json.optString("slaConfezione");
            json.optString("slaTipoConf");
            json.optString("slaLottoTes");
            json.optString("slaLottoFor");
            json.optString("slaMmtId");
            json.optString("slaCliente");
            json.optString("slaProvenienza");
            json.optString("slaDataScadenza");
            json.optString("slaForPro");
            json.optString("slaFStEti");
            json.optString("artDescrizione");
            json.optString("slaId");
            String codice = json.optString("artCodice");
            json.optString("slaLczParId");
            // inserisco nella mappatura
            ItemMapping mapping = new ItemMapping();
            mapping.value = scaffale;
            mapping.key = codice;
            screen.mappings.add(mapping);
          }
          // loadSpunte runs only after all mappings are added, and only if the whole reply parsed.
          screen.loadSpunte();
        }
        catch (JSONException e) {
          // A parse failure skips loadSpunte, so the spunte list is not requested.
          AppUtils.showMessage(AppUtils.currentActivity.messageLayout, "Errore durante il parsing di VisLczArrivo.", 0, android.R.color.holo_red_dark);
          AppUtils.errorMessages.add(0, e.getMessage());
          e.printStackTrace();
        }
        break;
    }
  }

  @Override
  public void onRefresh()
  {
    // A pull-to-refresh reloads through the fragment's own refreshData.
    screen.refreshData();
  }

  
}
