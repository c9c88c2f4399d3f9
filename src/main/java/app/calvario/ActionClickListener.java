/*
 * Handles taps on the controls of an UscitaFragment, where each listener instance is built with
 * the owning fragment and a fixed action id, and onClick switches on that id. Most branches play a
 * fade-in on the tapped control and then clear a field, start a barcode scan, shift the date, show
 * a dialog or hand back-navigation to the fragment. The search branch checks the date, the loaded
 * teams, the chosen team and ImeiSession.message in that order. It then builds a
 * GetCOMMFromBordero query and enqueues it with MelmetroLookupHandler and MelmetroResponseHandler
 * as callbacks.
 */
package app.calvario;

import app.core.AppConfig;
import requests.JsonRequest;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.melraren.oasispunta.Generic.ScannerClass;

import java.util.ArrayList;

import app.handlers.DialogClickHandler;
import app.handlers.StringUtils;
import app.almelio.AppUtils;
import com.google.zxing.integration.android.IntentIntegrator;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Picks the branch in onClick: ids 0 to 9 have their own branches, and any other value falls
     * to the receipt search in the default branch.
     */
    public final int actionId;
    public final UscitaFragment owner;

    public ActionClickListener(UscitaFragment uscitaFragment, int actionId) {
        this.actionId = actionId;
        this.owner = uscitaFragment;
    }

    @Override
    public final void onClick(View view) {
        UscitaFragment uscitaFragment = this.owner;
        int action = this.actionId;
        // Stays empty unless the search branch finds a matching Squadra, so an unmatched selection
        // is sent as an empty Squadra parameter.
        String selectedSquadraCode = "";
        // Each id stands for one control of the owning fragment
        switch (action) {
            case 0:
                uscitaFragment.causaleInput.setText("");
                return;
            case 1:
                uscitaFragment.removeButton.startAnimation(AnimationUtils.loadAnimation(uscitaFragment.host, android.R.anim.fade_in));
                AppUtils.setScannerActive(uscitaFragment.host, true);
                IntentIntegrator scannerBuilder = new IntentIntegrator(uscitaFragment.getHostActivity());
                scannerBuilder.setCaptureActivity(ScannerClass.class);
                scannerBuilder.setOrientationLocked(false);
                scannerBuilder.setBeepEnabled(true);
                // The scan result comes back tagged with request code 38.
                scannerBuilder.setRequestCode(38);
                scannerBuilder.initiateScan();
                return;
            case 2:
                uscitaFragment.saveButton.startAnimation(AnimationUtils.loadAnimation(uscitaFragment.host, android.R.anim.fade_in));
                // Passes false, while the exit branch passes true and only after the fragment is
                // confirmed.
                UscitaFragment.handleBackPressed(uscitaFragment, false);
                return;
            case 3:
                uscitaFragment.cancelButton.startAnimation(AnimationUtils.loadAnimation(uscitaFragment.host, android.R.anim.fade_in));
                // The save prompt appears only once confirmed is set; its SI button is handled by
                // DialogClickHandler id 12 with this listener, and NO just closes the dialog.
                if (uscitaFragment.confirmed) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(uscitaFragment.host);
                    builder.setMessage("Vuoi Salvare la Melmetro?");
                    builder.setNeutralButton("NO", null);
                    builder.setPositiveButton("SI", new DialogClickHandler(12, this));
                    builder.show();
                    return;
                }
                AppUtils.showMessage(uscitaFragment.rootView, "Melmetro non ancora inizializzata.", 0, android.R.color.holo_red_dark);
                return;
            case 4:
                uscitaFragment.exitButton.startAnimation(AnimationUtils.loadAnimation(AppUtils.currentActivity, android.R.anim.fade_in));
                // When confirmed is false the tap only plays the animation.
                if (uscitaFragment.confirmed) {
                    UscitaFragment.handleBackPressed(uscitaFragment, true);
                    return;
                }
                return;
            case 5:
                AlertDialog.Builder builder2 = new AlertDialog.Builder(uscitaFragment.host);
                builder2.setPositiveButton("OK", null);
                builder2.setMessage(uscitaFragment.selectedText.getText().toString());
                builder2.show();
                return;
            case 6:
                uscitaFragment.dateInput.setText("");
                uscitaFragment.dateInput.setEnabled(true);
                return;
            case 7:
                uscitaFragment.previousDayButton.startAnimation(AnimationUtils.loadAnimation(uscitaFragment.host, android.R.anim.fade_in));
                UscitaFragment.shiftDate(uscitaFragment, -1);
                return;
            case 8:
                uscitaFragment.nextDayButton.startAnimation(AnimationUtils.loadAnimation(uscitaFragment.host, android.R.anim.fade_in));
                UscitaFragment.shiftDate(uscitaFragment, 1);
                return;
            case 9:
                uscitaFragment.searchButton.startAnimation(AnimationUtils.loadAnimation(uscitaFragment.host, android.R.anim.fade_in));
                // All three preferences default to an empty string, so missing settings end up as
                // empty query parameters.
                String magazzino = AppUtils.getPreferences(uscitaFragment.host).getString("Magazzino", "");
                String macAddress = AppUtils.getPreferences(uscitaFragment.host).getString("MacAddress", "");
                String username = AppUtils.getPreferences(uscitaFragment.host).getString("Username", "");
                // XSPUBORE decides what an empty date means: "0" refuses the search, and "1" fills
                // in 01/01/9999 and locks the field. With any other value the empty date goes on
                // to the request.
                if (StringUtils.isEmpty(uscitaFragment.dateInput) && AppConfig.getConfig("XSPUBORE").equals("0")) {
                    AppUtils.showMessage(uscitaFragment.rootView, "Data Non Valida.", -1, android.R.color.holo_red_dark);
                    return;
                } else if (StringUtils.isEmpty(uscitaFragment.dateInput) && AppConfig.getConfig("XSPUBORE").equals("1")) {
                    uscitaFragment.dateInput.setText("01/01/9999");
                    uscitaFragment.dateInput.setEnabled(false);
                }
                // A list with fewer than two entries counts as teams not loaded.
                if (uscitaFragment.movimenti.size() < 2) {
                    AppUtils.showMessage(uscitaFragment.rootView, "Squadre non caricate.", -1, android.R.color.holo_red_dark);
                    return;
                }
                // The spinner's placeholder entry counts as no selection.
                if (uscitaFragment.magazzinoSpinner.getSelectedItem().toString().equals("000 - Seleziona una Squadra")) {
                    AppUtils.showMessage(uscitaFragment.rootView, "Squadra non Selezionata.", -1, android.R.color.holo_red_dark);
                    return;
                } else if (TextUtils.isEmpty(ImeiSession.message)) {
                    AppUtils.showMessage(uscitaFragment.rootView, "Causale non Selezionata.", 0, android.R.color.holo_red_dark);
                    return;
                } else {
                    uscitaFragment.setLoading(true);
                    String selectedSquadra = uscitaFragment.magazzinoSpinner.getSelectedItem().toString();
                    for (Squadra squadra : (ArrayList<Squadra>) uscitaFragment.movimenti) {
                        // The first team wins whose warehouse is the saved Magazzino or "ALL" and
                        // whose "code - description" equals the spinner text. For example, code
                        // 012 with description Nord matches the entry "012 - Nord".
                        if ((magazzino.equals(squadra.warehouse) || squadra.warehouse.equals("ALL")) && (squadra.code + " - " + squadra.description).equals(selectedSquadra)) {
                            selectedSquadraCode = squadra.code;
                            break;
                        }
                    }
                    // The chosen code is stored in lastQuery and read back from there when the URL
                    // is built.
                    uscitaFragment.lastQuery = selectedSquadraCode;
                    AppConfig.getConfig("XSPUBORD").equals("1");
                    StringBuilder builder3 = new StringBuilder("/AndroidMelmetroUscita.svc/GetCOMMFromBordero?Magazzino=");
                    builder3.append(magazzino);
                    builder3.append("&Operatore=");
                    StringUtils.appendAll(builder3, username, "&Hostname=", macAddress, "&Squadra=");
                    // The query runs Magazzino, Operatore, Hostname, Squadra and Data in that
                    // order, and the date is passed through AppUtils.formatDate first.
                    String url = builder3.append(uscitaFragment.lastQuery).append("&Data=")
                            .append(AppUtils.formatDate(uscitaFragment.dateInput.getText().toString())).toString();
                    // The URL is made absolute by AppUtils.buildUrl; MelmetroLookupHandler gets
                    // the warehouse and id 1, and MelmetroResponseHandler gets id 8.
                    JsonRequest request = new JsonRequest(AppUtils.buildUrl(uscitaFragment.host, url), new MelmetroLookupHandler(uscitaFragment, magazzino, 1), new MelmetroResponseHandler(uscitaFragment, 8));
                    request.retryPolicy = AppUtils.retryPolicy;
                    AppUtils.enqueue(request, uscitaFragment.host);
                    return;
                }
            default:
                uscitaFragment.searchIcon.startAnimation(AnimationUtils.loadAnimation(uscitaFragment.host, android.R.anim.fade_in));
                // Searches using the current text of causaleInput.
                uscitaFragment.searchScontrino(uscitaFragment.causaleInput.getText().toString());
                return;
        }
    }
}
