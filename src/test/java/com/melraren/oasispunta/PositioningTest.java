/*
 * Drives the positioning procedure end to end under Robolectric against a StandInServer. Each test
 * first calls start, which loads optional parameter pairs into the server, launches MainActivity
 * and stores warehouse and user in its shared preferences; open then enters the procedure through
 * MainActivity.retrieveParameters. pick works on the first tab and putAway on the second, and the
 * footer title confirms each step before the next one runs. Robolectric does not return results
 * from finished activities, so the tests hand them back with receiveResult or onActivityResult.
 * The static StockState.filter is read after steps to see which movement is current, and dialogs
 * are answered through answer.
 */
package com.melraren.oasispunta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.content.DialogInterface;
import android.widget.EditText;

import com.melraren.oasispunta.Posizionamento.MessageAlert;
import com.melraren.oasispunta.Posizionamento.SceltaPosizionamenti;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import app.core.AppConfig;
import app.core.Sortable;
import app.positioning.PositioningFragment;
import app.positioning.RepositioningFragment;
import app.positioning.RepositioningFragment2;
import app.positioning.StockState;
import standin.StandInServer;

/** POSIZIONAMENTO: the session, the chooser, picks, put-aways, their list and the actions. */
@RunWith(FreshStart.class)
public class PositioningTest {
    /**
     * Set by start and stopped after every test; each test calls start before anything else, so it
     * is set when stop runs.
     */
    StandInServer server;
    MainActivity main;
    /**
     * The device identifier from the preferences, used as HostName when a test adds a connection
     * row for this same device.
     */
    String host;

    @After
    public void stop() {
        server.stop();
    }

    /** Starts the program with the company's parameters given, logged in as MARIO on warehouse 001. */
    void start(String... parameters) {
        server = Screens.startServer();
        // Arguments are read as name/value pairs, so start("XSPULOTT", "1") sets one parameter; an
        // odd count would overrun the array at parameters[i + 1].
        for (int i = 0; i < parameters.length; i += 2) {
            server.setParameter(parameters[i], parameters[i + 1]);
        }
        main = (MainActivity) Screens.launch();
        // Waits for the procedure spinner to hold more than one entry, which shows the main screen
        // has loaded from the server before the preferences are edited.
        assertTrue(Screens.waitFor(() -> main.procedureSpinner.getCount() > 1));
        SharedPreferences prefs = main.getSharedPreferences(main.getString(R.string.sp_name), 0);
        // commit writes synchronously, so warehouse and user are stored before open reads them.
        prefs.edit().putString("Magazzino", "001").putString("Username", "MARIO").commit();
        host = prefs.getString("MacAddress", "");
    }

    /** Opens POSIZIONAMENTO behind the licence, as MainActivity does once it is granted. */
    TabbedActivity open() {
        // The current user must be set before retrieveParameters, which is what launches the
        // tabbed screen for a result.
        AppConfig.currentUser = new Sortable("POSIZIONAMENTO");
        MainActivity.retrieveParameters(main);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Request code 27 is checked here and reused by the tests that pass the tabbed screen's
        // result back through main.onActivityResult(27, ...).
        assertEquals(27, started.requestCode);
        TabbedActivity tabbed = Robolectric.buildActivity(TabbedActivity.class, started.intent).setup().get();
        return tabbed;
    }

