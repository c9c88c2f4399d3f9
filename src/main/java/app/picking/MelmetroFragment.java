/*
 * Shows the header of the current picking movement from MelmetroState (warehouse, list id,
 * company, address, pieces, weight, volume), requests its note from the server, and shows or hides
 * buttons by AppConfig flags. The closing logic is split into steps, each of which asks the server
 * or the user and leaves the reply handler to carry on, or falls straight through to the next
 * step: checkIncomplete leads to checkPositioning, checkOverQuantity and checkKit, and
 * checkPackingDialog leads to checkPrintLabels, checkLottiDetails, saveLogOrContinue, checkVettore
 * and saveMelmetro. Replies and dialog buttons are routed to handler classes by integer tags, so
 * each tag must match that handler's switch. The steps read the shared static MelmetroState and
 * use the activity set in onViewCreated, so they must not run before it.
 */
package app.picking;

import app.core.AppConfig;
import requests.JsonRequest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.almelio.AppUtils;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.melraren.oasispunta.TabbedActivity;

import java.net.URLEncoder;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 * Labels are built by concatenation or literal text in setText, which is why the SetTextI18n lint
 * check is suppressed for the whole fragment.
 */
@SuppressLint("SetTextI18n")
public class MelmetroFragment extends app.base.BaseFragment
{
    public View rootView;
    public LinearLayout mainLayout;
    /**
     * Host activity cast in onViewCreated; used as context for URLs, preferences, dialogs and
     * request queuing, and as the activity finishWithResult closes.
     */
    public TabbedActivity activity;
    public TextView txtMagazzino,txtIdLista,txtRagioneSociale,txtIndirizzo,checkToggleText,txtPesoTot,txtVolTot;
    public Button btnSave,btnSaveMultiSession,btnExit,btnEtichette,btnRica,btnVettore;
    public TextView label_numeropezzi;
    public SwitchMaterial toggleSwitch;
    /**
     * Registered in onViewCreated; results it receives go to MelmetroCallback with tag 22.
     */
    public ActivityResultLauncher<Intent> resultLauncher;

    // returns the list id and a description to the calling activity and closes it
    public static void finishWithResult(int listId, MelmetroFragment fragment, String description) {
        // setResult must come before finish for the caller to receive result code 4 with the list
        // id and description; since 4 is not RESULT_OK, the caller has to test for 4 itself.
        Intent intent = new Intent();
        intent.putExtra("TestataCarichiReturnLisPre", listId);
        intent.putExtra("RetDescForResultTimerNotOk", description);
        fragment.activity.setResult(4, intent);
        fragment.activity.finish();
    }

    /**
     * Sets alpha back to 1.0 so the button shows at full opacity, then enables it and restores its
     * save label; static, so the fragment is passed in.
     */
    public static void enableSaveButton(MelmetroFragment fragment) {
        fragment.btnSave.setAlpha(1.0F);
        fragment.btnSave.setEnabled(true);
        fragment.btnSave.setText("SALVA LISTA E CHIUDI");
    }

    /**
     * Same restoration for the exit button, with the reset-and-close label.
     */
    public static void enableExitButton(MelmetroFragment fragment) {
        fragment.btnExit.setEnabled(true);
        fragment.btnExit.setAlpha(1.0F);
        fragment.btnExit.setText("AZZERA LISTA E CHIUDI");
    }

