/*
 * Drives the carrier screen that lists delivery movements in three modes held in mode. Mode 0
 * loads the server list with Flag and flag2 of -1, mode 1 with 0 and 0, and mode 2 with 1 and 2.
 * Horizontal swipes in handleSwipe and calls to showDetails move between modes, and each step
 * issues a GetMovimenti request through loadMovements. updateButtons redraws buttons and panels
 * from mode and from the shared MovementRegistry.movements list. Typed or scanned text goes to
 * SearchMovimento, and validateAndProceed runs its checks before confirmAndSend and
 * sendStateChange post the selected ids to ChangeState. Context-menu moves reorder the list
 * locally and report the new order through setOrder.
 */
package com.melraren.oasispunta.MelmetroVettori;

import requests.JsonRequest;
import app.handlers.SearchWatcher;
import app.handlers.StringUtils;

import app.picking.ButtonKeyListener;
import app.picking.DismissDialogListener;

import app.positioning.SearchCallback;

import app.delivery.ItemPair;
import app.delivery.Movement;
import app.delivery.MovementFilter;
import app.delivery.MovementRegistry;
import app.delivery.MovimentoCallback;
import app.delivery.ResultCallbackHolder;
import app.delivery.VettoriCallback;
import app.delivery.VettoriClickListener;
import app.delivery.VettoriDialogListener;

import app.adapter.MultiTypeAdapter;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.melraren.oasispunta.Generic.ScannerClass;
import com.melraren.oasispunta.R;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;

import java.util.ArrayList;
import java.util.Iterator;

import androidx.recyclerview.widget.ItemTouchHelper;

import com.google.zxing.integration.android.IntentResult;

import app.util.BitUtils;

import app.almelio.AppUtils;

import app.delivery.SimpleResponseListener;
import androidx.activity.result.ActivityResultLauncher;

/**
 * The static helpers below take the activity explicitly and read or change
 * MovementRegistry.movements, the list the adapter shows. Changes to that list made in this class
 * are followed by notifyDataSetChanged so the rows stay in step.
 */
public class SceltaDTTVettori extends AppCompatActivity {

    /**
     * Mode 0 is the first of three screen modes (0, 1, 2) used by handleSwipe, updateButtons and
     * showDetails.
     */
    public static final int DEFAULT_MODE = 0;

    public Button mainButton;
    public TextInputEditText searchField;
    public TextView emptyLabel;
    public RecyclerView movementList;
    public ImageButton scanButton, listButton, actionButton;
    public ImageView logoView;
    public MultiTypeAdapter movementAdapter;
    public TextView userView, titleView;

    /**
     * Holds the x of the last ACTION_DOWN while a touch is in progress, then is overwritten by the
     * horizontal distance once the touch ends.
     */
    public float touchStartX;
    public Toolbar toolbar;
    public SceltaDTTVettori currentActivity;
    public View rootLayout;
    /**
     * Current screen mode; it starts at 0 to match the loadMovements("-1", "-1") call in onCreate.
     */
    public int mode = DEFAULT_MODE;

    public Button confirmButton, secondaryButton, tertiaryButton, preparedButton, inDeliveryButton, deliveredButton;
    public GridLayout preparePanel, deliverPanel, detailsPanel;

    /**
     * Read from shared preferences in onCreate and copied into the server URLs built here, so they
     * must be set before the first request.
     */
    public String warehouse, deviceAddress, operatorName;
    /**
     * Registered in onCreate; the zxing scan started by startScanner reports through
     * onActivityResult instead.
     */
    public ActivityResultLauncher<Intent> scannerLauncher;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(AppUtils.screenOrientation);
        setContentView(R.layout.activity_scelta_dtt_vettori);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AppUtils.initActivity(this);