    /** The activity the screen started next, built from the intent it sent. */
    <T extends Activity> T next(Activity from, Class<T> type) {
        // A one-element array, because the lambda can only capture effectively final locals.
        Intent[] intent = new Intent[1];
        assertTrue(type.getName(), Screens.waitFor(() -> {
            // Drains the started intents until one names the wanted class; intents for other
            // classes are consumed and dropped, so a later call cannot find them. waitFor retries
            // while the queue is empty.
            for (Intent i = shadowOf(from).getNextStartedActivity(); i != null && intent[0] == null; i = shadowOf(from).getNextStartedActivity()) {
                intent[0] = type.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
            return intent[0] != null;
        }));
        return Robolectric.buildActivity(type, intent[0]).setup().get();
    }

    @Test
    public void enteringOpensTheSessionAndAsksWhichPositioning() {
        start();
        TabbedActivity tabbed = open();
        SceltaPosizionamenti chooser = next(tabbed, SceltaPosizionamenti.class);
        assertNotNull(chooser);
    }

    @Test
    public void aHostBusyInAnotherProcedureIsRefused() {
        start();
        // A connection row for this device on another movement, LP9, makes open refuse: the tabbed
        // screen finishes with code 28, and main shows the message once it gets that result.
        server.addRow("pos_connessioni", Map.of("HostName", host, "IdMov", "LP9", "Stato", "0", "Tipo", "L"));
        TabbedActivity tabbed = open();
        assertTrue(Screens.waitFor(tabbed::isFinishing));
        assertEquals(28, shadowOf(tabbed).getResultCode());
        // Passes the refusal to main by hand, with the request code 27 that open checked.
        main.onActivityResult(27, 28, shadowOf(tabbed).getResultIntent());
        assertTrue(Screens.shows(main, "Dispositivo già connesso alla sessione [LP9]"));
    }

    /** Types the text into the field and presses Enter, as the hardware scanner does. */
    static void enter(EditText field, String text) {
        field.setText(text);
        // Both key-down and key-up are sent, so the field reacts whichever of the two its listener
        // handles.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /** Opens POSIZIONAMENTO and starts a new positioning from the chooser. */
    TabbedActivity openNew() {
        TabbedActivity tabbed = open();
        SceltaPosizionamenti chooser = next(tabbed, SceltaPosizionamenti.class);
        chooser.newButton.performClick();
        assertTrue(chooser.isFinishing());
        // receiveResult finds the pending request from the chooser's intent, so the tabbed
        // screen's onActivityResult runs with that request's code even though the result is
        // RESULT_CANCELED.
        shadowOf(tabbed).receiveResult(chooser.getIntent(), Activity.RESULT_CANCELED, null);
        return tabbed;
    }

    /** Picks the quantity of the article at the shelf on the PREL. tab. */
    void pick(TabbedActivity tabbed, String shelf, String article, String quantity) {
        RepositioningFragment2 prel = tabbed.placementFragment;
        enter(prel.locationInput, shelf);
        // The shelf field turns disabled once the shelf is accepted; waiting for that keeps the
        // article from being typed while the lookup is still pending.
        assertTrue(Screens.waitFor(() -> !prel.locationInput.isEnabled()));
        enter(prel.articleInput, article);
        // The article counts as found at the shelf only when it is selected and its details grid
        // is visible.
        assertTrue(Screens.waitFor(() -> prel.selectedItem != null && prel.gridArticleDetails.isShown()));
        prel.quantityInput.setText(quantity);
        // btnClear is the button that confirms the pick, so it must come after the quantity is
        // set.
        prel.btnClear.performClick();
    }

    @Test
    public void theChooserResumesALoweringAndAcceptsIt() {
        start();
        TabbedActivity tabbed = open();
        SceltaPosizionamenti chooser = next(tabbed, SceltaPosizionamenti.class);
        assertTrue(Screens.shows(chooser, "Abbassamento"));
        // The chooser lists a lowering as source shelf --> destination shelf.
        assertTrue(Screens.screenText(chooser).contains("A01-02 --> C03-01"));
        chooser.recyclerView.getChildAt(0).performClick();
        assertTrue(chooser.isFinishing());
        // Accepting the first row makes P101 the current movement.
        assertEquals("P101", StockState.filter);
        shadowOf(tabbed).receiveResult(chooser.getIntent(), Activity.RESULT_CANCELED, null);
        assertTrue(Screens.shows(tabbed, "Accettato Abbassamento [P101]"));
        assertEquals("Da Prelevare", tabbed.placementFragment.btnLotSearch.getText().toString());
    }

    @Test
    public void aPickOpensTheMovementAndLowersTheStock() {
        // Both tests that type into lotInput start with XSPULOTT set to "1".
        start("XSPULOTT", "1");
        TabbedActivity tabbed = openNew();
        assertTrue(Screens.shows(tabbed, "Posizionamento e Log inizializzati con successo."));
        pick(tabbed, "A01-01", "VITE-M6X20", "5");
        assertTrue(Screens.waitFor(() -> "[Prelievo] VITE-M6X20".equals(tabbed.footerFragment.titleView.getText().toString())));
        assertTrue(Screens.shows(tabbed, "Prelevato Articolo [VITE-M6X20]  da Scaffale [A01-01] per quantità [5]"));
        assertEquals("P2", StockState.filter);
        RepositioningFragment2 prel = tabbed.placementFragment;
        // After a pick the shelf field is enabled again, ready for the next pick.
        assertTrue(prel.locationInput.isEnabled());
        enter(prel.locationInput, "A01-01");
        assertTrue(Screens.waitFor(() -> !prel.locationInput.isEnabled()));
        enter(prel.lotInput, "LT000101");
        // Choosing the lot fills the quantity field with what is left in that lot at the shelf: 45
        // here, after the 5 just picked.
        assertTrue(Screens.waitFor(() -> "45".equals(prel.quantityInput.getText().toString())));
    }

    /** Puts the quantity of the picked article away at the shelf on the RIPO. tab. */
    PositioningFragment putAway(TabbedActivity tabbed, String article, String shelf, String quantity) {
        // Tab 1 is RIPO.; it is selected first so its fragment is showing before any input.
        tabbed.tabLayout.getTabAt(1).select();
        PositioningFragment ripo = tabbed.placementAliasFragment;
        enter(ripo.articleSearchInput, article);
        assertTrue(Screens.waitFor(() -> ripo.selectedItem != null && ripo.detailGrid.isShown()));
        enter(ripo.locationInput, shelf);
        assertTrue(Screens.waitFor(() -> !ripo.locationInput.isEnabled()));
        ripo.quantityInput.setText(quantity);
        // scanButton confirms the put-away once article, shelf and quantity are set.
        ripo.scanButton.performClick();
        return ripo;
    }

    /** Presses the button of the dialog showing the message. */
    static void answer(String message, int button) {
        // Waits until the latest dialog is showing with exactly this message; String.valueOf turns
        // a null message into "null", which never matches.
        assertTrue(message, Screens.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling the main looper runs the work the click posted before the caller goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void aPutAwayMovesThePickedGoodsToTheDestination() {
        start();
        TabbedActivity tabbed = openNew();
        pick(tabbed, "A01-01", "VITE-M6X20", "5");
        assertTrue(Screens.waitFor(() -> "[Prelievo] VITE-M6X20".equals(tabbed.footerFragment.titleView.getText().toString())));
        // Puts away 3 of the 5 picked, so 2 stay picked.
        PositioningFragment ripo = putAway(tabbed, "VITE-M6X20", "C03-01", "3");
        assertTrue(Screens.waitFor(() -> "[Riposto] VITE-M6X20".equals(tabbed.footerFragment.titleView.getText().toString())));
        assertTrue(Screens.shows(tabbed, "Spostamento Articolo [VITE-M6X20] da Scaffale di Partenza [A01-01]  a Scaffale di arrivo [C03-01] con quantità [3]."));
        enter(ripo.articleSearchInput, "VITE-M6X20");
        // Searching the article again shows the quantity still picked: 5 - 3 = 2.
        assertTrue(Screens.waitFor(() -> ripo.selectedItem != null && "2".equals(ripo.quantityInput.getText().toString())));
    }

    @Test
    public void theListShowsThePicksAndThePutAways() {
        start();
        TabbedActivity tabbed = openNew();
        pick(tabbed, "A01-01", "VITE-M6X20", "5");
        assertTrue(Screens.waitFor(() -> "[Prelievo] VITE-M6X20".equals(tabbed.footerFragment.titleView.getText().toString())));
        putAway(tabbed, "VITE-M6X20", "C03-01", "3");
        assertTrue(Screens.waitFor(() -> "[Riposto] VITE-M6X20".equals(tabbed.footerFragment.titleView.getText().toString())));
        tabbed.tabLayout.getTabAt(2).select();
        RepositioningFragment list = tabbed.placementListFragment;
        // The transfer filter lists what is still picked at its source, 2 at A01-01; the all
        // filter also lists the put-away, 3 at C03-01.
        list.radioTransfer.performClick();
        String picks = rows(list);
        assertTrue(picks, picks.contains("Locazione Partenza:\nA01-01\n2"));
        list.radioAll.performClick();
        String putAways = rows(list);
        assertTrue(putAways, putAways.contains("Locazione Arrivo:\nC03-01\n3"));
    }

    @Test
    public void savingClosesTheMovementAndOffersAnother() {
        start();
        TabbedActivity tabbed = openNew();
        pick(tabbed, "A01-01", "VITE-M6X20", "5");
        assertTrue(Screens.waitFor(() -> "[Prelievo] VITE-M6X20".equals(tabbed.footerFragment.titleView.getText().toString())));
        // All 5 are put away here, so nothing is left picked when saving.
        putAway(tabbed, "VITE-M6X20", "C03-01", "5");
        assertTrue(Screens.waitFor(() -> "[Riposto] VITE-M6X20".equals(tabbed.footerFragment.titleView.getText().toString())));
        tabbed.tabLayout.getTabAt(3).select();
        // The log tab should hold two entries, the pick and the put-away, before saving.
        assertTrue(Screens.waitFor(() -> tabbed.footerFragment.logListView.getAdapter() != null
                && tabbed.footerFragment.logListView.getAdapter().getCount() == 2));
        tabbed.footerFragment.confirmButton.performClick();
        answer("Vuoi salvare il posizionamento?", DialogInterface.BUTTON_POSITIVE);
        assertTrue(Screens.shows(tabbed, "Salvataggio posizionamento riuscito. [ID: P2]"));
        // Accepting another positioning clears the current movement, so the filter becomes empty.
        answer("Vuoi effettuare un altro Posizionamento?", DialogInterface.BUTTON_POSITIVE);
        assertEquals("", StockState.filter);
    }

    @Test
    public void laterAndCloseHandTheirResultToTheLogin() {
        start();
        TabbedActivity tabbed = openNew();
        pick(tabbed, "A01-01", "VITE-M6X20", "5");
        assertTrue(Screens.waitFor(() -> "[Prelievo] VITE-M6X20".equals(tabbed.footerFragment.titleView.getText().toString())));
        tabbed.footerFragment.laterButton.performClick();
        // Suspending finishes the screen, and main reports the suspension once it is handed the
        // result.
        answer("Sicuro di voler riprendere più tardi il posizionamento?", DialogInterface.BUTTON_POSITIVE);
        assertTrue(tabbed.isFinishing());
        main.onActivityResult(27, shadowOf(tabbed).getResultCode(), shadowOf(tabbed).getResultIntent());
        assertTrue(Screens.shows(main, "Posizionamento [P2] sospeso da operatore MARIO"));

        TabbedActivity resumed = open();
        // Reopening finds P2 still open, and the neutral button resumes it, making it current
        // again.
        answer("Posizionamento già aperto, vuoi proseguire?", DialogInterface.BUTTON_NEUTRAL);
        assertEquals("P2", StockState.filter);
        resumed.footerFragment.closeButton.performClick();
        // Closing discards the picks, after this warning, and main reports the close from the
        // finished screen's result.
        answer("ATTENZIONE: tutti i prelievi andranno persi.\nProseguire?", DialogInterface.BUTTON_POSITIVE);
        assertTrue(Screens.waitFor(resumed::isFinishing));
        main.onActivityResult(27, shadowOf(resumed).getResultCode(), shadowOf(resumed).getResultIntent());
        assertTrue(Screens.shows(main, "Chiusura posizionamento riuscita. [ID: P2]"));
    }

    @Test
    public void wrongInputIsRefused() {
        start("XSPULOTT", "1");
        TabbedActivity tabbed = openNew();
        RepositioningFragment2 prel = tabbed.placementFragment;
        // Three inputs fail at the shelf: "A01" is too short and Z99-99 is not found. At the
        // accepted shelf A01-01, NOSUCHART matches no article and DADO-M8 is not stocked there.
        enter(prel.locationInput, "A01");
        assertTrue(Screens.shows(tabbed, "Errore. Locazione troppo corta."));
        enter(prel.locationInput, "Z99-99");
        assertTrue(Screens.shows(tabbed, "Scaffale non trovato."));
        enter(prel.locationInput, "A01-01");
        assertTrue(Screens.waitFor(() -> !prel.locationInput.isEnabled()));
        enter(prel.articleInput, "NOSUCHART");
        assertTrue(Screens.shows(tabbed, "Nessun articolo trovato. [NOSUCHART]"));
        enter(prel.articleInput, "DADO-M8");
        assertTrue(Screens.shows(tabbed, "Errore. Articolo [DADO-M8] non trovato in locazione. [A01-01]"));
        // A lot missing from the warehouse is refused with its code in the message.
        enter(prel.lotInput, "LT999999");
        assertTrue(Screens.shows(tabbed, "Lotto non trovato in magazzino [LT999999]"));
    }

    @Test
    public void aSaveWithGoodsStillPickedAsksAndTheServerRefuses() {
        start();
        TabbedActivity tabbed = openNew();
        pick(tabbed, "A01-01", "VITE-M6X20", "5");
        assertTrue(Screens.waitFor(() -> "[Prelievo] VITE-M6X20".equals(tabbed.footerFragment.titleView.getText().toString())));
        tabbed.tabLayout.getTabAt(3).select();
        tabbed.footerFragment.confirmButton.performClick();
        answer("Vuoi salvare il posizionamento?", DialogInterface.BUTTON_POSITIVE);
        // Saving with goods still picked asks a second confirmation; the server then refuses
        // because nothing was put away, and confirm stays enabled for another try.
        answer("Hai ancora merce prelevata da riporre. Vuoi proseguire?", DialogInterface.BUTTON_POSITIVE);
        assertTrue(Screens.shows(tabbed, "Nessun articolo riposto nel posizionamento [P2]"));
        assertTrue(tabbed.footerFragment.confirmButton.isEnabled());
    }

    @Test
    public void aWaitingLoweringRaisesTheAlertAndItsButtonListsThem() {
        // With these two parameters, a new positioning also opens MessageAlert about lowerings
        // still to do.
        start("LPTABBAS", "1", "XSPUMILS", "1000");
        TabbedActivity tabbed = openNew();
        MessageAlert alert = next(tabbed, MessageAlert.class);
        assertTrue(Screens.shows(alert, "Attenzione, ci sono abbassamenti da effettuare!"));
        assertTrue(alert.getWindow().getDecorView().isShown());
        tabbed.footerFragment.tabButton.performClick();
        SceltaPosizionamenti chooser = next(tabbed, SceltaPosizionamenti.class);
        // Opened from the footer's tabButton, the chooser runs with modeAabbass set to 1; asking
        // for a new one there finds nothing to do.
        assertEquals(1, chooser.modeAabbass);
        chooser.newButton.performClick();
        assertTrue(Screens.shows(tabbed, "Nessun posizionamento da effettuare."));
    }

    @Test
    public void showAllListsTheShelvesLeftEmpty() {
        start();
        TabbedActivity tabbed = openNew();
        tabbed.footerFragment.showAllButton.performClick();
        ShowArticoliActivity shelves = next(tabbed, ShowArticoliActivity.class);
        // Waits for the hidden panel to show, which means the shelves have arrived.
        assertTrue(Screens.waitFor(() -> shelves.hiddenPanel.isShown()));
        // Robolectric does not lay out views by itself; measuring and laying out at a fixed
        // 480x800 makes the list create its rows so screenText can read them.
        shelves.locationList.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        shelves.locationList.layout(0, 0, 480, 800);
        String shown = Screens.screenText(shelves.locationList);
        // The list must include C03-01 and leave out A01-01, which still holds stock.
        assertTrue(shown, shown.contains("C03-01") && !shown.contains("A01-01"));
    }

    /** The rows the list shows once its answer has come, laid out on a handheld's screen. */
    static String rows(RepositioningFragment list) {
        // The adapter in place before the click is kept, so the wait ends only when a new adapter
        // has replaced it.
        Object before = list.resultList.getAdapter();
        assertTrue(Screens.waitFor(() -> list.resultList.getAdapter() != null && list.resultList.getAdapter() != before));
        list.resultList.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        list.resultList.layout(0, 0, 480, 800);
        return Screens.screenText(list.resultList);
    }
}