    /**
     * Runs after onCreateView, so getView returns the inflated layout; it fills the header, queues
     * the note request, applies the button flags and only then attaches listeners.
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // initialize the views
        rootView = getView();
        // Throws ClassCastException if the fragment is hosted by any other activity type.
        activity = (TabbedActivity) getActivity();
        // Each numeric id must exist in the layout inflated by onCreateView; a missing id yields
        // null and the first setText or setVisibility on it below throws.
        txtMagazzino = rootView.findViewById(2131230963);
        txtIdLista = rootView.findViewById(2131231394);
        txtRagioneSociale = rootView.findViewById(2131231800);
        txtIndirizzo = rootView.findViewById(2131231826);
        checkToggleText = rootView.findViewById(2131230869);
        btnSave = rootView.findViewById(2131231210);
        btnSaveMultiSession = rootView.findViewById(2131231247);
        btnExit = rootView.findViewById(2131231130);
        mainLayout = rootView.findViewById(2131230847);
        label_numeropezzi = rootView.findViewById(2131231907);
        txtPesoTot = rootView.findViewById(2131231894);
        txtVolTot = rootView.findViewById(2131231996);
        toggleSwitch = rootView.findViewById(2131230727);
        btnEtichette = rootView.findViewById(2131231251);

        btnRica = rootView.findViewById(2131231126);
        btnVettore = rootView.findViewById(2131231081);

        // MelmetroState.prelievo must already be filled before this view is created, otherwise
        // these field reads throw a NullPointerException.
        txtMagazzino.setText("Magazzino: " + AppUtils.getWarehouse(activity));
        txtIdLista.setText("Id Lista: " + MelmetroState.prelMovId);
        txtRagioneSociale.setText("Ragione Sociale: " + MelmetroState.prelievo.destinationCode+" - " + MelmetroState.prelievo.companyName);
        txtIndirizzo.setText("Indirizzo: " + MelmetroState.prelievo.address);
        label_numeropezzi.setText("Numero Pezzi: "+ MelmetroState.prelievo.pieces);
        // Totals arrive as text and may use a comma decimal separator, so commas become dots
        // before parsing: "12,5" parses to 12.5. A null or non-numeric value throws here.
        double dWeight = Double.parseDouble(MelmetroState.prelievo.totalWeight.replace(',', '.')),
                dWeightVol = Double.parseDouble(MelmetroState.prelievo.totalVolume.replace(',', '.'));
        // String.format uses the default locale, which may print a comma again, so it is swapped
        // back: 12.5 formats as "12,50000" in such a locale and is shown as "12.50000 Kg".
        txtPesoTot.setText("Peso Totale: " + String.format("%.5f", dWeight).replace(',', '.') + " Kg");
        txtVolTot.setText("Volume Totale: " + String.format("%.5f", dWeightVol).replace(',', '.') + " m³");
        // The Mode sent to GetNote is 1 by default and 2 when XSPUSPLO is "1".
        int modality = 1;
        if(AppConfig.getConfig("XSPUSPLO").equals("1")) {
            modality = 2;
        }
        String stringURL = "/AndroidMelmetroPrelievo.svc/GetNote?IdMov=" + MelmetroState.prelievo.id + "&Mode=" + modality;
        String URL = AppUtils.buildUrl(activity, stringURL);

        // The note reply is handled by MelmetroCallback tags 23 and 24; the request is only queued
        // here, so the lines below run before it returns.
        JsonRequest jsonRequest = new JsonRequest(URL, new MelmetroCallback(this,23), new MelmetroCallback(this,24));
        // Access the RequestQueue through your singleton class.
        jsonRequest.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(jsonRequest, activity);


        // The multi-session button is only touched when XSPUSEGN is "S"; with any other value it
        // keeps the visibility set in the layout.
        if (AppConfig.getConfig("XSPUSEGN").equals("S")) {
            if (MelmetroState.getValue("FlagMultiSessione").equals("1")) {
                btnSaveMultiSession.setVisibility(View.VISIBLE);


            } else {
                btnSaveMultiSession.setVisibility(View.GONE);
            }
        }

        // Hidden when XSPUETIC is "0" or XSPUSPLO is "1"; in every other case its layout
        // visibility stands.
        if(AppConfig.getConfig("XSPUETIC").equals("0") || AppConfig.getConfig("XSPUSPLO").equals("1")) {
            btnEtichette.setVisibility(View.GONE);
        }

        if(AppConfig.getConfig("XSPURICA").equals("1")) {
            btnRica.setVisibility(View.VISIBLE);
        } else {
            btnRica.setVisibility(View.GONE);
        }

        if(AppConfig.getConfig("XSPUVETT").equals("1")) {
            btnVettore.setVisibility(View.VISIBLE);
        } else {
            btnVettore.setVisibility(View.GONE);
        }

        // Gives the layout focus so its ButtonKeyListener (tag 1) receives key events.
        mainLayout.requestFocus();
        // registerForActivityResult has to be called before the fragment reaches STARTED, which
        // holds here; a later call throws IllegalStateException.
        resultLauncher = (ActivityResultLauncher<Intent>) registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new MelmetroCallback(this,22));
        // set listeners
        btnSave.setOnClickListener(new MelmetroButtonClickListener(this, 0));
        btnSaveMultiSession.setOnClickListener(new MelmetroButtonClickListener(this, 1));
        btnExit.setOnClickListener(new MelmetroButtonClickListener(this, 2));
        mainLayout.setOnKeyListener(new ButtonKeyListener(1, this));
        toggleSwitch.setOnCheckedChangeListener(new CheckChangedListener(0, this));
        btnEtichette.setOnClickListener(new MelmetroButtonClickListener(this, 3));
        btnRica.setOnClickListener(new MelmetroButtonClickListener(this, 4));
        btnVettore.setOnClickListener(new MelmetroButtonClickListener(this, 5));
    }
    /**
     * Sends ContaConnessioni for the current movement and this device's host name, where the
     * MacAddress preference falls back to an empty string; the reply goes to MelmetroCallback tags
     * 2 and 3.
     */
    public final void countConnections() {
        SharedPreferences prefs = AppUtils.getPreferences(activity);
        String deviceId = prefs.getString("MacAddress", "");
        String stringURL = "/AndroidMelmetroPrelievo.svc/ContaConnessioni?IdMov=" + MelmetroState.prelievo.id +
                "&HostName=" + deviceId;
        String URL = AppUtils.buildUrl(activity, stringURL);

        JsonRequest jsonRequest = new JsonRequest(URL, new MelmetroCallback(this,2), new MelmetroCallback(this,3));
        // Access the RequestQueue through your singleton class.
        jsonRequest.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(jsonRequest, activity);
    }
    @Override
    public final View onCreateView (LayoutInflater inflater, ViewGroup container){
        View view = inflater.inflate(2131427521, container, false);
       return view;
    }

