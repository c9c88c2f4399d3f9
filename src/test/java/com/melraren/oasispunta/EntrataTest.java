/*
 * Drives the MELMETRO IN ENTRATA and CANTIERI procedures under Robolectric, against a
 * StandInServer started fresh for each test. choose logs in and opens the document chooser,
 * confirm ticks documents and builds the tabbed screen with its header, check and summary tabs,
 * and each test then reads codes on the check tab and saves from the header tab. Results between
 * screens are handed over by hand with receiveResult, and next finds the screen a click started
 * among those recorded. checked sums the quantities the server stores for a movement and article,
 * and dialog remembers the last dialog returned so that successive confirmations are told apart.
 */
package com.melraren.oasispunta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.almelio.AppUtils;
import app.core.AppConfig;
import app.core.Sortable;
import standin.StandInServer;

/** MELMETRO IN ENTRATA and CANTIERI: choosing the documents, the header, check and summary tabs. */
@RunWith(FreshStart.class)
public class EntrataTest {
    /**
     * Started before each test and stopped after it; tests change its parameters and rows
     * directly.
     */
    StandInServer server;
    MainActivity main;
    /**
     * The tabbed screen's start request from confirm; a test answers it with the tabbed screen's
     * result.
     */
    ShadowActivity.IntentForResult started;
    /**
     * Kept so a test can take the tabbed screen through pause, stop and destroy before its result
     * is delivered.
     */
    org.robolectric.android.controller.ActivityController<TabbedActivity> tabsScreen;

