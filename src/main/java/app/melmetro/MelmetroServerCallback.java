/*
 * Handles the replies of the melmetro save sequence and of the note, close and suspend calls for
 * one MelmetroFragment. The save runs as a chain of server checks. A VerifyBancali reply leads to
 * checkConnections, a ContaConnessioni reply to checkCompletion or checkOversizedQty depending on
 * the FlagMesCompl setting, and a ProseguiVerifyQTA reply to checkDifferencesThenSend. A
 * PrintEtichetteLoc reply schedules MelmetroBackgroundTask. A refused or failed step shows a red
 * message on containerLayout, and the save steps also reset the save button as noted per mode.
 * Note replies end up in a dialog or in titleText.
 */
package app.melmetro;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.handlers.DialogClickHandler;
import app.picking.DismissDialogListener;
import app.almelio.AppUtils;

/**
 * One callback class for several MelmetroFragment server calls; mode picks the call, and the error
 * and success cases use different numbers for the same step, for example error 1 pairs with
 * success 0 for VerifyBancali.
 */
public final class MelmetroServerCallback implements Response.Listener<String>, Response.ErrorListener {
    /**
     * The fragment that carries the messages and the save button; mode 11 builds its dialog on
     * AppUtils.currentActivity and uses this field only on a parse error.
     */
    public final MelmetroFragment owner;

    /**
     * The cases differ between onResponse and onErrorResponse, so any value without its own case
     * runs the GetNote handling on both sides.
     */
    public final int mode;

