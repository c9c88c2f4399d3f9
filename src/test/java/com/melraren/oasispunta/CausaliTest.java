/*
 * Drives the CREAZIONE CAUSALI procedure end to end under Robolectric, against a StandInServer
 * started fresh for each test and stopped after it. open sets company parameters on the server,
 * launches the login screen and hands over to reopen. reopen stores the warehouse, starts the
 * tabbed screen for a result and keeps its header and article fragments in fields that the other
 * helpers share. A test then goes through header, read, send and button clicks, and checks what
 * the screens show and which rows the server holds. The Registry's static selections carry the
 * choices between the fragments, and returns hands a finished tabbed screen back to the login
 * screen.
 */
package com.melraren.oasispunta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.melraren.oasispunta.Screens.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import app.core.AppConfig;
import app.core.Sortable;
import app.handlers.ArticleMovementFragment;
import app.handlers.CausaleHeaderFragment;
import app.handlers.Registry;
import standin.StandInServer;

/** CREAZIONE CAUSALI: a stock movement by causale, from the login screen to its result. */
@RunWith(FreshStart.class)
public class CausaliTest {
    /**
     * Started before each test; every helper reads its rows or sets its parameters through it.
     */
    StandInServer server;
    MainActivity main;
    /**
     * The tabbed screen's start request, kept so returns can answer it with the same request code.
     */
    ShadowActivity.IntentForResult started;
    /**
     * Kept beside tabs so returns can take the screen through pause, stop and destroy.
     */
    ActivityController<TabbedActivity> tabsController;
    TabbedActivity tabs;
    CausaleHeaderFragment header;
    ArticleMovementFragment form;

