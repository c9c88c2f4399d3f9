/*
 * Parses replies during the melmetro save flow and decides the next step on the host fragment. For
 * GetDifferenze it rebuilds host.differenceItems, then either prints a summary and asks whether
 * printing succeeded, or moves straight on to sendMelmetro. For IsMelmetroCompleta it goes on to
 * MelmetroFragment.checkOversizedQty, or first asks the operator. The dialog listeners receive
 * this instance so they can reach host and argument. Any exception inside either branch, not only
 * a JSON error, is reported as a parsing error and stops the flow.
 */
package app.melmetro;

import com.android.volley.Response;
import android.app.AlertDialog;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.DifferenzaItem;
import app.almelio.AppUtils;

/**
 * Handles a string response for one of two server calls chosen by type: 0 parses GetDifferenze
 * rows, any other value parses IsMelmetroCompleta. The argument is passed on to sendMelmetro or
 * compared with "1".
 */
public final class DifferenceHandler implements Response.Listener<String> {

    public final int type;

    public final MelmetroFragment host;

    public final String argument;


    public DifferenceHandler(int type, MelmetroFragment host, String argument) {
        this.type = type;
        this.host = host;
        this.argument = argument;
    }

    @Override
    public final void onResponse(String response) {
        switch (type) {
            case 0:
                // GetDifferenze: collect the rows whose read quantity differs
                try {
                    // Clearing first keeps a repeated call from appending to earlier rows. If a
                    // later row fails to parse, the list keeps only the rows read before it.
                    host.differenceItems.clear();
                    JSONArray jArray = new JSONArray(response);
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jsObj = jArray.getJSONObject(i);
                        String mov = jsObj.getString("sprMovId");
                        String qtaArt = jsObj.getString("sprQtaMov");
                        String qtaLetta = jsObj.getString("sprQtaLetta");
                        // The server may send a comma as the decimal separator, so "2,5" becomes
                        // "2.5" and parses to 2.5. A value that still does not parse throws
                        // NumberFormatException and aborts the whole list.
                        qtaArt = qtaArt.replace(',', '.');
                        qtaLetta = qtaLetta.replace(',', '.');
                        double dqtaArt = Double.parseDouble(qtaArt);
                        double dqta_letta = Double.parseDouble(qtaLetta);

                        String Differenza = jsObj.getString("Differenza");
                        // getString throws when a key is absent, so every one of these keys must
                        // be present in every row.
                        String mmrCodLungo = jsObj.getString("mmrCodLungo");
                        String mmrDescrizione = jsObj.getString("mmrDescrizione");
                        String Scaffale = jsObj.getString("Scaffale");
                        String CodCommerciale = jsObj.getString("CodCommerciale");
                        Differenza = Differenza.replace(',', '.');
                        double dDifferenza = Double.parseDouble(Differenza);

                        DifferenzaItem row = new DifferenzaItem();
                        row.idMov = mov;
                        row.qty = dqtaArt;
                        row.checkedQty = dqta_letta;
                        // The difference is taken as sent by the server; it is not computed from
                        // qty and checkedQty.
                        row.difference = dDifferenza;
                        row.description = mmrDescrizione;
                        row.code = CodCommerciale;
                        host.differenceItems.add(row);
                    }
                    // Every parsed row is added above, so the print and prompt path runs whenever
                    // the reply array has at least one element.
                    if (host.differenceItems.size() > 0) {
                        MelmetroFragment.printSummary(host);
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(host.getActivity());
                        // The prompt cannot be dismissed with back, so the operator must pick NO
                        // (0) or SI (1) for DifferenzeRetryDialogListener.
                        dialogBuilder.setCancelable(false);
                        dialogBuilder.setMessage("La stampa è terminata correttamente?");
                        dialogBuilder.setNeutralButton("NO", new DifferenzeRetryDialogListener(this, 0));
                        dialogBuilder.setPositiveButton("SI", new DifferenzeRetryDialogListener(this, 1));
                        dialogBuilder.show();
                    } else {
                        // Reads the first chosen item. If AppState.chosenItems is empty, the
                        // exception is caught below and shown as a GetDifferenze parsing error.
                        AppUtils.showMessage(host.containerLayout, "Non sono presenti differenze nel documento: [" + AppState.chosenItems.get(0).title + "]", Toast.LENGTH_SHORT, android.R.color.holo_green_dark);
                        host.sendMelmetro(argument);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showMessage(host.containerLayout, "Errore durante il parsing di GetDifferenze.", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                }
                break;
            default:
                // IsMelmetroCompleta
                try {
                    JSONObject jobjec = new JSONObject(response);
                    String retValue = jobjec.getString("RetValue");

                    // RetValue "0" means the melmetro is complete, so the quantity check runs
                    // without asking.
                    if (retValue.equals("0")) {
                        MelmetroFragment.checkOversizedQty(host);
                    } else {
                        // Only the exact argument "1" makes an incomplete melmetro ask for
                        // confirmation; any other value continues to the quantity check anyway.
                        if (argument.equals("1")) {
                            // No setCancelable(false) here, so pressing back dismisses the dialog
                            // without running either MelmetroDialogListener.
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(host.getActivity());
                            dialogBuilder.setMessage("Melmetro incompleta, Aggiorno ugualmente?");
                            dialogBuilder.setNeutralButton("NO", new MelmetroDialogListener(this, 0));
                            dialogBuilder.setPositiveButton("SI", new MelmetroDialogListener(this, 1));
                            dialogBuilder.show();

                        } else {
                            MelmetroFragment.checkOversizedQty(host);
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showMessage(host.containerLayout, "Errore durante il parsing di IsMelmetroCompleta.", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                }
                break;
        }

    }
}
