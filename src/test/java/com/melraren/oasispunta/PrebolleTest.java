package com.melraren.oasispunta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.melraren.oasispunta.MelmetroCarichiLocazioni.SceltaMelmetroCarichiLocazioni;
import com.melraren.oasispunta.MelmetroUscitaLottiPrebolle.ShowArticoliActivityLotti;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import app.melmetro.AppState;

/** MELMETRO USCITA LOTTI and MELMETRO PREBOLLE: the start and the three tabs. */
@RunWith(FreshStart.class)
public class PrebolleTest {
    /**
     * Its server and helpers are shared with this class, and stop delegates to it.
     */
    final CarichiTest steps = new CarichiTest();
    SceltaMelmetroCarichiLocazioni selection;
    /**
     * Kept so backToSelection replies with the same request code the tabs were started with.
     */
    ShadowActivity.IntentForResult tabsRequest;

    @After
    public void stop() {
        steps.stop();
    }

    /** Opens the procedure, ticks the movement in the list and starts the check. */
    TabbedActivity start(String procedure, String... parameters) {
        // Prepends G_SPEM="1" to the caller's pairs: ("XSPUSBAR", "0") becomes four elements,
        // G_SPEM, 1, XSPUSBAR, 0.
        String[] all = new String[parameters.length + 2];
        all[0] = "G_SPEM";
        all[1] = "1";
        System.arraycopy(parameters, 0, all, 2, parameters.length);
        SceltaMelmetroCarichiLocazioni screen = steps.open(procedure, all);
        // Exactly one movement must be listed; it is the one ticked next.
        assertTrue(Screens.waitFor(() -> screen.carichiList.getAdapter() != null && screen.carichiList.getAdapter().getItemCount() == 1));
        CarichiTest.row(screen.carichiList, 0).itemView.findViewById(R.id.item_carico_layout).performClick();
        // Only USCITA LOTTI needs closeButton clicked after ticking; both procedures then confirm
        // with SI.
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
        // The selected movements are kept as a list with a "|" after each id, so one movement
        // reads "7001|".
        assertEquals("7001|", AppState.selectedNames());
        assertTrue(Screens.shows(lots, "Melmetro Uscita con Lotti inizializzata. ID: [7001|]"));
        // Starting the check sets FAperta to "1" on the movement's row.
        assertEquals("1", steps.store("carichi_movimenti", "IdMov", "7001").get("FAperta"));
    }

    @Test
    public void prebolleStartsFromTheMovementChosenInItsCausale() {
        TabbedActivity prebolle = start("MELMETRO PREBOLLE");
        assertEquals("(1) PB - PREBOLLE CLIENTI", selection.filterSpinner.getSelectedItem().toString());
        assertTrue(Screens.shows(prebolle, "Melmetro Prebolle inizializzata. ID: [6001|]"));
        assertEquals("Movimenti: 6001", prebolle.preBookingFragment.movimentiText.getText().toString());
    }

    /** Hands the tabs' result back to the selection screen, as the system does when they finish. */
    String backToSelection(TabbedActivity tabs, int expected) {
        assertTrue(Screens.waitFor(tabs::isFinishing));
        assertEquals(expected, shadowOf(tabs).getResultCode());
        // Replies with the request code the selection screen used to start the tabs.
        selection.onActivityResult(tabsRequest.requestCode, shadowOf(tabs).getResultCode(), shadowOf(tabs).getResultIntent());
        Screens.waitFor(() -> true);
        return Screens.screenText(selection);
    }

