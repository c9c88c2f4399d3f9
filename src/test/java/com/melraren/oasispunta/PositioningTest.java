package com.melraren.oasispunta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.widget.EditText;

import com.melraren.oasispunta.Posizionamento.SceltaPosizionamenti;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

import app.core.AppConfig;
import app.core.Sortable;
import app.positioning.RepositioningFragment2;
import app.positioning.StockState;
import standin.StandInServer;

/** POSIZIONAMENTO: the session, the chooser, picks, put-aways, their list and the actions. */
@RunWith(RobolectricTestRunner.class)
public class PositioningTest {
    StandInServer server;
    MainActivity main;
    String host;

    @After
    public void stop() {
        server.stop();
    }

    /** Starts the program with the company's parameters given, logged in as MARIO on warehouse 001. */
    void start(String... parameters) {
        server = Screens.startServer();
        for (int i = 0; i < parameters.length; i += 2) {
            server.setParameter(parameters[i], parameters[i + 1]);
        }
        main = (MainActivity) Screens.launch();
        assertTrue(Screens.waitFor(() -> main.procedureSpinner.getCount() > 1));
        SharedPreferences prefs = main.getSharedPreferences(main.getString(R.string.sp_name), 0);
        prefs.edit().putString("Magazzino", "001").putString("Username", "MARIO").commit();
        host = prefs.getString("MacAddress", "");
    }

    /** Opens POSIZIONAMENTO behind the licence, as MainActivity does once it is granted. */
    TabbedActivity open() {
        AppConfig.currentUser = new Sortable("POSIZIONAMENTO");
        MainActivity.retrieveParameters(main);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(27, started.requestCode);
        return Robolectric.buildActivity(TabbedActivity.class, started.intent).setup().get();
    }

    /** The activity the screen started next, built from the intent it sent. */
    <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] intent = new Intent[1];
        assertTrue(type.getName(), Screens.waitFor(() -> {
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
        server.addRow("pos_connessioni", Map.of("HostName", host, "IdMov", "LP9", "Stato", "0", "Tipo", "L"));
        TabbedActivity tabbed = open();
        assertTrue(Screens.waitFor(tabbed::isFinishing));
        assertEquals(28, shadowOf(tabbed).getResultCode());
        main.onActivityResult(27, 28, shadowOf(tabbed).getResultIntent());
        assertTrue(Screens.waitFor(() -> Screens.screenText(main).contains("Dispositivo già connesso alla sessione [LP9]")));
    }

    /** Types the text into the field and presses Enter, as the hardware scanner does. */
    static void enter(EditText field, String text) {
        field.setText(text);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /** Waits for the text on the screen, the snackbars queued before it shown and gone on the clock. */
    static boolean shows(Activity screen, String text) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            if (Screens.waitFor(() -> Screens.screenText(screen).contains(text))) {
                return true;
            }
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        }
        return false;
    }

    /** Opens POSIZIONAMENTO and starts a new positioning from the chooser. */
    TabbedActivity openNew() {
        TabbedActivity tabbed = open();
        SceltaPosizionamenti chooser = next(tabbed, SceltaPosizionamenti.class);
        chooser.newButton.performClick();
        assertTrue(chooser.isFinishing());
        shadowOf(tabbed).receiveResult(chooser.getIntent(), Activity.RESULT_CANCELED, null);
        return tabbed;
    }

    /** Picks the quantity of the article at the shelf on the PREL. tab. */
    void pick(TabbedActivity tabbed, String shelf, String article, String quantity) {
        RepositioningFragment2 prel = tabbed.placementFragment;
        enter(prel.locationInput, shelf);
        assertTrue(Screens.waitFor(() -> !prel.locationInput.isEnabled()));
        enter(prel.articleInput, article);
        assertTrue(Screens.waitFor(() -> prel.selectedItem != null && prel.gridArticleDetails.isShown()));
        prel.quantityInput.setText(quantity);
        prel.btnClear.performClick();
    }

    @Test
    public void theChooserResumesALoweringAndAcceptsIt() {
        start();
        TabbedActivity tabbed = open();
        SceltaPosizionamenti chooser = next(tabbed, SceltaPosizionamenti.class);
        assertTrue(shows(chooser, "Abbassamento"));
        assertTrue(Screens.screenText(chooser).contains("A01-02 --> C03-01"));
        chooser.recyclerView.getChildAt(0).performClick();
        assertTrue(chooser.isFinishing());
        assertEquals("P101", StockState.filter);
        shadowOf(tabbed).receiveResult(chooser.getIntent(), Activity.RESULT_CANCELED, null);
        assertTrue(shows(tabbed, "Accettato Abbassamento [P101]"));
        assertEquals("Da Prelevare", tabbed.placementFragment.btnLotSearch.getText().toString());
    }

    @Test
    public void aPickOpensTheMovementAndLowersTheStock() {
        start();
        TabbedActivity tabbed = openNew();
        assertTrue(shows(tabbed, "Posizionamento e Log inizializzati con successo."));
        pick(tabbed, "A01-01", "VITE-M6X20", "5");
        assertTrue(shows(tabbed, "Prelevato Articolo [VITE-M6X20]  da Scaffale [A01-01] per quantità [5]"));
        assertEquals("P2", StockState.filter);
        RepositioningFragment2 prel = tabbed.placementFragment;
        assertTrue(prel.locationInput.isEnabled());
        enter(prel.locationInput, "A01-01");
        enter(prel.articleInput, "VITE-M6X20");
        assertTrue(Screens.waitFor(() -> "45".equals(prel.quantityInput.getText().toString())));
    }
}