    @Before
    public void startServer() {
        server = Screens.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Starts the program with these company parameters and warehouse, and opens the procedure as a granted licence does. */
    void open(String warehouse, String... parameters) {
        // Parameters come as name, value pairs: ("G_LOCA", "1") sets one parameter; an odd count
        // would read past the array's end.
        for (int i = 0; i < parameters.length; i += 2) {
            server.setParameter(parameters[i], parameters[i + 1]);
        }
        main = (MainActivity) Screens.launch();
        // Waits until the procedure spinner holds more than one entry before going on.
        assertTrue(waitFor(() -> main.procedureSpinner.getCount() > 1));
        reopen(warehouse);
    }

    /** Opens the procedure again from the same login screen, for this warehouse. */
    void reopen(String warehouse) {
        // commit writes synchronously, so retrieveParameters below reads the warehouse just
        // stored.
        main.getSharedPreferences(main.getString(R.string.sp_name), 0).edit().putString("Magazzino", warehouse).commit();
        AppConfig.currentUser = new Sortable("CREAZIONE CAUSALI");
        MainActivity.retrieveParameters(main);
        // retrieveParameters starts the tabbed screen for a result; Robolectric only records the
        // start, so the test builds that screen itself from the recorded intent.
        started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(4, started.requestCode);
        tabsController = Robolectric.buildActivity(TabbedActivity.class, started.intent).setup();
        tabs = tabsController.get();
        header = tabs.causalHeaderFragment;
        form = tabs.causalFragment;
        // Waits until the causali are loaded and Registry.selectedCausale is the cached row at the
        // spinner's current position, so every later step starts from a matching selection.
        assertTrue(waitFor(() -> header.causaleSpinner.getCount() > 0
                && Registry.selectedCausale == Registry.rowCache.get(header.causaleSpinner.getSelectedItemPosition())));
    }

    /** Header: causale at this position, a destination found by text, a document reference; then CONFERMA. */
    void header(int causale, String search, String docRef) {
        header.causaleSpinner.setSelection(causale);
        // Selecting a spinner position is expected to set Registry.selectedCausale to the row
        // cached at that same position.
        assertTrue(waitFor(() -> Registry.selectedCausale == Registry.rowCache.get(causale)));
        header.destinationSearch.setText(search);
        // The search text fills the suggestions asynchronously; completion is only possible once
        // the adapter holds at least one.
        assertTrue(waitFor(() -> header.destinationSearch.getAdapter() != null && header.destinationSearch.getAdapter().getCount() > 0));
        // List selection 0 completes with the first suggestion, so the search text must match the
        // wanted unit first.
        header.destinationSearch.setListSelection(0);
        header.destinationSearch.performCompletion();
        assertTrue(waitFor(() -> Registry.selectedDestination != null && Registry.selectedDestination.destination != null));
        header.searchInput.setText(docRef);
        header.confirmButton.performClick();
        waitFor(() -> true);
    }

    /**
     * Sends a full key press, down then up, so a listener acting on either action sees Enter; this
     * is how the form's Enter chain is driven from field to field.
     */
    static void enter(View view) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /** Reads an article on tab 1 as the keyboard wedge does, and waits for its stock. */
    void read(String code) {
        form.articleEdit.setText(code);
        enter(form.articleEdit);
        // Both conditions are needed, since the article being set does not alone show that its
        // stock is on screen; the code is the failure message.
        assertTrue(code, waitFor(() -> form.article != null && form.stockLayout.getVisibility() == View.VISIBLE));
    }

    /** Types a quantity and presses Enter on it. */
    void send(String quantity) {
        // What Enter on the quantity does next depends on the article: focus moves to the source
        // shelf when the shelf fields show, to the IMEI field when IMEIs are mandatory, otherwise
        // the quantity is sent.
        form.quantityEdit.setText(quantity);
        enter(form.quantityEdit);
    }

    /** Waits until the tab screen shows the text. */
    void see(String text) {
        // Screens.shows does the waiting; on failure the whole screen text is the message, so the
        // missing text can be compared with what was shown.
        assertTrue(Screens.screenText(tabs), Screens.shows(tabs, text));
    }

    static Dialog dialog() {
        // Returns the most recent dialog once one is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    static void yes(Dialog dialog) {
        // button1 is the Android id of an alert dialog's positive button.
        dialog.findViewById(android.R.id.button1).performClick();
    }

    /** The movement that the store holds under this id, or null. */
    @SuppressWarnings("unchecked")
    Map<String, Object> movement(String movId) {
        // The double cast turns the server's rows into maps; the scan returns the first row whose
        // MovID equals the id, compared as strings such as "5001".
        for (Map<String, Object> row : (List<Map<String, Object>>) (List<?>) server.rowsOf("creamov_movimenti")) {
            if (row.get("MovID").equals(movId)) {
                return row;
            }
        }
        return null;
    }

    /** Ends the finished tabbed screen and hands its result back to the login screen, as the system does, and waits for its message there. */
    void returns(String text) {
        // The screen must already have finished, or there is no result to hand back.
        assertTrue(tabs.isFinishing());
        // a reply still on its way would show its message on the destroyed screen
        app.almelio.AppUtils.requestQueue.cancelAll(request -> true);
        // Taking the screen to destroyed mirrors the system ending it before the login screen gets
        // its result.
        tabsController.pause().stop().destroy();
        // Robolectric does not route results between screens built separately, so onActivityResult
        // is called directly with the request code and the tabbed screen's result code and data.
        main.onActivityResult(started.requestCode, shadowOf(tabs).getResultCode(), shadowOf(tabs).getResultIntent());
        assertTrue(Screens.screenText(main), Screens.shows(main, text));
    }

    @Test
    public void startShowsTheSessionAndTheWarehouseCausali() {
        open("001");
        // The device's MAC address, stored in preferences, is the session id that the start
        // message shows; it must not be empty for the check below to mean anything.
        String mac = main.getSharedPreferences(main.getString(R.string.sp_name), 0).getString("MacAddress", "");
        assertFalse(mac.isEmpty());
        see("Inizio Creazione Movimenti da Melmetro Confermato ID Sessione: [" + mac + "]");
        // Warehouse 001 offers exactly these two causali in this order, so in the tests below
        // position 0 is VEN and position 1 is TRA.
        assertEquals(2, header.causaleSpinner.getCount());
        assertEquals("VEN - VENDITA A CLIENTE", header.causaleSpinner.getItemAtPosition(0));
        assertEquals("TRA - TRASFERIMENTO TRA MAGAZZINI", header.causaleSpinner.getItemAtPosition(1));
    }

    @Test
    public void headerChoosesCausaleDestinationAndDocument() {
        open("001");
        // "ross" completes to unit C001 with destination 001; after CONFERMA the causale and the
        // destination are locked and the pager moves to the articles tab at index 1.
        header(0, "ross", "DDT-7");
        assertEquals("C001", Registry.selectedDestination.code);
        assertEquals("001", Registry.selectedDestination.destination);
        assertEquals("001 - ROSSI FORNITURE SRL", header.destinationSpinner.getSelectedItem());
        assertFalse(header.destinationSearch.isEnabled());
        assertFalse(header.causaleSpinner.isEnabled());
        assertEquals(1, tabs.viewPager.getCurrentItem());
        see("Pronto per la lettura degli articoli! [VEN] [C001]");
        // The reset clears the chosen destination and unlocks its search.
        header.resetButton.performClick();
        assertNull(Registry.selectedDestination);
        assertTrue(header.destinationSearch.isEnabled());
        // CONFERMA with no destination chosen goes on to the articles
        header.confirmButton.performClick();
        see("Pronto per la lettura degli articoli! [VEN] []");
    }

    @Test
    public void readAnArticleAndSendQuantitiesThroughTheEnterChain() {
        // With G_LOCA at 1 the article form shows the source and destination shelf fields, checked
        // below.
        open("001", "G_LOCA", "1");
        // Causale 1 is TRA; "depo" completes to the unit that the movement later stores as
        // CodiceUnitaD 002.
        header(1, "depo", "TR-1");
        read("CAVO-USB-C-1M");
        assertEquals("CAVO-USB-C-1M", form.codeView.getText().toString());
        assertEquals(View.VISIBLE, form.sourceShelfGrid.getVisibility());
        // Enter on the quantity moves focus to the source shelf, Enter there to the destination
        // shelf, and Enter there sends the row.
        send("3");
        assertTrue(form.sourceShelfEdit.hasFocus());
        form.sourceShelfEdit.setText("S01");
        enter(form.sourceShelfEdit);
        assertTrue(form.destShelfEdit.hasFocus());
        form.destShelfEdit.setText("D07");
        enter(form.destShelfEdit);
        // The first sent row creates movement 5001; the header then shows its id and CONFERMA
        // turns into SALVA.
        see("su articolo [CAVO-USB-C-1M] su IDMov [5001]");
        assertEquals("ID Movimento: 5001", header.movementView.getText().toString());
        assertEquals("SALVA", header.confirmButton.getText().toString());
        Map<String, Object> movement = movement("5001");
        assertEquals("TRA", movement.get("Causale"));
        assertEquals("002", movement.get("CodiceUnitaD"));
        assertEquals("TR-1", movement.get("RifDoc"));

        // the second quantity goes to the same movement, and the article shows what it holds
        read("A100");
        // A100 reads as CAVO-USB-C-1M, the same article, and its quantity view starts with the 3
        // already sent.
        assertTrue(form.quantityView.getText().toString().startsWith("3"));
        // -1 and +1 step a decimal quantity
        form.quantityEdit.setText("1.5");
        // clearButton takes one off, so 1.5 gives 0.50, and pickButton adds one back, giving 1.50;
        // both are shown with two decimals.
        form.clearButton.performClick();
        assertEquals("0.50", form.quantityEdit.getText().toString());
        form.pickButton.performClick();
        assertEquals("1.50", form.quantityEdit.getText().toString());
        form.quantityEdit.setText("2");
        form.sourceShelfEdit.setText("S01");
        form.destShelfEdit.setText("D07");
        // decrementButton sends what is typed, quantity 2 with both shelves, and the form drops
        // its article once the server answers.
        form.decrementButton.performClick();
        assertTrue(waitFor(() -> form.article == null));
        // Both sends went to one movement and one row: 3 plus 2 gives a quantity of 5.
        assertEquals(1, server.rowsOf("creamov_movimenti").size());
        assertEquals(5.0, ((Number) ((Map<?, ?>) server.rowsOf("creamov_righe").get(0)).get("mmrQuantita")).doubleValue(), 0);
    }

    @Test
    public void imeisAndBarcodesOfAnArticle() {
        open("001");
        header(0, "bianchi", "");
        read("A200");
        // Mandatory IMEIs change the Enter chain: Enter on the quantity moves to the IMEI field
        // instead of sending.
        assertEquals("Stato Imei: Obbligatorio", form.imeiStatusView.getText().toString());
        // the first IMEI through the form's Enter chain: quantity, then IMEI, then sent
        send("1");
        assertTrue(form.imeiEdit.hasFocus());
        form.imeiEdit.setText("356938035643801");
        enter(form.imeiEdit);
        see("su articolo [SMARTPHONE-X5] su IDMov [5001] con imei [356938035643801]");

        // the next ones from the IMEI screen, which lists the movement's IMEIs of the article
        read("A200");
        // With the article read, confirmButton opens ActivityAddImeiBarcode for a result, listing
        // the IMEIs already stored for this movement and article.
        form.confirmButton.performClick();
        ShadowActivity.IntentForResult next = shadowOf(tabs).getNextStartedActivityForResult();
        assertEquals(ActivityAddImeiBarcode.class.getName(), next.intent.getComponent().getClassName());
        ActivityAddImeiBarcode imeis = Robolectric.buildActivity(ActivityAddImeiBarcode.class, next.intent).setup().get();
        assertTrue(waitFor(() -> imeis.headerText.getText().toString().contains("Imei Inseriti: 1")));
        imeis.imeiInput.setText("356938035643809");
        imeis.okButton.performClick();
        assertTrue(waitFor(() -> imeis.headerText.getText().toString().contains("Imei Inseriti: 2")));
        // Index 1 is the second IMEI in the list, the one just added.
        assertEquals("356938035643809", ((app.core.ImeiItem) imeis.scannedImeis.get(1)).imei);
        // the same IMEI again is refused by the server
        imeis.imeiInput.setText("356938035643809");
        imeis.okButton.performClick();
        assertTrue(Screens.shows(imeis, "Inserimento quantità fallito [1] su articolo [A200]"));
        // The refused duplicate leaves the server with the two IMEIs stored before it.
        assertEquals(2, server.rowsOf("creamov_imei").size());
        imeis.closeButton.performClick();
        // Closing the IMEI screen also clears the form's barcodeActivity and its article.
        assertNull(form.barcodeActivity);
        assertNull(form.article);

        // a barcode added to an article then finds it
        read("A101");
        // autoButton opens the same screen in its barcode mode, recognised by its header text.
        form.autoButton.performClick();
        next = shadowOf(tabs).getNextStartedActivityForResult();
        ActivityAddImeiBarcode barcodes = Robolectric.buildActivity(ActivityAddImeiBarcode.class, next.intent).setup().get();
        assertTrue(waitFor(() -> barcodes.headerText.getText().toString().contains("GESTIONE BARCODE ARTICOLO")));
        barcodes.imeiInput.setText("8001112223334");
        barcodes.okButton.performClick();
        assertTrue(Screens.shows(barcodes, "Barcode aggiunto correttamente."));
        barcodes.closeButton.performClick();
        // The new barcode resolves to A101 through read, the same path as an article code.
        read("8001112223334");
        assertEquals("A101", form.article.code);
    }

    @Test
    public void clearingAnArticleEmptiesItsCheckedQuantity() {
        // G_LOCA at 0 leaves the shelf fields hidden, so a quantity is sent straight from Enter.
        open("001", "G_LOCA", "0");
        header(0, "ross", "");
        // with the automatic switch on, reading the article sends one unit at once
        form.autoQuantitySwitch.setChecked(true);
        form.articleEdit.setText("A100");
        enter(form.articleEdit);
        see("su articolo [CAVO-USB-C-1M] su IDMov [5001]");
        // With the switch off again, read leaves the article on the form, showing the one unit
        // already sent.
        form.autoQuantitySwitch.setChecked(false);
        read("A100");
        assertTrue(form.quantityView.getText().toString().startsWith("1"));
        // incrementButton asks first; once confirmed it zeroes the article's quantity in the
        // movement, and its only row goes away.
        form.incrementButton.performClick();
        yes(dialog());
        see("Azzeramento Quantita Articolo [A100] Riuscito.");
        assertTrue(server.rowsOf("creamov_righe").isEmpty());
    }

    @Test
    public void theRowsTabListsAndFiltersTheMovement() {
        open("001", "XSPUSBAR", "0");
        header(0, "ross", "");
        read("A100");
        send("2");
        // The form drops its article once the row is sent, so waiting for null marks the end of
        // each send.
        assertTrue(waitFor(() -> form.article == null));
        read("A101");
        send("1");
        assertTrue(waitFor(() -> form.article == null));
        // Tab 2 lists the movement's rows, one per article: A100 and A101 give two.
        tabs.tabLayout.getTabAt(2).select();
        assertTrue(waitFor(() -> tabs.causalListFragment.rowsView.getAdapter() != null
                && tabs.causalListFragment.rowsView.getAdapter().getItemCount() == 2));
        // The filter matches the row description, leaving only CAVO USB-C 2 METRI.
        tabs.causalListFragment.searchInput.setText("2 metri");
        assertTrue(waitFor(() -> tabs.causalListFragment.rowsView.getAdapter().getItemCount() == 1));
        see("CAVO USB-C 2 METRI");
        // a row's edit area reads its article again on tab 1; its open area has nothing to open
        assertTrue(waitFor(() -> tabs.causalListFragment.rowsView.findViewHolderForAdapterPosition(0) != null));
        View row = tabs.causalListFragment.rowsView.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.GONE, row.findViewById(R.id.openLayout).getVisibility());
        // The edit area reads the row's article back on the article tab and moves the pager there.
        row.findViewById(R.id.editLayout).performClick();
        assertTrue(waitFor(() -> "CAVO-USB-C-2M".contentEquals(form.codeView.getText()) && form.stockLayout.getVisibility() == View.VISIBLE));
        assertEquals(1, tabs.viewPager.getCurrentItem());
    }

