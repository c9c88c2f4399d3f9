package com.melraren.oasispunta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.melraren.oasispunta.MelmetroCarichiLocazioni.SceltaMelmetroCarichiLocazioni;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.melmetro.AppState;

/** MELMETRO USCITA LOTTI and MELMETRO PREBOLLE: the start and the three tabs. */
@RunWith(RobolectricTestRunner.class)
public class PrebolleTest {
    final CarichiTest steps = new CarichiTest();
    SceltaMelmetroCarichiLocazioni selection;
    ShadowActivity.IntentForResult tabsRequest;

    @After
    public void stop() {
        steps.stop();
    }

    /** Opens the procedure, ticks the movement in the list and starts the check. */
    TabbedActivity start(String procedure, String... parameters) {
        String[] all = new String[parameters.length + 2];
        all[0] = "G_SPEM";
        all[1] = "1";
        System.arraycopy(parameters, 0, all, 2, parameters.length);
        SceltaMelmetroCarichiLocazioni screen = steps.open(procedure, all);
        assertTrue(Screens.waitFor(() -> screen.carichiList.getAdapter() != null && screen.carichiList.getAdapter().getItemCount() == 1));
        CarichiTest.row(screen.carichiList, 0).itemView.findViewById(R.id.item_carico_layout).performClick();
        if (procedure.equals("MELMETRO USCITA LOTTI")) {
            screen.closeButton.performClick();
        }
        CarichiTest.answer("SI");
        selection = screen;
        tabsRequest = CarichiTest.started(screen, TabbedActivity.class);
        TabbedActivity tabs = Robolectric.buildActivity(TabbedActivity.class, tabsRequest.intent).setup().get();
        Screens.waitFor(() -> true);
        return tabs;
    }

    @Test
    public void uscitaLottiStartsFromTheMovementTickedInItsCausale() {
        TabbedActivity lots = start("MELMETRO USCITA LOTTI");
        assertEquals("UL - USCITA CON LOTTI", selection.filterSpinner.getSelectedItem().toString());
        assertEquals("7001|", AppState.selectedNames());
        assertTrue(Screens.waitFor(() -> Screens.screenText(lots).contains("Melmetro Uscita con Lotti inizializzata. ID: [7001|]")));
        assertEquals("1", steps.store("carichi_movimenti", "IdMov", "7001").get("FAperta"));
    }

    @Test
    public void prebolleStartsFromTheMovementChosenInItsCausale() {
        TabbedActivity prebolle = start("MELMETRO PREBOLLE");
        assertEquals("(1) PB - PREBOLLE CLIENTI", selection.filterSpinner.getSelectedItem().toString());
        assertTrue(Screens.waitFor(() -> Screens.screenText(prebolle).contains("Melmetro Prebolle inizializzata. ID: [6001|]")));
        assertEquals("Movimenti: 6001", prebolle.preBookingFragment.movimentiText.getText().toString());
    }
}