    /**
     * Static request for IsMelmetroCompleta on the current movement; MelmetroCallback tags 18 and
     * 19 get the reply.
     */
    public static void checkMelmetroCompleta(MelmetroFragment fragment) {
        String stringURL = "/AndroidMelmetroPrelievo.svc/IsMelmetroCompleta?IdMov=" + MelmetroState.prelievo.id;
        String URL = AppUtils.buildUrl(fragment.activity, stringURL);

        JsonRequest jsonRequest =
                new JsonRequest(URL, new MelmetroCallback(fragment, 18), new MelmetroCallback(fragment,19));
        // Access the RequestQueue through your singleton class.
        jsonRequest.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(jsonRequest, fragment.activity);
    }

    /**
     * Sends ChiudiMelmetro with the causale, list id, multiple-list flag and host name. Both reply
     * paths use the same ChiudiMelmetroCallback built with onBack, so onBack reaches whichever
     * path the reply takes.
     */
    public final void closeMelmetro(int onBack) {
        String codiceCau = MelmetroState.getValue("CodiceCau");
        String flagMultipleLists = MelmetroState.getValue("FlagListeMultiple");
        SharedPreferences prefs = AppUtils.getPreferences(activity);
        String deviceId = prefs.getString("MacAddress", "");
        String stringURL = "/AndroidMelmetroPrelievo.svc/ChiudiMelmetro?IdMov=" + MelmetroState.prelievo.id +
                "&Causale=" + codiceCau + "&IdListaPrel=" + MelmetroState.prelMovId + "&FListeMultiple=" + flagMultipleLists + "&HostName=" + deviceId;
        String URL = AppUtils.buildUrl(activity, stringURL);

        JsonRequest jsonRequest =
                new JsonRequest(URL, new ChiudiMelmetroCallback(this, onBack), new ChiudiMelmetroCallback(this, onBack));
        // Access the RequestQueue through your singleton class.
        jsonRequest.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(jsonRequest, activity);
    }