    @Test
    public void savingReturnsTheNewMovementToTheLogin() {
        open("001");
        header(0, "ross", "V-1");
        read("A100");
        send("1");
        // SALVA on the header button shows that the first row has created the movement.
        assertTrue(waitFor(() -> "SALVA".contentEquals(header.confirmButton.getText())));
        tabs.tabLayout.getTabAt(0).select();
        // Pressed on the header tab it saves: the movement's Stato becomes SALVATO and the screen
        // finishes with RESULT_OK.
        header.confirmButton.performClick();
        assertTrue(waitFor(tabs::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(tabs).getResultCode());
        assertEquals("SALVATO", movement("5001").get("Stato"));
        returns("Movimento creato con successo.");
        // The login screen's message carries the new movement id in brackets, and
        // Registry.movementId is emptied for the next work.
        assertTrue(Screens.screenText(main).contains("[5001]"));
        assertEquals("", Registry.movementId);
    }

    @Test
    public void closingDeletesTheMovementAndSuspendingKeepsIt() {
        open("001");
        header(0, "ross", "");
        read("A100");
        send("1");
        assertTrue(waitFor(() -> movement("5001") != null));
        // closeButton asks first and yes confirms; closing deletes movement 5001 from the server.
        header.closeButton.performClick();
        yes(dialog());
        assertTrue(waitFor(tabs::isFinishing));
        assertTrue(waitFor(() -> movement("5001") == null));
        returns("Lavoro Annullato con Successo.");

        // the next work starts free: no movement, no destination, the causale open to choose
        reopen("001");
        assertNull(Registry.selectedDestination);
        assertTrue(header.causaleSpinner.isEnabled());
        header(0, "ross", "");
        read("A100");
        send("1");
        assertTrue(waitFor(() -> movement("5001") != null));
        // Suspending also asks first; it finishes with RESULT_CANCELED and leaves the movement on
        // the server with Stato APERTO.
        header.suspendButton.performClick();
        yes(dialog());
        assertTrue(waitFor(tabs::isFinishing));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(tabs).getResultCode());
        returns("Lavoro Sospeso con Successo.");
        assertEquals("APERTO", movement("5001").get("Stato"));
    }

