/*
 * Robolectric tests of the MELMETRO CARICHI procedure, run against a server whose company
 * parameters each test chooses. open() starts the server, applies the parameters, saves the
 * warehouse, MAC address and user in the preferences, and builds the selection screen.
 * startCheck() goes on to start the first PC movement and build the tabbed screen, keeping the
 * selection screen in selection and the request in tabsRequest so backToSelection() can hand the
 * tabs' result back. The static helpers pick spinner entries, answer dialogs, drain started
 * intents and press Enter, each waiting afterwards for pending work.
 */
package com.melraren.oasispunta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.melraren.oasispunta.MelmetroCarichiLocazioni.SceltaMelmetroCarichiLocazioni;
import com.melraren.oasispunta.MelmetroCarichiLocazioni.ActivityBarcodeNoArt;
import com.melraren.oasispunta.MelmetroCarichiLocazioni.ActivityMisureArticolo;
import com.melraren.oasispunta.MelmetroCarichiLocazioni.ShowScaffali;
import com.melraren.oasispunta.MelmetroCarichiLocazioni.InsertBancaliActivity;
import com.melraren.oasispunta.MelmetroCarichiLocazioni.ShowCarichi;
import com.melraren.oasispunta.MelmetroCarichiLocazioni.TipiBancaliActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import app.almelio.AppUtils;
import app.core.AppConfig;
import app.core.Sortable;
import app.melmetro.AppState;
import standin.StandInServer;

/** MELMETRO CARICHI: the selection screen, the start, and the header, check and list tabs. */
@RunWith(FreshStart.class)
public class CarichiTest {
    /**
     * Assigned in open(), since the parameters are applied to the server that each test starts
     * there.
     */
    StandInServer server;
    MainActivity main;

    @After
    public void stop() {
        server.stop();
    }

