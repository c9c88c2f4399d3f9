/*
 * Runs a screen where codes are searched, collected and saved through web service calls built from
 * the stored Magazzino, Username and MacAddress preferences. onViewCreated binds the views, hands
 * each listener an integer kind that picks its action, asks GetSquadre for the team list and fills
 * squadraSpinner from the XSPUCAUS config. searchScontrino queries GetCOMMFromScontrino;
 * startMelmetro then marks the work confirmed, locks the inputs and switches to tab 1, and
 * resetForm undoes all of that. Saving goes through checkImeiAndSave, and each reply is routed to
 * MelmetroResponseHandler or MelmetroLookupHandler by kind. Codes, mode and causale are shared
 * through static ImeiSession fields.
 */
package app.calvario;

import app.core.AppConfig;
import requests.JsonRequest;

import app.handlers.DialogClickHandler;
import app.handlers.SpinnerSelectListener;

import app.picking.ButtonKeyListener;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.contract.ActivityResultContracts;
import app.base.BaseFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.melraren.oasispunta.R;
import com.melraren.oasispunta.TabbedActivity;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import app.almelio.AppUtils;
import androidx.appcompat.app.AppCompatActivity;
import android.content.Intent;
import androidx.activity.result.ActivityResultLauncher;

public class UscitaFragment extends BaseFragment {
    public TextView magazzinoText;
    public AppCompatActivity host;
    public TextView selectedText;
    public String lastQuery = "";
    public TextInputEditText causaleInput;
    public TextInputEditText dateInput;
    public ImageButton incrementButton;
    public ImageButton removeButton;
    public ImageButton previousDayButton;
    public ImageButton nextDayButton;
    public Spinner magazzinoSpinner;
    public Button searchButton;
    public Button saveButton;
    public Button cancelButton;
    public ImageView clearIcon;
    /**
     * Registered in onViewCreated and launched by FocusCalendarListener kind 0, so it is null
     * until the view is created.
     */
    public ActivityResultLauncher<Intent> resultLauncher;
    /**
     * Set by startMelmetro and cleared by resetForm; unless forced, handleBackPressed asks before
     * leaving only while it is true.
     */
    public boolean confirmed = false;
    public ImageView searchIcon;
    public LinearLayout progressLayout;
    public Spinner squadraSpinner;
    /**
     * filterMovimenti reads each element of this raw list as a Squadra.
     */
    public final ArrayList movimenti = new ArrayList();
    public View rootView;
    public Button exitButton;

    public UscitaFragment() {
    }

