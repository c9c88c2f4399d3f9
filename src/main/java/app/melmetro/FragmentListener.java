/*
 * Acts as Volley error listener, Volley string listener and activity-result callback for
 * ArrivalCheckFragment, with kind choosing the branch in onResponse and onErrorResponse.
 * Successful responses parse JSON and call the host's next step (checkMeasuresThenSend,
 * updateCheck, sendArrivalUpdate or printLabelsAndConfirm). Failures show a red message through
 * AppUtils.showMessage and usually call resetButtons. The branches read and write shared host
 * state: currentItem, rootView, locationEditText, rowsList and detailGrid. onActivityResult
 * ignores kind and branches on the returned result code instead.
 */
package app.melmetro;

import app.core.AppConfig;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import android.content.Intent;
import android.view.View;

import app.adapter.ListAdapter;
import com.melraren.oasispunta.MelmetroCarichiLocazioni.ShowScaffali;
import app.almelio.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * The two Volley callbacks number kinds differently: onResponse has branches for 0, 3, 9, 11 and
 * 13, and onErrorResponse has branches for 1, 2, 4 to 10, 12, 14 and 16. The same number can
 * therefore lead to unrelated handling in each.
 */
public final class FragmentListener implements ActivityResultCallback<ActivityResult>, Response.ErrorListener, Response.Listener<String> {
    // Selects which request this listener belongs to.
    public final int kind;
    public final ArrivalCheckFragment host;

