/*
 * Receives the outcomes of the Melmetro picking-list web calls for a MelmetroFragment and picks
 * the next step of the fragment's flow. The mode fixed at construction selects one branch in
 * onErrorResponse and in onResponse. Judging by their messages, response modes 2 to 20 pair with
 * error modes 3 to 21. Response branches parse a JSON reply, usually test RetValue against "0",
 * and on success call the next fragment step, such as checkKit or saveMelmetro. Failures show a
 * red message and mostly call MelmetroFragment.enableSaveButton. onActivityResult takes a returned
 * Vettore code and sends ChangeVettoreList, whose reply goes to PrintResponseCallback.
 */
package app.picking;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import requests.JsonRequest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import app.almelio.AppUtils;
import com.melraren.oasispunta.TabbedActivity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MelmetroCallback implements Response.ErrorListener, Response.Listener<String>, ActivityResultCallback<ActivityResult> {
    public final MelmetroFragment fragment;
    /**
     * Fixed per instance. Error branches use 0, 1, the odd values 3 to 21 and a GetNota fallback;
     * response branches use the even values 2 to 20 and a GetNota fallback.
     */
    public final int mode;

    public MelmetroCallback(MelmetroFragment fragment, int i) {
        this.mode = i;
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        switch (mode) {
            case 0:
                // Only a message is shown here; enableSaveButton is not called, as also in case 11
                // and the default.
                AppUtils.showMessage(fragment.rootView, "Errore durante la chiamata ChangeVettoreList", 0, android.R.color.holo_red_dark);
                break;
            case 1:
                AppUtils.showMessage(fragment.rootView, "Errore durante la chiamata PrintEtichetteSV", 0, android.R.color.holo_red_dark);
                MelmetroFragment.enableSaveButton(fragment);
                break;

            case 3:
                AppUtils.showMessage(fragment.rootView, "Errore durante la chiamata SaveListDEF", 0, android.R.color.holo_red_dark);
                MelmetroFragment.enableSaveButton(fragment);
                break;

            case 5:
                AppUtils.showMessage(fragment.rootView, "Errore durante la chiamata IsMelmetroQtaMaggiori", 0, android.R.color.holo_red_dark);
                MelmetroFragment.enableSaveButton(fragment);
                break;

            case 7:
                AppUtils.showMessage(fragment.rootView, "Errore durante la chiamata ControllaKit", 0, android.R.color.holo_red_dark);
                MelmetroFragment.enableSaveButton(fragment);
                break;

            case 9:
                AppUtils.showMessage(fragment.rootView, "Errore durante la chiamata PrintEtichette", 0, android.R.color.holo_red_dark);
                MelmetroFragment.enableSaveButton(fragment);
                break;

            case 11:
                AppUtils.showMessage(fragment.rootView, "Errore durante la chiamata [ShowColliRiepilogo]", 0, android.R.color.holo_red_dark);
                break;

            case 13:
                AppUtils.showMessage(fragment.rootView, "Errore durante la chiamata saveCheckLog", 0, android.R.color.holo_red_dark);
                MelmetroFragment.enableSaveButton(fragment);
                break;

            case 15:
                AppUtils.showMessage(fragment.rootView, "Errore durante la chiamata VerifyVettori", 0, android.R.color.holo_red_dark);
                MelmetroFragment.enableSaveButton(fragment);
                break;

            case 17:
                AppUtils.showMessage(fragment.rootView, "Errore durante la chiamata DefSalvaMelmetro", 0, android.R.color.holo_red_dark);
                MelmetroFragment.enableSaveButton(fragment);
                break;

            case 19:
                AppUtils.showMessage(fragment.rootView, "Errore durante la chiamata SaveListDEF", 0, android.R.color.holo_red_dark);
                MelmetroFragment.enableSaveButton(fragment);
                break;

            case 21:
                // ContaConnessioni failures print the stack trace and call enableExitButton
                // instead of enableSaveButton.
                error.printStackTrace();
                AppUtils.showMessage(fragment.rootView, "Errore durante la chiamata ContaConnessioni", 0, android.R.color.holo_red_dark);
                MelmetroFragment.enableExitButton(fragment);
                break;

            default:
                // Any mode without its own case, including every even mode from 2 to 20, reports a
                // GetNota error.
                error.printStackTrace();
                AppUtils.showMessage(fragment.rootView, "Errore durante la chiamata GetNota", 0, android.R.color.holo_red_dark);
                break;
        }
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        // A result that carries no Intent sends nothing.
        Intent data = result.getData();
        if (data != null) {
            // The chosen Vettore code comes back as a string extra under
            // MelmetroState.codiceVettoreKey and is put into the query as is.
            String valore = data.getStringExtra(MelmetroState.codiceVettoreKey);

            MelmetroFragment frag = fragment;
            // MacAddress and Username come from the app preferences and default to an empty string
            // when unset, so the request still goes out with an empty HostName or Operatore.
            SharedPreferences prefs = AppUtils.getPreferences(frag.activity);
            String macAddress = prefs.getString("MacAddress", "");
            SharedPreferences prefs2 = AppUtils.getPreferences(frag.activity);
            String username = prefs2.getString("Username", "");

            StringBuilder uri = new StringBuilder();
            // For Vettore V1, list 42, operator OP and host AA:BB the path is
            // /AndroidMelmetroPrelievo.svc/ChangeVettoreList?Vettore=V1&ListaPrel=42&Operatore=OP&HostName=AA:BB,
            // which AppUtils.buildUrl turns into the full URL.
            uri.append("/AndroidMelmetroPrelievo.svc/ChangeVettoreList?Vettore=");
            uri.append(valore);
            uri.append("&ListaPrel=");
            uri.append(MelmetroState.prelMovId);
            uri.append("&Operatore=");
            uri.append(username);
            uri.append("&HostName=");
            uri.append(macAddress);
            String path = uri.toString();

            TabbedActivity a = frag.activity;
            String fullUrl = AppUtils.buildUrl(a, path);

            // Build request and assign listeners
            JsonRequest req = new JsonRequest(fullUrl,
                    new PrintResponseCallback(1, frag, valore),
                    new MelmetroCallback(frag, 0));
            TabbedActivity aa = frag.activity;
            // retryPolicy is set before enqueueing. The reply goes to PrintResponseCallback mode
            // 1, which reports using the Vettore code, and failures come back to this class in
            // mode 0.
            req.retryPolicy = AppUtils.retryPolicy;

            // The request is queued and the method returns at once; the outcome arrives later
            // through the listeners.
            AppUtils.enqueue(req, aa);
        }
    }

    @Override
    public void onResponse(String json) {
        // Each branch parses its own reply shape and ends with return, so only one branch runs per
        // reply.
        switch (mode) {
            case 2:
                MelmetroFragment f = fragment;
                try {
                    JSONObject response = new JSONObject(json);
                    String retValue = response.getString("RetValue");
                    // Only "0" lets the save continue to checkMelmetroCompleta; any other value,
                    // e.g. "1", shows the open-connections message instead.
                    boolean isSuccess = retValue.equals("0");
                    if (isSuccess) {
                        MelmetroFragment.checkMelmetroCompleta(f);
                    } else {
                        AppUtils.showMessage(f.rootView, "Altre Connessioni Aperte: operazione di Salvataggio non ammessa.", 0, android.R.color.holo_red_dark);
                        MelmetroFragment.enableSaveButton(f);
                    }
                } catch (JSONException ex) {
                    // A reply that is not a JSON object or has no RetValue ends here.
                    AppUtils.showMessage(f.rootView, "Errore durante il parsing SaveListDEF", 0, android.R.color.holo_red_dark);
                    MelmetroFragment.enableSaveButton(f);
                }
                return;

            // IsMelmetroQtaMaggiori: only "0" means no row exceeds the requested quantity and the
            // flow continues to the kit check.
            case 4:
                MelmetroFragment f0 = fragment;
                try {
                    JSONObject response0 = new JSONObject(json);
                    String ret0 = response0.getString("RetValue");
                    // RetDescr must be present: getString throws JSONException when it is missing,
                    // which sends the reply to the parse-error branch even if RetValue is "0".
                    response0.getString("RetDescr");
                    boolean isSuccess0 = ret0.equals("0");
                    if (isSuccess0) {
                        f0.checkKit();
                    } else {
                        AppUtils.showMessage(f0.rootView, "Righe con quantità superiore a richiesta", 0, android.R.color.holo_red_dark);
                        MelmetroFragment.enableSaveButton(f0);
                    }
                } catch (JSONException ex) {
                    AppUtils.showMessage(f0.rootView, "Errore durante il parsing IsMelmetroQtaMaggiori", 0, android.R.color.holo_red_dark);
                    MelmetroFragment.enableSaveButton(f0);
                }
                return;

            case 6:
                MelmetroFragment f1 = fragment;
                try {
                    JSONObject resp1 = new JSONObject(json);
                    String ret1 = resp1.getString("RetValue");
                    // As in case 4, a missing RetDescr takes the parse-error branch.
                    resp1.getString("RetDescr");
                    if (ret1.equals("0")) {
                        // A passed kit check moves on to checkPackingDialog.
                        MelmetroFragment.checkPackingDialog(f1);
                    } else {
                        AppUtils.showMessage(f1.rootView, "Il controllo dei KIT non è stato superato.", 0, android.R.color.holo_red_dark);
                        MelmetroFragment.enableSaveButton(f1);
                    }
                } catch (JSONException ex) {
                    AppUtils.showMessage(f1.rootView, "Errore durante il parsing ControllaKit", 0, android.R.color.holo_red_dark);
                    MelmetroFragment.enableSaveButton(f1);
                }
                return;

            case 8:
                MelmetroFragment f2 = fragment;
                try {
                    // The reply is an array of objects whose Printer fields become the spinner
                    // choices, in reply order.
                    JSONArray arr2 = new JSONArray(json);
                    ArrayList<String> printers = new ArrayList<>();
                    int i = 0;
                    while (i < arr2.length()) {
                        String name = arr2.getJSONObject(i).getString("Printer");
                        printers.add(name);
                        i++;
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(f2.activity);
                    builder.setCancelable(false);
                    builder.setTitle("Scegli la Stampante:");

                    // Spinner mode 1 is Spinner.MODE_DROPDOWN, so the choices open as a dropdown
                    // inside the dialog.
                    Spinner spinner = new Spinner(f2.activity, 1);
                    Iterator<String> it = printers.iterator();
                    boolean found = false;
                    int selectedIndex = 0;

                    // The whole list is scanned for MelmetroState.printerName, and indexOf gives
                    // the first position of an equal name, so [A, B, A] with A saved selects index
                    // 0.
                    while (it.hasNext()) {
                        String printer = it.next();
                        boolean equal = printer.equals(MelmetroState.printerName);
                        if (equal) {
                            int idx = printers.indexOf(printer);
                            selectedIndex = idx;
                            found = true;
                        }
                    }

                    if (found) {
                        ArrayAdapter adapter = new ArrayAdapter(
                                f2.activity, android.R.layout.simple_list_item_1, printers);
                        spinner.setAdapter(adapter);
                        spinner.setSelection(selectedIndex);
                    } else {
                        // With no saved match, MelmetroState.printerSelectPrompt is put first and
                        // selected, shifting every printer down by one; an empty reply leaves only
                        // this prompt.
                        printers.add(0, MelmetroState.printerSelectPrompt);
                        ArrayAdapter adapter2 = new ArrayAdapter(
                                f2.activity, android.R.layout.simple_list_item_1, printers);
                        spinner.setAdapter(adapter2);
                        spinner.setSelection(0);
                    }

                    builder.setView(spinner);
                    // Because the dialog is not cancelable, OK is its only way out; the press is
                    // handled by DialogConfirmListener mode 1 with this callback and the spinner.
                    builder.setPositiveButton("OK",
                            new DialogConfirmListener(this, 1, spinner));

                    builder.show();
                } catch (JSONException ex2) {
                    AppUtils.showMessage(f2.rootView, "Errore durante la il parsing in PrintEtichette", 0, android.R.color.holo_red_dark);
                    MelmetroFragment.enableSaveButton(f2);
                }
                return;

            case 10:
                MelmetroFragment f3 = fragment;
                try {
                    // Each row is handled on its own. A row with Conf and Sing both 0 calls
                    // saveLogOrContinue directly, and any other row opens a summary dialog. An
                    // empty array does neither.
                    JSONArray arr3 = new JSONArray(json);
                    int i = 0;
                    while (i < arr3.length()) {
                        JSONObject item = arr3.getJSONObject(i);
                        int conf = item.getInt("Conf");
                        int sing = item.getInt("Sing");

                        if (conf == 0 && sing == 0) {
                            f3.saveLogOrContinue();
                        } else {
                            // The dialog is built on AppUtils.currentActivity rather than on the
                            // fragment's activity.
                            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.currentActivity);
                            builder.setTitle("RIEPILOGO");
                            builder.setCancelable(false);

                            // For Conf 3 and Sing 1 the message reads "Colli Confezionati: 3",
                            // "Colli Singoli: 1", a blank line, then the question.
                            StringBuilder msg2 = new StringBuilder();
                            msg2.append("Colli Confezionati: ");
                            msg2.append(conf);
                            msg2.append("\n");
                            msg2.append("Colli Singoli: ");
                            msg2.append(sing);
                            msg2.append("\n");
                            msg2.append("\n");
                            msg2.append("Vuoi Proseguire con il Salvataggio?\n");

                            builder.setMessage(msg2.toString());
                            // NO and SI go to DialogFragmentOkListener modes 0 and 1 with this
                            // callback; the dialog cannot be closed any other way.
                            builder.setNeutralButton("NO",
                                    new DialogFragmentOkListener(this, 0));
                            builder.setPositiveButton("SI",
                                    new DialogFragmentOkListener(this, 1));
                            builder.show();
                        }
                        i++;
                    }
                } catch (JSONException ex3) {
                    // Parse errors here only show a message; enableSaveButton is not called.
                    AppUtils.showMessage(f3.rootView, "Errore durante il parsing [ShowColliRiepilogo]", 0, android.R.color.holo_red_dark);
                }
                return;

            case 12:
                MelmetroFragment f4 = fragment;
                try {
                    JSONObject resp4 = new JSONObject(json);
                    String ret4 = resp4.getString("RetValue");
                    String descr4 = resp4.getString("RetDescr");
                    if (ret4.equals("0")) {
                        // On success the flow moves to checkVettore. On failure the server's
                        // RetDescr is shown with the list id, e.g. "Bloccata - id:42".
                        f4.checkVettore();
                    } else {
                        AppUtils.showMessage(f4.rootView, descr4 + " - id:" + MelmetroState.prelMovId, 0, android.R.color.holo_red_dark);
                        MelmetroFragment.enableSaveButton(f4);
                    }
                } catch (JSONException ex4) {
                    AppUtils.showMessage(f4.rootView, "Errore durante il parsing saveCheckLog", 0, android.R.color.holo_red_dark);
                    MelmetroFragment.enableSaveButton(f4);
                }
                return;

            case 14:
                MelmetroFragment f5 = fragment;
                try {
                    JSONArray arr5 = new JSONArray(json);
                    int i5 = 0;
                    // Rows are checked in order, and the first one with Conteggio above 1 stops
                    // the save, naming its Codice. For [P1:1, P2:2] the message names P2 and
                    // saveMelmetro is not called.
                    while (true) {
                        if (i5 >= arr5.length()) {
                            break;
                        }
                        JSONObject item = arr5.getJSONObject(i5);
                        String codice = item.getString("Codice");
                        int conteggio = item.getInt("Conteggio");

                        if (conteggio <= 1) {
                            i5++;
                        } else {
                            AppUtils.showMessage(f5.rootView, "Errore. Il Pallet [" + codice + "] contiene più Vettori.", 0, android.R.color.holo_red_dark);
                            MelmetroFragment.enableSaveButton(f5);
                            return;
                        }
                    }
                    // Reached only when every row has Conteggio of 1 or less, which includes an
                    // empty array; a green message is shown and saveMelmetro follows.
                    AppUtils.showMessage(f5.rootView, "Controllo dei Vettori Superato. [" + MelmetroState.prelMovId + "]", 0, android.R.color.holo_green_dark);
                    f5.saveMelmetro();
                } catch (JSONException ex5) {
                    AppUtils.showMessage(f5.rootView, "Errore durante il parsing VerifyVettori", 0, android.R.color.holo_red_dark);
                    MelmetroFragment.enableSaveButton(f5);
                }
                return;

            case 16:
                MelmetroFragment f6 = fragment;
                try {
                    JSONObject resp6 = new JSONObject(json);
                    String ret6 = resp6.getString("RetValue");
                    String descr6 = resp6.getString("RetDescr");
                    if (ret6.equals("0")) {
                        // Success ends through finishWithResult with code 11 and an empty string.
                        // On failure the text is RetDescr followed directly by "id:" and the list
                        // id.
                        MelmetroFragment.finishWithResult(11, f6, "");
                    } else {
                        AppUtils.showMessage(f6.rootView, descr6 + "id:" + MelmetroState.prelMovId, 0, android.R.color.holo_red_dark);
                        MelmetroFragment.enableSaveButton(f6);
                    }
                } catch (JSONException ex6) {
                    AppUtils.showMessage(f6.rootView, "Errore durante il parsing DefSalvaMelmetro", 0, android.R.color.holo_red_dark);
                    MelmetroFragment.enableSaveButton(f6);
                }
                return;

            case 18:
                MelmetroFragment f7 = fragment;
                try {
                    JSONObject resp7 = new JSONObject(json);
                    String ret7 = resp7.getString("RetValue");
                    // Here a non-"0" reply is not treated as an error: "0" leads to
                    // checkOverQuantity and anything else to checkIncomplete.
                    boolean isOk = ret7.equals("0");
                    if (isOk) {
                        f7.checkOverQuantity();
                    } else {
                        MelmetroFragment.checkIncomplete(f7);
                    }
                } catch (JSONException ex7) {
                    AppUtils.showMessage(f7.rootView, "Errore durante il parsing SaveListDEF", 0, android.R.color.holo_red_dark);
                    MelmetroFragment.enableSaveButton(f7);
                }
                return;

            case 20:
                MelmetroFragment f8 = fragment;
                // The builder is created before parsing but shown only when parsing succeeds.
                AlertDialog.Builder builderReset = new AlertDialog.Builder(f8.activity);
                builderReset.setCancelable(false);
                builderReset.setTitle("Avviso");
                try {
                    JSONObject resp8 = new JSONObject(json);
                    String ret8 = resp8.getString("RetValue");
                    String msg8;
                    // RetValue "0" warns that all readings will be lost and asks to reset; any
                    // other value only asks to close. Both cases use the same NO/SI handlers,
                    // ResetDialogClickListener modes 0 and 1.
                    if (ret8.equals("0")) {
                        msg8 = "Attenzione: Tutte le letture verranno perse. Vuoi azzerare la melmetro?";
                    } else {
                        msg8 = "Vuoi chiudere la melmetro?";
                    }
                    builderReset.setMessage(msg8);
                    builderReset.setNeutralButton("NO", new ResetDialogClickListener(this, 0));
                    builderReset.setPositiveButton("SI", new ResetDialogClickListener(this, 1));
                    builderReset.show();
                } catch (Exception ex8) {
                    ex8.printStackTrace();
                    AppUtils.showMessage(f8.rootView, "Errore durante il parsing di ContaConnessioni.", 0, android.R.color.holo_red_dark);
                    MelmetroFragment.enableExitButton(f8);
                }
                return;

            default:
                MelmetroFragment f9 = fragment;
                try {
                    String notaText = "";
                    JSONArray arr9 = new JSONArray(json);
                    int i9 = 0;
                    while (i9 < arr9.length()) {
                        JSONObject item = arr9.getJSONObject(i9);
                        String line = item.getString("mmnNota");
                        // Each row is one line of the text; the last newline is cut off below.
                        notaText += (line + "\n");
                        i9++;
                    }
                    // For rows "a" and "b" the text is "a\nb\n" and becomes "a\nb"; an empty array
                    // leaves "" and nothing is cut.
                    if (notaText.endsWith("\n")) {
                        notaText = notaText.substring(0, notaText.length() - 1);
                    }

                    boolean isEmpty = TextUtils.isEmpty(notaText);
                    boolean isDash = notaText.equals("-");
                    // An empty note or "-" is replaced by MelmetroState.currentItem when that value is
                    // non-empty and not "-" too.
                    if (isEmpty || isDash) {
                        String fallback = MelmetroState.currentItem;
                        boolean notEmpty = !TextUtils.isEmpty(fallback);
                        // For example, a note of "-" with currentItem "X" becomes "X"; with
                        // currentItem "-" or empty the note stays "-".
                        if (notEmpty && !fallback.equals("-")) {
                            notaText = MelmetroState.currentItem;
                        }
                    }
                    // The chosen note is stored in the shared MelmetroState.prelievo, then shown
                    // in checkToggleText as "Note: " followed by the note.
                    MelmetroState.prelievo.descrizione = notaText;

                    StringBuilder noteText = new StringBuilder();
                    noteText.append("Note: ");
                    noteText.append(MelmetroState.prelievo.descrizione);
                    f9.checkToggleText.setText(noteText.toString());
                } catch (JSONException ex9) {
                    AppUtils.showMessage(f9.rootView, "Errore durante il parsing GetNota", 0, android.R.color.holo_red_dark);
                    ex9.printStackTrace();
                }
                return;
        }
    }
}