    /**
     * Outside operation mode 2 this saves at once. In mode 2 it first sends the codes joined by
     * ImeiSession.joinImeiCodes to isImeiCompleti, with MelmetroResponseHandler kinds 2 and 3
     * taking the reply and the error. startMelmetro sets mode 1, which takes the direct path.
     */
    public static void checkImeiAndSave(UscitaFragment fragment) {
        if (ImeiSession.operationMode != 2) {
            fragment.saveMelmetro();
            return;
        }
        String string = AppUtils.getPreferences(fragment.host).getString("MacAddress", "");
        String string2 = AppUtils.getPreferences(fragment.host).getString("Username", "");
        String url = "/AndroidMelmetroUscita.svc/isImeiCompleti?&Movimenti=" + ImeiSession.joinImeiCodes() + "&Operatore=" + string2 + "&Hostname=" + string;
        String url2 = AppUtils.buildUrl(AppUtils.currentActivity, url) ;

        MelmetroResponseHandler successHandler = new MelmetroResponseHandler(fragment, 2);
        MelmetroResponseHandler errorHandler = new MelmetroResponseHandler(fragment, 3);
        JsonRequest request = new JsonRequest(url2, successHandler, errorHandler);
        TabbedActivity tabbed = AppUtils.currentActivity;
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, tabbed);
    }

    public static void enableSaveButton(UscitaFragment fragment) {
        fragment.saveButton.setEnabled(true);
        fragment.saveButton.setAlpha(1.0f);
    }

    /**
     * Keeps "code - description" for each Squadra whose warehouse equals filterCode or is ALL. For
     * example, with filterCode M1, entries in M1 and ALL pass and one in M2 does not. An empty
     * movimenti gives an empty list, and filterCode must not be null.
     */
    public static ArrayList filterMovimenti(UscitaFragment fragment, String filterCode) {
        ArrayList filtered = new ArrayList();

        for (Squadra squadra : (ArrayList<Squadra>) fragment.movimenti) {
            if (filterCode.equals(squadra.warehouse) || squadra.warehouse.equals("ALL")) {
                String squadraInfo = squadra.code + " - " + squadra.description;
                filtered.add(squadraInfo);
            }
        }

        return filtered;
    }

    /**
     * If not confirmed and not forced, it finishes at once with result code 2. forceAsk always
     * goes to confirmExit(true), even when not confirmed. If confirmed without force, it asks a
     * yes/no question whose SI runs DialogClickHandler kind 14.
     */
    public static void handleBackPressed(UscitaFragment fragment, boolean forceAsk) {
        if (!fragment.confirmed && !forceAsk) {
            String[] via_item_scan = ImeiSession.pendingCodes;
            fragment.finishWithResult(2);
        } else {
            if (forceAsk) {
                fragment.confirmExit(true);
                return;
            }
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(fragment.host);
            dialogBuilder.setMessage("Vuoi davvero uscire dalla melmetro?");
            dialogBuilder.setNeutralButton("NO", null);
            dialogBuilder.setPositiveButton("SI", new DialogClickHandler(14, fragment));
            dialogBuilder.show();
        }
    }

    /**
     * Parses dateInput as dd/MM/yyyy, adds daysOffset days (a negative value moves back) and
     * writes the result in the same pattern. Calendar carries over month and year, so one day past
     * a month's end is day 1 of the next month. Empty or unparsable text shows Data Non Valida and
     * leaves the field as it was. The default lenient parsing rolls an out-of-range day such as 32
     * forward instead of rejecting it.
     */
    public static void shiftDate(UscitaFragment fragment, int daysOffset) {
        try {
            String dateText = fragment.dateInput.getText().toString();
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat dateFmt = new SimpleDateFormat("dd/MM/yyyy");
            cal.setTime(dateFmt.parse(dateText));
            cal.add(Calendar.DAY_OF_MONTH, daysOffset);
            fragment.dateInput.setText(dateFmt.format(cal.getTime()));
        } catch (ParseException parseEx) {
            AppUtils.showMessage(fragment.rootView, "Data Non Valida.", -1, android.R.color.holo_red_dark);
            parseEx.printStackTrace();
        }
    }

    /**
     * Both buttons hand keepWork on to MelmetroClickListener, kind 0 for NO and kind 1 for SI.
     */
    public final void confirmExit(boolean keepWork) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.host);
        builder.setMessage("ATTENZIONE!\nHai scelto di NON CONFERMARE la melmetro.\nVuoi per\u00f2 conservare il lavoro svolto fino ad ora?");
        builder.setNeutralButton("NO", new MelmetroClickListener(this, keepWork, 0));
        builder.setPositiveButton("SI", new MelmetroClickListener(this, keepWork, 1));
        builder.show();
    }

    /**
     * Adds the current AppUtils.sessionId under TestataUscitaSession to the intent that started
     * the activity, then returns that same intent with resultCode before finishing.
     */
    public final void finishWithResult(int resultCode) {
        getActivity().getIntent().putExtra("TestataUscitaSession", AppUtils.sessionId);
        int val_confirm_a = resultCode;
        getActivity().setResult(val_confirm_a, getActivity().getIntent());
        getActivity().finish();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return layoutInflater.inflate(R.layout.fragment_melmetro, viewGroup, false);
    }

    /**
     * Only shows a green message with the stored host and user; nothing is recorded here.
     */
    public final void logMelmetroStart() {
        String result = AppUtils.getPreferences(this.host).getString("MacAddress", "");
        String result_2 = AppUtils.getPreferences(this.host).getString("Username", "");
        AppUtils.showMessage(this.rootView, "Inizio Melmetro In Uscita Confermata. Log Inizializzati. [Host: " + result + "] [User: " + result_2 + "]", 0, android.R.color.holo_green_dark);
    }

    /**
     * Disables and dims to alpha 0.4 the search, day-step, increment and remove buttons, disables
     * the date field, both spinners and causaleInput, and hides clearIcon; resetForm reverses each
     * change. Save, cancel and exit buttons are left active.
     */
    public final void lockFields() {
        this.searchButton.setEnabled(false);
        this.searchButton.setAlpha(0.4f);
        // A disabled date field also stops FocusCalendarListener from opening the calendar.
        this.dateInput.setEnabled(false);
        this.clearIcon.setVisibility(View.GONE);
        this.previousDayButton.setEnabled(false);
        this.previousDayButton.setAlpha(0.4f);
        this.nextDayButton.setEnabled(false);
        this.nextDayButton.setAlpha(0.4f);
        this.magazzinoSpinner.setEnabled(false);
        TextInputEditText inputCtx = this.causaleInput;
        // Clearing before disabling fires the causaleInput SearchTextWatcher, which hides
        // searchIcon for the now empty text.
        inputCtx.getText().clear();
        this.causaleInput.setEnabled(false);
        this.incrementButton.setEnabled(false);
        this.incrementButton.setAlpha(0.4f);
        this.removeButton.setEnabled(false);
        removeButton.setAlpha(0.4f);
        squadraSpinner.setEnabled(false);
        AppCompatActivity host_ctx = this.host;
        LinearLayout layout = progressLayout;
        // Hides the soft keyboard, since the inputs are no longer editable.
        AppUtils.closeKeyboard(getActivity(), host_ctx, layout);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        // All view fields are bound before any listener is attached, because the listeners and the
        // methods they call read these fields.
        magazzinoText = view.findViewById(R.id.magazzino_fixed);
        TextView macAddrText = view.findViewById(R.id.mac_address);
        selectedText = view.findViewById(R.id.selected_scontrini);
        causaleInput = view.findViewById(R.id.input_causale);
        dateInput = view.findViewById(R.id.input_date);
        incrementButton = view.findViewById(R.id.btn_increment);
        removeButton = view.findViewById(R.id.btn_remove);
        previousDayButton = view.findViewById(R.id.btn_previous_day);
        nextDayButton = view.findViewById(R.id.btn_next_day);
        magazzinoSpinner = view.findViewById(R.id.spinner_magazzino);
        searchButton = view.findViewById(R.id.button_search);
        saveButton = view.findViewById(R.id.button_save);
        cancelButton = view.findViewById(R.id.button_cancel);
        clearIcon = view.findViewById(R.id.img_clear);
        progressLayout = view.findViewById(R.id.progress_layout);
        squadraSpinner = view.findViewById(R.id.spinner_squadre);
        searchIcon = view.findViewById(R.id.img_search);
        exitButton = view.findViewById(R.id.button_exit);
        // host must be set before the preference reads below, which all go through it.
        AppCompatActivity host_val = (AppCompatActivity) getActivity();
        this.host = host_val;
        this.rootView = view;
        magazzinoText.setText("Magazzino: " + AppUtils.getWarehouse(AppUtils.currentActivity));
        // Registration has to happen before the fragment is started, which onViewCreated
        // satisfies; results reach MelmetroResponseHandler kind 9.
        resultLauncher = (ActivityResultLauncher<Intent>) registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new MelmetroResponseHandler(this, 9));
        if (AppUtils.isScannerDevice()) {
            removeButton.setVisibility(View.GONE);
        }
        // ActionClickListener kinds 0 to 10 are each given to exactly one view below, and the kind
        // selects the action run on click.
        selectedText.setOnClickListener(new ActionClickListener(this, 5));
        dateInput.setOnFocusChangeListener(new FocusCalendarListener(0, this));
        dateInput.addTextChangedListener(new SearchTextWatcher(this, 0));
        clearIcon.setOnClickListener(new ActionClickListener(this,6));
        previousDayButton.setOnClickListener(new ActionClickListener(this, 7));
        nextDayButton.setOnClickListener(new ActionClickListener(this, 8));
        searchButton.setOnClickListener(new ActionClickListener(this, 9));
        incrementButton.setOnClickListener(new ActionClickListener(this, 10));
        causaleInput.addTextChangedListener(new SearchTextWatcher(this, 1));
        searchIcon.setOnClickListener(new ActionClickListener(this, 0));
        removeButton.setOnClickListener(new ActionClickListener(this, 1));
        cancelButton.setOnClickListener(new ActionClickListener(this, 2));
        causaleInput.setOnKeyListener(new ButtonKeyListener(5, this));
        saveButton.setOnClickListener(new ActionClickListener(this, 3));
        squadraSpinner.setOnItemSelectedListener(new SpinnerSelectListener(1));
        exitButton.setOnClickListener(new ActionClickListener(this,4));
        String magazzinoVal = AppUtils.getPreferences(this.host).getString("Magazzino", "");
        String macVal = AppUtils.getPreferences(this.host).getString("MacAddress", "");
        StringBuilder queryBuilder = new StringBuilder("/AndroidMelmetroUscita.svc/GetSquadre?Mag=");
        queryBuilder.append(magazzinoVal);
        queryBuilder.append("&Operatore=");
        queryBuilder.append(AppUtils.getPreferences(this.host).getString("Username", ""));
        queryBuilder.append("&Hostname=");
        queryBuilder.append(macVal);
        String url = queryBuilder.toString();
        url = AppUtils.buildUrl(this.host, url);
        // The GetSquadre reply goes to MelmetroLookupHandler kind 2 with the warehouse code, and
        // errors go to MelmetroResponseHandler kind 10. The request is asynchronous, so the
        // spinner setup below runs before any reply.
        MelmetroLookupHandler listRequest = new MelmetroLookupHandler(this, magazzinoVal, 2);
        MelmetroResponseHandler errHandler = new MelmetroResponseHandler(this, 10);
        JsonRequest request = new JsonRequest(url, listRequest, errHandler);
        AppCompatActivity host_actv = this.host;
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, host_actv);
        String[] viaCodes = ImeiSession.pendingCodes;
        // the configured causali are a "-" separated list
        String configKey = AppConfig.getConfig("XSPUCAUS");
        // String.split drops trailing empty strings, so A-B- yields two entries, while -A keeps an
        // empty first entry.
        if (configKey.contains("-")) {
            String[] max_count = configKey.split("-");
            // pendingCodes is static, so this replaces the array for every other reader of
            // ImeiSession.
            ImeiSession.pendingCodes = max_count;
        } else {
            String[] max_count = new String[1];
            max_count[0] = configKey;
            ImeiSession.pendingCodes = max_count;
        }
        // squadraSpinner lists these configured causali, not the teams from GetSquadre.
        ArrayAdapter<String> adapter = new ArrayAdapter(this.host, android.R.layout.simple_spinner_item, ImeiSession.pendingCodes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        squadraSpinner.setAdapter(adapter);
        // The view parameter is reused to hold causaleInput, which takes focus so input starts in
        // the causale field.
        view = this.causaleInput;
        view.requestFocus();
    }

    /**
     * Undoes lockFields and startMelmetro. It clears confirmed, the date, the selection label, the
     * static ImeiSession code and result lists and the exitFragment selection, restores full alpha
     * and enabled state, then selects the first entry of each spinner.
     */
    public static void resetForm(UscitaFragment fragment) {
        fragment.searchButton.setEnabled(true);
        fragment.searchButton.setAlpha(1.0f);
        fragment.dateInput.setEnabled(true);
        fragment.previousDayButton.setEnabled(true);
        fragment.previousDayButton.setAlpha(1.0f);
        fragment.nextDayButton.setEnabled(true);
        fragment.nextDayButton.setAlpha(1.0f);
        fragment.magazzinoSpinner.setEnabled(true);
        TextInputEditText inputCtx = fragment.causaleInput;
        // Clearing fires the causaleInput watcher, so searchIcon is hidden again.
        inputCtx.getText().clear();
        fragment.causaleInput.setEnabled(true);
        fragment.incrementButton.setEnabled(true);
        fragment.incrementButton.setAlpha(1.0f);
        fragment.removeButton.setEnabled(true);
        fragment.removeButton.setAlpha(1.0f);
        fragment.squadraSpinner.setEnabled(true);
        fragment.confirmed = false;
        fragment.dateInput.getText().clear();
        fragment.selectedText.setText("Movimenti Selezionati: Nessuno\n");
        ImeiSession.imeiCodes.clear();
        ImeiSession.articoliResults.clear();
        AppUtils.currentActivity.exitFragment.clearSelection();
        // The count checks skip setSelection on a spinner whose adapter holds no items.
        if (fragment.squadraSpinner.getCount() > 0) {
            fragment.squadraSpinner.setSelection(0);
        }
        if (fragment.magazzinoSpinner.getCount() > 0) {
            fragment.magazzinoSpinner.setSelection(0);
        }
    }

    /**
     * Sends the joined codes to SaveMelmetro with the long retry policy; MelmetroResponseHandler
     * kind 4 takes the reply and kind 5 the error. The request is queued on
     * AppUtils.currentActivity rather than host.
     */
    public final void saveMelmetro() {
        String macAddr = AppUtils.getPreferences(this.host).getString("MacAddress", "");
        String operatoreVal = AppUtils.getPreferences(this.host).getString("Username", "");
        String url = "/AndroidMelmetroUscita.svc/SaveMelmetro?&Movimenti=" + ImeiSession.joinImeiCodes() + "&Operatore=" + operatoreVal + "&Hostname=" + macAddr;
        url = AppUtils.buildUrl(AppUtils.currentActivity, url);
        MelmetroResponseHandler requestSave = new MelmetroResponseHandler(this, 4);
        MelmetroResponseHandler handlerSave = new MelmetroResponseHandler(this, 5);
        JsonRequest request = new JsonRequest(url, requestSave, handlerSave);
        TabbedActivity tabbedHost = AppUtils.currentActivity;
        request.retryPolicy = AppUtils.longRetryPolicy;
        AppUtils.enqueue(request, tabbedHost);
    }

    /**
     * Empty input returns silently; with no causale in ImeiSession.message, the user is told and
     * no request is sent.
     */
    public final void searchScontrino(String inputVal) {
        String magazzinoVal;
        if (TextUtils.isEmpty(inputVal)) {
            return;
        }
        String currentMessage = ImeiSession.message;
        if (TextUtils.isEmpty(currentMessage)) {
            AppUtils.showMessage(this.rootView, "Causale non Selezionata.", 0, android.R.color.holo_red_dark);
            return;
        }
        // numeric codes are left-padded with zeros to six digits
        try {
            // For example, 42 becomes 000042, while 1234567 stays 1234567 because the pattern sets
            // only a minimum width. Digits beyond the int range make parseInt throw, and the empty
            // catch then keeps inputVal as typed.
            if (inputVal.length() != 6 && AppUtils.isNumeric(inputVal)) {
                DecimalFormat fmt = new DecimalFormat("000000");
                inputVal = fmt.format((long) Integer.parseInt(inputVal));
            }
        } catch (Exception except) {
        }
        magazzinoVal = AppUtils.getPreferences(this.host).getString("Magazzino", "");
        String macAddr = AppUtils.getPreferences(this.host).getString("MacAddress", "");
        StringBuilder builder = new StringBuilder();
        builder.append("/AndroidMelmetroUscita.svc/GetCOMMFromScontrino");
        builder.append("?Magazzino=");
        builder.append(magazzinoVal);
        builder.append("&Operatore=");
        builder.append(AppUtils.getPreferences(this.host).getString("Username", ""));
        builder.append("&Hostname=");
        builder.append(macAddr);
        builder.append("&TestoRic=");
        builder.append(inputVal);
        builder.append("&Causale=");
        builder.append(ImeiSession.message);
        String url = builder.toString();
        url = AppUtils.buildUrl(this.host, url);
        // The padded code goes to MelmetroLookupHandler kind 0, and errors go to
        // MelmetroResponseHandler kind 7.
        MelmetroLookupHandler lookupHandler = new MelmetroLookupHandler(this, inputVal, 0);
        MelmetroResponseHandler errorHandlerLookup = new MelmetroResponseHandler(this, 7);
        JsonRequest request = new JsonRequest(url, lookupHandler, errorHandlerLookup);
        AppCompatActivity host_ctx = this.host;
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, host_ctx);
    }

    /**
     * While loading, searchButton is disabled and labelled LOADING..., so it cannot be pressed
     * again until loading ends.
     */
    public final void setLoading(boolean isLoading) {
        if (isLoading) {
            searchButton.setEnabled(false);
            searchButton.setAlpha(0.4f);
            searchButton.setText("LOADING...");
        } else {
            searchButton.setEnabled(true);
            searchButton.setAlpha(1.0f);
            searchButton.setText("CERCA SCONTRINI BORDERO'");
        }
    }

    /**
     * Order matters for the state shared with other methods. confirmed becomes true so
     * handleBackPressed asks before leaving, lockFields freezes input, and operationMode 1 makes
     * checkImeiAndSave save directly, before the activity moves to tab 1.
     */
    public final void startMelmetro() {
        selectedText.setText("Scontrini Selezionati:\n" + ImeiSession.joinImeiCodes());
        AppUtils.showMessage(this.rootView, "Commissioni inizializzate [" + ImeiSession.joinImeiCodes() + "]", 0, android.R.color.holo_green_dark);
        confirmed = true;
        lockFields();
        ImeiSession.operationMode = 1;
        AppUtils.currentActivity.selectTab(1);
    }
}
