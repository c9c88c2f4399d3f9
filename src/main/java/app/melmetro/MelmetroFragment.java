/*
 * Drives the load-check screen. onViewCreated wires the views, fires the note requests, and sets
 * labels and button visibility from the first chosen header and the config flags. The other
 * methods build server URLs from AppState's chosen ids, settings and stored preferences, then
 * enqueue JsonRequests. Each request hands this fragment and a numeric code to a callback class
 * (MelmetroServerCallback, DifferenceHandler, ChiudiMelmetroCallback or ActivityBox), and those
 * callbacks carry the flow on, so the steps are public and several are static taking the fragment.
 * Within this file, onSaveClick goes to checkConnections unless packing verification is on, and
 * checkOversizedQty falls through to checkDifferencesThenSend, then sendMelmetro, when their flags
 * skip the server check.
 */
package app.melmetro;

import app.core.AppConfig;
import requests.JsonRequest;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.melraren.oasispunta.R;

import app.almelio.AppUtils;
import app.almelio.PrintingWebViewClient;
import app.picking.CheckChangeListener;
import app.base.BaseFragment;
import callbacks.ActivityBox;
import app.core.DifferenzaItem;
import app.util.BitUtils;

import java.util.ArrayList;

/**
 * Screen for the melmetro of the selected movement headers. The header fields are filled from
 * AppState and config flags, and save, close and print are driven by chained server requests.
 */
public class MelmetroFragment extends BaseFragment {

    public TextView titleText, warehouseLabel, loadIdText, docNumberText, docDateText, sourceWarehouseText, supplierText, sourceLabel;
    public Button saveButton, multiSessionButton, closeButton, recountButton, packingButton;
    public LinearLayout keyLayout, multiListLayout, containerLayout;
    public SwitchMaterial packingSwitch;
    /**
     * Read by printSummary, which groups these entries by idMov. The list is final, so any code
     * holding the fragment shares this one instance.
     */
    public final ArrayList<DifferenzaItem> differenceItems = new ArrayList<>();

    /**
     * Views are looked up through AppUtils.currentActivity rather than the view argument, so the
     * ids must resolve from the current activity.
     */
    @Override
    public void onViewCreated(View view, Bundle bundle) {

        //Find elements
        titleText = AppUtils.currentActivity.findViewById(R.id.titleText);
        warehouseLabel = AppUtils.currentActivity.findViewById(R.id.warehouseLabel);
        loadIdText = AppUtils.currentActivity.findViewById(R.id.loadIdText);
        docNumberText = AppUtils.currentActivity.findViewById(R.id.docNumberText);
        docDateText = AppUtils.currentActivity.findViewById(R.id.docDateText);
        sourceWarehouseText = AppUtils.currentActivity.findViewById(R.id.sourceWarehouseText);
        supplierText = AppUtils.currentActivity.findViewById(R.id.supplierText);
        saveButton = AppUtils.currentActivity.findViewById(R.id.saveButton);
        multiSessionButton = AppUtils.currentActivity.findViewById(R.id.multiSessionButton);
        closeButton = AppUtils.currentActivity.findViewById(R.id.closeButton);
        keyLayout = AppUtils.currentActivity.findViewById(R.id.keyLayout);
        sourceLabel = AppUtils.currentActivity.findViewById(R.id.sourceLabel);
        packingSwitch = AppUtils.currentActivity.findViewById(R.id.packingSwitch);
        multiListLayout = AppUtils.currentActivity.findViewById(R.id.multiListLayout);
        recountButton = AppUtils.currentActivity.findViewById(R.id.recountButton);
        packingButton = AppUtils.currentActivity.findViewById(R.id.packingButton);
        // messageLayout is the target for showMessage and, in sendMelmetro, the Context used to
        // read preferences.
        containerLayout = AppUtils.currentActivity.messageLayout;

        //Request Note Movimento
        if (AppConfig.getConfig("G_SPNM").equals("1")) {
            // Movement notes are requested for the first chosen header only, whereas GetNote below
            // sends every chosen id.
            String url = "/AndroidMelmetroEntrataLocazioni.svc/GetNoteMovimento?IdMov=" + AppState.chosenItems.get(0).id;
            url = AppUtils.buildUrl(getHostActivity(), url);
            // Callback codes 15 and 16 tell MelmetroServerCallback which step and outcome it
            // handles; the same instance class serves success and error.
            JsonRequest request = new JsonRequest(url, new MelmetroServerCallback(this, 15), new MelmetroServerCallback(this, 16));
            // Every request in this class except the save in sendMelmetro uses this shared retry
            // policy.
            request.retryPolicy = AppUtils.retryPolicy;
            AppUtils.enqueue(request, AppUtils.currentActivity);

        }

        //Check if we have to show the packing button
        if(AppConfig.getConfig("XSPUGIMB", "0").equals("1")) {
            packingButton.setVisibility(View.VISIBLE);
        }
        else{
            packingButton.setVisibility(View.GONE);
        }

        //Request Note
        String url = "/AndroidMelmetroEntrataLocazioni.svc/GetNote?IdMov=" + AppState.joinChosenIds();
        url = AppUtils.buildUrl(getHostActivity(), url);
        JsonRequest request = new JsonRequest(url, new MelmetroServerCallback(this, 17), new MelmetroServerCallback(this, 18));
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, AppUtils.currentActivity);

