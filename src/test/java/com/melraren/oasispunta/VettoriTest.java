/*
 * Robolectric tests that drive the carrier DDT screen SceltaDTTVettori end to end against a local
 * HTTP server that is started before each test and stopped after it. Each test first calls open(),
 * which sets the current user, lets MainActivity start the screen, and waits for the prepared list
 * to load. Helpers then act as the operator does: typing in the search field, tapping rows,
 * pressing counter buttons to switch mode, answering the latest AlertDialog, picking row-menu
 * items and dragging rows. Assertions read MovementRegistry.movements, the shared static list the
 * screen is showing, together with the screen text and the counter buttons.
 */
package com.melraren.oasispunta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.melraren.oasispunta.Generic.ScannerClass;
import com.melraren.oasispunta.MelmetroVettori.SceltaDTTVettori;
import com.melraren.oasispunta.MelmetroVettori.SegnalaActivity;
import com.melraren.oasispunta.MelmetroVettori.VettoriArticoliMovimento;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.core.AppConfig;
import app.core.Sortable;
import app.delivery.Movement;
import app.delivery.MovementRegistry;
import standin.StandInServer;

/** VETTORI GEST. DDT: the carrier's DDTs, from the login screen behind the licence. */
@RunWith(FreshStart.class)
@Config(qualifiers = "w400dp-h1400dp")
public class VettoriTest {
    /**
     * Started in start() and stopped in stop(); call() reads its port to reach it over HTTP.
     */
    StandInServer server;
    MainActivity main;

    @Before
    public void start() {
        // Runs before each test in a fixed order: server, then the launched MainActivity, then the
        // preferences with operator MARIO and warehouse 001, which the opening test finds on
        // screen.
        server = Screens.startServer();
        main = (MainActivity) Screens.launch();
        // commit() writes synchronously, so the values are stored before any test step reads them.
        Context ctx = Screens.context();
        ctx.getSharedPreferences(ctx.getString(R.string.sp_name), 0).edit()
                .putString("Username", "MARIO").putString("Magazzino", "001").commit();
    }

    @After
    public void stop() {
        // @After runs even when the test fails, so the server is always stopped and the next test
        // starts its own.
        server.stop();
    }