    /**
     * Last step of the closing chain: sends SalvaMelmetro with flags read from MelmetroState,
     * preferences and AppConfig; MelmetroCallback tags 16 and 17 handle the reply.
     */
    public final void saveMelmetro() {
        final String codiceCau = MelmetroState.getValue("CodiceCau");
        final String FlagTipoAggior = MelmetroState.getValue("FlagTipoAggior");
        final String FlagPack= MelmetroState.getValue("FlagPacking");
        final String FlagPrint= MelmetroState.getValue("FlagChiedePrint");
        SharedPreferences prefs = AppUtils.getPreferences(activity);
        String deviceId = prefs.getString("MacAddress", "");
        String username = AppUtils.getPreferences(activity).getString("Username", "");
        String codeMmt = "", lpt="";
        // Any exception while encoding, such as a null printer name, shows an error and the
        // request still goes out; a failure on the second value keeps the encoded selection and
        // sends Lpt empty.
        try {
            codeMmt = URLEncoder.encode(MelmetroState.printerSelection, "UTF-8");
            lpt = URLEncoder.encode(MelmetroState.printerName, "UTF-8");
        } catch (Exception ex) {
            AppUtils.showMessage(rootView, "Errore durante URLEncoder stampanti", 0, android.R.color.holo_red_dark);
        }

        // isBolle, set in checkPositioning, becomes GeneraCHLZ Y or N; isEtichette, reset in
        // checkPrintLabels, becomes StampaEtic 1 or 0.
        String creaChilo = MelmetroState.isBolle ? "Y" : "N";
        String Stampaeti = MelmetroState.isEtichette ? "1" : "0";
        String PrelDaPren = "0";
        String SplitWhenPacking = "0";

        // PrelDaPren is "1" only when XSPUPRET is "1" and pickFromReservation is true; every other
        // combination gives "0".
        if (AppConfig.getConfig("XSPUPRET").equals("1")) {
            if (MelmetroState.pickFromReservation) {
                PrelDaPren = "1";
            } else {
                PrelDaPren = "0";
            }
        } else {
            PrelDaPren = "0";
        }
        //Check AnchePrelievo params setting
        if (AppConfig.getConfig("XSPUSPLO").equals("1")) {
            SplitWhenPacking = "1";
        } else {
            SplitWhenPacking = PrelDaPren;
        }

        // NroColli carries MelmetroState.previousItem, which checkPackingDialog sets to "0" when
        // its dialog is skipped; OperatorePrel carries pendingValue.
        String stringURL = "/AndroidMelmetroPrelievo.svc/SalvaMelmetro?IdMov=" + MelmetroState.prelievo.id +
                "&Causale=" + codiceCau + "&Operatore=" + username +
                "&OperatorePrel=" + MelmetroState.pendingValue +
                "&MmtBo=" + codeMmt +
                "&Lpt=" + lpt +
                "&GeneraCHLZ=" + creaChilo +
                "&FTipoAggiorn=" + FlagTipoAggior +
                "&FGespacking=" + FlagPack +
                "&FChiedePrint=" +FlagPrint +
                "&StampaEtic=" + Stampaeti +
                "&NroColli=" + MelmetroState.previousItem +
                "&HostName=" + deviceId +
                "&AnchePrelievo=" + SplitWhenPacking;
        String URL = AppUtils.buildUrl(activity, stringURL);

        JsonRequest jsonRequest =
                new JsonRequest(URL, new MelmetroCallback(this, 16), new MelmetroCallback(this,17));

        // Standard retry policy; in this class only saveLogOrContinue uses the long one.
        jsonRequest.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(jsonRequest, activity);
    }

