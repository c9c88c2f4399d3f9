/*
 * Robolectric tests of the back-order procedure, run end to end against a server started fresh for
 * each test. open() logs in and builds the supplier screen, choose() picks a supplier from its
 * suggestions, and confirm() follows the activity started for a result into the tabbed screen.
 * confirm() keeps that request in started and the controller in tabsScreen, so a test can later
 * finish the tabs and hand their result back. checked() reads the quantity the server stored for
 * an article, and dialog() waits for a dialog newer than the one it returned last.
 */
package com.melraren.oasispunta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.core.AppConfig;
import app.core.Sortable;
import backorder.BackOrderState;
import com.melraren.oasispunta.BackOrder.SceltaFornitoreBackOrder;
import standin.StandInServer;

/** DA BACKORDER: the supplier, the punch tab, the check and summary tabs, save and discard. */
@RunWith(FreshStart.class)
public class BackOrderTest {
    StandInServer server;
    MainActivity main;
    Dialog shown;
    ShadowActivity.IntentForResult started;
    ActivityController<TabbedActivity> tabsScreen;

    @Before
    public void start() {
        server = Screens.startServer();
        main = (MainActivity) Screens.launch();
        // The test waits until the procedure list holds more than one entry, so a login never runs
        // against a half-loaded screen.
        assertTrue(Screens.waitFor(() -> main.procedureSpinner.getCount() > 1));
    }

    @After
    public void stop() {
        // Each test starts its own server, so the server is stopped after every test.
        server.stop();
    }

