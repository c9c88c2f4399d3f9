package com.melraren.oasispunta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.melraren.oasispunta.ListaDiPrelievoClasses.SceltaListaPrelievoActivity;

import app.core.AppConfig;
import app.core.Sortable;
import app.picking.MelmetroState;
import standin.StandInServer;

/** LISTA DI PRELIEVO: the list screen, the picking tabs and their calls, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PickingTest {
    StandInServer server;
    MainActivity main;

    @Before
    public void start() {
        server = Screens.startServer();
        main = (MainActivity) Screens.launch();
        assertTrue(Screens.waitFor(() -> main.procedureSpinner.getCount() > 1));
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Opens LISTA DI PRELIEVO as a granted licence does, and the list screen it starts. */
    SceltaListaPrelievoActivity lists() {
        AppConfig.currentUser = new Sortable("LISTA DI PRELIEVO");
        MainActivity.retrieveParameters(main);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(SceltaListaPrelievoActivity.class.getName(), started.getComponent().getClassName());
        SceltaListaPrelievoActivity screen = Robolectric.buildActivity(SceltaListaPrelievoActivity.class, started).setup().get();
        assertTrue(Screens.waitFor(() -> !MelmetroState.pendingItems.isEmpty()));
        return screen;
    }

    @Test
    public void theListScreenLoadsCausalePrintersOrderSearchTypesAndOperators() {
        SceltaListaPrelievoActivity screen = lists();
        assertEquals("PRV", MelmetroState.getValue("CodiceCau"));
        assertEquals("ZEBRA-01", screen.labelPrinterSpinner.getSelectedItem());
        assertEquals("LASER-BOLLE", screen.bollePrinterSpinner.getSelectedItem());
        assertEquals("sprNRiga", MelmetroState.getValue("OrderByClause"));
        assertEquals(1, MelmetroState.items.size());
        assertTrue(MelmetroState.pendingItems.contains("MARIO"));
        assertTrue(Screens.screenText(screen).contains("LISTA DI PRELIEVO"));
    }
}