    /**
     * Reached from checkOverQuantity when FlagQtaMaggiore is not "0"; sends ControllaKit and
     * leaves continuation to MelmetroCallback tags 6 and 7.
     */
    public final void checkKit() {
        String stringURL = "/AndroidMelmetroPrelievo.svc/ControllaKit?IdMov=" + MelmetroState.prelievo.id;
        String URL = AppUtils.buildUrl(activity, stringURL);

        JsonRequest jsonRequest = new JsonRequest(URL, new MelmetroCallback(this ,6), new MelmetroCallback(this ,7));
        // Access the RequestQueue through your singleton class.
        jsonRequest.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(jsonRequest, activity);
    }

    /**
     * Only with XSPUVETT "1" is VerificaVettore asked, keyed by the list id prelMovId rather than
     * the movement id, with replies to tags 14 and 15; otherwise saving starts at once.
     */
    public final void checkVettore() {
        if (AppConfig.getConfig("XSPUVETT").equals("1")) {
            SharedPreferences prefs = AppUtils.getPreferences(activity);
            String deviceId = prefs.getString("MacAddress", "");

            String username = AppUtils.getPreferences(activity).getString("Username", "");
            String stringURL = "/AndroidMelmetroPrelievo.svc/VerificaVettore?ListaPrel=" + MelmetroState.prelMovId +
                    "&Operatore=" + username + "&HostName=" + deviceId;
            String URL = AppUtils.buildUrl(activity, stringURL);

            JsonRequest jsonRequest = new JsonRequest(URL, new MelmetroCallback(this, 14), new MelmetroCallback(this, 15));
            // Access the RequestQueue through your singleton class.
            jsonRequest.retryPolicy = AppUtils.retryPolicy;
            AppUtils.enqueue(jsonRequest, activity);
        } else {
            saveMelmetro();
        }
    }

    /**
     * GetLottiDet is requested only when FlagPacking is "2" or "6" and XSPUPMEX is "1"; for
     * example FlagPacking "4" goes straight to saveLogOrContinue. Preferences here come from
     * AppUtils.currentActivity, not from this fragment's activity.
     */
    public final void checkLottiDetails() {
        String Packing = MelmetroState.getValue("FlagPacking");
        SharedPreferences prefs = AppUtils.getPreferences(AppUtils.currentActivity);
        String deviceId = prefs.getString("MacAddress", "");
        String username = prefs.getString("Username", "");
        if (Packing.equals("2") || Packing.equals("6")) {
            if(AppConfig.getConfig("XSPUPMEX").equals("1")) {
                String stringURL = "/AndroidMelmetroPrelievo.svc/GetLottiDet?IdMov=" + MelmetroState.prelMovId + "&Operatore=" + username +
                        "&HostName=" + deviceId;
                String URL = AppUtils.buildUrl(activity, stringURL);

                JsonRequest jsonRequest = new JsonRequest(URL, new MelmetroCallback(this,10), new MelmetroCallback(this,11));
                // Access the RequestQueue through your singleton class.
                jsonRequest.retryPolicy = AppUtils.retryPolicy;
                AppUtils.enqueue(jsonRequest, activity);
            } else {
                saveLogOrContinue();
            }
        } else {
            saveLogOrContinue();
        }
    }