        //Fill with data
        ArrayList<CaricoItem> headers = AppState.chosenItems;
        // Kind "M" gets the destination label. The warehouse name is appended afterwards with an
        // extra " ", so "Magazzino Dest.: " ends with two spaces before the name.
        if (headers.get(0).kind.equals("M")) {
            warehouseLabel.setText("Magazzino Dest.: ");
        } else {
            warehouseLabel.setText("Magazzino: ");
        }

        // When XSPUMULT is "1", the document number, date and multi-list layout are hidden, and
        // the source and supplier texts are not filled here. Any other value shows the first
        // header's document data.
        if (AppConfig.getConfig("XSPUMULT").equals("1")) {

            //Multi-Documenti on.
            docNumberText.setVisibility(View.GONE);
            docDateText.setVisibility(View.GONE);
            multiListLayout.setVisibility(View.GONE);

        } else {
            docNumberText.setText("Num. Doc: " + headers.get(0).title);
            docDateText.setText("Data Documento: " + headers.get(0).docDate);
            sourceWarehouseText.setText(headers.get(0).supplier);
            supplierText.setText(headers.get(0).destinazione);
        }

        warehouseLabel.setText(warehouseLabel.getText().toString() + " " + AppUtils.getWarehouse(AppUtils.currentActivity));

        loadIdText.setText("Id Carico: " + AppState.joinChosenCsv());

        // Runs after the multi-document branch, so for kind "M" it overwrites the source text in
        // either mode with codiceUnitaD and supplier, and hides the supplier line.
        if (headers.get(0).kind.equals("M")) {
            sourceLabel.setText("Magazzino Sorgente:");
            sourceWarehouseText.setText(headers.get(0).codiceUnitaD + " - " + headers.get(0).supplier);
            supplierText.setVisibility(View.GONE);
        }

        // When XSPUSEGN is not "S", the multi-session button keeps its layout visibility.
        if (AppConfig.getConfig("XSPUSEGN").equals("S")) {
            if (AppState.getSetting("FlagMultiSessione").equals("1")) multiSessionButton.setVisibility(View.VISIBLE);
            else multiSessionButton.setVisibility(View.GONE);
        }

        if (AppConfig.getConfig("XSPURICA").equals("1")) {
            recountButton.setVisibility(View.VISIBLE);
        } else {
            recountButton.setVisibility(View.GONE);
        }

