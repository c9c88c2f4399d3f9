/*
 * Robolectric tests of the tabbed procedure screen. Each test starts a StandInServer and the main
 * screen, then open() sets the current user to a procedure and checks that the main screen asked
 * for TabbedActivity for result. tabs() builds that screen from the recorded intent. The tests
 * check the request code and tab titles per procedure, the LOG tab's list filtered by session, and
 * what the main screen shows when a procedure returns its result.
 */
package com.melraren.oasispunta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

import app.core.AppConfig;
import app.core.Sortable;
import standin.StandInServer;

/** The tabbed procedure screen: how the procedures open it, its tabs, its log page, its results. */
@RunWith(FreshStart.class)
public class ShellTest {
    StandInServer server;
    MainActivity main;

    @Before
    public void start() {
        server = Screens.startServer();
        main = (MainActivity) Screens.launch();
        // The tests begin only after the procedure spinner has more than one entry.
        assertTrue(Screens.waitFor(() -> main.procedureSpinner.getCount() > 1));
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Opens the procedure as a granted licence does, and starts the screen it asked for. */
    ShadowActivity.IntentForResult open(String procedure) {
        AppConfig.currentUser = new Sortable(procedure);
        MainActivity.retrieveParameters(main);
        // Procedures start TabbedActivity for result, so the request code is recorded with the
        // intent and compared against the expected value.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull(procedure, started);
        assertEquals(TabbedActivity.class.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    TabbedActivity tabs(ShadowActivity.IntentForResult started) {
        TabbedActivity tabbed = Robolectric.buildActivity(TabbedActivity.class, started.intent).setup().get();
        // One looper step runs the work posted during setup.
        Screens.waitFor(() -> true);
        return tabbed;
    }

    @Test
    public void eachTabbedProcedureOpensWithItsFourTabs() {
        // Each row holds the procedure name, the request code it must use and its four tab titles;
        // POSIZIONAMENTO alone uses 27 and its own tab names.
        String[][] expected = {
                {"POSIZIONAMENTO", "27", "PREL.", "RIPO.", "RIEPILOGO", "AZIONI"},
                {"TRASFERIMENTI", "4", "TESTATA", "ARTICOLO", "RIEPILOGO", "LOG"},
                {"MELMETRO IN USCITA", "4", "TESTATA", "ARTICOLO", "RIEPILOGO", "LOG"},
                {"CREAZIONE CAUSALI", "4", "TESTATA", "ARTICOLO", "RIEPILOGO", "LOG"},
        };
        for (String[] row : expected) {
            ShadowActivity.IntentForResult started = open(row[0]);
            assertEquals(row[0], Integer.parseInt(row[1]), started.requestCode);
            TabbedActivity tabbed = tabs(started);
            assertEquals(4, tabbed.tabLayout.getTabCount());
            for (int i = 0; i < 4; i++) {
                assertEquals(row[0], row[2 + i], tabbed.tabLayout.getTabAt(i).getText().toString());
            }
            assertNotNull(row[0], tabbed.footerFragment);
            // Each screen is closed before the next procedure is opened.
            tabbed.finish();
        }
    }

    @Test
    public void theLogPageListsTheSessionNewestFirst() {
        ShadowActivity.IntentForResult started = open("CREAZIONE CAUSALI");
        // The session is read after open, so the rows below carry the session that open left in
        // place.
        String session = app.almelio.AppUtils.sessionId;
        server.addRow("log", Map.of("Id", "1", "Data", "10/12/2026", "Ora", "08:00:00", "Operazione", "Inizio lavoro", "IdSession", session));
        server.addRow("log", Map.of("Id", "2", "Data", "10/12/2026", "Ora", "08:05:00", "Operazione", "Articolo letto", "IdSession", session));
        // This row belongs to another session and is left out, so the list shows two entries.
        server.addRow("log", Map.of("Id", "3", "Data", "10/12/2026", "Ora", "08:06:00", "Operazione", "Altra sessione", "IdSession", "X"));
        TabbedActivity tabbed = tabs(started);
        // Tab 3 is LOG.
        tabbed.tabLayout.getTabAt(3).select();
        ListView log = tabbed.footerFragment.logListView;
        assertTrue(Screens.waitFor(() -> log.getAdapter() != null && log.getAdapter().getCount() == 2));
        // Newest first: the 08:05 row with Id 2 comes before the 08:00 row with Id 1.
        assertTrue(log.getAdapter().getItem(0).toString().endsWith("Articolo letto"));
        assertTrue(log.getAdapter().getItem(1).toString().endsWith("Inizio lavoro"));
    }

    @Test
    public void leavingReturnsTheProcedureResultToTheLogin() {
        ShadowActivity.IntentForResult started = open("POSIZIONAMENTO");
        // Result code 33 carrying PosizionamentoResult makes the main screen show that text.
        main.onActivityResult(started.requestCode, 33, new Intent().putExtra("PosizionamentoResult", "Chiusura posizionamento riuscita."));
        assertTrue(Screens.shows(main, "Chiusura posizionamento riuscita."));

        started = open("CREAZIONE CAUSALI");
        // RESULT_OK with MovIDCarico shows the success message and the movement id in brackets.
        main.onActivityResult(started.requestCode, Activity.RESULT_OK, new Intent().putExtra("MovIDCarico", "M-77"));
        assertTrue(Screens.shows(main, "Movimento creato con successo."));
        assertTrue(Screens.screenText(main).contains("[M-77]"));
        // Once the result is handled, the session id is empty.
        assertEquals("", app.almelio.AppUtils.sessionId);
    }
}