    /**
     * With XSPULOGE "1" sends saveCheckLog using the longer retry policy, replies to tags 12 and
     * 13; any other value moves on to checkVettore.
     */
    public final void saveLogOrContinue () {
        if(AppConfig.getConfig("XSPULOGE").equals("1")) {
            SharedPreferences prefs = AppUtils.getPreferences(activity);
            String deviceId = prefs.getString("MacAddress", "");
            String username = prefs.getString("Username", "");
            String magazzino = prefs.getString("Magazzino", "");
            String stringURL = "/AndroidMelmetroPrelievo.svc/saveCheckLog?IdMov=" + MelmetroState.prelievo.id +
                    "&idListPre=" + MelmetroState.prelMovId +
                    "&Operatore=" + username +
                    "&OperatorePrel=" + MelmetroState.pendingValue +
                    "&HostName=" + deviceId +
                    "&Magazzino=" + magazzino;
            String URL = AppUtils.buildUrl(activity, stringURL);

            JsonRequest jsonRequest = new JsonRequest(URL, new MelmetroCallback(this,12), new MelmetroCallback(this,13));
            // Access the RequestQueue through your singleton class.
            jsonRequest.retryPolicy = AppUtils.longRetryPolicy;
            AppUtils.enqueue(jsonRequest, activity);
        } else {
           checkVettore();
        }
    }

    /**
     * Static; nPrint is sent as NumCopie and also given to PrintResponseCallback, while the other
     * reply path goes to MelmetroCallback tag 1.
     */
    public static void printLabels(MelmetroFragment fragment, String nPrint) {
        SharedPreferences prefs = AppUtils.getPreferences(fragment.activity);
        String deviceId = prefs.getString("MacAddress", "");
        String username = prefs.getString("Username", "");
        String printer = "";
        // If encoding fails the message is shown and Printer is sent empty.
        try {
            printer = URLEncoder.encode(MelmetroState.printerName, "UTF-8");
        } catch (Exception ex) {
            AppUtils.showMessage(fragment.rootView, "Errore durante URLEncoder stampanti", 0, android.R.color.holo_red_dark);
        }
        String stringURL = "/AndroidMelmetroPrelievo.svc/PrintEtichetteSV?Hostname=" + deviceId +
                "&Printer=" + printer + "&NumCopie=" + nPrint +
                "&CodDest=" + MelmetroState.prelievo.destinationCode +
                "&CodCli=" + MelmetroState.prelievo.clientCode + "&Operatore=" + username;
        String URL = AppUtils.buildUrl(fragment.activity, stringURL);

        JsonRequest jsonRequest = new JsonRequest(URL, new PrintResponseCallback(0,fragment,nPrint), new MelmetroCallback(fragment,1));
        // Access the RequestQueue through your singleton class.
        jsonRequest.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(jsonRequest, fragment.activity);
    }

    /**
     * FlagMsgCreaCHLZ "0" sets isBolle true and continues, "1" asks the user, and any other value,
     * including empty, sets isBolle false and continues.
     */
    public final void checkPositioning()
    {
        String FlagRiporCHLZ = MelmetroState.getValue("FlagMsgCreaCHLZ");
        if (FlagRiporCHLZ.equals("0")) {
            MelmetroState.isBolle = true;
            checkOverQuantity();
        } else if (FlagRiporCHLZ.equals("1")) {
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            // Not cancelable, so back or an outside tap cannot dismiss it; only NO (tag 7) or SI
            // (tag 8) close it.
            alert.setCancelable(false);
            alert.setTitle("Avviso");
            alert.setMessage("Melmetro Incompleta: Vuoi risposizionare la merce?");
            alert.setNeutralButton("NO", new MelmetroDialogClickListener(this,7));
            alert.setPositiveButton("SI", new MelmetroDialogClickListener(this,8));
            alert.show();
        } else {
            MelmetroState.isBolle = false;
            checkOverQuantity();
        }
    }