        toolbar = findViewById(R.id.toolbar);
        userView = findViewById(R.id.user_info);
        titleView = findViewById(R.id.warehouse_name);
        searchField = findViewById(R.id.txtSearch);
        scanButton = findViewById(R.id.button_scan);
        mainButton = findViewById(R.id.button_main);
        emptyLabel = findViewById(R.id.text_empty);
        movementList = findViewById(R.id.recycler_movements);
        rootLayout = findViewById(R.id.root_layout);
        logoView = findViewById(R.id.logo_view);
        actionButton = findViewById(R.id.button_action);
        secondaryButton = findViewById(R.id.button_secondary);
        tertiaryButton = findViewById(R.id.button_tertiary);
        confirmButton = findViewById(R.id.button_confirm);
        listButton = findViewById(R.id.button_list);
        preparedButton = findViewById(R.id.button_prepared);
        inDeliveryButton = findViewById(R.id.button_in_delivery);
        deliveredButton = findViewById(R.id.button_delivered);
        preparePanel = findViewById(R.id.prepare_panel);
        deliverPanel = findViewById(R.id.deliver_panel);
        detailsPanel = findViewById(R.id.details_panel);

        LinearLayout rootContainer = findViewById(R.id.root_layout);
        movementList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets this activity as both its data and its host fields.
        MultiTypeAdapter adapter = new MultiTypeAdapter(2);
        adapter.data = this;
        adapter.host = this;
        movementAdapter = adapter;
        movementList.setAdapter(adapter);
        movementList.setHasFixedSize(true);
        // Attach the swipe/drag helper to the movement list
        ResultCallbackHolder resultCallbackHolder = new ResultCallbackHolder(movementAdapter);
        // ResultCallbackHolder wraps the same adapter the list shows, so the helper's callbacks
        // act on the rows on screen.
        ItemTouchHelper touchHelper = new ItemTouchHelper(resultCallbackHolder);
        RecyclerView recyclerView = movementList;
        touchHelper.attachToRecyclerView(recyclerView);
        titleView.setText(AppUtils.getLabel(this));
        // The confirm button stays hidden until updateButtons runs in mode 1.
        confirmButton.setVisibility(View.GONE);
        // Missing preferences default to an empty string, and that empty value then goes into the
        // URLs unchanged.
        deviceAddress = getSharedPreferences(getString(R.string.sp_name), 0).getString("MacAddress", "");
        warehouse = getSharedPreferences(getString(R.string.sp_name), 0).getString("Magazzino", "");
        operatorName = getSharedPreferences(getString(R.string.sp_name), 0).getString("Username", "");
        userView.setText(operatorName);
        searchField.requestFocus();
        currentActivity = this;