    /** Logs in (the licence refuses), opens the procedure as a granted licence does, and its supplier screen. */
    SceltaFornitoreBackOrder open() {
        // The device row the server matches is keyed by the MAC address the app saved in its
        // preferences.
        String mac = main.getSharedPreferences(main.getString(R.string.sp_name), 0).getString("MacAddress", "");
        server.addRow("dispositivi", Map.of("IMEI", mac, "Nome", "Palmare"));
        main.usernameInput.setText("mario");
        main.passwordInput.setText("1234");
        main.loginButton.performClick();
        assertTrue(Screens.shows(main, "[GetLicenza]"));
        // The procedure is chosen by its Sortable label, and retrieveParameters then starts the
        // next screen, which the lines below check.
        AppConfig.currentUser = new Sortable("DA BACKORDER");
        MainActivity.retrieveParameters(main);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SceltaFornitoreBackOrder.class.getName(), next.getComponent().getClassName());
        // setup() runs the supplier screen through its create-to-resume lifecycle before it is
        // returned.
        return Robolectric.buildActivity(SceltaFornitoreBackOrder.class, next).setup().get();
    }

    /** Types the text, waits for the suggestions and picks the one with the label. */
    static void choose(SceltaFornitoreBackOrder screen, String typed, String label) {
        screen.supplierInput.setText(typed);
        // Suggestions exist only after the search reply. The full label is then typed, which is
        // how these tests make the choice.
        assertTrue(Screens.waitFor(() -> screen.supplierInput.getAdapter() != null && screen.supplierInput.getAdapter().getCount() > 0));
        screen.supplierInput.setText(label);
    }

    TabbedActivity confirm(SceltaFornitoreBackOrder screen) {
        screen.confirmButton.performClick();
        // earlier screens of the process are skipped
        assertTrue(Screens.waitFor(() -> {
            started = shadowOf(screen).getNextStartedActivityForResult();
            return started != null && TabbedActivity.class.getName().equals(started.intent.getComponent().getClassName());
        }));
        assertEquals(TabbedActivity.class.getName(), started.intent.getComponent().getClassName());
        // The controller is kept so that a test can destroy the tabs before their result is handed
        // back.
        tabsScreen = Robolectric.buildActivity(TabbedActivity.class, started.intent).setup();
        TabbedActivity tabs = tabsScreen.get();
        // The list tab's progress bar leaving the screen marks the back-order lines as loaded.
        assertTrue(Screens.waitFor(() -> tabs.listFragment.progressBar.getVisibility() != android.view.View.VISIBLE));
        return tabs;
    }

    Dialog dialog() {
        // Comparing with the dialog returned before makes a second call wait for a new dialog
        // instead of returning the same one again.
        Dialog before = shown;
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing()));
        return shown = ShadowDialog.getLatestDialog();
    }

    double checked(String article) {
        for (Map<String, Object> row : server.rowsOf("backorder_righe")) {
            if (article.equals(row.get("Articolo"))) {
                // The value goes through String.valueOf, so the server may hold it as a number or
                // as text.
                return Double.parseDouble(String.valueOf(row.get("QtaMelmetro")));
            }
        }
        // -1 means no row names the article, so a missing row never matches the 0 or 1 the tests
        // wait for.
        return -1;
    }

    static void search(app.almelio.ArticleCheckFragment check, String code) {
        // In these tests, clicking clearButton after the text is set is what starts the search.
        check.barcodeInput.setText(code);
        check.clearButton.performClick();
    }

    @Test
    public void aSupplierWithBackOrdersOpensThePunchTab() {
        SceltaFornitoreBackOrder screen = open();
        // "alf" has three characters, enough for the search that two characters do not start, as
        // the next test shows.
        choose(screen, "alf", "F001 - FORNITORE ALFA");
        TabbedActivity tabs = confirm(screen);
        assertEquals("F001", BackOrderState.selectedSupplier.code);
        String punch = Screens.screenText(tabs.backorderFragment.rootView);
        assertTrue(punch, punch.contains("F001 - FORNITORE ALFA") && punch.contains("001"));
        assertTrue(Screens.shows(tabs, "Inizio Melmetro BackOrder Confermata."));
        // The list tab ends up holding the supplier's two back-order lines.
        assertTrue(Screens.waitFor(() -> tabs.listFragment.recyclerView.getAdapter() != null
                && tabs.listFragment.recyclerView.getAdapter().getItemCount() == 2));
    }

    @Test
    public void suppliersThatCannotBeLoadedAreRefused() {
        SceltaFornitoreBackOrder screen = open();
        // two characters search nothing
        screen.supplierInput.setText("al");
        // Idling the main looper runs every task queued there, so a null adapter afterwards shows
        // that no search reached the screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(null, screen.supplierInput.getAdapter());
        // a name not in the list
        screen.supplierInput.setText("FORNITORE INVENTATO");
        assertTrue(Screens.waitFor(() -> screen.supplierInput.getAdapter() != null));
        // toLabels turns the returned suppliers into labels, and the only one for an unknown name
        // ends with Non Trovato.
        assertTrue(SceltaFornitoreBackOrder.toLabels(screen, screen.suppliers).get(0).endsWith("Non Trovato"));
        screen.confirmButton.performClick();
        assertTrue(Screens.shows(screen, "Errore durante il caricamento del Fornitore selezionato."));
        // a supplier without back orders
        choose(screen, "gam", "F002 - FORNITORE GAMMA");
        screen.confirmButton.performClick();
        assertTrue(Screens.shows(screen, "Errore durante la verifica del Fornitore. [res:1]. [F002]"));
    }

    @Test
    public void checksTheBackOrderAndSavesIt() {
        SceltaFornitoreBackOrder screen = open();
        choose(screen, "F00", "F001 - FORNITORE ALFA");
        TabbedActivity tabs = confirm(screen);
        tabs.tabLayout.getTabAt(1).select();
        app.almelio.ArticleCheckFragment check = tabs.receiptFragment;
        // "cavo" finds every cable: the one chosen is checked
        long cables = server.rowsOf("articoli").stream().filter(a -> String.valueOf(a.get("artDescrizione")).contains("CAVO")).count();
        search(check, "cavo");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // AppUtils.articles is static state that the search reply fills.
        assertTrue(Screens.waitFor(() -> app.almelio.AppUtils.articles.size() == cables));
        ShadowActivity.IntentForResult chooser = shadowOf(tabs).getNextStartedActivityForResult();
        // Started screens are drained one by one until the article chooser is found.
        while (!ShowArticoliActivity.class.getName().equals(chooser.intent.getComponent().getClassName())) {
            chooser = shadowOf(tabs).getNextStartedActivityForResult();
        }
        ShowArticoliActivity articles = Robolectric.buildActivity(ShowArticoliActivity.class, chooser.intent).setup().get();
        assertEquals(cables, articles.articleList.getAdapter().getItemCount());
        // The chooser is measured and laid out 4000 pixels tall so that every row has a bound view
        // holder to search.
        articles.articleList.measure(0, 0);
        articles.articleList.layout(0, 0, 480, 4000);
        int row = 0;
        // The row is found by its CAVO-2 text, not by a fixed position.
        while (!Screens.screenText(articles.articleList.findViewHolderForAdapterPosition(row).itemView).contains("CAVO-2")) {
            row++;
        }
        articles.articleList.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.editLayout).performClick();
        // Robolectric does not deliver activity results by itself, so the chooser's result is
        // passed back to the tabs by hand.
        shadowOf(tabs).receiveResult(chooser.intent, shadowOf(articles).getResultCode(), shadowOf(articles).getResultIntent());
        assertTrue(Screens.waitFor(() -> checked("ART002") == 1 && check.currentArticle == null));
        // an IMEI checks one piece
        check.autoSwitch.setChecked(false);
        search(check, "ART001");
        assertTrue(Screens.waitFor(() -> check.currentArticle != null));
        // the replies still on their way land first (a late one clears the article that the IMEI's reply names)
        assertTrue(Screens.waitFor(() -> Screens.replied() && check.currentArticle != null));
        check.imeiInput.setText("352222222222222");
        check.plusButton.performClick();
        // One IMEI adds 1 to the checked quantity and one row to backorder_imei.
        assertTrue(Screens.waitFor(() -> checked("ART001") == 1 && server.rowsOf("backorder_imei").size() == 1));
        // the article's IMEI list, and back to the check tab
        search(check, "ART001");
        assertTrue(Screens.waitFor(() -> check.currentArticle != null));
        // On the check tab, saveButton opens the IMEI list screen for the current article.
        check.saveButton.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult imeiScreen = shadowOf(tabs).getNextStartedActivityForResult();
        while (!ActivityAddImeiBarcode.class.getName().equals(imeiScreen.intent.getComponent().getClassName())) {
            imeiScreen = shadowOf(tabs).getNextStartedActivityForResult();
        }
        ActivityAddImeiBarcode imeis = Robolectric.buildActivity(ActivityAddImeiBarcode.class, imeiScreen.intent).setup().get();
        assertTrue(Screens.waitFor(() -> imeis.recyclerView.getAdapter() != null && imeis.recyclerView.getAdapter().getItemCount() == 1));
        imeis.closeButton.performClick();
        shadowOf(tabs).receiveResult(imeiScreen.intent, shadowOf(imeis).getResultCode(), shadowOf(imeis).getResultIntent());
        // Closing the IMEI list leaves no article selected on the check tab.
        assertEquals(null, check.currentArticle);
        // an article with no back order of the supplier
        search(check, "ART003");
        assertTrue(Screens.shows(tabs, "Articolo non presente in bolla. [ART003]"));
        tabs.tabLayout.getTabAt(2).select();
        // BackOrderState.pendingItems is static state and holds two entries after the check.
        assertTrue(Screens.waitFor(() -> tabs.listFragment.recyclerView.getAdapter() != null && BackOrderState.pendingItems.size() == 2));
        tabs.tabLayout.getTabAt(0).select();
        tabs.backorderFragment.saveButton.performClick();
        // android.R.id.button1 is the positive button of the confirmation dialog.
        dialog().findViewById(android.R.id.button1).performClick();
        assertTrue(Screens.waitFor(() -> tabs.isFinishing()));
        // -1 is Activity.RESULT_OK.
        assertEquals(-1, shadowOf(tabs).getResultCode());
        // Both lines are marked fulfilled with 1.0 after the save.
        assertEquals("1.0", server.rowsOf("backorder_righe").get(0).get("Evaso"));
        assertEquals("1.0", server.rowsOf("backorder_righe").get(1).get("Evaso"));
        // The tabs are torn down before their RESULT_OK reaches the supplier screen.
        tabsScreen.pause().stop().destroy();
        shadowOf(screen).receiveResult(started.intent, -1, null);
        assertTrue(Screens.shows(screen, "Caricamento Melmetro BackOrder Completato."));
        // After a completed load, the supplier field is empty and enabled again for the next
        // supplier.
        assertEquals("", screen.supplierInput.getText().toString());
        assertTrue(screen.supplierInput.isEnabled());
    }

    @Test
    public void discardingTheSessionClearsItsReadings() {
        SceltaFornitoreBackOrder screen = open();
        choose(screen, "F00", "F001 - FORNITORE ALFA");
        TabbedActivity tabs = confirm(screen);
        tabs.tabLayout.getTabAt(1).select();
        search(tabs.receiptFragment, "ART002");
        assertTrue(Screens.waitFor(() -> checked("ART002") == 1 && tabs.receiptFragment.currentArticle == null));
        tabs.tabLayout.getTabAt(0).select();
        tabs.backorderFragment.exitButton.performClick();
        dialog().findViewById(android.R.id.button1).performClick();
        // "keep the work?" NO
        dialog().findViewById(android.R.id.button2).performClick();
        assertTrue(Screens.waitFor(() -> tabs.isFinishing()));
        // A discarded session ends with result code 2 rather than RESULT_OK.
        assertEquals(2, shadowOf(tabs).getResultCode());
        // Discarding sets the article's checked quantity on the server back to 0, compared with no
        // tolerance.
        assertEquals(0, checked("ART002"), 0);
    }
}