    @Test
    public void thePrebolleHeaderGeneratesTheBolleOnlyOfWhatWasRead() {
        TabbedActivity tabs = start("MELMETRO PREBOLLE");
        app.pelvonex.PrebolleFragment header = tabs.preBookingFragment;
        // With nothing read, confirming is refused after the SI answer, and the button stays
        // enabled.
        header.confirmButton.performClick();
        CarichiTest.answer("SI");
        assertTrue(Screens.shows(tabs, "Errore. Non risultano quantità su nessun articolo."));
        assertTrue(header.confirmButton.isEnabled());

        // Marking 2 of TRAP-18 as read lets the next confirm pass both questions; the tabs finish
        // with code 50 and the movement's Stato becomes "S".
        steps.store("prebolle_righe", "mmrArticolo", "TRAP-18").put("mmrQtaFStock", "2");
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
        // Reading only 60 on one lot leaves the check incomplete, so confirming is refused.
        steps.store("prebolle_righe", "mmrLottoTes", "L2412001").put("mmrQtaFStock", "60");
        header.confirmButton.performClick();
        assertTrue(Screens.shows(tabs, "Melmetro incompleta. Impossibile Proseguire. [7001|]"));
        // Cancelling resets the reading: the tabs finish with code 44 and the lot's quantity goes
        // back to "0".
        header.cancelButton.performClick();
        CarichiTest.answer("SI");
        String text = backToSelection(tabs, 44);
        assertTrue(text, text.contains("Melmetro Azzerata da Operatore: MARIO [7001|]"));
        assertEquals("0", steps.store("prebolle_righe", "mmrLottoTes", "L2412001").get("mmrQtaFStock"));
    }

    @Test
    public void thePrebolleCheckSendsTheQuantityOfAnArticleWithItsImei() {
        TabbedActivity tabs = start("MELMETRO PREBOLLE");
        tabs.tabLayout.getTabAt(1).select();
        app.pelvonex.ArticleFragment check = tabs.bookingFragment;
        // The partial code "TRAP" selects TRAP-18, with 2.00 still to read.
        check.codeInput.setText("TRAP");
        CarichiTest.enter(check.codeInput);
        assertTrue(Screens.waitFor(() -> check.selectedArticle != null));
        assertEquals("2.00", check.quantityText.getText().toString());
        check.imeiInput.setText("356938035643809");
        // Entering the quantity with an IMEI sends 1 piece and stores the IMEI against the
        // article, then clears the selection.
        CarichiTest.enter(check.qtyInput);
        assertTrue(Screens.waitFor(() -> !steps.server.rowsOf("prebolle_imei").isEmpty()));
        assertEquals("1.0", steps.store("prebolle_righe", "mmrArticolo", "TRAP-18").get("mmrQtaFStock"));
        assertEquals("TRAP-18", steps.store("prebolle_imei", "Imei", "356938035643809").get("artCodice"));
        assertTrue(Screens.waitFor(() -> check.selectedArticle == null));
        assertFalse(check.cancelButton.isShown() || check.okButton.isShown());

        check.codeInput.setText("TRAP-18");
        CarichiTest.enter(check.codeInput);
        assertTrue(Screens.waitFor(() -> check.selectedArticle != null));
        // After the first send 2 - 1 = 1 remains, so 5 is refused and the stored quantity stays
        // 1.0.
        check.qtyInput.setText("5");
        CarichiTest.enter(check.qtyInput);
        assertTrue(Screens.shows(tabs, "Quantità oltre il residuo della prebolla. [TRAP-18]"));
        assertEquals("1.0", steps.store("prebolle_righe", "mmrArticolo", "TRAP-18").get("mmrQtaFStock"));
    }

