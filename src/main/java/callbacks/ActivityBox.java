/*
 * Dispatches one Volley success reply by kind: each case casts fragment and the three value slots
 * to the types its request needs and shows the outcome on that screen. Kind 1 picks a movement row
 * for the scanned article and builds a balance from it, kind 2 reacts to a save result, and kind 9
 * turns a warehouse list into a modal chooser whose buttons call back through this object. Parse
 * failures are logged and shown as a red message, and any other kind ignores the reply.
 */
package callbacks;

import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.almelio.AppUtils;
import app.melmetro.ArrivalCheckFragment;
import app.melmetro.ArticleBalance;
import app.melmetro.ArticleItem;
import app.melmetro.MelmetroFragment;

/**
 * Success listener shared by several screens, built as (fragment, a, b, c, kind); kind says which
 * request it answers and what the three values are.
 */
public final class ActivityBox implements Response.Listener<String> {
    /**
     * The three value slots are untyped, and their meaning depends on kind, as each case's cast
     * shows; for kind 1, operatorName is the ArticleItem.
     */
    public final Object fragment;
    public final Object code;
    public final Object operatorName;
    public final Object hostName;
    public final int kind;

    public ActivityBox(Object fragment, Object code, Object operatorName, Object hostName, int kind) {
        this.fragment = fragment;
        this.code = code;
        this.operatorName = operatorName;
        this.hostName = hostName;
        this.kind = kind;
    }

