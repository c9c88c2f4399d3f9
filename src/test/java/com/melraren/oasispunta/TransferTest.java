/*
 * Drives the TRASFERIMENTI procedure against a StandInServer. Each test starts its own server,
 * launches MainActivity, writes company, warehouse, device and user to the preferences, and calls
 * retrieveParameters. That starts TabbedActivity for result, and the test builds it from the
 * recorded intent. Helpers then act on the header, article and summary tabs and read the server's
 * table rows to see what the app stored. The static AppState (articles, busy, selectedIndex) is
 * shared by app and test and is polled to know when asynchronous work has ended. stop does not
 * check for null, so every test must set server through serve, open or start.
 */
package com.melraren.oasispunta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

import app.almelio.AppUtils;
import app.core.AppConfig;
import app.core.Sortable;
import app.transfer.AppState;
import app.transfer.ArticleFragment;
import app.transfer.TransferFragment2;
import standin.StandInServer;

/** TRASFERIMENTI: the header (orders of the pair, start, close, leave), the article check and the summary. */
@RunWith(FreshStart.class)
public class TransferTest {
    /**
     * Set by serve and stopped after every test.
     */
    StandInServer server;
    MainActivity main;
    /**
     * Built by the test from the intent MainActivity started. Its fields give the header, article
     * and summary tabs.
     */
    TabbedActivity tabs;

    @After
    public void stop() {
        server.stop();
    }

    /** Logs in on warehouse 001 with the given company parameters and opens TRASFERIMENTI behind the licence. */
    TransferFragment2 open(String... parameters) {
        // Split into serve and launch so a test can add server rows or preferences before the app
        // first reads them, as the printer test does.
        serve(parameters);
        return launch();
    }