    /** Logs in with the given company parameters (code, value, ...) and opens the procedure behind the licence. */
    SceltaMelmetroCarichiLocazioni open(String procedure, String... parameters) {
        server = Screens.startServer();
        // parameters alternates code and value, so ("G_SPEM", "1", "XSPUMULT", "0") sets two
        // parameters. An odd count throws ArrayIndexOutOfBoundsException on the last code.
        for (int i = 0; i < parameters.length; i += 2) {
            server.setParameter(parameters[i], parameters[i + 1]);
        }
        main = (MainActivity) Screens.launch();
        assertTrue(Screens.waitFor(() -> main.procedureSpinner.getCount() > 1));
        // commit() writes the preferences synchronously, so retrieveParameters below already sees
        // them.
        AppUtils.getPreferences(main).edit().putString("Magazzino", "001").putString("MacAddress", "AA:BB:CC:00:00:01")
                .putString("Username", "MARIO").commit();
        AppConfig.currentUser = new Sortable(procedure);
        MainActivity.retrieveParameters(main);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SceltaMelmetroCarichiLocazioni.class.getName(), next.getComponent().getClassName());
        SceltaMelmetroCarichiLocazioni screen = Robolectric.buildActivity(SceltaMelmetroCarichiLocazioni.class, next).setup().get();
        // The selection screen is ready once its causale filter spinner has at least one entry.
        assertTrue(Screens.waitFor(() -> screen.filterSpinner.getCount() > 0));
        return screen;
    }

    static void choose(Spinner spinner, String startsWith) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // The first entry whose text starts with the prefix is selected. If none matches, the
            // loop ends in an AssertionError.
            if (spinner.getItemAtPosition(i).toString().startsWith(startsWith)) {
                spinner.setSelection(i);
                Screens.waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError(startsWith + " not in the spinner");
    }

    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        assertTrue(Screens.waitFor(Screens::replied));
        // Laying the list out by hand at 480x1600 binds the rows that fit, so
        // findViewHolderForAdapterPosition can return them. A position past that height gives
        // null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** The next screen the activity started for a result, of the given class. */
    static ShadowActivity.IntentForResult started(Activity activity, Class<?> type) {
        // A one-element array lets the lambda pass the match out, because a lambda cannot assign a
        // local variable.
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        // The failure message carries the activity's screen text, showing what it displayed
        // instead.
        assertTrue(type.getName() + " " + Screens.screenText(activity), Screens.waitFor(() -> {
            ShadowActivity.IntentForResult next;
            // Intents of other classes are consumed and dropped during the search, so a later call
            // can no longer find them.
            while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                if (next.intent.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        }));
        return found[0];
    }

    /** Taps the button of the dialog on show that reads the text. */
    static void answer(String button) {
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Positive, negative and neutral buttons are tried in turn, and the first whose text
        // equals the label is clicked.
        for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
            // Both the AppCompat and the platform AlertDialog are handled, and any other dialog
            // type fails the cast.
            android.widget.Button found = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which) : ((android.app.AlertDialog) dialog).getButton(which);
            if (found != null && found.getText().toString().equals(button)) {
                found.performClick();
                Screens.waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError(button + " not in the dialog");
    }

    /** Starts the check of the first movement of causale PC and opens the tabs it asked for. */
    TabbedActivity startCheck(String... parameters) {
        // G_SPEM=1 always comes first and the caller's pairs follow it: startCheck("XSPUGIMB",
        // "1") gives {G_SPEM, 1, XSPUGIMB, 1}.
        String[] all = new String[parameters.length + 2];
        all[0] = "G_SPEM";
        all[1] = "1";
        System.arraycopy(parameters, 0, all, 2, parameters.length);
        SceltaMelmetroCarichiLocazioni screen = open("MELMETRO CARICHI", all);
        choose(screen.filterSpinner, "(2) PC");
        // The PC causale lists two movements in the server data, and the first of them is started.
        assertTrue(Screens.waitFor(() -> screen.carichiList.getAdapter() != null && screen.carichiList.getAdapter().getItemCount() == 2));
        row(screen.carichiList, 0).itemView.findViewById(R.id.item_carico_layout).performClick();
        // Answering SI confirms the start dialog for the tapped movement.
        answer("SI");
        selection = screen;
        tabsRequest = started(screen, TabbedActivity.class);
        // The tabs are built from the requested intent, and tabsRequest lets a test reopen them
        // later on the same movement.
        TabbedActivity tabs = Robolectric.buildActivity(TabbedActivity.class, tabsRequest.intent).setup().get();
        Screens.waitFor(() -> true);
        return tabs;
    }

    /**
     * Both fields are filled by startCheck for backToSelection and for reopening the tabs.
     */
    SceltaMelmetroCarichiLocazioni selection;
    ShadowActivity.IntentForResult tabsRequest;

    /** Hands the tabs' result back to the selection screen, as the system does when they finish. */
    String backToSelection(TabbedActivity tabs) {
        assertTrue(Screens.waitFor(tabs::isFinishing));
        // onActivityResult is called directly with the screen's own request code, because
        // Robolectric does not route results back by itself.
        selection.onActivityResult(tabsRequest.requestCode, shadowOf(tabs).getResultCode(), shadowOf(tabs).getResultIntent());
        Screens.waitFor(() -> true);
        return Screens.screenText(selection);
    }

    Map<String, Object> store(String table, String key, String value) {
        // The first row whose key column equals value is returned, and no match throws an
        // AssertionError.
        for (Object row : server.rowsOf(table)) {
            if (value.equals(((Map<?, ?>) row).get(key))) {
                return (Map<String, Object>) row;
            }
        }
        throw new AssertionError(value + " not in " + table);
    }

    /** The next screen the activity started, of the given class. */
    static Intent next(Activity activity, Class<?> type) {
        Intent[] found = new Intent[1];
        assertTrue(type.getName(), Screens.waitFor(() -> {
            Intent next;
            // Like started(), this drains non-matching intents while it looks for the class.
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                if (next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        }));
        return found[0];
    }

    static void enter(View view) {
        // Enter is sent as a key-down followed by a key-up, as a hardware key sends it.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Screens.waitFor(() -> true);
    }

    @Test
    public void choosingTheCausaleListsItsMovements() {
        SceltaMelmetroCarichiLocazioni screen = open("MELMETRO CARICHI", "G_SPEM", "1");
        // The first filter entry is the PC causale, with its number in brackets.
        assertEquals("(2) PC - CARICO DA FORNITORE", screen.filterSpinner.getItemAtPosition(0).toString());
        choose(screen.filterSpinner, "(2) PC");
        assertTrue(Screens.waitFor(() -> screen.carichiList.getAdapter() != null && screen.carichiList.getAdapter().getItemCount() == 2));
        // With G_SPEM set to 1, choosing the causale stores FlagLocazione as 1.
        assertEquals("1", AppState.getSetting("FlagLocazione"));
        String text = Screens.screenText(screen);
        // A movement row shows its document line and its supplier name.
        assertTrue(text, text.contains("DDT 118 - 07/12/2026 (2)") && text.contains("ACME FORNITURE SPA"));
    }

    @Test
    public void withoutLocationsTheSupplierSearchFindsItsCarichi() {
        // With no parameters the filter entries have no bracketed number, so the prefix used is
        // "PC - ".
        SceltaMelmetroCarichiLocazioni plain = open("MELMETRO CARICHI");
        choose(plain.filterSpinner, "PC - ");
        // Choosing the causale on this screen sets NroOrderByInter to 1.
        assertTrue(Screens.waitFor(() -> "1".equals(AppState.getSetting("NroOrderByInter"))));
        plain.searchField.setText("ACM");
        assertTrue(Screens.waitFor(() -> plain.searchField.getAdapter() != null && plain.searchField.getAdapter().getCount() == 1));
        ListView suggestions = new ListView(plain);
        suggestions.setAdapter(plain.searchField.getAdapter());
        // The dropdown is never opened: the listener is called directly with a ListView over the
        // same adapter, at position 0.
        plain.searchField.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
        plain.newMelmetroButton.performClick();
        ShadowActivity.IntentForResult found = started(plain, ShowCarichi.class);
        assertEquals(18, found.requestCode);
        ShowCarichi carichi = Robolectric.buildActivity(ShowCarichi.class, found.intent).setup().get();
        assertTrue(Screens.screenText(carichi).contains("Carichi Trovati: 1"));
        row(carichi.recyclerView, 0).itemView.findViewById(R.id.item_carico_layout).performClick();
        // Tapping the only row hands back its movement id as MovIDCarico.
        assertEquals("5001", shadowOf(carichi).getResultIntent().getStringExtra("MovIDCarico"));
    }

    @Test
    public void startingTheMelmetroOpensTheTabsAndMarksTheMovementOpen() {
        SceltaMelmetroCarichiLocazioni screen = open("MELMETRO CARICHI", "G_SPEM", "1");
        choose(screen.filterSpinner, "(2) PC");
        assertTrue(Screens.waitFor(() -> screen.carichiList.getAdapter() != null && screen.carichiList.getAdapter().getItemCount() == 2));
        row(screen.carichiList, 0).itemView.findViewById(R.id.item_carico_layout).performClick();
        answer("SI");
        ShadowActivity.IntentForResult tabs = started(screen, TabbedActivity.class);
        assertEquals(4, tabs.requestCode);
        assertEquals("5001", AppState.joinChosenIds());
        Map<?, ?> mov = (Map<?, ?>) ((java.util.List<?>) server.rowsOf("carichi_movimenti")).get(0);
        // Starting the movement marks it open with FAperta 1 and stores this device's MAC address
        // as HostName.
        assertTrue(Screens.waitFor(() -> "1".equals(mov.get("FAperta"))));
        assertEquals("AA:BB:CC:00:00:01", mov.get("HostName"));
    }

    @Test
    public void theHeaderSavesOnlyWhatWasReadAndTheSavedMovementLeavesTheList() {
        TabbedActivity tabs = startCheck();
        app.melmetro.MelmetroFragment header = tabs.loadFragment;
        assertTrue(Screens.waitFor(() -> header.titleText.getText().toString().equals("Note Carico: Consegna con sponda idraulica")));
        assertEquals("Num. Doc: DDT 118", header.docNumberText.getText().toString());
        header.saveButton.performClick();
        answer("SI");
        // With nothing read, the save is refused and the button stays enabled for another try.
        assertTrue(Screens.shows(tabs, "Nessuna quantità letta: melmetro non salvata."));
        assertTrue(header.saveButton.isEnabled());

        // Setting QtaLetta on the server row gives the movement a read quantity, and the next save
        // is accepted.
        store("carichi_righe", "artCodice", "VIT-M8").put("QtaLetta", "100");
        header.saveButton.performClick();
        answer("SI");
        assertTrue(Screens.waitFor(tabs::isFinishing));
        // The saved tabs finish with result code 21, while the suspend and close paths below
        // finish with 19 and 20.
        assertEquals(21, shadowOf(tabs).getResultCode());
        String text = backToSelection(tabs);
        assertTrue(text, text.contains("Melmetro Salvata con successo. ID: [5001]"));
        // Stato S marks the saved movement, which then drops out of the selection list.
        assertEquals("S", store("carichi_movimenti", "IdMov", "5001").get("Stato"));
        assertTrue(Screens.waitFor(() -> selection.carichiList.getAdapter() != null && selection.carichiList.getAdapter().getItemCount() == 1));
    }

    @Test
    public void theHeaderSuspendsKeepingTheReadsAndClosesLosingThem() {
        TabbedActivity tabs = startCheck("XSPUSEGN", "S");
        store("carichi_righe", "artCodice", "VIT-M8").put("QtaLetta", "7");
        tabs.loadFragment.multiSessionButton.performClick();
        answer("SI");
        assertTrue(Screens.waitFor(tabs::isFinishing));
        assertEquals(19, shadowOf(tabs).getResultCode());
        assertTrue(backToSelection(tabs).contains("Melmetro Sospesa con successo. ID: [5001]"));
        // A suspended movement stays open, with its reads kept.
        assertEquals("1", store("carichi_movimenti", "IdMov", "5001").get("FAperta"));

        // The same request intent reopens the tabs on the suspended movement.
        TabbedActivity again = Robolectric.buildActivity(TabbedActivity.class, tabsRequest.intent).setup().get();
        Screens.waitFor(() -> true);
        again.loadFragment.closeButton.performClick();
        answer("SI");
        assertTrue(Screens.waitFor(again::isFinishing));
        assertEquals(20, shadowOf(again).getResultCode());
        // Closing returns FAperta to 0 and resets the read quantity, so the suspended reads are
        // lost.
        assertEquals("0", store("carichi_movimenti", "IdMov", "5001").get("FAperta"));
        assertEquals("0", store("carichi_righe", "artCodice", "VIT-M8").get("QtaLetta"));
    }

    @Test
    public void theCheckTabReadsAnArticleByCodeOrBarcode() {
        TabbedActivity tabs = startCheck();
        tabs.tabLayout.getTabAt(1).select();
        app.melmetro.ArrivalCheckFragment check = tabs.loadingFragment;
        // A barcode finds the article and shows its expected quantity of 100.00.
        check.articleInput.setText("8001234500018");
        enter(check.articleInput);
        assertTrue(Screens.waitFor(() -> check.currentBalance != null));
        assertEquals("VIT-M8", check.itemNameText.getText().toString());
        assertEquals("100.00", check.quantityText.getText().toString());
        check.quantityInput.setText("12");
        check.confirmButton.performClick();
        // The read quantity is stored as a decimal string, so 12 becomes 12.0.
        assertTrue(Screens.waitFor(() -> "12.0".equals(store("carichi_righe", "artCodice", "VIT-M8").get("QtaLetta"))));
        // A confirmed read clears the current item, ready for the next one.
        assertTrue(Screens.waitFor(() -> check.currentItem == null));
    }

    @Test
    public void theListTabShowsTheRowsByState() {
        TabbedActivity tabs = startCheck();
        // One row is read in part, 12 of 100, so 88 remain. That is what the bound row shows
        // below.
        store("carichi_righe", "artCodice", "VIT-M8").put("QtaLetta", "12");
        tabs.tabLayout.getTabAt(2).select();
        app.melmetro.MelmetroLocazioniFragment list = tabs.loadingSummaryFragment;
        // Mode 0 lists both rows, and mode 2 keeps only one of them.
        list.radioMode0.setChecked(true);
        assertTrue(Screens.waitFor(() -> list.resultList.getAdapter() != null && list.resultList.getAdapter().getItemCount() == 2));
        list.radioMode2.setChecked(true);
        assertTrue(Screens.waitFor(() -> list.resultList.getAdapter() != null && list.resultList.getAdapter().getItemCount() == 1));
        RecyclerView.Adapter adapter = list.resultList.getAdapter();
        // The holder is created and bound by hand, so no layout pass is needed to read its text.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list.resultList, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        String text = Screens.screenText(holder.itemView);
        assertTrue(text, text.contains("VITE TESTA ESAGONALE M8") && text.contains("12.00") && text.contains("88.00"));
    }

    @Test
    public void packagingIsAddedToTheTickedMovementAndCleared() {
        TabbedActivity tabs = startCheck("XSPUGIMB", "1");
        tabs.loadFragment.packingButton.performClick();
        Intent listIntent = next(tabs, TipiBancaliActivity.class);
        TipiBancaliActivity list = Robolectric.buildActivity(TipiBancaliActivity.class, listIntent).setup().get();
        // Confirming with no movement ticked is refused.
        list.confirmButton.performClick();
        assertTrue(Screens.shows(list, "Errore. Non è stato selezionato alcun movimento."));
        // Tapping the first row ticks its movement, and 5001 then shows on the packaging screen.
        row(list.recyclerView, 0).itemView.findViewById(R.id.item_carico_layout).performClick();
        list.confirmButton.performClick();
        InsertBancaliActivity packaging = Robolectric.buildActivity(InsertBancaliActivity.class, next(list, InsertBancaliActivity.class)).setup().get();
        assertEquals("5001", packaging.movementText.getText().toString());
        packaging.barcodeEdit.setText("4000000000017");
        packaging.scanButton.performClick();
        assertTrue(Screens.waitFor(() -> packaging.typeNameText.getText().toString().equals("EPAL")));
        packaging.quantityEdit.setText("3");
        // Peso is stored as quantity times weight: 3 x 25 = 75.0.
        packaging.weightEdit.setText("25");
        assertEquals("3", packaging.quantityEdit.getText().toString());
        packaging.addButton.performClick();
        assertTrue(Screens.waitFor(() -> packaging.recyclerView.getAdapter() != null && packaging.recyclerView.getAdapter().getItemCount() == 1));
        Map<String, Object> packed = store("carichi_imballi", "Tipo", "EPAL");
        assertEquals("3", packed.get("NColli"));
        assertEquals("75.0", packed.get("Peso"));

        // downButton, confirmed with SI, deletes the movement's packaging rows on the server.
        packaging.downButton.performClick();
        answer("SI");
        assertTrue(Screens.waitFor(() -> server.rowsOf("carichi_imballi").isEmpty()));
    }

    @Test
    public void anUnknownBarcodeIsLinkedToAnArticleOfTheMelmetro() {
        TabbedActivity tabs = startCheck();
        tabs.tabLayout.getTabAt(1).select();
        app.melmetro.ArrivalCheckFragment check = tabs.loadingFragment;
        check.articleInput.setText("8005550001112");
        enter(check.articleInput);
        // An unknown barcode opens the link screen for a result.
        ShadowActivity.IntentForResult asked = started(tabs, ActivityBarcodeNoArt.class);
        // leaving the link screen with back hands back no data
        shadowOf(tabs).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        // The link screen is built from the same intent after the cancelled result, so the test
        // goes on with a new instance.
        ActivityBarcodeNoArt link = Robolectric.buildActivity(ActivityBarcodeNoArt.class, asked.intent).setup().get();
        assertTrue(Screens.waitFor(() -> link.recyclerView.getAdapter() != null && link.recyclerView.getAdapter().getItemCount() == 2));
        RecyclerView.Adapter adapter = link.recyclerView.getAdapter();
        // Row 1 of the two is the DAD-M8 article that the alias then names.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(link.recyclerView, adapter.getItemViewType(1));
        adapter.bindViewHolder(holder, 1);
        holder.itemView.performClick();
        assertTrue(Screens.waitFor(link::isFinishing));
        // The alias row ties the barcode to the chosen article.
        assertEquals("DAD-M8", store("carichi_alias", "Barcode", "8005550001112").get("artCodice"));
        shadowOf(tabs).receiveResult(asked.intent, shadowOf(link).getResultCode(), shadowOf(link).getResultIntent());
        assertTrue(Screens.shows(tabs, "Barcode aggiunto con successo [8005550001112]"));

        // Reading the same barcode again now finds DAD-M8.
        check.articleInput.setText("8005550001112");
        enter(check.articleInput);
        assertTrue(Screens.waitFor(() -> check.currentBalance != null && "DAD-M8".equals(check.itemNameText.getText().toString())));
    }

    @Test
    public void aCheckWithPlacingChoosesTheShelfAndAsksTheMissingMeasures() {
        TabbedActivity tabs = startCheck("XSPUDEFP", "1", "XSPUSCES", "1");
        tabs.tabLayout.getTabAt(1).select();
        app.melmetro.ArrivalCheckFragment check = tabs.loadingFragment;
        check.articleInput.setText("DAD-M8");
        enter(check.articleInput);
        assertTrue(Screens.waitFor(() -> check.currentBalance != null));
        check.quantityInput.setText("5");
        check.locationEditText.setText("A01");
        check.confirmButton.performClick();
        // Typing the location A01 opens the shelf chooser, which lists two shelves.
        ShadowActivity.IntentForResult shelves = started(tabs, ShowScaffali.class);
        ShowScaffali picker = Robolectric.buildActivity(ShowScaffali.class, shelves.intent).setup().get();
        assertEquals("Scaffali Trovati: 2", picker.resultText.getText().toString());
        // The second shelf, A01-02, is chosen and handed back to the tabs.
        row(picker.recyclerView, 1).itemView.performClick();
        shadowOf(tabs).receiveResult(shelves.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // The measures the article lacks are asked for next, before the read is stored.
        ShadowActivity.IntentForResult asked = started(tabs, ActivityMisureArticolo.class);
        ActivityMisureArticolo measures = Robolectric.buildActivity(ActivityMisureArticolo.class, asked.intent).setup().get();
        measures.firstMeasureEdit.setText("2");
        measures.secondMeasureEdit.setText("3");
        measures.thirdMeasureEdit.setText("4");
        // The four values are stored as Altezza, Profondita, Lunghezza and Peso, in that order.
        measures.fourthMeasureEdit.setText("0.01");
        measures.nextButton.performClick();
        shadowOf(tabs).receiveResult(asked.intent, shadowOf(measures).getResultCode(), shadowOf(measures).getResultIntent());
        Map<String, Object> row = store("carichi_righe", "artCodice", "DAD-M8");
        // The read is saved only after both screens have returned: quantity 5 on shelf A01-02.
        assertTrue(Screens.waitFor(() -> "5.0".equals(row.get("QtaLetta"))));
        assertEquals("A01-02", row.get("Scaffale"));
        Map<String, Object> article = store("carichi_articoli", "artCodice", "DAD-M8");
        assertEquals(List.of("2", "3", "4", "0.01"), List.of(article.get("Altezza"), article.get("Profondita"), article.get("Lunghezza"), article.get("Peso")));
    }

    @Test
    public void aMovementOpenOnAnotherDeviceCannotBeStarted() {
        // With XSPUMULT at 0, the test opens the second movement, which the server holds open for
        // another MAC address.
        SceltaMelmetroCarichiLocazioni screen = open("MELMETRO CARICHI", "G_SPEM", "1", "XSPUMULT", "0");
        choose(screen.filterSpinner, "(2) PC");
        assertTrue(Screens.waitFor(() -> screen.carichiList.getAdapter() != null && screen.carichiList.getAdapter().getItemCount() == 2));
        row(screen.carichiList, 1).itemView.findViewById(R.id.item_carico_layout).performClick();
        answer("SI");
        assertTrue(Screens.shows(screen, "Melmetro aperta su altro Dispositivo.\n[AA:BB:CC:00:00:09 - PALMARE 9]"));
        // HostName keeps the other device's address, so the refused start did not take the
        // movement over.
        assertEquals("AA:BB:CC:00:00:09", store("carichi_movimenti", "IdMov", "5002").get("HostName"));
    }

    @Test
    public void theCheckTabRefusesShortAndUnknownCodesAndQuantitiesOverTheMaximum() {
        TabbedActivity tabs = startCheck();
        tabs.tabLayout.getTabAt(1).select();
        app.melmetro.ArrivalCheckFragment check = tabs.loadingFragment;
        check.articleInput.setText("VIT-M8");
        enter(check.articleInput);
        assertTrue(Screens.waitFor(() -> check.currentBalance != null));
        // 10000 is over the 9999 maximum, so the read is refused and QtaLetta stays 0.
        check.quantityInput.setText("10000");
        check.confirmButton.performClick();
        assertTrue(Screens.shows(tabs, "Errore. Quantità massima superata. Max: 9999.0"));
        assertEquals("0", store("carichi_righe", "artCodice", "VIT-M8").get("QtaLetta"));
        // Two characters are too short to search.
        check.articleInput.setText("VI");
        enter(check.articleInput);
        assertTrue(Screens.shows(tabs, "Ricerca troppo Corta."));
        check.articleInput.setText("ZZTOP");
        enter(check.articleInput);
        assertTrue(Screens.shows(tabs, "Nessun Articolo trovato. [ZZTOP]"));
        // TRAP-18 is found as an article but is not part of this melmetro.
        check.articleInput.setText("TRAP-18");
        enter(check.articleInput);
        assertTrue(Screens.shows(tabs, "Articolo non presente nella melmetro. [TRAP-18]"));
    }
}