    @Before
    public void start() {
        server = Screens.startServer();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Opens the procedure as a granted licence does and starts the screen it asked for. */
    SceltaCaricoActivity choose(String procedure) {
        main = (MainActivity) Screens.launch();
        assertTrue(Screens.waitFor(() -> main.procedureSpinner.getCount() > 1));
        String mac = main.getSharedPreferences(main.getString(R.string.sp_name), 0).getString("MacAddress", "");
        // A device row with this MAC address is added before the login, which is then expected to
        // show [GetLicenza].
        server.addRow("dispositivi", Map.of("IMEI", mac, "Nome", "Palmare"));
        main.usernameInput.setText("mario");
        main.passwordInput.setText("1234");
        main.loginButton.performClick();
        assertTrue(Screens.shows(main, "[GetLicenza]"));
        // The procedure is set by hand, as the granted licence would set it; retrieveParameters
        // then starts the procedure's screen, recorded as a plain start rather than for a result.
        AppConfig.currentUser = new Sortable(procedure);
        MainActivity.retrieveParameters(main);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(procedure, next);
        SceltaCaricoActivity screen = Robolectric.buildActivity(SceltaCaricoActivity.class, next).setup().get();
        Screens.waitFor(() -> screen.recyclerView.getAdapter() != null);
        return screen;
    }

    static void tapRow(RecyclerView list, int position) {
        // A RecyclerView creates its view holders only during layout; measuring with unspecified
        // sizes and laying out at 480 by 2000 makes the row at the position findable, where
        // findViewHolderForAdapterPosition would otherwise return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The next screen of the class that was started for a result (earlier screens skipped). */
    static ShadowActivity.IntentForResult next(android.app.Activity from, Class<?> type) {
        // Idling the main looper first runs the posted work that starts the screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started;
        // Each recorded start is consumed once, so starts of other classes before the wanted one
        // are dropped and later calls will not see them.
        do {
            started = shadowOf(from).getNextStartedActivityForResult();
        } while (started != null && !type.getName().equals(started.intent.getComponent().getClassName()));
        // null means no recorded start of that class was left; the class name is the failure
        // message.
        assertNotNull(type.getName(), started);
        return started;
    }

    /** Ticks the rows and confirms; returns the tabbed screen it started. */
    TabbedActivity confirm(SceltaCaricoActivity screen, int... rows) {
        // Rows are ticked before OK is pressed.
        for (int row : rows) {
            tapRow(screen.recyclerView, row);
        }
        screen.okButton.performClick();
        started = next(screen, TabbedActivity.class);
        // The tabbed screen is started for a result with request code 4, the code its result is
        // later answered with.
        assertEquals(4, started.requestCode);
        tabsScreen = Robolectric.buildActivity(TabbedActivity.class, started.intent).setup();
        TabbedActivity tabs = tabsScreen.get();
        // The summary tab loads its rows when the screen opens; its progress bar no longer showing
        // means the load ended, and the whole screen text is the failure message.
        assertTrue(Screens.screenText(tabs), Screens.waitFor(() -> tabs.listFragment.progressBar.getVisibility() != android.view.View.VISIBLE));
        return tabs;
    }

    @Test
    public void entrataListsTheOpenCarichiAndStartsOnTheTicked() {
        SceltaCaricoActivity screen = choose("MELMETRO IN ENTRATA");
        // The server offers two open documents; ticking row 0 below makes 100 the movement id, and
        // only BOLLA-100 shows in the header.
        assertEquals(2, screen.recyclerView.getAdapter().getItemCount());
        String text = Screens.screenText(screen);
        assertTrue(text, text.contains("BOLLA-100") && text.contains("FORNITORE BETA"));
        // typing filters the list, and clearing the text shows it whole again
        screen.searchField.setText("BOLLA-101");
        assertEquals(1, screen.recyclerView.getAdapter().getItemCount());
        screen.searchField.setText("");
        assertEquals(2, screen.recyclerView.getAdapter().getItemCount());
        TabbedActivity tabs = confirm(screen, 0);
        assertEquals("100", AppUtils.getMovId());
        String header = Screens.screenText(tabs.entryFragment.rootView);
        assertTrue(header, header.contains("BOLLA-100") && !header.contains("BOLLA-101"));
    }

    /** The checked quantity of the article in the stand-in's rows of the movement. */
    double checked(String movement, String article) {
        double sum = 0;
        // Example: two rows for movement 100 and ART002 holding "1" and "3" give 4.0, and no
        // matching row gives 0. The value goes through String.valueOf, so a missing quantity
        // parses "null" and throws NumberFormatException.
        for (Map<String, Object> row : server.rowsOf("entrata_righe")) {
            if (movement.equals(row.get("mmtMovId")) && article.equals(row.get("mmrArticolo"))) {
                sum += Double.parseDouble(String.valueOf(row.get("mmrQtaFStock")));
            }
        }
        return sum;
    }

    static void search(app.almelio.ArticleCheckFragment check, String code) {
        // clearButton is the click that runs the search on the typed code.
        check.barcodeInput.setText(code);
        check.clearButton.performClick();
    }

    /**
     * The dialog last returned by dialog(); null until the first call.
     */
    android.app.Dialog shown;

    /** The next dialog shown, once the one before has gone. */
    android.app.Dialog dialog() {
        android.app.Dialog before = shown;
        // Waiting for a dialog other than the last one returned keeps two confirmations in a row
        // from clicking the same dialog twice; the first call accepts any showing dialog.
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing()));
        return shown = ShadowDialog.getLatestDialog();
    }