    void serve(String... parameters) {
        server = Screens.startServer();
        // Parameters come as name/value pairs, so open("XSPUIMEI", "0") sets one parameter. An odd
        // count makes parameters[i + 1] throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < parameters.length; i += 2) {
            server.setParameter(parameters[i], parameters[i + 1]);
        }
    }

    TransferFragment2 launch() {
        main = (MainActivity) Screens.launch();
        // The wait is asserted, so a server that never fills the procedure list fails here rather
        // than at a later, less clear step.
        assertTrue(Screens.waitFor(() -> main.procedureSpinner.getCount() > 1));
        // Each company selection loads the parameters again: let the last answer arrive.
        assertTrue(Screens.waitFor(Screens::replied));
        // Written after launch and before retrieveParameters. commit writes synchronously, so the
        // values are stored before the next call runs.
        AppUtils.getPreferences(main).edit().putString("DbAzienda", "OASIDB01").putString("Magazzino", "001")
                .putString("MacAddress", "AA:BB:CC:00:00:15").putString("Username", "MARIO").commit();
        // The procedure name in the current user's Sortable drives what retrieveParameters opens.
        // The next lines assert that it started TabbedActivity.
        AppConfig.currentUser = new Sortable("TRASFERIMENTI");
        MainActivity.retrieveParameters(main);
        // Robolectric only records a started activity and does not run it. The test therefore
        // builds TabbedActivity from the same intent, and setup takes it through create, start,
        // resume and visible.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(TabbedActivity.class.getName(), started.intent.getComponent().getClassName());
        tabs = Robolectric.buildActivity(TabbedActivity.class, started.intent).setup().get();
        Screens.waitFor(() -> true);
        return tabs.transferHeaderFragment;
    }

    /** Pulls the header's list down, as the user reloads the orders of the pair. */
    static void pull(SwipeRefreshLayout layout) {
        try {
            // The refresh listener is private in SwipeRefreshLayout. Reading it by reflection and
            // calling onRefresh runs the same reload as a swipe without simulating the gesture. If
            // the field cannot be found or read, the ReflectiveOperationException surfaces as an
            // AssertionError.
            java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens and starts the check of the orders from 001 to 002. */
    TransferFragment2 start(String... parameters) {
        TransferFragment2 header = open(parameters);
        pull(header.refreshLayout);
        // The wait ends only when both article rows are in AppState and the refresh indicator has
        // stopped. This way the confirm click acts on the full list of orders.
        assertTrue(Screens.waitFor(() -> AppState.articles.size() == 2 && !header.refreshLayout.isRefreshing()));
        header.confirmButton.performClick();
        // the check's articles and their aliases are loaded again once it has started
        assertTrue(Screens.waitFor(() -> AppState.busy && Screens.replied()));
        return header;
    }

    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // The list is measured and laid out by hand in a 480x1600 area so that view holders exist.
        // Without a layout, findViewHolderForAdapterPosition returns null. Rows that fall below
        // that height still get no holder.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position);
    }

    static String text(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        // Builds one line of screen text per adapter item. It relies on row finding a holder for
        // every position.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.append(Screens.screenText(row(list, i).itemView)).append('\n');
        }
        return out.toString();
    }

    static void answer(String button) {
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // Only "SI" maps to the positive button. Any other word presses the negative one, which is
        // how the tests answer NO.
        dialog.getButton(button.equals("SI") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.waitFor(() -> true);
    }

    Map<?, ?> order(String code) {
        // Reads the app's stored state from the server's trasferimenti_ordini rows, matched on
        // artCodLungo. For example, after four units are checked, get("QtaSpuntata") gives "4". An
        // unknown code fails with the code as the message.
        for (Object row : server.rowsOf("trasferimenti_ordini")) {
            if (((Map<?, ?>) row).get("artCodLungo").equals(code)) {
                return (Map<?, ?>) row;
            }
        }
        throw new AssertionError(code);
    }

    /** Checks an article on tab 1: search, quantity, optional IMEI, add. */
    void check(String search, String quantity, String imei) {
        ArticleFragment fragment = tabs.transferFragment;
        fragment.searchInput.setText(search);
        // buttonPrev runs the search on the typed code before the quantity and IMEI are filled in,
        // so the add acts on the article just found.
        fragment.buttonPrev.performClick();
        fragment.quantityInput.setText(quantity);
        fragment.imeiInput.setText(imei);
        fragment.buttonAddRow.performClick();
        // The wait's result is not asserted. A refused add, such as 11 units over the residual,
        // still returns and lets the test read the error message.
        Screens.waitFor(() -> fragment.buttonAddRow.isEnabled());
    }

    @Test
    public void openingListsTheDestinationsAndTheOpenOrdersOfThePair() {
        TransferFragment2 header = open();
        Spinner destinations = header.warehouseSpinner;
        // Warehouse 001 is the source, and with the server's data the destination spinner holds a
        // single warehouse.
        assertEquals(1, destinations.getCount());
        assertEquals("DEPOSITO NORD", destinations.getSelectedItem());
        assertTrue(Screens.screenText(header.rootView).contains("Magazzino: "));
        assertEquals("LASER-BOLLE", header.printerSpinner.getSelectedItem());
        pull(header.refreshLayout);
        assertTrue(Screens.waitFor(() -> header.itemsList.getAdapter() != null && !header.refreshLayout.isRefreshing()));
        String pending = text(header.itemsList);
        assertTrue(pending, pending.contains("SMARTPHONE A52") && pending.contains("CAVO USB-C"));
        // CUFFIE must be missing. Only open orders of the pair appear after the reload.
        assertFalse(pending, pending.contains("CUFFIE"));
    }

    @Test
    public void startingTheCheckLocksTheHeaderAndOpensTheArticleTab() {
        TransferFragment2 header = start();
        // The ids in the message are the loaded article codes, each followed by '|', including the
        // last.
        assertTrue(Screens.shows(tabs, "Inizio Melmetro Da Trasferimenti Confermata. Log Inizializzati su ID: [TEL-A52|CAV-USB|]"));
        // Page 1 of the view pager is the article tab, so starting moves the user there.
        assertEquals(1, tabs.viewPager.getCurrentItem());
        assertFalse(header.confirmButton.isEnabled());
        assertTrue(header.closeTransferButton.isEnabled());
        // Starting stores the chosen printer under LastBollePrinter in the preferences.
        assertEquals("LASER-BOLLE", AppUtils.getPreferences(main).getString("LastBollePrinter", ""));
    }

    @Test
    public void checkingAnArticleByAliasAndByImeiStoresTheQuantities() {
        start();
        // The lookup goes by alias and binds CAV-USB. The server's order row for that code then
        // holds the checked quantity as a string.
        check("ALIAS-USBC", "4", "");
        assertTrue(Screens.shows(tabs, "Aggiunta con successo su [CAVO USB-C]"));
        assertEquals("4", order("CAV-USB").get("QtaSpuntata"));
        tabs.transferFragment.searchInput.setText("CAV-USB");
        tabs.transferFragment.buttonPrev.performClick();
        // Removal asks for confirmation. Answering SI clears the bound article and sets
        // QtaSpuntata back to "0".
        tabs.transferFragment.buttonRemoveRow.performClick();
        answer("SI");
        assertTrue(Screens.waitFor(() -> tabs.transferFragment.currentArticle == null));
        assertEquals("0", order("CAV-USB").get("QtaSpuntata"));
        // A lowercase search still finds TEL-A52. The IMEI is stored as its own row in
        // trasferimenti_imei, one row for this one unit.
        check("tel-a52", "1", "356938035643809");
        assertTrue(Screens.shows(tabs, "IMEI aggiunto correttamente. [TEL-A52] [356938035643809]"));
        assertEquals("1", order("TEL-A52").get("QtaSpuntata"));
        assertEquals(1, server.rowsOf("trasferimenti_imei").size());
    }

    @Test
    public void theSummaryShowsTheCheckAndKeepsOnlyTheDifferences() {
        start();
        check("TEL-A52", "1", "356938035643809");
        check("CAV-USB", "2", "");
        assertTrue(Screens.shows(tabs, "Aggiunta con successo su [CAVO USB-C]"));
        tabs.tabLayout.getTabAt(2).select();
        RecyclerView list = tabs.transferListFragment.resultsList;
        // The summary is tab 2 and fills asynchronously, so the test waits for both article rows
        // before reading them.
        assertTrue(Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2));
        String summary = text(list);
        assertTrue(summary, summary.contains("SMARTPHONE A52") && summary.contains("1 su 1"));
        // With differences only, just CAV-USB remains. TEL-A52, checked with its IMEI, no longer
        // counts as a difference.
        tabs.transferListFragment.differencesOnlySwitch.setChecked(true);
        assertTrue(Screens.waitFor(() -> list.getAdapter().getItemCount() == 1));
        assertTrue(text(list).contains("CAVO USB-C"));
    }

    @Test
    public void closingCreatesTheMovementAndPrintsTheDeliveryNote() {
        TransferFragment2 header = start();
        check("TEL-A52", "1", "356938035643809");
        check("CAV-USB", "2", "");
        // The add reaches the server asynchronously, so its stored quantity is awaited before the
        // close.
        assertTrue(Screens.waitFor(() -> "2".equals(order("CAV-USB").get("QtaSpuntata"))));
        tabs.tabLayout.getTabAt(2).select();
        // Opening the summary reloads AppState.articles. The close is pressed only once the first
        // article shows its read quantity.
        assertTrue(Screens.waitFor(() -> "1".equals(AppState.articles.get(0).readQuantity)));
        header.closeTransferButton.performClick();
        // A single movement row shows that the close went through. With this data its IdMov is
        // SCMA1.
        assertTrue(Screens.waitFor(() -> server.rowsOf("trasferimenti_movimenti").size() == 1));
        assertTrue(Screens.shows(tabs, "Chiusura Ordine Confermata. ID: [TEL-A52|CAV-USB|]"));
        List<?> movements = server.rowsOf("trasferimenti_movimenti");
        assertEquals(1, movements.size());
        assertEquals("SCMA1", ((Map<?, ?>) movements.get(0)).get("IdMov"));
        // After the close, each order's Residuo is lower by what was checked: CAV-USB shows 8
        // after 2 units.
        assertEquals("2", order("TEL-A52").get("Residuo"));
        assertEquals("8", order("CAV-USB").get("Residuo"));
        assertFalse(AppState.busy);
        assertTrue(header.confirmButton.isEnabled());
        // The print log line is awaited, not asserted at once, because it reaches the server after
        // the movement.
        assertTrue(Screens.waitFor(() -> server.rowsOf("log").toString().contains("Bolla SCMA1 stampata su LASER-BOLLE")));
    }

    @Test
    public void leavingClosesTheScreenAndForgetsTheDestination() {
        TransferFragment2 header = start();
        header.backButton.performClick();
        answer("SI");
        assertTrue(tabs.isFinishing());
        // Robolectric does not deliver the result back. The test hands TabbedActivity's result
        // code and intent to MainActivity itself, using request code 4.
        main.onActivityResult(4, shadowOf(tabs).getResultCode(), shadowOf(tabs).getResultIntent());
        assertTrue(main.procedureSpinner.isEnabled());
        // A selectedIndex of -1 means no destination is remembered any more.
        assertEquals(-1, AppState.selectedIndex);
        assertFalse(AppState.busy);
    }

    @Test
    public void theCheckRefusesUnknownCodesQuantitiesOverTheResidualAndAnIncompleteClose() {
        // With XSPUIMEI at 0, TEL-A52 is accepted below without an IMEI. The missing IMEI is
        // caught only when the transfer is closed.
        TransferFragment2 header = start("XSPUIMEI", "0");
        tabs.transferFragment.searchInput.setText("NOPE");
        tabs.transferFragment.buttonPrev.performClick();
        assertTrue(Screens.shows(tabs, "Articolo non trovato. [NOPE]"));
        // 11 is over CAV-USB's residual, so the add is refused and QtaSpuntata stays "0".
        check("CAV-USB", "11", "");
        assertTrue(Screens.shows(tabs, "La quantità spuntata non può essere Maggiore del Residuo. [CAV-USB]"));
        assertEquals("0", order("CAV-USB").get("QtaSpuntata"));
        header.closeTransferButton.performClick();
        // Nothing has been checked yet, so the close is refused as empty.
        assertTrue(Screens.shows(tabs, "Errore. Non puoi chiudere una melmetro vuota."));
        check("TEL-A52", "1", "");
        assertTrue(Screens.shows(tabs, "Aggiunta con successo su [SMARTPHONE A52]"));
        tabs.tabLayout.getTabAt(2).select();
        // Waits until the summary shows the added unit, so the close sees it.
        assertTrue(Screens.waitFor(() -> "1".equals(AppState.articles.get(0).total)));
        header.closeTransferButton.performClick();
        assertTrue(Screens.shows(tabs, "Errore. Imei incompleti su articolo [SMARTPHONE A52]"));
        assertTrue(server.rowsOf("trasferimenti_movimenti").isEmpty());
    }

    @Test
    public void startingWithoutOrdersOrWithoutAPrinterIsRefused() {
        serve();
        // With this extra printer the spinner holds three entries, index 0 being the prompt.
        server.addRow("stampanti", Map.of("Printer", "LASER-MAGAZZINO", "Mode", "1"));
        // Written before launch, so the screen starts with a remembered printer name that no
        // server row has.
        AppUtils.getPreferences(Screens.context()).edit().putString("LastBollePrinter", "STAMPANTE-DISMESSA").commit();
        TransferFragment2 header = launch();
        // No pull has run yet, so no orders are loaded and the start is refused.
        header.confirmButton.performClick();
        assertTrue(Screens.shows(tabs, "Errore. Non sono presenti ordini su questo magazzino [DEPOSITO NORD]"));
        pull(header.refreshLayout);
        assertTrue(Screens.waitFor(() -> AppState.articles.size() == 2));
        assertEquals(3, header.printerSpinner.getCount());
        // Entry 0 is the prompt, so confirming with it is refused and AppState.busy stays false.
        header.printerSpinner.setSelection(0);
        assertEquals("Selez. Stampante", header.printerSpinner.getSelectedItem());
        header.confirmButton.performClick();
        assertTrue(Screens.shows(tabs, "Errore. Stampante Bolle non selezionata."));
        assertFalse(AppState.busy);
    }
}
