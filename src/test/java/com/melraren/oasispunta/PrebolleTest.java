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

    /** Hands the tabs' result back to the selection screen, as the system does when they finish. */
    String backToSelection(TabbedActivity tabs, int expected) {
        assertTrue(Screens.waitFor(tabs::isFinishing));
        assertEquals(expected, shadowOf(tabs).getResultCode());
        selection.onActivityResult(tabsRequest.requestCode, shadowOf(tabs).getResultCode(), shadowOf(tabs).getResultIntent());
        Screens.waitFor(() -> true);
        return Screens.screenText(selection);
    }

    @Test
    public void thePrebolleHeaderGeneratesTheBolleOnlyOfWhatWasRead() {
        TabbedActivity tabs = start("MELMETRO PREBOLLE");
        app.pelvonex.PrebolleFragment header = tabs.preBookingFragment;
        header.confirmButton.performClick();
        CarichiTest.answer("SI");
        assertTrue(Screens.waitFor(() -> Screens.screenText(tabs).contains("Errore. Non risultano quantità su nessun articolo.")));
        assertTrue(header.confirmButton.isEnabled());

        steps.store("prebolle_righe", "mmrArticolo", "TRAP-18").put("mmrQuantita", "2");
        header.confirmButton.performClick();
        CarichiTest.answer("SI");
        CarichiTest.answer("SI");
        String text = backToSelection(tabs, 50);
        assertTrue(text, text.contains("Inserimento in elaborazione generazione bolle da prebolle per mov [6001] effettuato con successo"));
        assertEquals("S", steps.store("carichi_movimenti", "IdMov", "6001").get("Stato"));
    }

    @Test
    public void theLotsHeaderClosesOnlyACompleteCheckAndResetsIt() {
        TabbedActivity tabs = start("MELMETRO USCITA LOTTI");
        app.pelvonex.PrebolleFragment header = tabs.preBookingFragment;
        steps.store("prebolle_righe", "mmrLottoTes", "L2412001").put("mmrQuantita", "60");
        header.confirmButton.performClick();
        assertTrue(Screens.waitFor(() -> Screens.screenText(tabs).contains("Melmetro incompleta. Impossibile Proseguire. [7001|]")));
        header.cancelButton.performClick();
        CarichiTest.answer("SI");
        String text = backToSelection(tabs, 44);
        assertTrue(text, text.contains("Melmetro Azzerata da Operatore: MARIO [7001|]"));
        assertEquals("0", steps.store("prebolle_righe", "mmrLottoTes", "L2412001").get("mmrQuantita"));
    }
}