    @Test
    public void entrataChecksAnArticleAddsAQuantityAndDeletesItsReadings() {
        TabbedActivity tabs = confirm(choose("MELMETRO IN ENTRATA"), 0);
        tabs.tabLayout.getTabAt(1).select();
        app.almelio.ArticleCheckFragment check = tabs.receiptFragment;
        // the long code finds the article; the auto switch adds one at once
        search(check, "8001234567891");
        assertTrue(Screens.waitFor(() -> checked("100", "ART002") == 1 && check.currentArticle == null));
        // A second reading, by article code this time, adds another unit: the total goes from 1 to
        // 2.
        search(check, "ART002");
        assertTrue(Screens.waitFor(() -> checked("100", "ART002") == 2 && check.currentArticle == null));
        // With the switch off the article stays on screen for a typed quantity: plusButton adds 2,
        // so the total goes from 2 to 4.
        check.autoSwitch.setChecked(false);
        search(check, "ART002");
        assertTrue(Screens.waitFor(() -> check.currentArticle != null && "ART002".equals(check.currentArticle.code)));
        check.quantityInput.setText("2");
        check.plusButton.performClick();
        assertTrue(Screens.waitFor(() -> checked("100", "ART002") == 4 && check.currentArticle == null));
        search(check, "ART002");
        assertTrue(Screens.waitFor(() -> check.currentArticle != null));
        // minusButton asks first; confirming deletes every reading of the article, bringing the
        // total back to 0.
        check.minusButton.performClick();
        dialog().findViewById(android.R.id.button1).performClick();
        assertTrue(Screens.waitFor(() -> checked("100", "ART002") == 0));
    }

    @Test
    public void entrataSavesTheHeaderAndTheCaricoLeavesTheList() {
        SceltaCaricoActivity screen = choose("MELMETRO IN ENTRATA");
        TabbedActivity tabs = confirm(screen, 0);
        tabs.tabLayout.getTabAt(1).select();
        search(tabs.receiptFragment, "ART002");
        assertTrue(Screens.waitFor(() -> checked("100", "ART002") == 1 && tabs.receiptFragment.currentArticle == null));
        tabs.tabLayout.getTabAt(2).select();
        tabs.tabLayout.getTabAt(0).select();
        tabs.entryFragment.saveButton.performClick();
        // button1, the positive button, confirms the save.
        dialog().findViewById(android.R.id.button1).performClick();
        // incomplete document: asked again
        dialog().findViewById(android.R.id.button1).performClick();
        assertTrue(Screens.waitFor(() -> tabs.isFinishing()));
        // The screen finishes with result code 4 rather than RESULT_OK, and the same code is
        // passed on to the chooser screen.
        assertEquals(4, shadowOf(tabs).getResultCode());
        tabsScreen.pause().stop().destroy();
        // The chooser screen gets the result by hand, with the request recorded in confirm; it
        // then reloads its list without the saved document, whose Stato becomes 1.
        shadowOf(screen).receiveResult(started.intent, shadowOf(tabs).getResultCode(), shadowOf(tabs).getResultIntent());
        assertTrue(Screens.shows(screen, "Caricamento Carico Completato."));
        assertTrue(Screens.waitFor(() -> screen.recyclerView.getAdapter().getItemCount() == 1));
        assertEquals("1", server.rowsOf("entrata_carichi").get(0).get("Stato"));
    }