        // Devices that AppUtils reports as scanners hide the camera scan button.
        if (AppUtils.isScannerDevice())
            scanButton.setVisibility(View.GONE);
        AppUtils.showMessage(rootLayout, StringUtils.finishMessage(
                new StringBuilder("Melmetro Per Vettori inizializzata con successo da operatore [").append(operatorName)
                        .append("] con Dispositivo [").append(deviceAddress).append("] su magazzino ["),
                warehouse, "]"), Snackbar.LENGTH_LONG, android.R.color.holo_green_dark);
        // Loads the mode-0 list; this call must follow the preference reads because the URL
        // includes the device, operator and warehouse.
        loadMovements("-1", "-1");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        searchField.setOnKeyListener(new ButtonKeyListener(6, this));
        scanButton.setOnClickListener(new VettoriClickListener(this, 5));
        searchField.addTextChangedListener(new SearchWatcher(10, this));
        logoView.setOnClickListener(new VettoriClickListener(this, 6));
        mainButton.setOnClickListener(new VettoriClickListener(this, 7));
        actionButton.setOnClickListener(new VettoriClickListener(this, 8));
        secondaryButton.setOnClickListener(new VettoriClickListener(this, 9));
        tertiaryButton.setOnClickListener(new VettoriClickListener(this, 10));
        confirmButton.setOnClickListener(new VettoriClickListener(this, 0));
        listButton.setOnClickListener(new VettoriClickListener(this, 1));
        preparedButton.setOnClickListener(new VettoriClickListener(this, 2));
        inDeliveryButton.setOnClickListener(new VettoriClickListener(this, 3));
        deliveredButton.setOnClickListener(new VettoriClickListener(this, 4));
        // registerForActivityResult has to run before the activity reaches the STARTED state,
        // which is why it is called during onCreate.
        scannerLauncher = (ActivityResultLauncher<Intent>) registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new VettoriCallback(this, 0));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IntentResult result = null;
        // Only results carrying this request code are parsed as zxing scan results; any other
        // request leaves result null, and the method does nothing more.
        if (requestCode == 49374)
            result = IntentIntegrator.parseActivityResult(resultCode, data);
        else {
            int fallbackCode = IntentIntegrator.REQUEST_CODE;
        }
        if (result != null) {
            String contents = (String) result.getContents();
            // A scan with null contents, or a missing intent, stops here without searching.
            if (contents == null || data == null)
                return;
            // Scanned text goes through the same search as typed text, flagged with isScanner
            // true.
            searchMovement(contents, true);
        }
    }

    /**
     * Empty override: the back key does not close this screen.
     */
    @Override
    public final void onBackPressed() {
        // Back button disabled
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Only views with the row_movement id get the row context menu.
        if (v.getId() == R.id.row_movement)
            new MenuInflater(this).inflate(R.menu.row_context, menu);
    }

    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        // The target row is the first movement with contextSelected set. If none has it,
        // selectedMovement stays null, position is -1 and no action runs.
        ArrayList movements = MovementRegistry.movements;
        Iterator iterator = movements.iterator();
        Movement selectedMovement = null;
        while (true) {
            if (!iterator.hasNext())
                break;
            Movement m = (Movement) iterator.next();
            if (m.contextSelected) {
                selectedMovement = m;
                break;
            }
        }
        ArrayList movements2 = MovementRegistry.movements;
        int position = movements2.indexOf(selectedMovement);
        if (selectedMovement != null) {
            int id = item.getItemId();
            // action_view opens the detail dialog; every other id goes to the switch.
            if (id != R.id.action_view) {
                switch (id) {
                    case R.id.action_prepare_remove:
                        // Removal is allowed only while the chosen movement is in state -1. The
                        // removeIf predicate then decides which entries go, and the buttons are
                        // refreshed in case the list is now empty.
                        if (selectedMovement.state.equals("-1")) {
                            movements2.removeIf(new MovementFilter(0));
                            movementAdapter.notifyDataSetChanged();
                            updateButtons();
                        } else {
                            AppUtils.showMessage(rootLayout, StringUtils.finishMessage(
                                    new StringBuilder("Lo stato del movimento non ne consente la cancellazione. [")
                                            .append(selectedMovement.id).append("] ["),
                                    selectedMovement.state, "]"), Snackbar.LENGTH_LONG, android.R.color.holo_red_dark);
                            break;
                        }
                        break;
                    case R.id.action_order_bottom:
                        // Moves the row to the end unless it is already last. For example, with 4
                        // rows and position 1 the row becomes index 3, and the server is told with
                        // order mode 2 and no target id.
                        if (position != movements2.size() - 1) {
                            Movement temp = (Movement) movements2.get(position);
                            movements2.remove(position);
                            movements2.add(temp);
                            movementAdapter.notifyDataSetChanged();
                            setOrder(selectedMovement.id, 2, "");
                            break;
                        }
                        break;
                    case R.id.action_order_top:
                        // Same move toward the front, using order mode 3; a row already at index 0
                        // is left alone and no request is sent.
                        if (position != 0) {
                            Movement temp2 = (Movement) movements2.get(position);
                            movements2.remove(position);
                            movements2.add(0, temp2);
                            movementAdapter.notifyDataSetChanged();
                            setOrder(selectedMovement.id, 3, "");
                            break;
                        }
                        break;
                    case R.id.action_articoli_movimento:
                        Intent intent = new Intent(this, VettoriArticoliMovimento.class);
                        // The articles screen receives the movement id under the MovID extra.
                        intent.putExtra("MovID", selectedMovement.id);
                        startActivity(intent);
                        break;
                }
            } else {
                showMovementDetails(selectedMovement);
            }
        }
        // The method returns the superclass result even after an action ran here.
        return super.onContextItemSelected(item);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // The swipe result is ignored; the superclass decides the returned value.
        handleSwipe(event);
        return super.onTouchEvent(event);
    }

    @Override
    public final void finish() {
        // Clears the shared active-activity reference before finishing, so AppUtils no longer
        // points at this screen.
        AppUtils.activeActivity = null;
        super.finish();
    }

    /**
     * Recognises horizontal swipes longer than 250 pixels and steps the mode. A right swipe goes
     * from 1 to 0 or from 2 to 1, a left swipe from 0 to 1 or from 1 to 2, and each step reloads
     * the matching list. Returns true only when the mode changed.
     */
    public final boolean handleSwipe(MotionEvent event) {
        // Action 0 is ACTION_DOWN, where the method remembers where the finger landed.
        if (event.getAction() == 0) {
            touchStartX = event.getX();
            return false;
        }
        // Actions 1 and 3 are ACTION_UP and ACTION_CANCEL, and touchStartX becomes the signed
        // distance. For example, down at 100 and up at 420 gives 320, which counts as a right
        // swipe.
        if (event.getAction() == 1 || event.getAction() == 3) {
            touchStartX = event.getX() - touchStartX;
            Log.d("spazio", String.valueOf(touchStartX));
            if (touchStartX > 250.0f) {
                if (mode == 1) {
                    loadMovements("-1", "-1");
                    mainButton.setText("PRELEVA");
                    mode = 0;
                    return true;
                }
                if (mode == 2) {
                    loadMovements("0", "0");
                    mainButton.setText("CONSEGNA");
                    mode = 1;
                    return true;
                }
                // A right swipe in mode 0 has no earlier mode to go back to.
                return false;
            }
            // A left swipe in mode 2 falls through and returns false, as there is no later mode.
            if (touchStartX < -250.0f) {
                if (mode == 0) {
                    loadMovements("0", "0");
                    mainButton.setText("CONSEGNA");
                    mode = 1;
                    return true;
                }
                if (mode == 1) {
                    // showDetails sets mode 2 itself.
                    showDetails();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Requests the movement list filtered by two flags (Flag=state, flag2=holder). The list is not
     * touched here; the outcome goes to the two VettoriCallback instances given to JsonRequest.
     */
    public final void loadMovements(String state, String holder) {
        StringBuilder builder = new StringBuilder("/AndroidMelmetroVettori.svc/GetMovimenti?&HostName=");
        builder.append(deviceAddress);
        builder.append("&Operatore=");
        builder.append(operatorName);
        builder.append("&Magazzino=");
        // appendAll writes the warehouse, the Flag key, the state and the flag2 key in that order,
        // so holder is appended last.
        StringUtils.appendAll(builder, warehouse, "&Flag=", state, "&flag2=");
        final String url = AppUtils.buildUrl(this, builder.append(holder).toString());
        JsonRequest req = new JsonRequest(url, new VettoriCallback(this, 2),
                new VettoriCallback(this, 3));
        // Every request in this screen uses the shared AppUtils retry policy.
        req.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(req, this);
    }

    /**
     * Redraws the empty label and the mode-dependent buttons. Each known mode shows exactly one of
     * the prepare, deliver and details panels and hides the other two. A mode other than 0, 1 or 2
     * changes only the empty label.
     */
    public final void updateButtons() {
        if (MovementRegistry.movements.size() > 0) {
            emptyLabel.setVisibility(View.GONE);
        } else {
            emptyLabel.setVisibility(View.VISIBLE);
        }
        // Mode 0 shows both delete buttons and hides confirm.
        if (mode == 0) {
            mainButton.setText("PRELEVA");
            mainButton.setBackgroundResource(R.drawable.button_primary);
            tertiaryButton.setBackgroundResource(R.drawable.button_selection);
            secondaryButton.setVisibility(View.VISIBLE);
            secondaryButton.setText("CANCELLA TUTTO");
            secondaryButton.setBackgroundResource(R.drawable.button_danger);
            confirmButton.setVisibility(View.GONE);
            tertiaryButton.setText("CANCELLA SELEZIONE");
            tertiaryButton.setVisibility(View.VISIBLE);
            preparePanel.setVisibility(View.VISIBLE);
            deliverPanel.setVisibility(View.INVISIBLE);
            detailsPanel.setVisibility(View.INVISIBLE);
        }
        // Mode 1 shows confirm and a report button in place of delete-all, and hides the selection
        // button.
        if (mode == 1) {
            confirmButton.setVisibility(View.VISIBLE);
            mainButton.setText("CONSEGNA");
            mainButton.setBackgroundResource(R.drawable.button_primary);
            tertiaryButton.setBackgroundResource(R.drawable.button_selection);
            tertiaryButton.setText("CANCELLA SELEZIONE");
            tertiaryButton.setVisibility(View.GONE);
            preparePanel.setVisibility(View.INVISIBLE);
            deliverPanel.setVisibility(View.VISIBLE);
            detailsPanel.setVisibility(View.INVISIBLE);
            secondaryButton.setVisibility(View.VISIBLE);
            secondaryButton.setText("SEGNALA");
            secondaryButton.setBackgroundResource(R.drawable.button_warning);
        }
        // Mode 2 uses the deliver and details backgrounds and hides confirm.
        if (mode == 2) {
            mainButton.setText("DETTAGLI CONSEGNA");
            secondaryButton.setVisibility(View.VISIBLE);
            secondaryButton.setText("ANNULLA CONSEGNA");
            confirmButton.setVisibility(View.GONE);
            tertiaryButton.setText("MOSTRA CONTENUTO");
            mainButton.setBackgroundResource(R.drawable.button_deliver);
            tertiaryButton.setBackgroundResource(R.drawable.button_details);
            secondaryButton.setBackgroundResource(R.drawable.button_danger);
            preparePanel.setVisibility(View.INVISIBLE);
            deliverPanel.setVisibility(View.INVISIBLE);
            detailsPanel.setVisibility(View.VISIBLE);
            tertiaryButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Treats the state of the first list entry as the state of the whole list, so the list must
     * not be empty; validateAndProceed checks this before calling here.
     */
    public final void confirmAndSend() {
        // When nothing is selected in state -1, a dialog asks whether to treat all movements as
        // selected. Sending then depends on the SI listener, not on this method.
        if (MovementRegistry.countSelected() == 0 && ((Movement) MovementRegistry.movements.get(0)).state.equals("-1")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle("ATTENZIONE");
            builder.setMessage("Non è stato selezionato alcun carico, verranno considerati tutti selezionati, vuoi proseguire?");
            builder.setPositiveButton("SI", new VettoriDialogListener(this, 7));
            builder.setNegativeButton("NO", null);
            builder.show();
        } else {
            ArrayList movements = MovementRegistry.movements;
            // In state -1 the list is filtered before sending, and the adapter is refreshed so the
            // screen matches what will be sent.
            if (((Movement) movements.get(0)).state.equals("-1")) {
                movements.removeIf(new MovementFilter(1));
                movementAdapter.notifyDataSetChanged();
            }
            // This call also runs for any other state, using whatever is selected.
            sendStateChange();
        }
    }

    /**
     * Shows a dialog with the movement's message, client, destination and address, plus phone
     * numbers rendered from HTML as tel: links.
     */
    public final void showMovementDetails(Movement movement) {
        if (movement == null) {
            AppUtils.showMessage(rootLayout, "Nessun movimento Selezionato.", Snackbar.LENGTH_LONG, android.R.color.holo_red_dark);
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Placeholders starting with @@ are swapped below for movement fields.
        String template = StringUtils.concat(StringUtils.concat(StringUtils.concat(StringUtils.concat(StringUtils.concat(StringUtils.concat(StringUtils.concat(StringUtils.concat(
                "<strong>Messaggio:</strong><br>@@mmtCausale @@mmtMovId - @@mmtNMov<br><strong>Cliente:</strong>",
                "<br>@@claRagSoc1"), "<br><strong>Destinazione:</strong>"), "<br>@@cldRagSoc1"),
                "<br><strong>Indirizzo:</strong>"), "<br>@@cldLocalita - @@cldIndirizzo"),
                "<br><strong>Recapiti:</strong>"),
                "<br><strong><a href='tel:@@cldNTelefono'>@@cldNTelefono</a></strong>"),
                "<br><strong><a href='tel:@@cldNCellulare'>@@cldNCellulare</a></strong>");
        // Each field used here must be non-null, since String.replace throws NullPointerException
        // on a null replacement. replace changes every occurrence, so each phone number fills both
        // the tel: link target and the visible text.
        String message = template.replace("@@mmtCausale", movement.causale)
                .replace("@@mmtMovId", movement.id)
                .replace("@@mmtNMov", movement.number)
                .replace("@@claRagSoc1", movement.clientName)
                .replace("@@cldRagSoc1", movement.company)
                .replace("@@cldLocalita", movement.city)
                .replace("@@cldIndirizzo", movement.address)
                .replace("@@cldNTelefono", movement.phone)
                .replace("@@cldNCellulare", movement.mobile);
        builder.setMessage(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
        builder.setPositiveButton("OK", new DismissDialogListener(13));
        AlertDialog dialog = builder.show();
        // The message TextView exists only after show(), so the links become clickable only
        // because LinkMovementMethod is set after the dialog is shown.
        TextView textView = dialog.findViewById(android.R.id.message);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Posts the selected ids, joined by '|', to ChangeState together with the registry's selected
     * state id. With no selection, a red message is shown and nothing is sent. For example,
     * selected ids 12 and 15 give Movimenti=12|15|.
     */
    public final void sendStateChange() {
        String movementIds = getSelectedIds();
        if (TextUtils.isEmpty(movementIds)) {
            AppUtils.showMessage(rootLayout, "Errore. Nessun movimento da elaborare.", Snackbar.LENGTH_LONG, android.R.color.holo_red_dark);
            return;
        }
        final String url = AppUtils.buildUrl(this, StringUtils.buildPrefix(
                "/AndroidMelmetroVettori.svc/ChangeState?Movimenti=", movementIds,
                "&HostName=").append(deviceAddress)
                .append("&Operatore=").append(operatorName).append("&Magazzino=").append(warehouse)
                .append("&Stato=").append(MovementRegistry.getSelectedId()).toString());
        // MovimentoCallback receives the same id string that went into the URL.
        JsonRequest req = new JsonRequest(url, new MovimentoCallback(this, movementIds, 1),
                new VettoriCallback(this, 8));
        req.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(req, this);
    }

    /**
     * Searches the server for typed or scanned text; empty or null text only flags the search
     * field with an error.
     */
    public final void searchMovement(String text, boolean isScanner) {
        if (TextUtils.isEmpty(text)) {
            searchField.setError("Campo Vuoto!");
            return;
        }
        final String url = AppUtils.buildUrl(this, StringUtils.buildPrefix(
                "/AndroidMelmetroVettori.svc/SearchMovimento?TextSearched=", text,
                "&HostName=").append(deviceAddress)
                .append("&Operatore=").append(operatorName).append("&Magazzino=").append(warehouse).toString());
        // SearchCallback gets the text and the isScanner flag along with the activity.
        JsonRequest req = new JsonRequest(url, new SearchCallback(this, text, isScanner, 1),
                new VettoriCallback(this, 10));
        req.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(req, this);
    }

    /**
     * Sets the mode and the main button text right away and leaves the list itself to the
     * loadMovements callbacks.
     */
    public final void showDetails() {
        loadMovements("1", "2");
        mainButton.setText("DETTAGLI CONSEGNA");
        mode = 2;
    }

    // Joins the ids of the movements in the list, each followed by '|'
    public static String getSelectedIds() {
        // Starts empty, so with no selected movement the result is an empty string, which
        // sendStateChange rejects.
        String ids = "";
        for (Movement movement : (ArrayList<Movement>) MovementRegistry.movements) {
            // Only selected movements are joined. For example, with A and C selected among A, B
            // and C, the result is A|C|.
            if (movement.selected) {
                ids = StringUtils.finishMessage(BitUtils.newBuilder(ids), movement.id, "|");
            }
        }
        return ids;
    }

    // Maps the negative states sent by the server to a holder flag and a plain state
    public static void normalizeState(SceltaDTTVettori activity, Movement movement) {
        // The checks run in this order on the updated state. Each rewritten state (-1, 0, 1)
        // matches no later check, so a movement is rewritten at most once. Other states, including
        // 2, stay as they are.
        if (movement.state.equals("-3")) {
            movement.holder = 1;
            movement.state = "-1";
        }
        if (movement.state.equals("-4")) {
            movement.holder = 2;
            movement.state = "0";
        }
        // -2 becomes -1 without touching holder, so any holder value already set is kept.
        if (movement.state.equals("-2")) {
            movement.state = "-1";
        }
        if (movement.state.equals("-5")) {
            movement.holder = 4;
            movement.state = "1";
        }
    }

    /**
     * Marks the scanner as active and opens the zxing camera capture through ScannerClass; the
     * scanned text comes back in onActivityResult.
     */
    public static void startScanner(SceltaDTTVettori activity) {
        AppUtils.setScannerActive(activity, true);
        IntentIntegrator builder = new IntentIntegrator(activity);
        builder.setCaptureActivity(ScannerClass.class);
        builder.setOrientationLocked(false);
        builder.setBeepEnabled(true);
        builder.initiateScan();
    }

    /**
     * Copies the count stored with each state key into its button: -1 to prepared, 0 to in
     * delivery and 1 to delivered. Other keys are ignored, and a later pair with the same key
     * overwrites an earlier one.
     */
    public static void updateCounters(SceltaDTTVettori activity) {
        for (ItemPair pair : (ArrayList<ItemPair>) MovementRegistry.selectedMovements) {
            boolean equals = pair.key.equals("-1");
            String value = pair.value;
            if (equals) {
                activity.preparedButton.setText(String.valueOf(value));
            }
            String key = pair.key;
            if (key.equals("0")) {
                activity.inDeliveryButton.setText(String.valueOf(value));
            }
            if (key.equals("1")) {
                activity.deliveredButton.setText(String.valueOf(value));
            }
        }
    }

    /**
     * True when a movement with this id is listed in any state other than 2; a listed match in
     * state 2 counts as absent.
     */
    public static boolean isAlreadyListed(SceltaDTTVettori activity, String id) {
        for (Movement movement : (ArrayList<Movement>) MovementRegistry.movements) {
            if (movement.id.equals(id) && !movement.state.equals("2")) {
                return true;
            }
        }
        return false;
    }

    // Replaces the listed movement with the same id, or drops it once delivered
    public static void replaceMovement(SceltaDTTVettori activity, Movement movement) {
        // Finds the index of the first listed movement with the same id.
        Iterator iterator = MovementRegistry.movements.iterator();
        int index;
        while (true) {
            if (!iterator.hasNext()) {
                // With no match, index stays 0, so the first list entry is the one replaced or
                // removed. On an empty list, set or remove throws IndexOutOfBoundsException.
                index = 0;
                break;
            }
            Movement listed = (Movement) iterator.next();
            if (movement.id.equals(listed.id)) {
                index = MovementRegistry.movements.indexOf(listed);
                break;
            }
        }
        // State 1 drops the listed movement; otherwise the new object takes its slot and is marked
        // selected.
        if (movement.state.equals("1")) {
            MovementRegistry.movements.remove(index);
        } else {
            MovementRegistry.movements.set(index, movement);
            movement.selected = true;
        }
        activity.movementAdapter.notifyDataSetChanged();
        // Clears the search field once the list has changed.
        activity.searchField.getText().clear();
    }

    /**
     * Runs, in order, the empty-list check, the no-selection check and three passes over the list,
     * and stops at the first check that fails. Only if all pass does it reach confirmAndSend,
     * either directly or through the confirmation dialog.
     */
    public final void validateAndProceed() {
        ArrayList arrayList = MovementRegistry.movements;
        if (arrayList.size() < 1) {
            AppUtils.showMessage(rootLayout, "Errore. Nessun movimento in lista.", Snackbar.LENGTH_LONG, android.R.color.holo_red_dark);
            return;
        }
        // The no-selection error applies only when the first movement is in state 0; in state -1,
        // confirmAndSend instead offers to select everything.
        if (MovementRegistry.countSelected() < 1 && ((Movement) arrayList.get(0)).state.equals("0")) {
            AppUtils.showMessage(rootLayout, "Errore. Nessun movimento selezionato.", Snackbar.LENGTH_LONG, android.R.color.holo_red_dark);
            return;
        }
        Iterator it = arrayList.iterator();
        while (true) {
            if (!it.hasNext()) {
                Iterator it2 = arrayList.iterator();
                while (true) {
                    if (!it2.hasNext()) {
                        Iterator it3 = arrayList.iterator();
                        while (true) {
                            if (!it3.hasNext()) {
                                confirmAndSend();
                                return;
                            }
                            // Third pass: the first movement whose holder is not 3 opens a yes/no
                            // dialog and ends the method, and sending then depends on the SI
                            // listener. When every holder is 3, confirmAndSend runs at once.
                            Movement movement = (Movement) it3.next();
                            if (movement.holder != 3) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setCancelable(false);
                                builder.setTitle("ATTENZIONE!");
                                // The warning text is set only when hasBit(holder, 1) holds;
                                // otherwise the dialog shows just the title and the buttons.
                                if (BitUtils.hasBit(movement.holder, 1)) {
                                    builder.setMessage("Sono presenti uno o più movimenti presi in carico da altri operatori, sicuro di voler proseguire?");
                                }
                                builder.setNegativeButton("NO", new DismissDialogListener(12));
                                builder.setPositiveButton("SI", new VettoriDialogListener(this, 6));
                                builder.show();
                                return;
                            }
                        }
                    } else {
                        // Second pass, run only after the first found nothing: a selected movement
                        // with holder bit 2 set must be taken over first, and the message stays on
                        // screen indefinitely.
                        Movement movement2 = (Movement) it2.next();
                        if (BitUtils.hasBit(movement2.holder, 2) && movement2.selected) {
                            AppUtils.showMessage(rootLayout, "Uno o più movimenti in lista sono in consegna con altri operatori, è necessario prenderli in carico prima di poterli gestire.", Snackbar.LENGTH_INDEFINITE, android.R.color.holo_red_dark);
                            return;
                        }
                    }
                }
            } else {
                // First pass: any selected movement already in state 1 stops the flow.
                Movement movement3 = (Movement) it.next();
                if (movement3.selected && movement3.state.equals("1")) {
                    AppUtils.showMessage(rootLayout, "Errore. Uno o più movimenti risultano già consegnati.", Snackbar.LENGTH_LONG, android.R.color.holo_red_dark);
                    return;
                }
            }
        }
    }

    /**
     * Reports a reorder: currentMovement goes to mmtMovIdFrom, order to Mode and previousMovId to
     * mmtMovIdTo. The context menu sends mode 2 for bottom and 3 for top, with an empty target.
     * The reply goes to a SimpleResponseListener, so the local order already set by the caller is
     * not changed here.
     */
    public final void setOrder(String currentMovement, int order, String previousMovId) {
        StringBuilder builder = new StringBuilder("/AndroidMelmetroVettori.svc/SetOrdine?&HostName=");
        builder.append(deviceAddress);
        builder.append("&Operatore=");
        StringUtils.appendAll(builder, operatorName, "&mmtMovIdFrom=", currentMovement, "&Mode=");
        final String url = AppUtils.buildUrl(this, builder.append(order).append("&mmtMovIdTo=").append(previousMovId).toString());
        JsonRequest req = new JsonRequest(url, new SimpleResponseListener(10),
                new VettoriCallback(this, 9));
        req.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(req, this);
    }

}
