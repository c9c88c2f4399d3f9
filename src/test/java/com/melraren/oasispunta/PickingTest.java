/*
 * Tests the LISTA DI PRELIEVO procedure across its list screen, its picking tabs and the screens
 * those open, against a StandInServer. lists logs in with a registered device, reaches the licence
 * step, enters the procedure directly and builds SceltaListaPrelievoActivity from the intent
 * MainActivity started. pick adds a list and builds the TabbedActivity started with request code
 * 4. Robolectric only records started activities, so each child screen (lots, carriers, lowerings)
 * is built from its recorded intent and its result is fed back by hand with receiveResult or
 * onActivityResult. The screens share static MelmetroState, which the assertions read, and
 * parameters reloads company settings so that server changes take effect before a list is opened.
 */
package com.melraren.oasispunta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import com.melraren.oasispunta.ListaDiPrelievoClasses.ActivityAbbassamenti;
import com.melraren.oasispunta.ListaDiPrelievoClasses.ActivityVettore;
import com.melraren.oasispunta.ListaDiPrelievoClasses.GestioneLotti;
import com.melraren.oasispunta.ListaDiPrelievoClasses.SceltaListaPrelievoActivity;

import app.core.AppConfig;
import app.core.Sortable;
import app.picking.AbbassamentoItem;
import app.picking.MelmetroFragment;
import app.picking.MelmetroRecord;
import app.picking.MelmetroState;
import app.picking.PickingFragment;
import app.picking.PrelievoFragment;
import standin.StandInServer;

/** LISTA DI PRELIEVO: the list screen, the picking tabs and their calls, against the stand-in server. */
@RunWith(FreshStart.class)
public class PickingTest {
    /**
     * Started by start for each test and stopped by stop; tests seed rows, parameters and causale
     * flags before opening the screens that read them.
     */
    StandInServer server;
    MainActivity main;

    @Before
    public void start() {
        server = Screens.startServer();
        main = (MainActivity) Screens.launch();
        assertTrue(Screens.waitFor(() -> main.procedureSpinner.getCount() > 1));
        // The launch itself triggers a parameter load, so the test waits for its reply before
        // acting.
        settle();
    }