        // The int passed to each listener picks the action it performs; the codes must match those
        // handled in MelmetroClickListener.
        saveButton.setOnClickListener(new MelmetroClickListener(this, 0));
        multiSessionButton.setOnClickListener(new MelmetroClickListener(this, 1));
        closeButton.setOnClickListener(new MelmetroClickListener(this, 2));
        // The key listener gets no reference to this fragment, unlike the click listeners.
        keyLayout.setOnKeyListener(new MelmetroKeyListener(0));
        // Packing switch changes go to CheckChangeListener with code 4, a class from the picking
        // package.
        packingSwitch.setOnCheckedChangeListener(new CheckChangeListener(4));
        recountButton.setOnClickListener(new MelmetroClickListener(this, 3));
        packingButton.setOnClickListener(new MelmetroClickListener(this, 4));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false, so the caller adds the returned view to container.
        return inflater.inflate(R.layout.melmetro_fragment, container, false);
    }

    //Finishes the activity setting an intent with an info string (if present)
    public static void finishWithResult(int resultCode, MelmetroFragment fragment, String RetDescForResultTimerNotOk) {

        Intent returnIntent = new Intent();
        returnIntent.putExtra("RetDescForResultTimerNotOk", RetDescForResultTimerNotOk);
        AppUtils.currentActivity.setResult(resultCode, returnIntent);
        AppUtils.currentActivity.finish();

    }

    //Restores the save button to its enabled state.
    public static void resetSaveButton(MelmetroFragment fragment, Button button) {

        button.setText("SALVA CARICO E CHIUDI");
        button.setEnabled(true);
        button.setAlpha(1.0f);

    }

    //Builds an HTML summary of the differences, grouped by movement, and loads it in a printing WebView.
    public static void printSummary(MelmetroFragment fragment) {

        // Nothing is built or loaded unless this check passes.
        if (BitUtils.ordinal(1) == 0) {

            // Collects distinct movement ids in first-seen order, so each movement gets one
            // section. For example, items with idMov A, B, A give [A, B].
            ArrayList<String> movIds = new ArrayList<>();
            ArrayList<DifferenzaItem> items = fragment.differenceItems;
            for (DifferenzaItem item : items) {
                if (!movIds.contains(item.idMov)) {
                    movIds.add(item.idMov);
                }
            }

            String html = "";
            // Each pass starts page from the html built so far and adds this movement's header,
            // rows and footer. It then replaces the [$Start], [$End], [$Apos] and [$Quote] tokens
            // with <, >, ' and " and appends five newlines. With movements A and B, the final html
            // holds A's section followed by B's.
            for (String movId : movIds) {

                //Header template
                String page = html + fragment.getResources().getString(2131820546);

                // Finds the first chosen header whose id equals the movement id, used to fill the
                // header placeholders.
                CaricoItem header = null;
                for (CaricoItem candidate : AppState.chosenItems) {
                    if (candidate.id.equals(movId)) {
                        header = candidate;
                        break;
                    }
                }

                // [$CAUSALE$] takes AppState.searchText, [$IDMOV$] takes the trimmed id, and
                // [$DATANOW$] takes the time of printing.
                page = page.replace("[$CAUSALE$]", AppState.searchText).replace("[$IDMOV$]", header.id.trim())
                        .replace("[$RIGHE$]", String.valueOf(header.rows)).replace("[$RIFDOC$]", header.title)
                        .replace("[$DATARIFDOC$]", header.docDate).replace("[$FORNITORE$]", header.supplier)
                        .replace("[$DESTINAZIONE$]", header.destinazione).replace("[$DATANOW$]", AppUtils.currentDateTime());

                //Row template for each item of this movement
                for (DifferenzaItem item : items) {
                    // Only rows of the current movement are added, so every item is scanned once
                    // per movement. Each code passes through AppUtils.normalizeCode before
                    // insertion.
                    if (item.idMov.equals(movId)) {
                        page = page + fragment.getResources().getString(2131820544).replace("[$CODICE$]", AppUtils.normalizeCode(item.code))
                                .replace("[$DESCRIZIONE$]", item.description).replace("[$QTA$]", String.valueOf(item.qty))
                                .replace("[$SPUNTATA$]", String.valueOf(item.checkedQty))
                                .replace("[$DIFFERENZA$]", String.valueOf(item.difference));
                    }
                }

                //Footer template
                html = (page + fragment.getResources().getString(2131820545)).replace("[$Start]", "<")
                        .replace("[$End]", ">").replace("[$Apos]", "'")
                        .replace("[$Quote]", "\"") + "\n\n\n\n\n";
            }

            // The WebView is created in code and only given the HTML, loaded as UTF-8 with a null
            // base URL. Any work after loading lies with PrintingWebViewClient.
            WebView webView = new WebView(AppUtils.currentActivity);
            webView.setWebViewClient(new PrintingWebViewClient(webView));
            webView.loadDataWithBaseURL(null, html, "text/HTML", "UTF-8", null);
        }
    }

    //Prints the labels of the load if enabled, otherwise finishes the activity.
    public static void printLabels(MelmetroFragment fragment) {

        // Labels are requested only when both XSPUSPLO and XSPUETIC are "1"; otherwise the
        // activity closes at once with result 21.
        if (AppConfig.getConfig("XSPUSPLO").equals("1") && AppConfig.getConfig("XSPUETIC").equals("1")) {

            // Missing preferences become empty strings, so the Hostname and Operatore parameters
            // are then sent empty.
            String macString = AppUtils.getPreferences(AppUtils.currentActivity).getString("MacAddress", "");
            String operatore = AppUtils.getPreferences(AppUtils.currentActivity).getString("Username", "");
            String url = "/AndroidMelmetroEntrataLocazioni.svc/PrintEtichette?Hostname=" + macString + "&Printer=" + AppState.selectedPrinter
                    + "&mmtMovId=" + AppState.joinChosenIds() + "&Operatore=" + operatore;
            url = AppUtils.buildUrl(AppUtils.currentActivity, url);
            // Codes 8 and 9 route the print outcome to MelmetroServerCallback as success and
            // failure.
            JsonRequest request = new JsonRequest(url, new MelmetroServerCallback(fragment, 8), new MelmetroServerCallback(fragment, 9));
            request.retryPolicy = AppUtils.retryPolicy;
            AppUtils.enqueue(request, AppUtils.currentActivity);

        } else {

            AppUtils.currentActivity.setResult(21);
            AppUtils.currentActivity.finish();

        }
    }

    //Closes the melmetro on the server.
    public void closeMelmetro(final int mode) {

        String causale = AppState.getSetting("CodiceCau");
        String flagListe = AppState.getSetting("FlagListeMultiple");
        String macString = AppUtils.getPreferences(AppUtils.currentActivity).getString("MacAddress", "");

        String url = "/AndroidMelmetroEntrataLocazioni.svc/ChiudiMelmetro?IdMov=" + AppState.joinChosenIds() + "&Causale=" + causale + "&IdListaPrel=&FListeMultiple=" + flagListe
                + "&HostName=" + macString;
        url = AppUtils.buildUrl(AppUtils.currentActivity, url);
        JsonRequest request = new JsonRequest(url, new ChiudiMelmetroCallback(this, mode), new ChiudiMelmetroCallback(this, mode));
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, AppUtils.currentActivity);

    }

    //Check the number of associated connections to this device.
    public void checkConnections() {

        String macString = AppUtils.getPreferences(AppUtils.currentActivity).getString("MacAddress", "");
        String url = "/AndroidMelmetroEntrataLocazioni.svc/ContaConnessioni?IdMov=" + AppState.joinChosenIds() + "&HostName=" + macString;
        url = AppUtils.buildUrl(AppUtils.currentActivity, url);
        JsonRequest request = new JsonRequest(url, new MelmetroServerCallback(this, 2), new MelmetroServerCallback(this, 3));
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, AppUtils.currentActivity);

    }

    //Check for differences between request and effective.
    public void checkDifferencesThenSend() {
        // Only FlagTipoAggior values "3" and "5" trigger the server difference check. Any other
        // value, such as "1", goes straight to sendMelmetro unchanged.
        String tipoAggior = AppState.getSetting("FlagTipoAggior");
        if (tipoAggior.equals("3") || tipoAggior.equals("5")) {

            AppUtils.showMessage(containerLayout, "Controllo delle Differenze in corso...", 0, android.R.color.holo_green_dark);
            String url = "/AndroidMelmetroEntrataLocazioni.svc/GetDifferenze?IdMov=" + AppState.joinChosenIds();
            url = AppUtils.buildUrl(AppUtils.currentActivity, url);
            // The difference listener receives tipoAggior so it can go on to sendMelmetro with the
            // same value.
            JsonRequest request = new JsonRequest(url, new DifferenceHandler(0, this, tipoAggior), new MelmetroServerCallback(this, 6));
            request.retryPolicy = AppUtils.retryPolicy;
            AppUtils.enqueue(request, AppUtils.currentActivity);

        } else {

            sendMelmetro(tipoAggior);

        }
    }

    //Send the Melmetro load.
    public void sendMelmetro(String tipoAggior) {

        String causale = AppState.getSetting("CodiceCau");
        String gespacking = AppState.getSetting("FlagPacking");
        String flagLocazione = AppState.getSetting("FlagLocazione");
        String magazzino = AppUtils.getPreferences(containerLayout.getContext()).getString("Magazzino", "");
        String operatore = AppUtils.getPreferences(containerLayout.getContext()).getString("Username", "");
        String macAddress = AppUtils.getPreferences(containerLayout.getContext()).getString("MacAddress", "");
        AppUtils.showMessage(containerLayout, "Controlli Superati. Invio in corso della melmetro." + " [Mac: " + macAddress + "] [User: " + operatore + "] [MovId: " + AppState.joinChosenIds() + "]", 0, android.R.color.holo_green_dark);
        String url;

        // Causale PRTM, in any letter case, switches to the sp_PalmProc service with the chosen
        // ids as CSV, Mode 0 and FlagSospeso 2. The tipoAggior, packing, location and printer
        // values are not sent on that path.
        if (causale.equalsIgnoreCase("PRTM")) {

            url = "/AndroidMelmetro.svc/sp_PalmProc?&SessionId="+macAddress+"&Mode=0&ElencoMovId=" + AppState.joinChosenCsv()
                    + "&Operatore=" + operatore + "&FlagSospeso=2";

        } else {

            // FPosizionamento is 1 only when BitUtils.ordinal(AppState.displayMode) returns 1,
            // otherwise 0. OperatorePrel is always empty.
            url = "/AndroidMelmetroEntrataLocazioni.svc/SalvaMelmetroEntrataLocazioni?IdMov=" + AppState.joinChosenIds()
                    + "&Causale=" + causale + "&Operatore=" + operatore + "&FTipoAggiorn=" + tipoAggior
                    + "&FGespacking=" + gespacking + "&HostName=" + macAddress + "&UnitaSorgente=" + magazzino + "&FLocazione=" + flagLocazione
                    + "&FPosizionamento=" + (BitUtils.ordinal(AppState.displayMode) == 1 ? 1 : 0) + "&OperatorePrel=&Stampante=" + AppState.selectedBollePrinter;

        }

        url = AppUtils.buildUrl(AppUtils.currentActivity, url);
        // Success goes to ActivityBox with code 2, together with causale, operator and mac;
        // failure goes to MelmetroServerCallback with code 7.
        JsonRequest request = new JsonRequest(url, new ActivityBox(this, causale, operatore, macAddress, 2), new MelmetroServerCallback(this, 7));
        // The only request in this class that uses the long retry policy.
        request.retryPolicy = AppUtils.longRetryPolicy;
        AppUtils.enqueue(request, AppUtils.currentActivity);
    }

    //Checks whether the melmetro is complete.
    public static void checkCompletion(MelmetroFragment fragment) {

        String flagMesCompl = AppState.getSetting("FlagMesCompl");
        String url = "/AndroidMelmetroEntrataLocazioni.svc/IsMelmetroCompleta?IdMov=" + AppState.joinChosenIds();
        url = AppUtils.buildUrl(AppUtils.currentActivity, url);
        JsonRequest request = new JsonRequest(url, new DifferenceHandler(1, fragment, flagMesCompl), new MelmetroServerCallback(fragment, 10));
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, AppUtils.currentActivity);
    }

    //Checks the quantity returned by the melmetro.
    public static void checkOversizedQty(MelmetroFragment fragment) {

        String flagQtaMaggiore = AppState.getSetting("FlagQtaMaggiore");
        // Only "1" runs the server oversize check, with callbacks 4 and 5; any other value skips
        // to the difference check.
        if (flagQtaMaggiore.equals("1")) {

            String macString = AppUtils.getPreferences(AppUtils.currentActivity).getString("MacAddress", "");
            String url = "/AndroidMelmetroEntrataLocazioni.svc/IsMelmetroQtaMaggiori?IdMov=" + AppState.joinChosenIds() + "&HostName=" + macString;
            url = AppUtils.buildUrl(AppUtils.currentActivity, url);
            JsonRequest request = new JsonRequest(url, new MelmetroServerCallback(fragment, 4), new MelmetroServerCallback(fragment, 5));
            request.retryPolicy = AppUtils.retryPolicy;
            AppUtils.enqueue(request, AppUtils.currentActivity);

        } else {

            fragment.checkDifferencesThenSend();

        }
    }

    //Disables the save button and starts the checks before closing the melmetro.
    public void onSaveClick() {

        //Disabling button
        saveButton.setText("ATTENDERE...");
        saveButton.setEnabled(false);
        saveButton.setAlpha(0.4f);

        // With XSPUGIMB on, packing is verified first through VerifyImballi with callbacks 0 and
        // 1; otherwise the chain starts at checkConnections.
        if (AppConfig.getConfig("XSPUGIMB", "0").equals("1")) {
            String url = "/AndroidMelmetroEntrataLocazioni.svc/VerifyImballi?Movimenti=" + AppState.joinChosenIds();
            url = AppUtils.buildUrl(AppUtils.currentActivity, url);
            JsonRequest request = new JsonRequest(url, new MelmetroServerCallback(this, 0), new MelmetroServerCallback(this, 1));
            request.retryPolicy = AppUtils.retryPolicy;
            AppUtils.enqueue(request, AppUtils.currentActivity);
        } else {
            checkConnections();
        }
    }
}