    /** Opens the procedure as a granted licence does, and the screen it starts. */
    SceltaDTTVettori open() {
        // Setting currentUser to the procedure name and calling retrieveParameters makes
        // MainActivity start the next screen, which is asserted to be SceltaDTTVettori.
        AppConfig.currentUser = new Sortable("VETTORI GEST. DDT");
        MainActivity.retrieveParameters(main);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SceltaDTTVettori.class.getName(), started.getComponent().getClassName());
        // setup() drives the activity built from the captured intent through create, start and
        // resume, so its lists and counters begin loading.
        SceltaDTTVettori vettori = Robolectric.buildActivity(SceltaDTTVettori.class, started).setup().get();
        // Waits for two things: the prepared list in its initial order, 1002 then 1001, and an
        // in-delivery counter that no longer reads 0. Tests therefore start from loaded lists and
        // counters.
        assertTrue(Screens.waitFor(() -> ids().equals("1002 1001") && !vettori.inDeliveryButton.getText().toString().equals("0")));
        return vettori;
    }

    /** The ids of the listed DDTs, in the order shown. */
    static String ids() {
        // Joins with single spaces in registry order, so an empty registry gives "", which tests
        // use to check an emptied list.
        List<String> ids = new ArrayList<>();
        for (Movement m : MovementRegistry.movements) {
            ids.add(m.id);
        }
        return String.join(" ", ids);
    }

    static String text(Activity activity) {
        return Screens.screenText(activity);
    }

    /** Taps the row of the DDT, as the operator ticks it. */
    static void tap(SceltaDTTVettori vettori, String id) {
        row(vettori, id).itemView.performClick();
    }

    static androidx.recyclerview.widget.RecyclerView.ViewHolder row(SceltaDTTVettori vettori, String id) {
        // findViewHolderForAdapterPosition returns null until the row is laid out, so this waits
        // for it first. The wait's result is ignored, so the return can still be null if the row
        // never appears.
        Screens.waitFor(() -> vettori.movementList.findViewHolderForAdapterPosition(position(id)) != null);
        return vettori.movementList.findViewHolderForAdapterPosition(position(id));
    }

    /**
     * Assumes the registry index equals the adapter position. An id that is not listed throws
     * AssertionError carrying the id, which fails the test.
     */
    static int position(String id) {
        for (int i = 0; i < MovementRegistry.movements.size(); i++) {
            if (MovementRegistry.movements.get(i).id.equals(id)) {
                return i;
            }
        }
        throw new AssertionError(id);
    }

    /** Answers the dialog shown last with its button (BUTTON_POSITIVE SI, BUTTON_NEGATIVE NO). */
    static String answer(int button) {
        Screens.waitFor(() -> true);
        // The message is read before the click, and the method returns it so tests can check which
        // question was asked.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = String.valueOf(shadowOf(dialog).getMessage());
        dialog.getButton(button).performClick();
        // reset() clears Robolectric's record of the latest dialog, so the next answer() reads the
        // dialog shown after this one and does not click this one again.
        ShadowAlertDialog.reset();
        Screens.waitFor(() -> true);
        return message;
    }

    static void search(SceltaDTTVettori vettori, String text) {
        // Sends a full Enter press, down then up, after setting the text, the way a keyboard or a
        // scanner in keyboard mode would.
        vettori.searchField.setText(text);
        vettori.searchField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        vettori.searchField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void opensWithTheOperatorsDdtsToPickUpAndTheCounters() {
        SceltaDTTVettori vettori = open();
        String screen = text(vettori);
        assertTrue(screen, screen.contains("MARIO"));
        assertTrue(screen, screen.contains("Magazzino: 001"));
        assertTrue(screen, screen.contains("102 - 10/12/2026 - DDT-102"));
        assertTrue(screen, screen.contains("BAR ROMA SNC"));
        assertTrue(screen, screen.contains("ROMA (RM)"));
        assertTrue(screen, screen.contains(" DA PRELEVARE "));
        // The counters read prepared 2, in delivery 2, delivered 1. The screen opens in the
        // pick-up mode, shown by DA PRELEVARE and the PRELEVA button.
        assertEquals("2", vettori.preparedButton.getText().toString());
        assertEquals("2", vettori.inDeliveryButton.getText().toString());
        assertEquals("1", vettori.deliveredButton.getText().toString());
        assertEquals("PRELEVA", vettori.mainButton.getText().toString());
    }

    /** Switches mode with the counter button, as the operator does, and waits for the list. */
    static void show(SceltaDTTVettori vettori, View counter, String ids) {
        counter.performClick();
        // The current ids are the assertion message, so a timeout shows what the list held
        // instead.
        assertTrue(ids(), Screens.waitFor(() -> ids().equals(ids)));
    }

    /** A call to the server as another device would make it. */
    String call(String path) throws IOException {
        // Opens the path on loopback at the server's port and reads the whole body as UTF-8.
        // Try-with-resources closes the stream even when reading fails.
        try (InputStream in = new URL("http://127.0.0.1:" + server.port() + path).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void addsADdtByTypingOrScanning() {
        SceltaDTTVettori vettori = open();
        // DDT-106 is added in state -1, so it joins the prepared list at the top and the prepared
        // counter goes from 2 to 3.
        search(vettori, "DDT-106");
        assertTrue(Screens.shows(vettori, "Aggiunto in lista movimento [DDT-106] con stato [-1]"));
        assertTrue(Screens.waitFor(() -> ids().equals("1006 1002 1001") && vettori.preparedButton.getText().toString().equals("3")));

        // on a device with a camera, the camera opens again two seconds after the DDT is added
        shadowOf(vettori.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // With the camera feature reported, the scan button opens ScannerClass for a result. The
        // scanned text is then handed back under the SCAN_RESULT extra.
        vettori.scanButton.performClick();
        ShadowActivity.IntentForResult camera = shadowOf(vettori).getNextStartedActivityForResult();
        assertEquals(ScannerClass.class.getName(), camera.intent.getComponent().getClassName());
        shadowOf(vettori).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "DDT-107"));
        // DDT-107 is already in state 0, so the screen moves to in-delivery mode 1, lists 1007
        // 1004 1003 and relabels the main button CONSEGNA.
        assertTrue(Screens.shows(vettori, "Aggiunto in lista movimento [DDT-107] con stato [0]"));
        BooleanSupplier cameraOpen = () -> shadowOf(vettori).peekNextStartedActivityForResult().intent.getComponent().getClassName().equals(ScannerClass.class.getName());
        // The camera must not reopen at once; the next line then waits until it does.
        assertFalse(cameraOpen.getAsBoolean());
        assertTrue(Screens.waitFor(cameraOpen));
        assertTrue(Screens.waitFor(() -> ids().equals("1007 1004 1003")));
        assertEquals(1, vettori.mode);
        assertEquals("CONSEGNA", vettori.mainButton.getText().toString());
    }

    @Test
    public void anEmptyUnknownOrListedDdtIsRefused() {
        SceltaDTTVettori vettori = open();
        // An empty search is refused locally with an error on the field, and no message is shown.
        search(vettori, "");
        assertEquals("Campo Vuoto!", String.valueOf(vettori.searchField.getError()));
        search(vettori, "DDT-999");
        assertTrue(Screens.shows(vettori, "Errore. Movimento non trovato, consegnato o trasferito da stesso operatore. [DDT-999]"));
        // Another warehouse's DDT, and one the operator has delivered already.
        search(vettori, "DDT-108");
        assertTrue(Screens.shows(vettori, "trasferito da stesso operatore. [DDT-108]"));
        search(vettori, "DDT-105");
        assertTrue(Screens.shows(vettori, "trasferito da stesso operatore. [DDT-105]"));
        search(vettori, "DDT-101");
        // A DDT that is already listed is refused with its own message, and the final check shows
        // that none of these searches changed the list.
        assertTrue(Screens.shows(vettori, "Errore. Movimento già in lista. [DDT-101]"));
        assertEquals("1002 1001", ids());
    }

    @Test
    public void selectsClearsTheSelectionAndEmptiesTheList() {
        SceltaDTTVettori vettori = open();
        // Tapping a row toggles it: two taps select 2 rows, and a second tap on 1002 drops the
        // count to 1. In this mode the tertiary button clears the selection.
        tap(vettori, "1001");
        tap(vettori, "1002");
        assertEquals(2, MovementRegistry.countSelected());
        tap(vettori, "1002");
        assertEquals(1, MovementRegistry.countSelected());
        vettori.tertiaryButton.performClick();
        assertEquals(0, MovementRegistry.countSelected());

        // In pick-up mode the secondary button asks before emptying the list. Confirming leaves
        // ids() as "" and shows the empty label.
        vettori.secondaryButton.performClick();
        assertEquals("Pulire la lista dei movimenti?", answer(AlertDialog.BUTTON_POSITIVE));
        assertEquals("", ids());
        assertEquals(View.VISIBLE, vettori.emptyLabel.getVisibility());
    }

    @Test
    public void picksUpTheSelectedDdt() {
        SceltaDTTVettori vettori = open();
        tap(vettori, "1001");
        vettori.mainButton.performClick();
        // Picking up asks two questions in a row: the general confirmation, then a warning because
        // the list holds a DDT taken by another operator.
        assertEquals("Vuoi prelevare tutti i documenti?", answer(AlertDialog.BUTTON_POSITIVE));
        // DDT-102 is held by another carrier: the screen warns before going on.
        assertEquals("Sono presenti uno o più movimenti presi in carico da altri operatori, sicuro di voler proseguire?", answer(AlertDialog.BUTTON_POSITIVE));
        // The id list in messages ends each id with "|", as in [1001|]. After the change from
        // state -1 to 0 the screen is in delivery mode, with the counter up from 2 to 3.
        assertTrue(Screens.shows(vettori, "Effettuato correttamente cambio di stato dei movimenti [1001|] dallo stato [-1] allo stato [0]"));
        assertTrue(Screens.waitFor(() -> ids().equals("1004 1003 1001") && vettori.inDeliveryButton.getText().toString().equals("3")));
        assertEquals("CONSEGNA", vettori.mainButton.getText().toString());
    }

    @Test
    public void aDdtOfAnotherCarrierIsNotDeliveredButTakenOverOnPickUp() {
        SceltaDTTVettori vettori = open();
        search(vettori, "DDT-107");
        assertTrue(Screens.waitFor(() -> ids().equals("1007 1004 1003")));
        // DDT-107 is in delivery for another carrier, so trying to deliver it gives a warning and
        // not a state change.
        tap(vettori, "1007");
        vettori.mainButton.performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(Screens.shows(vettori, "in consegna con altri operatori"));

        show(vettori, vettori.preparedButton, "1002 1001");
        tap(vettori, "1002");
        vettori.mainButton.performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        // The second answer confirms the other-operator warning. Picking up 1002 then moves it
        // from carrier LUCIA to MARIO and adds it to the in-delivery list.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(Screens.shows(vettori, "Effettuato correttamente cambio di vettore sui movimenti [1002|] dal vettore [LUCIA] al vettore [MARIO]"));
        assertTrue(Screens.waitFor(() -> ids().equals("1007 1004 1003 1002")));
    }

    @Test
    public void aStateChangeTheServerRefusesIsReported() throws IOException {
        SceltaDTTVettori vettori = open();
        // Meanwhile another carrier picks DDT-101 up.
        call("/AndroidMelmetroVettori.svc/ChangeState?Movimenti=1001%7C&HostName=X&Operatore=LUCIA&Magazzino=001&Stato=-1");
        tap(vettori, "1001");
        vettori.mainButton.performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(Screens.shows(vettori, "Errore nel cambio di stato. [1001|]"));
    }

    @Test
    public void deliversEveryDdtOfTheSameDestination() {
        SceltaDTTVettori vettori = open();
        show(vettori, vettori.inDeliveryButton, "1004 1003");
        // With nothing selected, delivery still asks for confirmation and only then reports that
        // nothing is selected.
        vettori.mainButton.performClick();
        assertEquals("Vuoi Confermare la consegna per i documenti selezionati?", answer(AlertDialog.BUTTON_POSITIVE));
        assertTrue(Screens.shows(vettori, "Errore. Nessun movimento selezionato."));

        tap(vettori, "1003");
        vettori.mainButton.performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        // Selecting 1003 alone brings a second question naming 2 deliveries for the same
        // destination. Confirming delivers 1003 and 1004 together, leaving the in-delivery list
        // empty and raising the delivered counter from 1 to 3.
        assertEquals("Sono presenti più consegne per lo stesso cliente/destinazione [2], vuoi consegnare tutto?", answer(AlertDialog.BUTTON_POSITIVE));
        assertTrue(Screens.shows(vettori, "dallo stato [0] allo stato [1]"));
        assertTrue(Screens.waitFor(() -> ids().isEmpty() && vettori.deliveredButton.getText().toString().equals("3")));
        show(vettori, vettori.deliveredButton, "1005 1004 1003");
        assertTrue(text(vettori).contains(" CONSEGNATO "));
    }

    @Test
    public void transfersTheSelectedDdt() {
        SceltaDTTVettori vettori = open();
        show(vettori, vettori.inDeliveryButton, "1004 1003");
        tap(vettori, "1003");
        // In delivery mode the confirm button transfers. 1003 leaves the list and then appears
        // among the delivered ones marked TRASFERITO.
        vettori.confirmButton.performClick();
        assertEquals("Sicuro di voler trasferire i movimenti selezionati?", answer(AlertDialog.BUTTON_POSITIVE));
        assertTrue(Screens.shows(vettori, "Movimenti trasferiti con successo [1003|] [MARIO]"));
        assertTrue(Screens.waitFor(() -> ids().equals("1004")));
        show(vettori, vettori.deliveredButton, "1005 1003");
        assertTrue(text(vettori).contains(" TRASFERITO "));
    }

    @Test
    public void reportsAProblemOnTheSelectedDdt() {
        SceltaDTTVettori vettori = open();
        show(vettori, vettori.inDeliveryButton, "1004 1003");
        tap(vettori, "1004");
        // In delivery mode the secondary button reports a problem. After confirmation it starts
        // SegnalaActivity for a result, with the selected ids as ListaMov.
        vettori.secondaryButton.performClick();
        assertEquals("Sicuro di voler segnalare i movimenti selezionati?", answer(AlertDialog.BUTTON_POSITIVE));
        ShadowActivity.IntentForResult started = shadowOf(vettori).getNextStartedActivityForResult();
        assertEquals("1004|", started.intent.getStringExtra("ListaMov"));
        SegnalaActivity segnala = Robolectric.buildActivity(SegnalaActivity.class, started.intent).setup().get();
        // The spinner holds 3 entries once loaded, and choosing entry 1 sets the report text to
        // INDIRIZZO ERRATO before it is confirmed.
        assertTrue(Screens.waitFor(() -> segnala.spinner.getCount() == 3));
        segnala.spinner.setSelection(1);
        Screens.waitFor(() -> "INDIRIZZO ERRATO".equals(segnala.message));
        segnala.confirmButton.performClick();
        assertTrue(Screens.waitFor(segnala::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(segnala).getResultCode());

        // Robolectric records the started activity but does not route its result back, so the OK
        // result is handed to the carrier screen by hand.
        shadowOf(vettori).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(Screens.shows(vettori, "Segnalazione inviata."));
        // After the report the screen is in mode 2, where 1004 is listed with 1005 and shows the
        // reason.
        assertTrue(Screens.waitFor(() -> ids().equals("1005 1004")));
        assertEquals(2, vettori.mode);
        assertTrue(text(vettori).contains("INDIRIZZO ERRATO"));
    }

    @Test
    public void aReportNeedsItsTextAndCancelSendsNothing() {
        SceltaDTTVettori vettori = open();
        Intent intent = new Intent(vettori, SegnalaActivity.class).putExtra("ListaMov", "1003|");
        SegnalaActivity segnala = Robolectric.buildActivity(SegnalaActivity.class, intent).setup().get();
        assertTrue(Screens.waitFor(() -> segnala.spinner.getCount() == 3));
        // Entry 2 shows a free-text field. Confirming with it empty sets an error on the field and
        // keeps the activity open.
        segnala.spinner.setSelection(2);
        assertTrue(Screens.waitFor(() -> segnala.inputLayout.getVisibility() == View.VISIBLE));
        segnala.confirmButton.performClick();
        assertEquals("Il campo non puo essere vuoto", String.valueOf(segnala.inputLayout.getError()));
        assertFalse(segnala.isFinishing());

        segnala.inputField.setText("Cancello chiuso");
        // Cancel finishes with RESULT_CANCELED even though text was typed. The unchanged
        // in-delivery list shows that nothing was sent.
        segnala.cancelButton.performClick();
        assertTrue(segnala.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(segnala).getResultCode());
        show(vettori, vettori.inDeliveryButton, "1004 1003");
    }

    @Test
    public void cancelsADelivery() {
        SceltaDTTVettori vettori = open();
        show(vettori, vettori.deliveredButton, "1005");
        // With no row selected, cancelling a delivery only shows a message. With 1005 selected, it
        // asks, returns 1005 to the in-delivery list and switches to mode 1.
        vettori.secondaryButton.performClick();
        assertTrue(Screens.shows(vettori, "Nessun movimento selezionato"));
        tap(vettori, "1005");
        vettori.secondaryButton.performClick();
        assertEquals("Vuoi Confermare l'annullamento della consegna per i documenti selezionati?", answer(AlertDialog.BUTTON_POSITIVE));
        assertTrue(Screens.shows(vettori, "Consegna movimento Annullata [1005|][MARIO]"));
        assertTrue(Screens.waitFor(() -> ids().equals("1005 1004 1003")));
        assertEquals(1, vettori.mode);
    }

    /** Opens the row's menu and picks the item with the title, as the operator does. */
    static void menu(SceltaDTTVettori vettori, String id, String title) {
        // The reset ensures the latest dialog read next is the menu opened by the row's extra
        // view, not an earlier one.
        ShadowAlertDialog.reset();
        ((app.adapter.DetailedHolder) row(vettori, id)).extraView.performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        List<String> titles = new ArrayList<>();
        // Reads each title from the menu's list adapter, whose items are MenuItem objects, then
        // clicks the matching index. A missing title fails with the full list as the message.
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++) {
            titles.add(String.valueOf(((android.view.MenuItem) menu.getListView().getAdapter().getItem(i)).getTitle()));
        }
        assertTrue(titles.toString(), titles.contains(title));
        shadowOf(menu).clickOnItem(titles.indexOf(title));
        Screens.waitFor(() -> true);
    }

    @Test
    public void showsTheDetailsOfADdt() {
        SceltaDTTVettori vettori = open();
        menu(vettori, "1001", "Visualizza");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String details = String.valueOf(shadowOf(dialog).getMessage());
        // The details dialog shows the document and number, the customer, the city and street, and
        // a phone number.
        assertTrue(details, details.contains("VEN 1001 - 101"));
        assertTrue(details, details.contains("BAR ROMA SNC"));
        assertTrue(details, details.contains("ROMA - VIA APPIA 12"));
        assertTrue(details, details.contains("333 1112223"));
    }

    /** Long-presses the row and drags it down by rows, as the operator's finger does. */
    static void drag(SceltaDTTVettori vettori, String id, float rows) {
        View item = row(vettori, id).itemView;
        float x = item.getWidth() / 2f;
        // The drag starts at the centre of the row, measured in the list's coordinates.
        float y = item.getTop() + item.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        vettori.movementList.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding still for one second of looper time lets the long press fire before any
        // movement, which is what starts the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Ten moves 20 ms apart cover the distance in equal steps. For example, with a row 100 px
        // high and rows 1.2, the finger goes to y+12, y+24 and so on up to y+120, where it lifts.
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            vettori.movementList.dispatchTouchEvent(MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + item.getHeight() * rows * i / 10f, 0));
        }
        vettori.movementList.dispatchTouchEvent(MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + item.getHeight() * rows, 0));
        Screens.waitFor(() -> true);
    }

    @Test
    public void reordersFromTheMenuOrByDraggingAndTheServerKeepsTheOrder() {
        SceltaDTTVettori vettori = open();
        // Sposta in Cima puts 1001 first in the prepared list, and the drag moves 1004 below 1003
        // in the in-delivery list.
        menu(vettori, "1001", "Sposta in Cima");
        assertEquals("1001 1002", ids());
        show(vettori, vettori.inDeliveryButton, "1004 1003");
        drag(vettori, "1004", 1.2f);
        assertEquals("1003 1004", ids());
        // Switching away and back reloads each list, and both keep their new order.
        show(vettori, vettori.preparedButton, "1001 1002");
        show(vettori, vettori.inDeliveryButton, "1003 1004");
    }

    @Test
    public void removesOnlyADdtStillToPickUp() {
        SceltaDTTVettori vettori = open();
        // Rimuovi drops a DDT in state -1 from the list. For 1003, in state 0, it is refused with
        // a message and the list stays the same.
        menu(vettori, "1002", "Rimuovi");
        assertEquals("1001", ids());
        show(vettori, vettori.inDeliveryButton, "1004 1003");
        menu(vettori, "1003", "Rimuovi");
        assertTrue(Screens.shows(vettori, "Lo stato del movimento non ne consente la cancellazione. [1003] [0]"));
        assertEquals("1004 1003", ids());
    }

    @Test
    public void showsTheContentOfADdt() {
        SceltaDTTVettori vettori = open();
        show(vettori, vettori.deliveredButton, "1005");
        tap(vettori, "1005");
        // In delivered mode the tertiary button opens the selected DDT's content, passing its id
        // as MovID.
        vettori.tertiaryButton.performClick();
        Intent started = shadowOf(vettori).getNextStartedActivity();
        assertEquals("1005", started.getStringExtra("MovID"));
        VettoriArticoliMovimento content = Robolectric.buildActivity(VettoriArticoliMovimento.class, started).setup().get();
        assertTrue(Screens.waitFor(() -> content.articles.size() == 2));
        assertTrue(Screens.waitFor(() -> text(content).contains("FAR-00025 (MARIO)")));
        String screen = text(content);
        assertTrue(screen, screen.contains("8001234500011 - FARINA TIPO 00 KG 25"));
        // Either decimal separator is accepted, since the amount's format follows the locale.
        assertTrue(screen, screen.contains("2,50") || screen.contains("2.50"));
        content.closeButton.performClick();
        assertTrue(content.isFinishing());

        // DDT 1004 has no valid articles, so its content screen shows a message instead of rows.
        Intent empty = new Intent(vettori, VettoriArticoliMovimento.class).putExtra("MovID", "1004");
        VettoriArticoliMovimento none = Robolectric.buildActivity(VettoriArticoliMovimento.class, empty).setup().get();
        assertTrue(Screens.shows(none, "Nessun Articolo valido nel documento."));
    }

    @Test
    public void exitsAfterAskingAndNotOnBack() {
        SceltaDTTVettori vettori = open();
        // Back does not close the screen. Only the list button, after a confirmed question,
        // finishes it.
        vettori.onBackPressed();
        assertFalse(vettori.isFinishing());
        vettori.listButton.performClick();
        assertEquals("Sicuro di voler uscire?", answer(AlertDialog.BUTTON_POSITIVE));
        assertTrue(vettori.isFinishing());
    }
}