    @Override
    public void onResponse(String response) {
        switch (kind) {
            case 1: {
                // MELMETRO CARICHI, GetArtInMelmetro (fragment, FlagSelRiga, article, barcode): the
                // movement rows of the article, [{sprNRiga, spdNProgressivo, ResiduoRiga, ResiduoTot,
                // QtaLettaTot, QtaLettaTotArt, DispMag, GiacMag, TipoMatu}]. The row already chosen
                // on the article is used when present, otherwise the first one.
                ArrivalCheckFragment f = (ArrivalCheckFragment) fragment;
                ArticleItem item = (ArticleItem) operatorName;
                try {
                    JSONArray array = new JSONArray(response);
                    // An empty array means the article has no row in the movement, so the form is
                    // cleared and nothing else is set.
                    if (array.length() == 0) {
                        AppUtils.showMessage(f.rootView, "Articolo non presente nella melmetro. [" + item.code.trim() + "]", Snackbar.LENGTH_LONG, android.R.color.holo_red_dark);
                        f.clearForm();
                        return;
                    }
                    // Defaults to the first row, so row 0 is used when there is no chosen row
                    // number or none matches. For example, rowNumber " 3" matches sprNRiga "3 "
                    // once both are trimmed.
                    JSONObject row = array.getJSONObject(0);
                    for (int i = 0; i < array.length(); i++) {
                        if (!TextUtils.isEmpty(item.rowNumber) && array.getJSONObject(i).optString("sprNRiga").trim().equals(item.rowNumber.trim())) {
                            row = array.getJSONObject(i);
                            break;
                        }
                    }
                    // The chosen row overwrites the item's row number, progressive and matuType,
                    // so a later reply for the same item prefers this row.
                    item.rowNumber = row.optString("sprNRiga");
                    item.progressive = row.optString("spdNProgressivo");
                    item.matuType = row.optString("TipoMatu");
                    // A fresh balance is built for each reply, and fields missing from the row
                    // become 0 through number.
                    ArticleBalance balance = new ArticleBalance();
                    balance.rowResidual = number(row, "ResiduoRiga");
                    balance.totalResidual = number(row, "ResiduoTot");
                    balance.checkedQuantity = number(row, "QtaLettaTot");
                    balance.balance = number(row, "QtaLettaTotArt");
                    balance.availability = number(row, "DispMag");
                    balance.stock = number(row, "GiacMag");
                    // Item and balance are stored together only after every value is read, so an
                    // exception before this point leaves the fragment's previous item and balance
                    // unchanged.
                    f.currentItem = item;
                    f.currentBalance = balance;
                    ArrivalCheckFragment.refreshDetails(f);
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showMessage(f.rootView, "Errore durante il parsing di GetArtInMelmetro.", Snackbar.LENGTH_LONG, android.R.color.holo_red_dark);
                }
                return;
            }
            case 2: {
                // MELMETRO CARICHI, SalvaMelmetroEntrataLocazioni / sp_PalmProc (fragment, causale,
                // operatore, mac): {RetValue, RetDescr}; "0" goes on to the label print.
                MelmetroFragment f = (MelmetroFragment) fragment;
                try {
                    JSONObject object = new JSONObject(response);
                    // Any other RetValue, or an unreadable reply, restores the save button so the
                    // save can be tried again.
                    if (object.getString("RetValue").equals("0")) {
                        MelmetroFragment.printLabels(f);
                    } else {
                        AppUtils.showMessage(f.containerLayout, object.optString("RetDescr"), Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                        MelmetroFragment.resetSaveButton(f, f.saveButton);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppUtils.showMessage(f.containerLayout, "Errore durante il parsing di SalvaMelmetro.", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                    MelmetroFragment.resetSaveButton(f, f.saveButton);
                }
                return;
            }
            case 9: {
                // CANTIERI, GetMagazziniCantieri (fragment, CodAzi, DbAzienda, user): the
                // warehouses the melmetro may be saved to, [{mzzCodice, mzzDescrizione}] (keys as in
                // GetMagazziniList). The operator picks one: OK sends the melmetro to it
                // (ItemClickListener2 default kind), cancel stops the save (MultiClickListener default).
                app.almelio.MelmetroFragment f = (app.almelio.MelmetroFragment) fragment;
                try {
                    JSONArray array = new JSONArray(response);
                    // The shared names list is cleared first and filled in the same loop as the
                    // labels, so entry i of Selection.names matches label i of the spinner.
                    app.selection.Selection.names.clear();
                    java.util.ArrayList<String> labels = new java.util.ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject row = array.getJSONObject(i);
                        String warehouse = row.getString("mzzCodice");
                        String name = row.getString("mzzDescrizione");
                        // Argument order: the warehouse as code, DbAzienda (operatorName) as
                        // companyDb, CodAzi (code) as name, the warehouse again, its description,
                        // and an empty folder name.
                        app.selection.Selection.names.add(new app.model.ArticleChoice(warehouse, (String) operatorName, (String) code, warehouse, name, ""));
                        labels.add(warehouse.trim() + " - " + name);
                    }
                    // setCancelable(false) stops back presses and outside taps from dismissing the
                    // dialog, so the operator must use one of the two buttons added here.
                    android.widget.LinearLayout layout = new android.widget.LinearLayout(f.activity);
                    layout.setOrientation(android.widget.LinearLayout.VERTICAL);
                    android.widget.Spinner spinner = new android.widget.Spinner(f.activity);
                    android.widget.ArrayAdapter<String> adapter = new android.widget.ArrayAdapter<>(f.activity, android.R.layout.simple_spinner_item, labels);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(adapter);
                    android.widget.Button okButton = new android.widget.Button(f.activity);
                    okButton.setText("OK");
                    android.widget.Button cancelButton = new android.widget.Button(f.activity);
                    cancelButton.setText("ANNULLA");
                    layout.addView(spinner);
                    layout.addView(okButton);
                    layout.addView(cancelButton);
                    android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(f.activity)
                            .setTitle("Scegli il magazzino di destinazione")
                            .setView(layout)
                            .setCancelable(false)
                            .create();
                    // OK is also given the spinner, with kind 8; cancel gets kind 20. Both
                    // listeners receive this object and the dialog.
                    okButton.setOnClickListener(new app.adapter.ItemClickListener2(this, dialog, spinner, 8));
                    cancelButton.setOnClickListener(new app.picking.MultiClickListener(this, 20, dialog));
                    dialog.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    app.almelio.MelmetroFragment.showSaveError(f, "Errore durante il parsing di GetMagazziniCantieri.");
                }
                return;
            }
            default:
                return;
        }
    }

    /** A number of the reply, which may come with a decimal comma; 0 when absent. */
    private static double number(JSONObject row, String key) {
        // Commas become dots before parsing, so "1,5" gives 1.5; a missing key gives "0" and
        // therefore 0.0.
        String value = row.optString(key, "0").replace(',', '.');
        // An empty value gives 0.0 without parsing, while any other non-numeric text makes
        // parseDouble throw NumberFormatException.
        return TextUtils.isEmpty(value) ? 0.0 : Double.parseDouble(value);
    }
}