    @Test
    public void theLotsCheckChoosesTheRowOfALotAndSendsItsQuantity() {
        TabbedActivity tabs = start("MELMETRO USCITA LOTTI");
        tabs.tabLayout.getTabAt(1).select();
        app.pelvonex.ArticleFragment check = tabs.bookingFragment;
        // A short lot code is refused; L2412002 matches two rows, so a chooser opens.
        check.codeInput.setText("L24120");
        CarichiTest.enter(check.codeInput);
        assertTrue(Screens.shows(tabs, "Lotto non valido!. [L24120]"));
        check.codeInput.setText("L2412002");
        CarichiTest.enter(check.codeInput);
        ShadowActivity.IntentForResult chooser = CarichiTest.started(tabs, ShowArticoliActivityLotti.class);
        ShowArticoliActivityLotti lots = Robolectric.buildActivity(ShowArticoliActivityLotti.class, chooser.intent).setup().get();
        RecyclerView.Adapter adapter = lots.articlesList.getAdapter();
        assertEquals(2, adapter.getItemCount());
        // Binds position 1 by hand so its click can pick that row; the chooser finishes with code
        // 45.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(lots.articlesList, adapter.getItemViewType(1));
        adapter.bindViewHolder(holder, 1);
        holder.itemView.performClick();
        assertEquals(45, shadowOf(lots).getResultCode());
        shadowOf(tabs).receiveResult(chooser.intent, shadowOf(lots).getResultCode(), shadowOf(lots).getResultIntent());
        assertTrue(Screens.waitFor(() -> check.selectedRow != null));
        assertEquals("3", check.selectedRow.rowNumber);
        assertEquals("10.00", check.qtyInput.getText().toString());
        // Here cancelButton is the click that sends the chosen row, and its 10.0 lands on row 3.
        check.cancelButton.performClick();
        assertTrue(Screens.waitFor(() -> "10.0".equals(steps.store("prebolle_righe", "mmrNRiga", "3").get("mmrQtaFStock"))));
        assertTrue(Screens.shows(tabs, "Invio Riga 3 su movimento 7001 per lotto L2412002 con quantità 10.0 effettuato con successo."));
        assertFalse(check.cancelButton.isShown() || check.okButton.isShown());
    }

    /** The view of a list row, as the list binds it. */
    static android.view.View bound(RecyclerView list, int position) {
        // Creating and binding a holder by hand gives the row's view without laying out the list.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void thePrebolleListShowsThePendingRowsAndOpensOneOnTheCheckTab() {
        TabbedActivity tabs = start("MELMETRO PREBOLLE", "XSPUSBAR", "0");
        steps.store("prebolle_righe", "mmrArticolo", "TRAP-18").put("mmrQtaFStock", "2");
        tabs.tabLayout.getTabAt(2).select();
        app.pelvonex.MelmetroFragment list = tabs.bookingListFragment;
        // Both rows are listed at first; with TRAP-18 fully read, only pending VIT-M8 is left once
        // the switch is on.
        assertTrue(Screens.waitFor(() -> list.recyclerView.getAdapter() != null && list.recyclerView.getAdapter().getItemCount() == 2));
        list.onlyPendingSwitch.setChecked(true);
        assertTrue(Screens.waitFor(() -> list.recyclerView.getAdapter() != null && list.recyclerView.getAdapter().getItemCount() == 1));
        android.view.View row = bound(list.recyclerView, 0);
        assertTrue(Screens.screenText(row), Screens.screenText(row).contains("VIT-M8"));
        // Clicking a row switches to tab 1 with that article selected.
        row.performClick();
        assertTrue(Screens.waitFor(() -> tabs.bookingFragment.selectedArticle != null));
        assertEquals(1, tabs.tabLayout.getSelectedTabPosition());
        assertEquals("VIT-M8", tabs.bookingFragment.selectedArticle.article);
    }

    @Test
    public void theLotsListCountsTheLotsAndResetsTheReadingOfARow() {
        TabbedActivity tabs = start("MELMETRO USCITA LOTTI");
        steps.store("prebolle_righe", "mmrLottoTes", "L2412001").put("mmrQtaFStock", "60");
        tabs.tabLayout.getTabAt(2).select();
        app.pelvonex.MelmetroFragment list = tabs.bookingListFragment;
        // The three lot rows are counted in the summary text.
        assertTrue(Screens.waitFor(() -> list.recyclerView.getAdapter() != null && list.recyclerView.getAdapter().getItemCount() == 3));
        assertTrue(Screens.screenText(tabs).contains("Numero Lotti Totali: 3"));
        android.view.View row = bound(list.recyclerView, 0);
        // The button in the first row resets that row's reading to "0" after confirmation.
        row.findViewById(2131231123).performClick();
        CarichiTest.answer("SI");
        assertTrue(Screens.waitFor(() -> "0".equals(steps.store("prebolle_righe", "mmrLottoTes", "L2412001").get("mmrQtaFStock"))));
        assertTrue(Screens.shows(tabs, "Reset Riga 1 su movimento 7001 per lotto L2412001 effettuato con successo."));
    }
}
