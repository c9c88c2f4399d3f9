/*
 * Drives the MELMETRO IN USCITA procedure against a StandInServer. open logs in on warehouse 001,
 * lets MainActivity start TabbedActivity for result with request code 4, and builds that screen.
 * Tests then start a check from a receipt number or from a warehouse entry and date. They read
 * articles on the check tab, filter the summary, and save or leave. Assertions read the fragments'
 * fields and the server's uscita_righe, uscita_imei and uscita_movimenti rows. The static
 * ImeiSession.operationMode is set by the start: 2 after a receipt, 1 after a bordereau. Results
 * of leaving are handed back to MainActivity by the test.
 */
package com.melraren.oasispunta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.melraren.oasispunta.MelmetroInUscita.UscitaSceltaMovimento;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import app.almelio.AppUtils;
import app.calvario.ImeiSession;
import app.calvario.StocktakeFragment;
import app.calvario.UscitaFragment;
import app.core.AppConfig;
import app.core.Sortable;
import standin.StandInServer;

/** MELMETRO IN USCITA: start from a receipt or a bordereau, the article check, the summary, the save and the ways out. */
@RunWith(FreshStart.class)
public class UscitaTest {
    StandInServer server;
    MainActivity main;
    TabbedActivity tabs;
    /**
     * Kept so the request code can be asserted. Robolectric only records the start and does not
     * run it.
     */
    ShadowActivity.IntentForResult started;

    @After
    public void stop() {
        server.stop();
    }

    /** Logs in on warehouse 001 with the given company parameters and opens MELMETRO IN USCITA behind the licence. */
    UscitaFragment open(String... parameters) {
        // open can run twice in one test, so a server already running is stopped before a new one
        // is started.
        if (server != null) {
            server.stop();
        }
        server = Screens.startServer();
        for (int i = 0; i < parameters.length; i += 2) {
            server.setParameter(parameters[i], parameters[i + 1]);
        }
        main = (MainActivity) Screens.launch();
        assertTrue(Screens.waitFor(() -> main.procedureSpinner.getCount() > 1));
        // Each company selection loads the parameters again: let the last answer arrive.
        assertTrue(Screens.waitFor(Screens::replied));
        AppUtils.getPreferences(main).edit().putString("DbAzienda", "OASIDB01").putString("Magazzino", "001")
                .putString("MacAddress", "AA:BB:CC:00:00:16").putString("Username", "MARIO").commit();
        AppConfig.currentUser = new Sortable("MELMETRO IN USCITA");
        MainActivity.retrieveParameters(main);
        started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(TabbedActivity.class.getName(), started.intent.getComponent().getClassName());
        // Request code 4 is the one the leaving tests pass to MainActivity.onActivityResult.
        assertEquals(4, started.requestCode);
        tabs = Robolectric.buildActivity(TabbedActivity.class, started.intent).setup().get();
        UscitaFragment header = tabs.exitHeaderFragment;
        // Waits for the warehouse spinner to be filled, so the header's first load has arrived
        // before the test types anything.
        assertTrue(Screens.waitFor(() -> header.magazzinoSpinner.getCount() > 0));
        return header;
    }

    /** Starts the check from receipt 123 of causale VEN (movement COMM1). */
    UscitaFragment fromReceipt(String... parameters) {
        UscitaFragment header = open(parameters);
        // The receipt number 123 is shown padded to six digits, 000123, in the messages. With
        // causale VEN it selects movement COMM1.
        header.causaleInput.setText("123");
        header.incrementButton.performClick();
        // confirmed is the header's flag that the check has started.
        assertTrue(Screens.waitFor(() -> header.confirmed));
        return header;
    }