    public FragmentListener(ArrivalCheckFragment host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    /**
     * Every branch prints the stack trace and shows a red message naming the failed call. Only
     * kinds 4, 12, 14 and 16 break out of the switch and reach resetButtons; the others return
     * with the buttons left as they were.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        // Set only in the four cases that break, which are the only paths to the resetButtons call
        // after the switch.
        ArrivalCheckFragment arrivalCheckFragment;
        switch (this.kind) {
            case 1:
                error.printStackTrace();
                AppUtils.showMessage(this.host.rootView, "Errore durante la chiamata StartSearchArtForn.", 0, android.R.color.holo_red_dark);
                return;
            case 2:
                error.printStackTrace();
                AppUtils.showMessage(this.host.rootView, "Errore durante la chiamata RemoveRow.", 0, android.R.color.holo_red_dark);
                return;
            case 4:
                error.printStackTrace();
                arrivalCheckFragment = this.host;
                AppUtils.showMessage(arrivalCheckFragment.rootView, "Errore durante la ricerca della Locazione.", 0, android.R.color.holo_red_dark);
                break;
            case 5:
                error.printStackTrace();
                AppUtils.showMessage(this.host.rootView, "Errore durante la ricerca degli articoli. Verificare la connettività di rete.", 0, android.R.color.holo_red_dark);
                return;
            case 6:
                error.printStackTrace();
                AppUtils.showMessage(this.host.rootView, "Errore durante la ricerca degli articoli. Verificare la connettività di rete.", 0, android.R.color.holo_red_dark);
                return;
            case 7:
                error.printStackTrace();
                AppUtils.showMessage(this.host.rootView, "Errore durante la chiamata ArticoloNotFoundInMelmetro.", 0, android.R.color.holo_red_dark);
                return;
            case 8:
                error.printStackTrace();
                AppUtils.showMessage(this.host.rootView, "Errore durante la procedura GetArtInMelmetro.", 0, android.R.color.holo_red_dark);
                return;
            // Kind 9 and every kind without its own case, including 0, 3, 11 and 13 from
            // onResponse, show the InsertBarCode message.
            case 9:
            default:
                error.printStackTrace();
                AppUtils.showMessage(this.host.rootView, "Errore durante la chiamata [InsertBarCode]", 0, android.R.color.holo_red_dark);
                return;
            case 10:
                error.printStackTrace();
                AppUtils.showMessage(this.host.rootView, "Errore durante la procedura GetLocazioni.", 0, android.R.color.holo_red_dark);
                return;
            case 12:
                error.printStackTrace();
                arrivalCheckFragment = this.host;
                AppUtils.showMessage(arrivalCheckFragment.rootView, "Errore durante la procedura DefSendLocazione.", 0, android.R.color.holo_red_dark);
                break;
            case 14:
                error.printStackTrace();
                arrivalCheckFragment = this.host;
                AppUtils.showMessage(arrivalCheckFragment.rootView, "Errore durante la procedura UpdMisureArt.", 0, android.R.color.holo_red_dark);
                break;
            case 16:
                error.printStackTrace();
                arrivalCheckFragment = this.host;
                AppUtils.showMessage(arrivalCheckFragment.rootView, "Errore durante la procedura DefSendArticolo.", 0, android.R.color.holo_red_dark);
                break;
        }
        arrivalCheckFragment.resetButtons();
    }

    /**
     * Branches on result.getResultCode() instead of kind. Codes 0 and 4 build a green success text
     * and code 5 a red one, and these three share the single showMessage after the switch. Codes
     * 1, 2, 3, 6 and 7 show their red message and return inside their case.
     */
    @Override
    public void onActivityResult(ActivityResult result) {
        String string;
        String string2;
        ArrivalCheckFragment arrivalCheckFragment;
        int color;
        StringBuilder n;
        String str;
        int i = result.getResultCode();
        ArrivalCheckFragment arrivalCheckFragment2 = this.host;
        Intent intent = result.getData();
        switch (i) {
            case 0:
                // Code 0 equals Activity.RESULT_CANCELED, which is also what arrives when the
                // launched activity finishes without setting a result, so data may be null and
                // then nothing is shown.
                if (intent == null) {
                    return;
                }
                // getStringExtra returns null for a missing extra, and StringBuilder appends it as
                // the text null. For example, Message ART01 and BarcodeToAdd 8001234 give Barcode
                // aggiunto con successo [8001234] Art[ART01].
                string = intent.getStringExtra("Message");
                string2 = intent.getStringExtra("BarcodeToAdd");
                arrivalCheckFragment = arrivalCheckFragment2;
                color = android.R.color.holo_green_dark;
                n = new StringBuilder("Barcode aggiunto con successo [").append(string2).append("] Art[").append(string).append("]");
                break;
            case 1:
                string = intent.getStringExtra("Message");
                arrivalCheckFragment = arrivalCheckFragment2;
                color = android.R.color.holo_red_dark;
                n = new StringBuilder("Errore: [");
                n.append(string);
                str = "]";
                n.append(str);
                AppUtils.showMessage(arrivalCheckFragment.rootView, n.toString(), 0, color);
                return;
            case 2:
                // Codes 2 and 3 read no extras and only separate a parsing failure of InsertAlias
                // from a failed call. Codes 6 and 7 do the same for SendEmailForAlias.
                n = new StringBuilder("Errore nel parsing della chiamata [InsertAlias]");
                AppUtils.showMessage(arrivalCheckFragment2.rootView, n.toString(), 0, android.R.color.holo_red_dark);
                return;
            case 3:
                n = new StringBuilder("Errore durante la chiamata [InsertAlias]");
                AppUtils.showMessage(arrivalCheckFragment2.rootView, n.toString(), 0, android.R.color.holo_red_dark);
                return;
            case 4:
                string = intent.getStringExtra("Message");
                string2 = intent.getStringExtra("BarcodeToAdd");
                arrivalCheckFragment = arrivalCheckFragment2;
                color = android.R.color.holo_green_dark;
                n = new StringBuilder("Email con richiesta aggiunta Barcode inviata con successo [").append(string2).append("] Art[").append(string).append("]");
                break;
            case 5:
                string = intent.getStringExtra("Message");
                arrivalCheckFragment = arrivalCheckFragment2;
                color = android.R.color.holo_red_dark;
                n = new StringBuilder("Errore durante l'invio dell'email per aggiunta Barcode: ").append(string);
                break;
            case 6:
                n = new StringBuilder("Errore durante il parsing [SendEmailForAlias]");
                AppUtils.showMessage(arrivalCheckFragment2.rootView, n.toString(), 0, android.R.color.holo_red_dark);
                return;
            case 7:
                str = "Errore durante la chiamata [SendEmailForAlias]";
                n = new StringBuilder(str);
                AppUtils.showMessage(arrivalCheckFragment2.rootView, n.toString(), 0, android.R.color.holo_red_dark);
                return;
            // Any other code, including Activity.RESULT_OK (-1), shows nothing.
            default:
                return;
        }
        AppUtils.showMessage(arrivalCheckFragment.rootView, n.toString(), 0, color);
    }

    /**
     * Branches 0, 11 and 13 treat a RetValue of "0" as success and call the host's next step. Any
     * other value, or a JSONException, shows a red message and calls resetButtons. Branches 3 and
     * 9 parse a JSON array instead.
     */
    @Override
    public void onResponse(String response) {
        switch (this.kind) {
            // Kind 0 and any unlisted kind handle the article confirmation; its parse error
            // message names DefSendArticolo.
            case 0:
            default:
                try {
                    if (new JSONObject(response).getString("RetValue").equals("0")) {
                        // currentItem.location must not be null here. The location is added to the
                        // toast only when it is non-empty. For example, code " A12 " with quantity
                        // 3 and location S1 gives Aggiornamento articolo [A12] Confermato., then
                        // Qtà: 3 / Loc.: S1 on the next line.
                        if (this.host.currentItem.location.isEmpty()) {
                            AppUtils.showToast(this.host.getActivity(), "Aggiornamento articolo [" + this.host.currentItem.articleCode.trim() + "] Confermato.\nQtà: " + this.host.currentItem.quantity);
                        } else {
                            AppUtils.showToast(this.host.getActivity(), "Aggiornamento articolo [" + this.host.currentItem.articleCode.trim() + "] Confermato.\nQtà: " + this.host.currentItem.quantity + " / Loc.: " + this.host.currentItem.location);
                        }
                        AppUtils.setScannerActive(this.host.getActivity(), true);
                        ArrivalCheckFragment.printLabelsAndConfirm(this.host);
                    } else {
                        // Every RetValue other than "0" is reported as a conflict between
                        // terminals, whatever the server returned, and resetButtons is then
                        // called.
                        AppUtils.showMessage(this.host.rootView, "Articolo: " + this.host.currentItem.articleCode.trim() + " non caricato per conflitto tra terminali.", 0, android.R.color.holo_red_dark);
                        this.host.resetButtons();
                    }
                    return;
                } catch (JSONException e) {
                    AppUtils.showMessage(this.host.rootView, "Errore durante il parsing di DefSendArticolo.", 0, android.R.color.holo_red_dark);
                    e.printStackTrace();
                    this.host.resetButtons();
                    return;
                }
            // Handles the shelf lookup for the location. An empty array, a single entry with a
            // blank code, or several entries while config XSPUSCES is not "1" all show Scaffale
            // non trovato, clear locationEditText and call resetButtons. A single entry with a
            // code becomes currentItem.location and continues with checkMeasuresThenSend.
            case 3:
                try {
                    JSONArray jSONArray = new JSONArray(response);
                    int length2 = jSONArray.length();
                    ArrayList arrayList = new ArrayList();
                    if (length2 > 0) {
                        for (int i = 0; i < jSONArray.length(); i++) {
                            JSONObject jSONObject = jSONArray.getJSONObject(i);
                            // asfCodice is trimmed on read, so a code made only of spaces becomes
                            // an empty string and counts as not found below.
                            arrayList.add(new ScaffaleItem(jSONObject.getString("asfCodice").trim(), jSONObject.getString("asfDescrizione")));
                        }
                        if (arrayList.size() == 1) {
                            if (((ScaffaleItem) arrayList.get(0)).code.equals("")) {
                                AppUtils.showMessage(this.host.rootView, "Scaffale non trovato.", 0, android.R.color.holo_red_dark);
                                this.host.locationEditText.setText("");
                                this.host.resetButtons();
                            } else {
                                this.host.currentItem.location = ((ScaffaleItem) arrayList.get(0)).code.trim();
                                this.host.checkMeasuresThenSend();
                            }
                        } else if (AppConfig.getConfig("XSPUSCES").equals("1")) {
                            // With several matches and XSPUSCES set to "1", the raw response goes
                            // to ShowScaffali under extra Locazioni. The value 25 is passed both
                            // as extra ResultScaffale and as the request code, and the buttons are
                            // not reset on this path.
                            Intent intent = new Intent(this.host.rootView.getContext(), ShowScaffali.class);
                            intent.putExtra("ResultScaffale", 25);
                            intent.putExtra("Locazioni", response);
                            this.host.startActivityForResult(intent, 25);
                        } else {
                            AppUtils.showMessage(this.host.rootView, "Scaffale non trovato.", 0, android.R.color.holo_red_dark);
                            this.host.locationEditText.setText("");
                            this.host.resetButtons();
                        }
                    } else {
                        AppUtils.showMessage(this.host.rootView, "Scaffale non trovato.", 0, android.R.color.holo_red_dark);
                        this.host.locationEditText.setText("");
                        this.host.resetButtons();
                    }
                    return;
                } catch (JSONException e2) {
                    AppUtils.showMessage(this.host.rootView, "Errore durante la ricerca della Locazione. [parsing]", 0, android.R.color.holo_red_dark);
                    e2.printStackTrace();
                    this.host.resetButtons();
                    return;
                }
            // Detail rows for the article. Numeric fields may come with a decimal comma, so "1,5"
            // is changed to "1.5" before parsing, and a missing field counts as "0". A value that
            // is still not numeric throws NumberFormatException, which this catch reports as a
            // parsing error.
            case 9:
                try {
                    // An empty array hides detailGrid and leaves the list adapter unchanged. A
                    // non-empty one replaces the adapter with a new ListAdapter over all rows and
                    // shows the grid.
                    JSONArray jSONArray2 = new JSONArray(response);
                    ArrayList arrayList2 = new ArrayList();
                    if (jSONArray2.length() > 0) {
                        for (int i2 = 0; i2 < jSONArray2.length(); i2++) {
                            JSONObject jSONObject2 = jSONArray2.getJSONObject(i2);
                            String string = jSONObject2.getString("artCodice");
                            String string2 = jSONObject2.getString("lczScaffale");
                            // optString without a default returns an empty string when the key is
                            // missing, so UltimaData and lczCliente are never null. artCodice and
                            // lczScaffale use getString and throw if absent.
                            String optString2 = jSONObject2.optString("UltimaData");
                            String optString3 = jSONObject2.optString("lczCliente");
                            String optString4 = jSONObject2.optString("lczQtaDisp", "0");
                            // A value mixing both separators, such as 1.234,5, becomes 1.234.5 and
                            // still fails to parse.
                            double parseDouble = Double.parseDouble(optString4.replace(',', '.'));
                            String optString5 = jSONObject2.optString("inPrelievo", "0");
                            double parseDouble2 = Double.parseDouble(optString5.replace(',', '.'));
                            String optString6 = jSONObject2.optString("DispMag", "0");
                            double parseDouble3 = Double.parseDouble(optString6.replace(',', '.'));
                            String optString7 = jSONObject2.optString("GiacMag", "0");
                            double parseDouble4 = Double.parseDouble(optString7.replace(',', '.'));
                            String optString8 = jSONObject2.optString("artSottoscorta", "0");
                            double parseDouble5 = Double.parseDouble(optString8.replace(',', '.'));
                            String str = jSONObject2.optString("tsfCodice", "");
                            // The constructor order differs from the read order. lczQtaDisp comes
                            // third, before UltimaData and lczCliente, and tsfCodice comes before
                            // artSottoscorta, which is last.
                            arrayList2.add(new DetailRow(string, string2, parseDouble, optString2, optString3, parseDouble2, parseDouble3, parseDouble4, str, parseDouble5));
                        }
                        this.host.rowsList.setAdapter(new ListAdapter(this.host.getActivity(), arrayList2, 1));
                        this.host.detailGrid.setVisibility(View.VISIBLE);
                    } else {
                        this.host.detailGrid.setVisibility(View.GONE);
                    }
                    return;
                } catch (JSONException | NumberFormatException e3) {
                    AppUtils.showMessage(this.host.rootView, "Errore durante il parsing di GetLocazioni.", 0, android.R.color.holo_red_dark);
                    e3.printStackTrace();
                    return;
                }
            // A RetValue of "0" moves on to updateCheck; any other value shows the server's
            // RetDescr text. RetDescr is read before the check, so a success response without it
            // still throws and is reported as a parsing error of DefSendLocazione.
            case 11:
                try {
                    JSONObject jSONObject3 = new JSONObject(response);
                    String string3 = jSONObject3.getString("RetValue");
                    String string4 = jSONObject3.getString("RetDescr");
                    if (string3.equals("0")) {
                        this.host.updateCheck();
                    } else {
                        AppUtils.showMessage(this.host.rootView, string4, 0, android.R.color.holo_red_dark);
                        this.host.resetButtons();
                    }
                    return;
                } catch (JSONException e4) {
                    AppUtils.showMessage(this.host.rootView, "Errore durante il parsing di DefSendLocazione.", 0, android.R.color.holo_red_dark);
                    e4.printStackTrace();
                    this.host.resetButtons();
                    return;
                }
            // A RetValue of "0" continues with sendArrivalUpdate. Otherwise a fixed message is
            // shown, since only RetValue is read.
            case 13:
                try {
                    if (new JSONObject(response).getString("RetValue").equals("0")) {
                        this.host.sendArrivalUpdate();
                    } else {
                        AppUtils.showMessage(this.host.rootView, "Errore durante l'aggiornamento delle misure articolo.", 0, android.R.color.holo_red_dark);
                        this.host.resetButtons();
                    }
                    return;
                } catch (JSONException e5) {
                    AppUtils.showMessage(this.host.rootView, "Errore durante il parsing di UpdMisureArt.", 0, android.R.color.holo_red_dark);
                    e5.printStackTrace();
                    this.host.resetButtons();
                    return;
                }
        }
    }
}