    public MelmetroServerCallback(MelmetroFragment owner, int mode) {
        this.mode = mode;

        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Only modes 1, 3, 5, 7 and 9 call resetSaveButton after the message; the other error
        // modes log and report without touching the save button.
        switch (mode) {
            case 1: {
                error.printStackTrace();
                MelmetroFragment fragment = this.owner;
                AppUtils.showMessage(fragment.containerLayout, "Errore durante la chiamata VerifyBancali", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                MelmetroFragment.resetSaveButton(fragment, fragment.saveButton);
                return;
            }
            case 3: {
                error.printStackTrace();
                MelmetroFragment fragment = this.owner;
                AppUtils.showMessage(fragment.containerLayout, "Errore durante la chiamata DefSaveMelmetro", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                MelmetroFragment.resetSaveButton(fragment, fragment.saveButton);
                return;
            }
            case 5: {
                error.printStackTrace();
                MelmetroFragment fragment = this.owner;
                AppUtils.showMessage(fragment.containerLayout, "Errore durante la chiamata ProseguiVerifyQTA", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                MelmetroFragment.resetSaveButton(fragment, fragment.saveButton);
                return;
            }
            case 6:
                error.printStackTrace();
                AppUtils.showMessage(this.owner.containerLayout, "Errore durante la chiamata GetDifferenze", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                return;
            case 7: {
                error.printStackTrace();
                MelmetroFragment fragment = this.owner;
                AppUtils.showMessage(fragment.containerLayout, "Errore durante la chiamata ProseguiSalvaMelmetro", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                MelmetroFragment.resetSaveButton(fragment, fragment.saveButton);
                return;
            }
            case 9: {
                error.printStackTrace();
                MelmetroFragment fragment = this.owner;
                AppUtils.showMessage(fragment.containerLayout, "Errore durante la chiamata PrintEtichetteLoc", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                MelmetroFragment.resetSaveButton(fragment, fragment.saveButton);
                return;
            }
            case 10:
                error.printStackTrace();
                AppUtils.showMessage(this.owner.containerLayout, "Errore durante la chiamata IsMelmetroCompleta", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                return;
            case 12:
                error.printStackTrace();
                AppUtils.showMessage(this.owner.containerLayout, "Errore durante la chiamata ContaConnessioni", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                return;
            case 14:
                error.printStackTrace();
                AppUtils.showMessage(this.owner.containerLayout, "Errore durante la chiamata AggiornaConnessioni[Suspend]", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                return;
            case 16:
                error.printStackTrace();
                AppUtils.showMessage(this.owner.containerLayout, "Errore durante la chiamata GetNoteMovimento", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                return;
            default:
                error.printStackTrace();
                AppUtils.showMessage(this.owner.containerLayout, "Errore durante la chiamata GetNote", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                return;
        }
    }

    @Override
    public void onResponse(String response) {
        switch (mode) {
            case 0: {
                MelmetroFragment fragment = this.owner;
                try {
                    // A reply that is not a JSON array, or an element missing RetValue or
                    // RetDescr, goes to the catch and resets the save button.
                    JSONArray array = new JSONArray(response);
                    // Each element is handled on its own: RetValue 0 calls checkConnections and 1
                    // opens a confirmation dialog with RetDescr, so two elements can start two
                    // steps. Other values, and an empty array, do nothing and leave the save
                    // button as it is.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        int reqresult = object.getInt("RetValue");
                        String retDescr = object.getString("RetDescr");
                        if (reqresult == 0) {
                            fragment.checkConnections();
                        } else if (reqresult == 1) {
                            // The dialog cannot be cancelled, so only its buttons continue. NO
                            // (ConfirmClickListener mode 0) resets the save button, and SI (mode
                            // 1) calls checkConnections just as RetValue 0 would.
                            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getHostContext());
                            builder.setCancelable(false);
                            builder.setMessage(retDescr);
                            builder.setNegativeButton("NO", new ConfirmClickListener(this, 0));
                            builder.setPositiveButton("SI", new ConfirmClickListener(this, 1));
                            builder.show();
                        }
                    }
                } catch (JSONException e) {
                    AppUtils.showMessage(fragment.containerLayout, "Errore durante il parsing VerifyBancali", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                    e.printStackTrace();
                    MelmetroFragment.resetSaveButton(fragment, fragment.saveButton);
                }
                return;
            }
            case 2: {
                MelmetroFragment fragment = this.owner;
                try {
                    // RetValue "0" lets the save go on. If the FlagMesCompl setting is "1", the
                    // completion check comes next; any other value goes straight to the
                    // oversized-quantity check.
                    if (new JSONObject(response).getString("RetValue").equals("0")) {
                        if (AppState.getSetting("FlagMesCompl").equals("1")) {
                            MelmetroFragment.checkCompletion(fragment);
                        } else {
                            MelmetroFragment.checkOversizedQty(fragment);
                        }
                    } else {
                        AppUtils.showMessage(fragment.containerLayout, "Altre connessioni presenti nella melmetro. Impossibile procedere.", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                        MelmetroFragment.resetSaveButton(fragment, fragment.saveButton);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showMessage(fragment.containerLayout, "Errore durante il parsing di ContaConnessioni().", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                    MelmetroFragment.resetSaveButton(fragment, fragment.saveButton);
                }
                return;
            }
            case 4: {
                MelmetroFragment fragment = this.owner;
                try {
                    // Only "0" continues; any other value, like a parse failure, ends with
                    // resetSaveButton.
                    if (new JSONObject(response).getString("RetValue").equals("0")) {
                        fragment.checkDifferencesThenSend();
                    } else {
                        AppUtils.showMessage(fragment.containerLayout, "Righe con quantità maggiore della richiesta. Impossibile Procedere.", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                        MelmetroFragment.resetSaveButton(fragment, fragment.saveButton);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showMessage(fragment.containerLayout, "Errore durante il parsing di ProseguiVerifyQTA().", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                    MelmetroFragment.resetSaveButton(fragment, fragment.saveButton);
                }
                return;
            }
            case 8: {
                MelmetroFragment fragment = this.owner;
                try {
                    JSONObject object = new JSONObject(response);
                    // RetDescr is read before the RetValue test, so a reply without it fails as a
                    // parse error even when the enqueue succeeded.
                    String retValue = object.getString("RetValue");
                    String retDescr = object.getString("RetDescr");
                    if (retValue.equals("0")) {
                        AppUtils.showMessage(fragment.containerLayout, "Inserimento in coda di stampa effettuato con successo per MovID: " + AppState.joinChosenIds(), Toast.LENGTH_SHORT, android.R.color.holo_green_dark);
                        // After a successful print enqueue, MelmetroBackgroundTask 0 runs 2000 ms
                        // later on the layout's thread; save stays disabled in the meantime.
                        fragment.containerLayout.postDelayed(new MelmetroBackgroundTask(0), 2000L);
                    } else {
                        AppUtils.showMessage(fragment.containerLayout, retDescr, Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                        MelmetroFragment.resetSaveButton(fragment, fragment.saveButton);
                    }
                } catch (JSONException e) {
                    AppUtils.showMessage(fragment.containerLayout, "Errore durante il parsing PrintEtichetteLoc", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                    e.printStackTrace();
                    MelmetroFragment.resetSaveButton(fragment, fragment.saveButton);
                }
                return;
            }
            case 11: {
                // The dialog is built on AppUtils.currentActivity rather than the fragment's
                // context. RetValue "0" picks the reset warning and any other value the plain
                // close question; a parse failure shows no dialog.
                AlertDialog.Builder dialog = new AlertDialog.Builder(AppUtils.currentActivity);
                dialog.setCancelable(false);
                dialog.setTitle("Avviso");
                try {
                    String result = new JSONObject(response).getString("RetValue");
                    if (result.equals("0")) {
                        dialog.setMessage("Attenzione: Tutte le letture verranno perse. Vuoi azzerare la melmetro?");
                    } else {
                        dialog.setMessage("Vuoi chiudere la melmetro?");
                    }
                    dialog.setNeutralButton("NO", new DismissDialogListener(6));
                    dialog.setPositiveButton("SI", new DialogClickHandler(10, this));
                    dialog.show();
                } catch (Exception e) {
                    // Exception is caught here as well, and unlike the save steps the save button
                    // is not reset.
                    e.printStackTrace();
                    AppUtils.showMessage(this.owner.containerLayout, "Errore durante il parsing di ChiudiMelmetro().", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                }
                return;
            }
            case 13: {
                MelmetroFragment fragment = this.owner;
                try {
                    JSONObject object = new JSONObject(response);
                    String retValue = object.getString("RetValue");
                    String retDescr = object.getString("RetDescr");
                    // RetValue and RetDescr are both required. Only "0" ends the activity; a
                    // refusal keeps it open and shows RetDescr.
                    if (retValue.equals("0")) {
                        // Result 19 tells the calling activity that the melmetro was suspended
                        // before this one finishes.
                        AppUtils.currentActivity.setResult(19);
                        // setResult comes before finish so that the result reaches the calling
                        // activity.
                        AppUtils.currentActivity.finish();
                    } else {
                        AppUtils.showMessage(fragment.containerLayout, retDescr, Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                    }
                } catch (JSONException e) {
                    AppUtils.showMessage(fragment.containerLayout, "Errore durante il parsing AggiornaConnessioni[Suspend]", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                    e.printStackTrace();
                }
                return;
            }
            case 15: {
                MelmetroFragment fragment = this.owner;
                try {
                    JSONArray array = new JSONArray(response);
                    // Each mmnNota is followed by a newline and the last newline is cut, so notes
                    // a and b give a, a newline, then b. An empty array gives an empty string.
                    String notes = "";
                    for (int i = 0; i < array.length(); i++) {
                        notes = notes + array.getJSONObject(i).getString("mmnNota") + "\n";
                    }
                    if (notes.endsWith("\n")) {
                        notes = notes.substring(0, notes.length() - 1);
                    }
                    // No dialog appears for an empty result or for exactly "-". A "-" among
                    // several notes is still shown.
                    if (!TextUtils.isEmpty(notes) && !notes.equals("-")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.containerLayout.getContext());
                        builder.setCancelable(false);
                        builder.setMessage(notes);
                        builder.setPositiveButton("OK", new DismissDialogListener(8));
                        builder.show();
                    }
                } catch (JSONException e) {
                    AppUtils.showMessage(fragment.containerLayout, "Errore durante il parsing GetNoteMovimento", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                    e.printStackTrace();
                }
                return;
            }
            default: {
                MelmetroFragment fragment = this.owner;
                try {
                    // The notes are joined the same way as in mode 15: each mmnNota followed by a
                    // newline, with the final newline cut.
                    JSONArray noteObjects = new JSONArray(response);
                    String notes = "";
                    for (int i = 0; i < noteObjects.length(); i++) {
                        notes = notes + noteObjects.getJSONObject(i).getString("mmnNota") + "\n";
                    }
                    if (notes.endsWith("\n")) {
                        notes = notes.substring(0, notes.length() - 1);
                    }
                    // Unlike mode 15, a lone "-" is shown here. The title is only replaced when
                    // the joined text is not empty, so a single empty note leaves it unchanged.
                    if (!TextUtils.isEmpty(notes)) {
                        fragment.titleText.setText("Note Carico: " + notes);
                    }
                } catch (JSONException e) {
                    AppUtils.showMessage(fragment.containerLayout, "Errore durante il parsing GetNote", Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                    e.printStackTrace();
                }
                return;
            }
        }
    }
}