    @Test
    public void unknownOrAmbiguousTextsAndAWarehouseWithoutCausali() {
        open("001");
        // a unit the server does not know is offered as not found
        header.destinationSearch.setText("zzz");
        assertTrue(waitFor(() -> header.destinationSearch.getAdapter() != null && header.destinationSearch.getAdapter().getCount() == 1));
        assertEquals("zzz - Non Trovato", header.destinationSearch.getAdapter().getItem(0));
        // Offering the not found entry chooses nothing: Registry.selectedDestination stays null.
        assertNull(Registry.selectedDestination);

        header(0, "ross", "");
        // An unmatched article code is reported with the code in brackets.
        form.articleEdit.setText("ZZZ");
        enter(form.articleEdit);
        see("Nessun Articolo Trovato. [ZZZ]");

        // several articles match: the chooser opens on them and its choice is read
        form.articleEdit.setText("CAVO");
        enter(form.articleEdit);
        // Registry.causaliList holds the matching articles here; the wait ends once it holds more
        // than one.
        assertTrue(waitFor(() -> Registry.causaliList.size() > 1));
        ShadowActivity.IntentForResult chooser = shadowOf(tabs).getNextStartedActivityForResult();
        assertEquals(ShowArticoliActivity.class.getName(), chooser.intent.getComponent().getClassName());
        // The chooser answers with result code 3 and the chosen code in ArticoloScelto; A101 then
        // reads as CAVO-USB-C-2M.
        shadowOf(tabs).receiveResult(chooser.intent, 3, new Intent().putExtra("ArticoloScelto", "A101"));
        assertTrue(waitFor(() -> "CAVO-USB-C-2M".contentEquals(form.codeView.getText()) && form.stockLayout.getVisibility() == View.VISIBLE));

        // the camera's code is read as a typed one
        form.sourcePickButton.performClick();
        ShadowActivity.IntentForResult camera = shadowOf(tabs).getNextStartedActivityForResult();
        // sourcePickButton starts the camera for a result with request code 7; the code comes back
        // in the SCAN_RESULT extra and finds CAVO-USB-C-1M.
        assertEquals(7, camera.requestCode);
        shadowOf(tabs).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "8001234599990"));
        assertTrue(waitFor(() -> "CAVO-USB-C-1M".contentEquals(form.codeView.getText()) && form.stockLayout.getVisibility() == View.VISIBLE));

        // The current tabbed screen is finished before reopen builds another one for warehouse
        // 002.
        tabs.finish();
        reopen("002");
        // A warehouse without causali still fills the spinner, with one placeholder entry.
        assertEquals(1, header.causaleSpinner.getCount());
        assertEquals("Nessuna Causale Disponibile", header.causaleSpinner.getItemAtPosition(0));
    }

    @Test
    public void quantitiesBeyondTheStockAndRefusedSavesAreReported() {
        open("001");
        header(0, "ross", "");
        read("A101");
        // 6 is beyond A101's stock: the row is refused and no movement is created.
        send("6");
        see("Errore. Giacenza articolo non sufficiente.");
        assertTrue(server.rowsOf("creamov_movimenti").isEmpty());

        // clearing with no movement yet is refused
        form.incrementButton.performClick();
        yes(dialog());
        see("Azzeramento Quantita Articolo [A101] Non Riuscito.");

        // a movement whose rows were all cleared cannot be saved
        send("2");
        assertTrue(waitFor(() -> form.article == null));
        read("A101");
        form.incrementButton.performClick();
        yes(dialog());
        see("Riuscito.");
        // The refused save keeps the screen open, with the button still enabled and labelled
        // SALVA.
        header.confirmButton.performClick();
        see("senza righe: impossibile salvare.");
        assertFalse(tabs.isFinishing());
        assertTrue(header.confirmButton.isEnabled());
        assertEquals("SALVA", header.confirmButton.getText().toString());
    }
}