    static void answer(String button) {
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // Only "SI" maps to the positive button. Any other word presses the neutral button, which
        // these tests use as NO.
        dialog.getButton(button.equals("SI") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEUTRAL).performClick();
        Screens.waitFor(() -> true);
    }

    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Measured and laid out by hand in a 480x1600 area so that holders exist. Without a
        // layout, findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position);
    }

    Map<?, ?> line(String movement, String article) {
        for (Object row : server.rowsOf("uscita_righe")) {
            // Rows are matched on movement and article together, because a bordereau check spans
            // several movements (COMM1, COMM2). Article codes here are the stored ones such as
            // CAV02 and TEL01, not the searched codes.
            if (((Map<?, ?>) row).get("IdMov").equals(movement) && ((Map<?, ?>) row).get("mmrArticolo").equals(article)) {
                return (Map<?, ?>) row;
            }
        }
        throw new AssertionError(movement + " " + article);
    }

    /** Searches an article on tab 1 and waits for it to be bound. */
    StocktakeFragment find(String code) {
        StocktakeFragment check = tabs.exitFragment;
        // article is cleared first, so the wait below ends only when this search binds an article.
        // A value left over from an earlier search would end it at once.
        check.article = null;
        check.articleInput.setText(code);
        check.infoButton.performClick();
        // The wait is asserted, so find must be given codes that exist. Refused searches are
        // driven by hand in the refusal test.
        assertTrue(Screens.waitFor(() -> check.article != null));
        return check;
    }

    /** Sends the quantity (and IMEI) of the bound article with the add button. */
    void add(StocktakeFragment check, String quantity, String imei) {
        check.quantityInput.setText(quantity);
        check.imeiInput.setText(imei);
        // The wait's result is not asserted. A refused add still returns, and the test then reads
        // the message.
        check.plusButton.performClick();
        Screens.waitFor(() -> check.minusButton.isEnabled());
    }

    @Test
    public void aReceiptStartsTheCheckOnItsMovement() {
        UscitaFragment header = open();
        // The team spinner starts on VEN, the causale used with the receipt numbers.
        assertEquals("VEN", header.squadraSpinner.getSelectedItem());
        assertEquals(3, header.magazzinoSpinner.getCount());
        header.causaleInput.setText("123");
        header.incrementButton.performClick();
        assertTrue(Screens.shows(tabs, "Movimenti inizializzati [VEN] [COMM1]"));
        assertEquals(1, tabs.viewPager.getCurrentItem());
        // operationMode 2 marks a check started from a receipt.
        assertEquals(2, ImeiSession.operationMode);
        assertFalse(header.causaleInput.isEnabled());
    }

    @Test
    public void aBordereauStartsOnItsMovementsOrOnTheOneChosen() {
        UscitaFragment header = open();
        header.magazzinoSpinner.setSelection(1);
        // Entry 0 of magazzinoSpinner makes the search fail with "Squadra non Selezionata", as the
        // refusal test shows, so entry 1 is picked here.
        header.dateInput.setText("14/12/2026");
        header.searchButton.performClick();
        assertTrue(Screens.shows(tabs, "Commissioni inizializzate [COMM1,COMM2]"));
        // operationMode 1 marks a check started from a bordereau. It covers all the movements
        // found.
        assertEquals(1, ImeiSession.operationMode);
        // The first screen is finished before open runs a second login with XSPUBORD set.
        tabs.finish();

        // With XSPUBORD at 1, the same search opens UscitaSceltaMovimento to pick one movement
        // instead of starting on all of them.
        UscitaFragment chooser = open("XSPUBORD", "1");
        chooser.magazzinoSpinner.setSelection(1);
        chooser.dateInput.setText("14/12/2026");
        chooser.searchButton.performClick();
        // Screens the earlier logins started may still stand before the chooser in the queue.
        Intent[] chosen = new Intent[1];
        assertTrue(Screens.waitFor(() -> {
            Intent i;
            // Drains started intents until one targets UscitaSceltaMovimento, and discards the
            // others. The one-element array lets the lambda keep the match across waitFor's
            // checks.
            while (chosen[0] == null && (i = shadowOf(tabs).getNextStartedActivity()) != null) {
                chosen[0] = UscitaSceltaMovimento.class.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
            return chosen[0] != null;
        }));
        Intent next = chosen[0];
        UscitaSceltaMovimento movements = Robolectric.buildActivity(UscitaSceltaMovimento.class, next).setup().get();
        // Row 1 is the second movement. Its text holds its customer and the number 13.
        String list = Screens.screenText(row(movements.movementsList, 1).itemView);
        assertTrue(list, list.contains("BIANCHI SPA") && list.contains("13"));
        // Clicking the row closes the chooser and starts the check on that movement alone, COMM2.
        row(movements.movementsList, 1).itemView.performClick();
        assertTrue(movements.isFinishing());
        assertTrue(Screens.shows(tabs, "Commissioni inizializzate [COMM2]"));
        assertTrue(chooser.confirmed);
    }

    @Test
    public void checkingAnArticleStoresItsQuantityAndImei() {
        fromReceipt();
        StocktakeFragment check = find("CAV-USB");
        // requestedText shows the quantity COMM1 asks of CAV-USB: 3.
        assertEquals("3", check.requestedText.getText().toString());
        add(check, "2", "");
        // The search code CAV-USB is stored as article CAV02 in the movement's rows.
        assertEquals("2", line("COMM1", "CAV02").get("mmrQtaFStock"));
        check = find("TEL-A52");
        assertEquals("Stato Imei: Obbligatorio", check.imeiStatusText.getText().toString());
        add(check, "1", "356938035643809");
        assertTrue(Screens.shows(tabs, "IMEI aggiunto correttamente"));
        assertEquals("1", line("COMM1", "TEL01").get("mmrQtaFStock"));
        // Each accepted IMEI is stored as one uscita_imei row.
        assertEquals(1, server.rowsOf("uscita_imei").size());
    }

    @Test
    public void theSummaryListsTheReadsOfTheMovements() {
        UscitaFragment header = open();
        header.magazzinoSpinner.setSelection(1);
        header.dateInput.setText("14/12/2026");
        header.searchButton.performClick();
        // A bordereau start covers COMM1 and COMM2, so the summary below lists the reads of both
        // movements.
        assertTrue(Screens.waitFor(() -> header.confirmed));
        add(find("CAV-USB"), "4", "");
        tabs.tabLayout.getTabAt(2).select();
        RecyclerView list = tabs.exitDetailFragment.recyclerView;
        assertTrue(Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2));
        String text = Screens.screenText(row(list, 0).itemView) + Screens.screenText(row(list, 1).itemView);
        assertTrue(text, text.contains("CAVO USB-C") && text.contains("SMARTPHONE A52"));
        // Pending only drops CAV-USB, read 4 times, and keeps the smartphone, which has nothing
        // read.
        tabs.exitDetailFragment.pendingOnlySwitch.setChecked(true);
        assertTrue(Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1));
        assertTrue(Screens.screenText(row(list, 0).itemView).contains("SMARTPHONE A52"));
    }

    @Test
    public void savingClosesTheMovementsAndReadiesTheNextCheck() {
        UscitaFragment header = fromReceipt();
        // 3 is exactly CAV-USB's requested quantity.
        add(find("CAV-USB"), "3", "");
        StocktakeFragment check = find("TEL-A52");
        add(check, "1", "356938035643809");
        assertTrue(Screens.shows(tabs, "IMEI aggiunto correttamente"));
        // A second TEL-A52 unit comes with a different IMEI, so units and IMEIs stay equal at 2
        // for the save.
        add(find("TEL-A52"), "1", "356938035643810");
        assertTrue(Screens.waitFor(() -> server.rowsOf("uscita_imei").size() == 2));
        header.saveButton.performClick();
        // SI confirms the save. Afterwards confirmed is false again and the receipt field accepts
        // a new number.
        answer("SI");
        assertTrue(Screens.shows(tabs, "Melmetro Chiusa e Salvata con Successo. [Host: AA:BB:CC:00:00:16] [User: MARIO]"));
        assertFalse(header.confirmed);
        assertTrue(header.causaleInput.isEnabled());
        // The saved movement is checked through the row map's toString. Its columns, their order
        // and values, including Salvata=1, must match exactly.
        assertTrue(server.rowsOf("uscita_movimenti").toString().contains("COMM1, Magazzino=001, Causale=VEN, Scontrino=000123, Squadra=01, Data=20261214, Cliente=ROSSI SRL, mmtNMov=12, mmtDataReg=14/12/2026, Salvata=1"));
        header.causaleInput.setText("123");
        header.incrementButton.performClick();
        // Once saved, the movement is no longer found by the same receipt.
        assertTrue(Screens.shows(tabs, "Movimento non trovato [VEN] [000123]"));
    }

    @Test
    public void leavingHandsResultsOneTwoAndThreeBackToTheLogin() {
        UscitaFragment header = open();
        // Before any start, cancel finishes with result 2 and no dialog.
        header.cancelButton.performClick();
        assertEquals(2, shadowOf(tabs).getResultCode());
        // The result is handed to MainActivity by the test, using request code 4.
        main.onActivityResult(4, 2, shadowOf(tabs).getResultIntent());
        assertTrue(Screens.shows(main, "Melmetro Chiusa con Successo. Melmetro mai inizializzata."));

        header = fromReceipt();
        add(find("CAV-USB"), "1", "");
        header.cancelButton.performClick();
        // Two questions come in turn: leave, then keep the work. Two SI answers keep the read
        // quantity and give result 3.
        answer("SI");
        answer("SI");
        assertEquals(3, shadowOf(tabs).getResultCode());
        assertEquals("1", line("COMM1", "CAV02").get("mmrQtaFStock"));
        main.onActivityResult(4, 3, shadowOf(tabs).getResultIntent());
        assertTrue(Screens.shows(main, "Lavoro precedentemente effettuato Conservato."));

        header = fromReceipt();
        header.cancelButton.performClick();
        answer("SI");
        // NO to keeping the work drops it. The result is 1 and CAV02's read quantity is back to
        // "0".
        answer("NO");
        // The finish is awaited rather than asserted at once.
        assertTrue(Screens.waitFor(() -> tabs.isFinishing()));
        assertEquals(1, shadowOf(tabs).getResultCode());
        assertEquals("0", line("COMM1", "CAV02").get("mmrQtaFStock"));
        main.onActivityResult(4, 1, shadowOf(tabs).getResultIntent());
        assertTrue(Screens.shows(main, "Lavoro precedentemente effettuato Cancellato."));
    }

    @Test
    public void exitingKeepsOrDropsTheWorkAndStaysOnTheScreen() {
        UscitaFragment header = fromReceipt();
        add(find("CAV-USB"), "1", "");
        // The exit button asks once. NO drops the work, but the screen stays open and a new check
        // can start.
        header.exitButton.performClick();
        answer("NO");
        assertTrue(Screens.shows(tabs, "Melmetro Chiusa con Successo. Lavoro precedentemente effettuato Cancellato."));
        assertFalse(tabs.isFinishing());
        assertFalse(header.confirmed);
        assertEquals("0", line("COMM1", "CAV02").get("mmrQtaFStock"));
    }

    @Test
    public void theSearchesRefuseShortUnknownAndIncompleteInput() {
        UscitaFragment header = open();
        header.causaleInput.setText("999");
        header.incrementButton.performClick();
        // 999 is padded to 000999, and no movement has that receipt.
        assertTrue(Screens.shows(tabs, "Movimento non trovato [VEN] [000999]"));
        header.dateInput.setText("14/12/2026");
        header.searchButton.performClick();
        assertTrue(Screens.shows(tabs, "Squadra non Selezionata."));
        // With the date empty, the date message comes before the missing team, so the date is
        // checked first.
        header.dateInput.setText("");
        header.searchButton.performClick();
        assertTrue(Screens.shows(tabs, "Data Non Valida."));
        // Saving before any start is refused.
        header.saveButton.performClick();
        assertTrue(Screens.shows(tabs, "Melmetro non ancora inizializzata."));

        header.causaleInput.setText("123");
        header.incrementButton.performClick();
        assertTrue(Screens.waitFor(() -> header.confirmed));
        StocktakeFragment check = tabs.exitFragment;
        check.articleInput.setText("CA");
        // A two-character search is refused as too short.
        check.infoButton.performClick();
        assertTrue(Screens.shows(tabs, "Ricerca troppo corta. [CA]"));
        check.articleInput.setText("NOPE");
        check.infoButton.performClick();
        assertTrue(Screens.shows(tabs, "Nessun articolo Trovato. [NOPE]"));
        // CAV-USB requests 3, so adding 4 is refused.
        add(find("CAV-USB"), "4", "");
        assertTrue(Screens.shows(tabs, "Non è possibile aggiungere Quantità su questo articolo. [CAV-USB]"));
        // Without an IMEI, the TEL-A52 add is refused and TEL01 keeps 0.
        add(find("TEL-A52"), "1", "");
        assertTrue(Screens.shows(tabs, "IMEI su Articolo [TEL-A52] risulta obbligatorio."));
        assertEquals("0", line("COMM1", "TEL01").get("mmrQtaFStock"));
    }

    @Test
    public void theSaveIsRefusedWithNothingReadOrImeisMissing() {
        UscitaFragment header = fromReceipt();
        header.saveButton.performClick();
        // Even after the SI, the save is refused because nothing was read, and the save button
        // stays enabled.
        answer("SI");
        assertTrue(Screens.shows(tabs, "Errore. Non hai variato alcuna quantità."));
        assertTrue(header.saveButton.isEnabled());
        add(find("TEL-A52"), "1", "356938035643809");
        assertTrue(Screens.shows(tabs, "IMEI aggiunto correttamente"));
        // The same IMEI a second time raises the quantity to 2 but stores no second IMEI row, so
        // units and IMEIs no longer match.
        add(find("TEL-A52"), "1", "356938035643809");
        assertEquals("2", line("COMM1", "TEL01").get("mmrQtaFStock"));
        assertEquals(1, server.rowsOf("uscita_imei").size());
        header.saveButton.performClick();
        answer("SI");
        // An incomplete check gets a second question. Its text is read from the latest dialog's
        // shadow.
        assertTrue(Screens.waitFor(() -> "Melmetro incompleta, vuoi comunque proseguire?".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString())));
        answer("SI");
        // 2 units read against 1 stored IMEI block the save. The movement row keeps Salvata at
        // "0".
        assertTrue(Screens.shows(tabs, "Errore. Incongruenza Spuntato con Imei su articolo [TEL-A52] Spuntato: 2  Inseriti: 1"));
        assertTrue(header.saveButton.isEnabled());
        assertEquals("0", ((Map<?, ?>) server.rowsOf("uscita_movimenti").get(0)).get("Salvata"));
    }
}