    /** Each company selection loads the parameters again, clearing the chosen procedure: let the last answer arrive. */
    static void settle() {
        // Asserted, so a reply that never arrives fails the test here rather than later.
        assertTrue(Screens.waitFor(Screens::replied));
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Opens LISTA DI PRELIEVO as a granted licence does, and the list screen it starts. */
    SceltaListaPrelievoActivity lists() {
        // The stored device key is added to dispositivi, so login passes the device check.
        String mac = main.getSharedPreferences(main.getString(R.string.sp_name), 0).getString("MacAddress", "");
        server.addRow("dispositivi", Map.of("IMEI", mac, "Nome", "Palmare"));
        main.usernameInput.setText("mario");
        main.passwordInput.setText("1234");
        main.loginButton.performClick();
        // Reaching the licence step is enough; the procedure is then entered directly, as a
        // granted licence would.
        assertTrue(Screens.shows(main, "[GetLicenza]"));
        AppConfig.currentUser = new Sortable("LISTA DI PRELIEVO");
        // Cleared first so the wait below can only be met by the list screen's own load.
        MelmetroState.pendingItems.clear();
        MainActivity.retrieveParameters(main);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(SceltaListaPrelievoActivity.class.getName(), started.getComponent().getClassName());
        // The started intent is passed to buildActivity so the list screen receives the extras
        // MainActivity put on it.
        SceltaListaPrelievoActivity screen = Robolectric.buildActivity(SceltaListaPrelievoActivity.class, started).setup().get();
        assertTrue(Screens.waitFor(() -> !MelmetroState.pendingItems.isEmpty()));
        return screen;
    }

    /** Sets company parameters and has the login screen load them again, as choosing the company does. */
    void parameters(String... pairs) {
        AppConfig.currentUser = new Sortable("LISTA DI PRELIEVO");
        // Takes name and value pairs, so the array must have an even length; an odd one fails on
        // pairs[i + 1]. For example, ("XSPUVETT", "1") sets a single parameter in one pass with i
        // = 0.
        for (int i = 0; i < pairs.length; i += 2) {
            server.setParameter(pairs[i], pairs[i + 1]);
        }
        // Switching to the second company and back forces two reloads; the warehouse counts 1 and
        // then 2 show that each switch took effect.
        main.companySpinner.setSelection(1);
        assertTrue(Screens.waitFor(() -> main.warehouseSpinner.getCount() == 1));
        main.companySpinner.setSelection(0);
        assertTrue(Screens.waitFor(() -> main.warehouseSpinner.getCount() == 2));
        // Waits for the last reload's reply, since each one clears the chosen procedure.
        settle();
    }

    /** Types a list code and searches it, as the user does. */
    void add(SceltaListaPrelievoActivity screen, String code) {
        screen.searchInput.setText(code);
        // The barcode button runs the search on the typed code.
        screen.barcodeButton.performClick();
    }

    /** The next screen the activity started with the request code (the queue is the app's, so others are skipped). */
    static ShadowActivity.IntentForResult started(Activity activity, int requestCode) {
        ShadowActivity shadow = shadowOf(activity);
        // A one-element array lets the lambda keep the intent it matched.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        assertTrue(Screens.waitFor(() -> {
            // Each poll removes one intent from the queue, so intents with other request codes are
            // dropped for good.
            started[0] = shadow.getNextStartedActivityForResult();
            return started[0] != null && started[0].requestCode == requestCode;
        }));
        return started[0];
    }

    /** The procedure screen the list screen started for its result. */
    ShadowActivity.IntentForResult tabsStarted(SceltaListaPrelievoActivity screen) {
        // Request code 4 is the one the list screen uses to start the picking tabs, and it also
        // identifies their result in handsBack.
        ShadowActivity.IntentForResult started = started(screen, 4);
        assertEquals(TabbedActivity.class.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    /**
     * Set by pick or directly by a test; handsBack and the follow-up adds use it after the tabs
     * close.
     */
    SceltaListaPrelievoActivity screen;

    /** Adds the list on the list screen and opens the picking tabs it starts. */
    TabbedActivity pick(String code) {
        screen = lists();
        add(screen, code);
        // The tabs are built from the intent the list screen started, so they receive the list
        // that was added.
        TabbedActivity tabbed = Robolectric.buildActivity(TabbedActivity.class, tabsStarted(screen).intent).setup().get();
        // The condition is always true, so this returns at once; only what Screens.waitFor does on
        // the way matters here.
        Screens.waitFor(() -> true);
        return tabbed;
    }

    /** Answers the dialog that shows the text with the button of that label. */
    static void answer(String text, String button) {
        // The dialog must be showing and contain the text; the text is also the failure message,
        // so a timeout names the dialog it expected.
        assertTrue(text, Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && Screens.screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text)));
        // The button is matched by label ignoring case, so "SI" finds a button labelled "Si". A
        // missing label gives null and the click throws.
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button).performClick();
        // Idling the main looper runs the work the click posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View button(View root, String label) {
        // Searches depth first and returns the first Button whose text equals the label ignoring
        // case, or null when none matches.
        if (root instanceof Button && ((Button) root).getText().toString().equalsIgnoreCase(label)) {
            return root;
        }
        // A view that is not a ViewGroup fails the loop condition at once and has no children to
        // search.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = button(((ViewGroup) root).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The outcome the picking tabs hand back to the list screen, shown there. */
    void handsBack(TabbedActivity tabbed, int outcome, String message) {
        // The tabs must close on their own; they return result code 4 with the outcome in
        // TestataCarichiReturnLisPre. In these tests 11 means saved, 9 suspended and 10 reset.
        assertTrue(Screens.waitFor(tabbed::isFinishing));
        assertEquals(4, shadowOf(tabbed).getResultCode());
        Intent result = shadowOf(tabbed).getResultIntent();
        assertEquals(outcome, result.getIntExtra("TestataCarichiReturnLisPre", 0));
        // The closed tabs' snackbar never times out in the host, and Material queues behind it.
        Screens.forgetSnackbars();
        // The result is delivered to the list screen by hand, and the screen shows the message for
        // that outcome.
        screen.onActivityResult(4, 4, result);
        assertTrue(Screens.shows(screen, message));
    }

    @Test
    public void theHeaderShowsTheListAndSavesItClosed() {
        // The list code is padded to nine digits: "101" is shown and reported as "000000101".
        TabbedActivity tabbed = pick("101");
        MelmetroFragment header = tabbed.pickingFragment;
        // The two notes are joined with a newline in one text.
        assertTrue(Screens.waitFor(() -> header.checkToggleText.getText().toString().equals("Note: Consegna entro le 12\nImballo rinforzato")));
        String text = Screens.screenText(header.rootView);
        assertTrue(text, text.contains("Id Lista: 000000101"));
        assertTrue(text, text.contains("Ragione Sociale: D01 - FERRAMENTA ROSSI SRL"));
        assertTrue(text, text.contains("Numero Pezzi: 16"));
        header.btnSave.performClick();
        // Saving asks twice: once to save, then again because the melmetro is incomplete; both
        // answers are needed to get outcome 11.
        answer("Vuoi salvare la melmetro?", "SI");
        answer("Melmetro Incompleta", "SI");
        handsBack(tabbed, 11, "Lista Salvata con successo. ID: [000000101]");
        // A list saved closed cannot be added again; the screen reports it as already done.
        add(screen, "101");
        assertTrue(Screens.shows(screen, "Lista di prelievo [000000101] già evasa."));
    }

    @Test
    public void aListIsSuspendedOrResetAndOpensAgain() {
        // With XSPUSEGN at S, the multi-session save button suspends the list, handing back
        // outcome 9.
        parameters("XSPUSEGN", "S");
        TabbedActivity tabbed = pick("101");
        tabbed.pickingFragment.btnSaveMultiSession.performClick();
        answer("Vuoi sospendere momentaneamente la melmetro?", "SI");
        handsBack(tabbed, 9, "Lista Sospesa con successo. ID: [000000101]");

        add(screen, "101");
        // Adding the suspended list again asks to take over the open melmetro; SI starts new tabs
        // for it.
        answer("Melmetro Aperta su", "SI");
        tabbed = Robolectric.buildActivity(TabbedActivity.class, tabsStarted(screen).intent).setup().get();
        // Exit with SI discards the readings and hands back outcome 10.
        tabbed.pickingFragment.btnExit.performClick();
        answer("Tutte le letture verranno perse", "SI");
        handsBack(tabbed, 10, "Lista Azzerata con successo. ID: [000000101]");
    }

    @Test
    public void theHeaderPrintsShippingLabelsAndChangesTheCarrierOfTheList() {
        // With XSPUVETT at 1 the header offers the carrier change used below.
        parameters("XSPUVETT", "1");
        TabbedActivity tabbed = pick("101");
        MelmetroFragment header = tabbed.pickingFragment;
        header.btnEtichette.performClick();
        // Idling lets the quantity dialog appear before answer looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        answer("Inserisci la Quantit", "STAMPA");
        assertTrue(Screens.shows(tabbed, "Inserimento in coda di stampa effettuato con successo"));

        header.btnVettore.performClick();
        answer("Vuoi cambiare il vettore su tutta la lista?", "SI");
        // The carrier chooser is started for a result on the tabs' activity.
        ShadowActivity.IntentForResult chooser = shadowOf(tabbed).getNextStartedActivityForResult();
        assertEquals(ActivityVettore.class.getName(), chooser.intent.getComponent().getClassName());
        ActivityVettore carriers = Robolectric.buildActivity(ActivityVettore.class, chooser.intent).setup().get();
        assertTrue(Screens.waitFor(() -> carriers.recyclerView.getAdapter() != null && carriers.recyclerView.getAdapter().getItemCount() == 2));
        // The RecyclerView needs a measure and layout pass before findViewHolderForAdapterPosition
        // returns holders; without it the call gives null.
        carriers.recyclerView.measure(0, 0);
        carriers.recyclerView.layout(0, 0, 480, 2000);
        // Of the two carriers, position 1 is the one reported afterwards as GLS.
        carriers.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(carriers.isFinishing());
        // The chooser's result is replayed into the tabs, which then assign the carrier to the
        // whole list.
        shadowOf(tabbed).receiveResult(chooser.intent, shadowOf(carriers).getResultCode(), shadowOf(carriers).getResultIntent());
        assertTrue(Screens.shows(tabbed, "Vettore [GLS] assegnato"));
    }

    /** Searches the code on the pick tab and waits for the article to be shown. */
    static PickingFragment find(TabbedActivity tabbed, String code, String article) {
        // Tab 1 is the pick tab; it must show no current row before the search, so the wait below
        // can only be met by the new result.
        tabbed.tabLayout.getTabAt(1).select();
        PickingFragment pick = tabbed.pickingListFragment;
        assertTrue(Screens.waitFor(() -> pick.currentRow == null));
        pick.barcodeField.setText(code);
        pick.searchButton.performClick();
        // The row found must be the expected article. For example, barcode "8001234000016"
        // resolves to VIT-M6, and the lowercase code "vit-m6" finds it as well.
        assertTrue(Screens.waitFor(() -> pick.currentRow != null && pick.currentRow.code.equals(article)));
        return pick;
    }

    @Test
    public void anArticleFoundByItsBarcodeIsPicked() {
        TabbedActivity tabbed = pick("101");
        PickingFragment pick = find(tabbed, "8001234000016", "VIT-M6");
        assertTrue(Screens.screenText(pick.rootView), Screens.screenText(pick.rootView).contains("VITE TE M6X20 ZINCATA"));
        // Picking 3 pieces is confirmed by a toast; the residual afterwards contains 7.
        pick.qtyField.setText("3");
        pick.confirmButton.performClick();
        assertTrue(Screens.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Aggiornamento articolo [VIT-M6] Confermato.")));
        // Searching by lowercase code finds the same row and shows its updated residual.
        find(tabbed, "vit-m6", "VIT-M6");
        assertTrue(Screens.screenText(pick.rootView), pick.residualText.getText().toString().contains("7"));
    }

    @Test
    public void withPackingAColloIsOpenedFilledAndClosedWithItsLabel() {
        // FlagPacking on the PRV causale together with XSPUPRET make the package button visible on
        // the pick tab.
        server.setCausaleFlag("PRV", "FlagPacking", "6");
        parameters("XSPUPRET", "1");
        TabbedActivity tabbed = pick("101");
        tabbed.tabLayout.getTabAt(1).select();
        PickingFragment pick = tabbed.pickingListFragment;
        assertEquals(View.VISIBLE, pick.packageButton.getVisibility());
        pick.packageButton.performClick();
        // Opening a collo turns the button into CHIUDI COLLO and fills the package field with the
        // collo number, here 301.
        assertTrue(Screens.waitFor(() -> pick.packageButton.getText().toString().equals("CHIUDI COLLO")));
        assertEquals("301", pick.packageField.getText().toString());

        tabbed.pickingFragment.btnSave.performClick();
        // Saving is refused while a collo is still open.
        assertTrue(Screens.shows(tabbed, "Impossibile salvare la lista. Controimballo ancora Aperto."));

        find(tabbed, "TAS-8", "TAS-8");
        pick.qtyField.setText("4");
        pick.confirmButton.performClick();
        assertTrue(Screens.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Aggiornamento articolo [TAS-8]")));
        pick.packageButton.performClick();
        // Closing the collo after a pick turns the button back to APRI COLLO and sets the selected
        // item to "000".
        assertTrue(Screens.waitFor(() -> pick.packageButton.getText().toString().equals("APRI COLLO")));
        assertEquals("000", MelmetroState.selectedItem);
        pick.packageButton.performClick();
        // Opening again takes the next number: 301 is followed by 302.
        assertTrue(Screens.waitFor(() -> pick.packageField.getText().toString().equals("302")));
    }

    /** The next screen of the type that the activity (or one of its fragments) started for a result. */
    static ShadowActivity.IntentForResult startedScreen(Activity activity, Class<?> type) {
        // Same queue walk as started, but matching by class name, since screens a fragment starts
        // are recorded on the host activity's shadow.
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        assertTrue(type.getName(), Screens.waitFor(() -> {
            started[0] = shadow.getNextStartedActivityForResult();
            return started[0] != null && started[0].intent.getComponent().getClassName().equals(type.getName());
        }));
        return started[0];
    }

    /** Types a lot on the lot screen and waits for the screen's lots to reach the total. */
    static void lot(GestioneLotti lots, String code, double total) {
        lots.lottoInput.setText(code);
        lots.confirmButton.performClick();
        // Compares doubles exactly, so the total must equal the sum of the lots read exactly.
        assertTrue(Screens.waitFor(() -> lots.getTotalQuantity() == total));
    }

    @Test
    public void lotsArePickedOnTheLotScreenAndKeptOnTheRow() {
        // G_LOFO at 1 shows the lots button for SIL-300.
        parameters("G_LOFO", "1");
        TabbedActivity tabbed = pick("101");
        PickingFragment pick = find(tabbed, "SIL-300", "SIL-300");
        assertEquals(View.VISIBLE, pick.lotsButton.getVisibility());
        pick.lotsButton.performClick();
        ShadowActivity.IntentForResult started = startedScreen(tabbed, GestioneLotti.class);
        GestioneLotti lots = Robolectric.buildActivity(GestioneLotti.class, started.intent).setup().get();
        // One read of the lot brings the screen's total to 1.
        lot(lots, "L2026A1", 1);
        lots.nextButton.performClick();
        assertTrue(lots.isFinishing());
        // The lot screen's result is replayed into the tabs, which save the lots on the row and
        // confirm with a toast.
        shadowOf(tabbed).receiveResult(started.intent, shadowOf(lots).getResultCode(), shadowOf(lots).getResultIntent());
        assertTrue(Screens.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).equals("Aggiornamento Lotti Articolo [SIL-300] Confermato.")));

        find(tabbed, "SIL-300", "SIL-300");
        pick.lotsButton.performClick();
        GestioneLotti again = Robolectric.buildActivity(GestioneLotti.class, startedScreen(tabbed, GestioneLotti.class).intent).setup().get();
        // Reopening the lot screen lists the lot already kept on the row.
        assertTrue(Screens.waitFor(() -> again.lottiList.size() == 1));
        assertEquals("L2026A1", ((MelmetroRecord) again.lottiList.get(0)).name);
        again.lottoInput.setText("L2026B2");
        again.confirmButton.performClick();
        // A second lot would take the total past the row's residual, so it is refused with a
        // warning.
        assertTrue(Screens.shows(again, "Attenzione. Superato Residuo Totale."));
    }

    @Test
    public void aLotHeldWithADecimalQuantityIsListed() {
        // A lot already held on row 3 of list 101 with quantity 0.5.
        server.addRow("prelievo_lotti", Map.of("IdLista", "000000101", "NRiga", "3", "lplLottoFor", "L2026A1", "lplQuantita", "0.5"));
        parameters("G_LOFO", "1");
        TabbedActivity tabbed = pick("101");
        PickingFragment pick = find(tabbed, "SIL-300", "SIL-300");
        pick.lotsButton.performClick();
        GestioneLotti lots = Robolectric.buildActivity(GestioneLotti.class, startedScreen(tabbed, GestioneLotti.class).intent).setup().get();
        assertTrue(Screens.waitFor(() -> lots.lottiList.size() == 1));
        // The decimal quantity is kept whole on the listed lot: exactly 0.5, with no tolerance.
        assertEquals(0.5, ((MelmetroRecord) lots.lottiList.get(0)).quantity, 0.0);
    }

    @Test
    public void anArticleNeedingAnImeiIsPickedWithADuplicateRefused() {
        // An article flagged Imei, on row 4 of list 101, with an IMEI already recorded against
        // movement 6000.
        server.addRow("prelievo_articoli", Map.of("artCodice", "TEL-X1", "artCodLungo", "TEL-X1", "artDescrizione", "TELEFONO X1", "Barcode", "8001234000047",
                "FLottoFor", "0", "artUnitaImballo", "1", "uniDescrizione", "PZ", "Giacenza", "5", "Peso", "0.2", "Imei", "1"));
        server.addRow("prelievo_righe", Map.of("IdLista", "000000101", "NRiga", "4", "Articolo", "TEL-X1", "QtaMov", "2", "QtaLetta", "0", "Scaffale", "D01", "Vettore", "BRT", "NonPrelevato", "0"));
        server.addRow("prelievo_imei", Map.of("MovId", "6000", "Riga", "1", "Imei", "356938035643809", "Pallet", "000"));
        parameters("XSPUIMEP", "1");
        TabbedActivity tabbed = pick("101");
        PickingFragment pick = find(tabbed, "TEL-X1", "TEL-X1");
        // For this article the IMEI grid is shown and the quantity field is disabled, so quantity
        // comes from IMEI reads.
        assertTrue(Screens.waitFor(() -> pick.imeiGrid.getVisibility() == View.VISIBLE));
        assertTrue(!pick.qtyField.isEnabled());
        pick.imeiField.setText("356938035643809");
        pick.confirmButton.performClick();
        // The IMEI already recorded is refused as already entered.
        assertTrue(Screens.waitFor(() -> Screens.screenText(tabbed).contains("356938035643809")  && Screens.screenText(tabbed).contains("già inserito")));
        // A new IMEI is accepted and updates the row.
        pick.imeiField.setText("490154203237518");
        pick.confirmButton.performClick();
        assertTrue(Screens.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Aggiornamento articolo [TEL-X1]")));
    }

    @Test
    public void theCarrierOfOneArticleIsChanged() {
        parameters("XSPUVETT", "1");
        TabbedActivity tabbed = pick("101");
        PickingFragment pick = find(tabbed, "VIT-M6", "VIT-M6");
        // The row first shows its own carrier, BRT.
        assertTrue(Screens.waitFor(() -> Screens.screenText(pick.rootView).contains("BRT - BRT CORRIERE ESPRESSO")));
        pick.vettoreButton.performClick();
        ShadowActivity.IntentForResult chooser = startedScreen(tabbed, ActivityVettore.class);
        ActivityVettore carriers = Robolectric.buildActivity(ActivityVettore.class, chooser.intent).setup().get();
        assertTrue(Screens.waitFor(() -> carriers.recyclerView.getAdapter() != null && carriers.recyclerView.getAdapter().getItemCount() == 2));
        // Typing "gls" filters the two carriers down to one, which is then at position 0.
        carriers.searchInput.setText("gls");
        assertEquals(1, carriers.recyclerView.getAdapter().getItemCount());
        carriers.recyclerView.measure(0, 0);
        carriers.recyclerView.layout(0, 0, 480, 2000);
        carriers.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(tabbed).receiveResult(chooser.intent, shadowOf(carriers).getResultCode(), shadowOf(carriers).getResultIntent());
        // The replayed result changes the carrier of this row only.
        assertTrue(Screens.waitFor(() -> Screens.screenText(pick.rootView).contains("GLS - GLS ITALY")));
    }

    @Test
    public void loweringsOfTheArticleAreListedAndChosen() {
        // LPTABBAS at 1 enables the lowering list button on the pick tab.
        parameters("LPTABBAS", "1");
        TabbedActivity tabbed = pick("101");
        PickingFragment pick = find(tabbed, "TAS-8", "TAS-8");
        pick.listTabButton.performClick();
        ShadowActivity.IntentForResult started = startedScreen(tabbed, ActivityAbbassamenti.class);
        ActivityAbbassamenti lowerings = Robolectric.buildActivity(ActivityAbbassamenti.class, started.intent).setup().get();
        assertTrue(Screens.waitFor(() -> lowerings.recyclerView.getAdapter() != null && lowerings.recyclerView.getAdapter().getItemCount() == 1));
        lowerings.recyclerView.measure(0, 0);
        lowerings.recyclerView.layout(0, 0, 480, 2000);
        // The one lowering is shown as DA CHIEDERE.
        assertTrue(Screens.screenText(lowerings).contains("DA CHIEDERE"));
        lowerings.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Clicking the row marks the first pending item selected; its description is "51".
        assertTrue(((AbbassamentoItem) MelmetroState.pendingList.get(0)).selected);
        assertEquals("51", ((AbbassamentoItem) MelmetroState.pendingList.get(0)).description);
        lowerings.findViewById(R.id.abbassamentiAccept).performClick();
        assertTrue(Screens.waitFor(lowerings::isFinishing));
        // Accepting closes the screen and writes state 1 on the server's lowering row.
        assertEquals("1", String.valueOf(server.rowsOf("prelievo_abbassamenti").get(0).get("sltStatoAbbassamento")));
    }

    @Test
    public void anArticleNotPickedIsReported() {
        // XSPUNOPR at 1 turns a confirmed quantity of 0 into a request to report the article as
        // not picked.
        parameters("XSPUNOPR", "1");
        TabbedActivity tabbed = pick("101");
        PickingFragment pick = find(tabbed, "VIT-M6", "VIT-M6");
        pick.qtyField.setText("0");
        pick.confirmButton.performClick();
        answer("Vuoi confermare il mancato prelievo?", "SI");
        assertTrue(Screens.shows(tabbed, "Segnalazione di non prelievo articolo [VIT-M6] su lista di prelievo [000000101] effettuato con successo."));
    }

    @Test
    public void theSummaryShowsTheRowsByTheirState() {
        TabbedActivity tabbed = pick("101");
        PickingFragment pick = find(tabbed, "VIT-M6", "VIT-M6");
        // Picking 10 pieces of VIT-M6 closes its row.
        pick.qtyField.setText("10");
        pick.confirmButton.performClick();
        assertTrue(Screens.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Aggiornamento articolo [VIT-M6]")));
        tabbed.tabLayout.getTabAt(2).select();
        PrelievoFragment summary = tabbed.pickingSummaryFragment;
        // Tab 2 filters list 101's rows by state: 1 closed and 2 open give 3 in all.
        summary.closedRadio.performClick();
        assertTrue(Screens.waitFor(() -> summary.recyclerView.getAdapter() != null && summary.recyclerView.getAdapter().getItemCount() == 1));
        summary.openRadio.performClick();
        assertTrue(Screens.waitFor(() -> summary.recyclerView.getAdapter().getItemCount() == 2));
        summary.allRadio.performClick();
        assertTrue(Screens.waitFor(() -> summary.recyclerView.getAdapter().getItemCount() == 3));
    }

    @Test
    public void theListScreenLoadsCausalePrintersOrderSearchTypesAndOperators() {
        screen = lists();
        // The list screen loads the PRV causale, the label and bolle printers, the order clause,
        // the search types and the operators.
        assertEquals("PRV", MelmetroState.getValue("CodiceCau"));
        assertEquals("ZEBRA-01", screen.labelPrinterSpinner.getSelectedItem());
        assertEquals("LASER-BOLLE", screen.bollePrinterSpinner.getSelectedItem());
        assertEquals("sprNRiga", MelmetroState.getValue("OrderByClause"));
        assertFalse(MelmetroState.items.isEmpty());
        // pendingItems holds the loaded operators, including MARIO.
        assertTrue(MelmetroState.pendingItems.contains("MARIO"));
        assertTrue(Screens.screenText(screen).contains("LISTA DI PRELIEVO"));
    }

    @Test
    public void anExistingListIsAddedAndPickingStarts() {
        screen = lists();
        add(screen, "101");
        tabsStarted(screen);
        // Adding "101" caches the list under its nine-digit code and makes it the current
        // movement.
        assertEquals("000000101", MelmetroState.cachedItems.get(0).code);
        assertEquals("FERRAMENTA ROSSI SRL", MelmetroState.cachedItems.get(0).name);
        assertEquals("000000101", MelmetroState.prelMovId);
        assertEquals("FERRAMENTA ROSSI SRL", MelmetroState.prelievo.companyName);
        // The header for list 101 counts 16 pieces.
        assertEquals("16", MelmetroState.prelievo.pieces);
    }

    /** Reads a printer's code with the hand scanner, in the dialog the printer button opens. */
    static void readPrinter(SceltaListaPrelievoActivity screen, String code) {
        // The refresh button opens the printer dialog; idling lets it appear before it is read.
        screen.refreshButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This dialog is the androidx AlertDialog, whose positive button is taken with getButton.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) Screens.find(dialog.getWindow().getDecorView(), EditText.class)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void printersAreChosenFromTheSpinnersOrByScanningTheirCode() {
        // A second label printer is added for the scan below.
        server.addRow("stampanti", Map.of("Printer", "ZEBRA-02", "Mode", "0"));
        screen = lists();
        // Until a label printer is chosen, the printer name equals the select prompt, so adding a
        // list is refused.
        assertEquals(MelmetroState.printerSelectPrompt, MelmetroState.printerName);
        add(screen, "101");
        assertTrue(Screens.shows(screen, "Stampante Etichette Non Valida."));

        readPrinter(screen, "ZEBRA-02");
        // A known code selects that printer on the label spinner and leaves the bolle printer at
        // LASER-BOLLE.
        assertTrue(Screens.waitFor(() -> "ZEBRA-02".equals(MelmetroState.printerName)));
        assertEquals("ZEBRA-02", screen.labelPrinterSpinner.getSelectedItem());
        assertEquals("LASER-BOLLE", MelmetroState.printerSelection);
        readPrinter(screen, "ZEBRA-09");
        // An unknown code is refused with the code in the message.
        assertTrue(Screens.shows(screen, "Stampante non trovata. [ZEBRA-09]"));

        screen.startButton.performClick();
        tabsStarted(screen);
        // Starting picking saves the chosen label printer in preferences under
        // previousEtichetteKey.
        assertEquals("ZEBRA-02", main.getSharedPreferences(main.getString(R.string.sp_name), 0).getString(MelmetroState.previousEtichetteKey, ""));
    }

    @Test
    public void severalListsAreMergedOpenedWithTheirNotesAndPicked() {
        // FlagListeMultiple on the causale and G_SPNM at 1 let several lists be added and merged
        // into one movement.
        server.setCausaleFlag("PRV", "FlagListeMultiple", "1");
        parameters("G_SPNM", "1");
        screen = lists();
        add(screen, "101");
        assertTrue(Screens.waitFor(() -> MelmetroState.cachedItems.size() == 1));
        add(screen, "102");
        assertTrue(Screens.waitFor(() -> MelmetroState.cachedItems.size() == 2));
        screen.startButton.performClick();
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        // Here the notes come in an android.app.AlertDialog, not the androidx one.
        android.app.AlertDialog notes = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Screens.screenText(notes.getWindow().getDecorView()).contains("Consegna entro le 12"));
        // The merge is reported with the new movement id before the notes are confirmed.
        assertTrue(Screens.screenText(screen).contains("Compattazione Lista OK [id:" + MelmetroState.prelMovId + "]"));
        notes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tabsStarted(screen);
        // The merged header counts 22 pieces, against 16 for list 101 alone, so both lists are
        // counted.
        assertEquals("22", MelmetroState.prelievo.pieces);
    }

    @Test
    public void aListOpenOnAnotherDeviceIsTakenOver() {
        // An open movement, 6001, for list 102 on another host under operator LUCIA.
        server.addRow("prelievo_movimenti", Map.of("MovId", "6001", "IdLista", "000000102", "Causale", "PRV", "HostName", "AA:BB:CC", "Operatore", "LUCIA", "Stato", "1", "Pallet", "301"));
        screen = lists();
        add(screen, "102");
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        android.app.AlertDialog open = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog names the other host and operator; confirming takes the movement over.
        assertTrue(Screens.screenText(open.getWindow().getDecorView()).contains("Melmetro Aperta su [AA:BB:CC - LUCIA]"));
        open.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tabsStarted(screen);
        // Taking over reuses the open movement's id rather than creating one.
        assertEquals("6001", MelmetroState.prelievo.id);
    }

    @Test
    public void withoutMultiSessionAListOpenElsewhereIsRefused() {
        // With FlagMultiSessione at 0 the same open movement blocks the list.
        server.setCausaleFlag("PRV", "FlagMultiSessione", "0");
        server.addRow("prelievo_movimenti", Map.of("MovId", "6001", "IdLista", "000000102", "Causale", "PRV", "HostName", "AA:BB:CC", "Operatore", "LUCIA", "Stato", "1", "Pallet", "301"));
        screen = lists();
        add(screen, "102");
        assertTrue(Screens.shows(screen, "Impossibile procedere. Melmetro aperta su altro Dispositivo."));
        // Start stays at Inizia, showing that no picking began.
        assertEquals("Inizia", screen.startButton.getText().toString());
    }

    @Test
    public void aListThatDoesNotExistOrIsTooShortIsRefused() {
        screen = lists();
        // "999" is padded to "000000999" and reported as not existing.
        add(screen, "999");
        assertTrue(Screens.shows(screen, "Lista di prelievo [000000999] non esistente."));
        // Two characters are refused as too short; neither attempt caches a list.
        add(screen, "12");
        assertTrue(Screens.shows(screen, "Ricerca troppo corta."));
        assertTrue(MelmetroState.cachedItems.isEmpty());
    }

    @Test
    public void withMovementListsTheOpenListsAreTickedAndPicked() {
        // G_SPEM at 1 makes the list screen load the open lists instead of waiting for a typed
        // code.
        parameters("G_SPEM", "1");
        screen = lists();
        assertTrue(Screens.shows(screen, "Liste Presenti: 2"));
        // Starting with no list ticked is refused.
        screen.startButton.performClick();
        assertTrue(Screens.shows(screen, "Nessuna Lista di prelievo Selezionata."));
        RecyclerView list = screen.listRecycler;
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        ((app.adapter.PrelievoHolder) list.findViewHolderForAdapterPosition(1)).rowLayout.performClick();
        screen.startButton.performClick();
        tabsStarted(screen);
        assertEquals("000000102", MelmetroState.prelMovId);
    }
}