    /**
     * With FlagQtaMaggiore "0" the server is asked through IsMelmetroQtaMaggiori, replies to tags
     * 4 and 5; any other value skips to checkKit.
     */
    public final void checkOverQuantity() {
        SharedPreferences prefs = AppUtils.getPreferences(activity);
        String deviceId = prefs.getString("MacAddress", "");
        if (MelmetroState.getValue("FlagQtaMaggiore").equals("0")) {
            String string = "/AndroidMelmetroPrelievo.svc/IsMelmetroQtaMaggiori?IdMov=" + MelmetroState.prelievo.id + "&HostName=" + deviceId;
            string = AppUtils.buildUrl(activity, string);
            JsonRequest jsonRequest = new JsonRequest(string, new MelmetroCallback(this,4), new MelmetroCallback(this,5));
            jsonRequest.retryPolicy = AppUtils.retryPolicy;
            AppUtils.enqueue(jsonRequest, activity);
        }
        else {
           checkKit();
        }
    }
    public static void checkPackingDialog (MelmetroFragment fragment) {
        final String codiceCau = MelmetroState.getValue("CodiceCau");
        final String FlagPack = MelmetroState.getValue("FlagPacking");
        // Only causale PRV with FlagPacking "4" shows the count dialog; otherwise previousItem
        // becomes "0" and the print check follows.
        if (codiceCau.equals("PRV") && FlagPack.equals("4")) {
            AlertDialog.Builder alert = new AlertDialog.Builder(fragment.activity);
            alert.setCancelable(false);
            LayoutInflater inflater = fragment.getLayoutInflater();
            final View dialogView = inflater.inflate(2131427413, null);
            final TextInputEditText numberPrintField = dialogView.findViewById(2131231919);
            ImageButton btnAdd = dialogView.findViewById(2131231073);
            ImageButton btnSubtract = dialogView.findViewById(2131231202);
            // The add and subtract buttons step the number field (QuantityStepClickListener tags 4
            // and 5) and ClampTextWatcher tag 2 watches typed text; OK hands the field to
            // DialogClickListener tag 1, ANNULLA goes to tag 2.
            btnAdd.setOnClickListener(new QuantityStepClickListener(btnAdd,numberPrintField,4));
            btnSubtract.setOnClickListener(new QuantityStepClickListener(btnSubtract,numberPrintField,5));
            alert.setView(dialogView);
            alert.setNeutralButton("ANNULLA", new MelmetroDialogClickListener(fragment,2));
            alert.setPositiveButton("OK", new DialogClickListener(fragment,numberPrintField,1));
            numberPrintField.addTextChangedListener(new ClampTextWatcher(numberPrintField,2));
            alert.show();
        } else {
            MelmetroState.previousItem = "0";
            fragment.checkPrintLabels();
        }
    }
    public final void checkPrintLabels() {
        // Reset first so a true left from an earlier run does not reach StampaEtic in saveMelmetro
        // unless chosen again.
        MelmetroState.isEtichette = false;
        final String codiceCau = MelmetroState.getValue("CodiceCau");
        final String FlagPrint = MelmetroState.getValue("FlagChiedePrint");
        // The question appears only for causale PRV with FlagChiedePrint "1", NO as tag 3 and SI
        // as tag 4; otherwise checkLottiDetails follows.
        if(codiceCau.equals("PRV") && FlagPrint.equals("1")) {
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setCancelable(false);
            alert.setTitle("Etichette");
            alert.setMessage("Vuoi stampare etichette?");
            alert.setNeutralButton("NO", new MelmetroDialogClickListener(this,3));
            alert.setPositiveButton("SI", new MelmetroDialogClickListener(this,4));
            alert.show();
        } else {
            checkLottiDetails();
        }
    }

    public static void checkIncomplete(MelmetroFragment fragment) {
        String FlagMesCompl = MelmetroState.getValue("FlagMesCompl");
        // With FlagMesCompl "1" the user confirms saving an incomplete list (NO tag 5, SI tag 6);
        // any other value goes on to checkPositioning.
        if (FlagMesCompl.equals("1")) {
            AlertDialog.Builder alert = new AlertDialog.Builder(fragment.activity);
            alert.setCancelable(false);
            alert.setTitle("Avviso");
            alert.setMessage("Melmetro Incompleta: Aggiorno ugualmente?");
            alert.setNeutralButton("NO", new MelmetroDialogClickListener(fragment,5));
            alert.setPositiveButton("SI", new MelmetroDialogClickListener(fragment,6));
            alert.show();
        } else {
            fragment.checkPositioning();
        }
    }
}