    /** Picks the date on the calendar screen that the host started, and hands it back. */
    static void pickDate(android.app.Activity host, int year, int month, int day) {
        ShadowActivity.IntentForResult calendar = next(host, CalendarActivity.class);
        CalendarActivity picker = Robolectric.buildActivity(CalendarActivity.class, calendar.intent).setup().get();
        // The listener takes a zero-based month, as CalendarView does, so month - 1 is passed: a
        // month given as 12 arrives as 11, and the field below shows 12 as its month.
        new app.almelio.CalendarDateListener(picker).onSelectedDayChange(picker.calendarView, year, month - 1, day);
        // The calendar screen's own result code and data go back to the host that started it.
        shadowOf(host).receiveResult(calendar.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    SceltaCaricoActivity cantieri() {
        SceltaCaricoActivity screen = choose("CANTIERI");
        // The first squadra is already selected when the screen opens.
        assertEquals("01 - SQUADRA NORD", screen.squadraSpinner.getSelectedItem());
        screen.calendarButton.performClick();
        // The date field is focused before the picked date comes back.
        screen.dateField.requestFocus();
        pickDate(screen, 2026, 11, 20);
        // On the picked day the first squadra has one order, ORD-200.
        assertTrue(Screens.waitFor(() -> screen.recyclerView.getAdapter().getItemCount() == 1));
        return screen;
    }

    @Test
    public void cantieriListsTheOrdersOfTheSquadraOnTheDate() {
        SceltaCaricoActivity screen = cantieri();
        assertTrue(Screens.screenText(screen).contains("ORD-200"));
        // Choosing the second squadra reloads the list with its order ORD-201.
        screen.squadraSpinner.setSelection(1);
        assertTrue(Screens.shows(screen, "ORD-201"));
        screen.okButton.performClick();
        assertTrue(Screens.shows(screen, "Attenzione, nessun ordine selezionato!"));
        TabbedActivity tabs = confirm(screen, 0);
        // Selection holds the ids of the ticked orders joined with commas; one ticked order gives
        // just 201.
        assertEquals("201", app.selection.Selection.joinWithCommas());
        assertTrue(Screens.screenText(tabs.entryFragment.rootView).contains("ORD-201"));
    }

    @Test
    public void cantieriAsksTheRaeeTypeBeforeCheckingAndSaves() {
        TabbedActivity tabs = confirm(cantieri(), 0);
        tabs.tabLayout.getTabAt(1).select();
        // Searching ART004 opens the RAEE type dialog before anything is checked.
        search(tabs.receiptFragment, "ART004");
        android.app.Dialog raee = dialog();
        assertTrue(Screens.screenText(raee.getWindow().getDecorView()).contains("Scegli Tipologia RAEE"));
        android.widget.Spinner types = raee.findViewById(R.id.spinner);
        // Type position 1 is stored on the reading as R2, found in the fourth of the server's
        // rows.
        types.setSelection(1);
        raee.findViewById(R.id.articleCheckFragmentConfirmButton).performClick();
        assertTrue(Screens.waitFor(() -> checked("200", "ART004") == 1 && tabs.receiptFragment.currentArticle == null));
        assertEquals("R2", server.rowsOf("entrata_righe").get(3).get("RAEE"));
        tabs.tabLayout.getTabAt(2).select();
        assertTrue(Screens.waitFor(() -> tabs.listFragment.progressBar.getVisibility() != android.view.View.VISIBLE));
        tabs.tabLayout.getTabAt(0).select();
        tabs.entryFragment.saveButton.performClick();
        dialog().findViewById(android.R.id.button1).performClick();
        // ART002 is not checked yet: the incomplete document is confirmed too
        dialog().findViewById(android.R.id.button1).performClick();
        assertTrue(Screens.screenText(tabs), Screens.waitFor(() -> tabs.isFinishing()));
        // The saved order's Stato on the server becomes 1.
        assertEquals("1", server.rowsOf("cantieri_ordini").get(0).get("Stato"));
    }

    TabbedActivity checkTab() {
        TabbedActivity tabs = confirm(choose("MELMETRO IN ENTRATA"), 0);
        tabs.tabLayout.getTabAt(1).select();
        return tabs;
    }

    @Test
    public void entrataLinksAnUnknownBarcodeToTheChosenArticle() {
        // Both are set before the screens open; with them an unknown barcode leads to the question
        // below.
        server.setParameter("XDALIAS", "01");
        server.setParameter("XSPUNEBA", "1");
        TabbedActivity tabs = checkTab();
        app.almelio.ArticleCheckFragment check = tabs.receiptFragment;
        search(check, "8009999999999");
        android.app.Dialog ask = dialog();
        assertTrue(Screens.screenText(ask.getWindow().getDecorView()).contains("Vuoi abbinarlo?"));
        // Answering yes opens ShowArticoliActivity with two articles to choose from.
        ask.findViewById(android.R.id.button1).performClick();
        ShadowActivity.IntentForResult chooser = next(tabs, ShowArticoliActivity.class);
        ShowArticoliActivity articles = Robolectric.buildActivity(ShowArticoliActivity.class, chooser.intent).setup().get();
        assertEquals(2, articles.articleList.getAdapter().getItemCount());
        // The tap lays the list out so its view holders exist; the row to use is then found by its
        // text, so the order of the two articles is not relied on.
        tapRow(articles.articleList, 0);
        int row = Screens.screenText(articles.articleList.findViewHolderForAdapterPosition(0).itemView).contains("CAVO") ? 0 : 1;
        articles.articleList.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.editLayout).performClick();
        // The edit area closes the chooser with result code 5, which is delivered to the tabbed
        // screen by hand.
        assertEquals(5, shadowOf(articles).getResultCode());
        shadowOf(tabs).receiveResult(chooser.intent, 5, shadowOf(articles).getResultIntent());
        // linked, the barcode is searched again and finds the article
        assertTrue(Screens.waitFor(() -> checked("100", "ART002") == 1 && check.currentArticle == null));
        // The server's article rows now hold the linked barcode.
        assertTrue(server.rowsOf("articoli").toString().contains("8009999999999"));
    }

    @Test
    public void entrataRulesOnCodesQuantitiesAndTheSave() {
        TabbedActivity tabs = checkTab();
        app.almelio.ArticleCheckFragment check = tabs.receiptFragment;
        // an empty code searches nothing, an unknown one is reported
        search(check, "");
        search(check, "NONESISTE");
        assertTrue(Screens.shows(tabs, "Nessun Articolo Trovato. [NONESISTE]"));
        // an article that is not in the document, with adding refused by the company
        search(check, "ART004");
        assertTrue(Screens.shows(tabs, "Articolo non presente in bolla. [ART004]"));
        // a quantity of 0 is refused
        check.autoSwitch.setChecked(false);
        search(check, "ART001");
        assertTrue(Screens.waitFor(() -> check.currentArticle != null));
        check.quantityInput.setText("0");
        check.plusButton.performClick();
        assertTrue(Screens.shows(tabs, "Non è possibile aggiungere righe a 0."));
        // nothing checked: the save is refused
        tabs.tabLayout.getTabAt(0).select();
        tabs.entryFragment.saveButton.performClick();
        // Both the save question and the incomplete document question are confirmed before the
        // refusal, and the document's Stato stays 0.
        dialog().findViewById(android.R.id.button1).performClick();
        dialog().findViewById(android.R.id.button1).performClick();
        assertTrue(Screens.shows(tabs, "Impossibile Chiudere la melmetro con quantità 0."));
        assertEquals("0", server.rowsOf("entrata_carichi").get(0).get("Stato"));
    }

    @Test
    public void entrataAddsAnArticleThatIsNotInTheDocumentAndPrintsItsLabels() {
        server.setParameter("XSPUINBO", "1");
        TabbedActivity tabs = checkTab();
        app.almelio.ArticleCheckFragment check = tabs.receiptFragment;
        search(check, "ART004");
        android.app.Dialog add = dialog();
        android.widget.TextView quantity = add.findViewById(R.id.dlgNuovoScaffale_quantityField);
        // an emptied quantity stays as it is on +1; then 1 is stepped to 2
        quantity.setText("");
        // barcodeButton is the +1 step in this dialog: empty text is left as it is, and 1 becomes
        // 2, the quantity saved by oKButton.
        add.findViewById(R.id.barcodeButton).performClick();
        assertEquals("", quantity.getText().toString());
        quantity.setText("1");
        add.findViewById(R.id.barcodeButton).performClick();
        add.findViewById(R.id.oKButton).performClick();
        assertTrue(Screens.waitFor(() -> checked("100", "ART004") == 2));
        // labels follow a save when printing is on
        check.printSwitch.performClick();
        search(check, "ART002");
        assertTrue(Screens.waitFor(() -> checked("100", "ART002") == 1 && check.currentArticle == null));
        assertTrue(Screens.waitFor(() -> server.rowsOf("entrata_stampe").size() == 1));
        assertEquals("ART002", server.rowsOf("entrata_stampe").get(0).get("artCodice"));
    }

    @Test
    public void entrataSummaryReloadsAndFiltersItsRows() {
        TabbedActivity tabs = checkTab();
        app.almelio.ScanListFragment summary = tabs.listFragment;
        tabs.tabLayout.getTabAt(2).select();
        // The summary starts with two rows, one per article of the document; "cavo" leaves one and
        // an empty filter shows both.
        assertTrue(Screens.waitFor(() -> summary.recyclerView.getAdapter() != null && summary.recyclerView.getAdapter().getItemCount() == 2));
        summary.searchInput.setText("cavo");
        assertEquals(1, summary.recyclerView.getAdapter().getItemCount());
        summary.searchInput.setText("");
        assertEquals(2, summary.recyclerView.getAdapter().getItemCount());
        // another device checks ART002 in full; a swipe shows it, the switch keeps the differences
        server.rowsOf("entrata_righe").get(1).put("mmrQtaFStock", "5");
        summary.swipeRefresh.setRefreshing(true);
        new app.almelio.SummaryCallback(summary, 4).onRefresh();
        // The reloaded document's second article, ART002, now has done at 5.
        assertTrue(Screens.waitFor(() -> summary.recyclerView.getAdapter() != null && AppUtils.carichi.get(0).articles.get(1).done == 5));
        // ART002, checked in full, drops out and TELEFONO MODELLO A is the row left.
        summary.showAllSwitch.setChecked(true);
        assertTrue(Screens.waitFor(() -> summary.recyclerView.getAdapter() != null && summary.recyclerView.getAdapter().getItemCount() == 1));
        // Layout is needed before the row views exist and their text can be read.
        summary.recyclerView.measure(0, 0);
        summary.recyclerView.layout(0, 0, 480, 2000);
        assertTrue(Screens.screenText(summary.recyclerView).contains("TELEFONO MODELLO A"));
    }

    @Test
    public void entrataAddsImeisAndBarcodesOfTheArticle() {
        TabbedActivity tabs = checkTab();
        app.almelio.ArticleCheckFragment check = tabs.receiptFragment;
        check.autoSwitch.setChecked(false);
        search(check, "ART001");
        assertTrue(Screens.waitFor(() -> check.currentArticle != null));
        // saveButton opens the IMEI screen for the current article; one IMEI added there is stored
        // under movement 100 and also counts as one checked unit.
        check.saveButton.performClick();
        ShadowActivity.IntentForResult imeiScreen = next(tabs, ActivityAddImeiBarcode.class);
        ActivityAddImeiBarcode imeis = Robolectric.buildActivity(ActivityAddImeiBarcode.class, imeiScreen.intent).setup().get();
        imeis.imeiInput.setText("351111111111111");
        imeis.okButton.performClick();
        assertTrue(Screens.waitFor(() -> imeis.recyclerView.getAdapter() != null && imeis.recyclerView.getAdapter().getItemCount() == 1));
        assertEquals("100", server.rowsOf("entrata_imei").get(0).get("MovId"));
        assertEquals(1, checked("100", "ART001"), 0);
        imeis.closeButton.performClick();
        shadowOf(tabs).receiveResult(imeiScreen.intent, shadowOf(imeis).getResultCode(), shadowOf(imeis).getResultIntent());
        // Handing the IMEI screen's result back clears the current article.
        assertEquals(null, check.currentArticle);

        search(check, "ART001");
        assertTrue(Screens.waitFor(() -> check.currentArticle != null));
        // imeiButton opens the same screen for the article's barcodes.
        check.imeiButton.performClick();
        ShadowActivity.IntentForResult barcodeScreen = next(tabs, ActivityAddImeiBarcode.class);
        ActivityAddImeiBarcode barcodes = Robolectric.buildActivity(ActivityAddImeiBarcode.class, barcodeScreen.intent).setup().get();
        barcodes.imeiInput.setText("8005555555555");
        barcodes.okButton.performClick();
        assertTrue(Screens.waitFor(() -> barcodes.recyclerView.getAdapter() != null && barcodes.recyclerView.getAdapter().getItemCount() == 1));
        // the new barcode finds the article
        barcodes.closeButton.performClick();
        shadowOf(tabs).receiveResult(barcodeScreen.intent, shadowOf(barcodes).getResultCode(), shadowOf(barcodes).getResultIntent());
        search(check, "8005555555555");
        assertTrue(Screens.waitFor(() -> check.currentArticle != null && "ART001".equals(check.currentArticle.code)));
    }

    @Test
    public void theHeaderDateComesFromTheCalendarAndCloseReturnsToTheList() {
        // With XSPUDATR at 1 the header shows clearButton, whose click starts the calendar.
        server.setParameter("XSPUDATR", "1");
        SceltaCaricoActivity screen = choose("MELMETRO IN ENTRATA");
        TabbedActivity tabs = confirm(screen, 1);
        app.almelio.MelmetroFragment header = tabs.entryFragment;
        assertEquals(android.view.View.VISIBLE, header.clearButton.getVisibility());
        header.clearButton.performClick();
        // The date field is focused before the picked date comes back; it is written as day, month
        // and year separated by slashes.
        header.searchField.requestFocus();
        pickDate(tabs, 2026, 12, 24);
        assertEquals("24/12/2026", header.searchField.getText().toString());
        // closeButton finishes the screen with result code 4, the same code a save gives.
        header.closeButton.performClick();
        assertTrue(Screens.waitFor(() -> tabs.isFinishing()));
        assertEquals(4, shadowOf(tabs).getResultCode());
    }

    @Test
    public void loadAndPositionShowsTheArticlesLocationsAndNeedsAShelf() {
        // XSPUPOSX at 1 with the all radio ticked opens the document in load and position mode.
        server.setParameter("XSPUPOSX", "1");
        SceltaCaricoActivity screen = choose("MELMETRO IN ENTRATA");
        screen.radioAll.setChecked(true);
        TabbedActivity tabs = confirm(screen, 0);
        assertTrue(Screens.screenText(tabs.entryFragment.rootView).contains("Modalità: Carico e Posizionamento"));
        tabs.tabLayout.getTabAt(1).select();
        app.almelio.ArticleCheckFragment check = tabs.receiptFragment;
        search(check, "ART002");
        // the auto switch adds at once, but a shelf is needed
        assertTrue(Screens.shows(tabs, "Scaffale non può essere vuoto."));
        // The article's current locations are listed, one of them here.
        assertTrue(Screens.waitFor(() -> check.locationList.getAdapter() != null && check.locationList.getAdapter().getItemCount() == 1));
        // The shelf typed in lower case is stored in upper case as S01, and the location row at
        // index 8 then holds an available quantity of 1.
        check.shelfInput.setText("s01");
        check.plusButton.performClick();
        assertTrue(Screens.waitFor(() -> checked("100", "ART002") == 1 && check.currentArticle == null));
        assertEquals("S01", server.rowsOf("entrata_carico_scaffali").get(0).get("slaScaffale"));
        assertEquals("1", server.rowsOf("locazioni").get(8).get("lczQtaDisp"));
        // deleting the readings takes the article back off its shelves
        check.autoSwitch.setChecked(false);
        search(check, "ART002");
        assertTrue(Screens.waitFor(() -> check.currentArticle != null));
        check.minusButton.performClick();
        dialog().findViewById(android.R.id.button1).performClick();
        // Deleting also removes the shelf rows and brings that location's available quantity back
        // to 0.
        assertTrue(Screens.waitFor(() -> checked("100", "ART002") == 0 && server.rowsOf("entrata_carico_scaffali").isEmpty()));
        assertEquals("0", server.rowsOf("locazioni").get(8).get("lczQtaDisp"));
    }
}
