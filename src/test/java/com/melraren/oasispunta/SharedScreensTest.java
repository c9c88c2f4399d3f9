/*
 * End-to-end Robolectric tests for screens that several procedures reach. Before each test,
 * start() runs a StandInServer, launches the main screen and waits for its procedure spinner to
 * fill. open() sets AppConfig.currentUser and calls MainActivity.retrieveParameters, then takes
 * the intent the main screen recorded. Because Robolectric only records started activities, each
 * test builds the next screen itself from that intent, and next() does the same for screens
 * started by other screens. The helpers tapRow, listed, rows and messages lay out RecyclerViews
 * and read view trees. Some tests fill or clear static app state such as AppUtils.selectedCarichi,
 * ImeiSession.imeiCodes and AppUtils.eltevio along the way.
 */
package com.melraren.oasispunta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;

import app.almelio.AppUtils;
import app.almelio.PickMode;
import app.almelio.ScanType;
import app.core.AppConfig;
import app.core.CrashHandler;
import app.core.Sortable;
import com.melraren.oasispunta.Generic.ReportActivity;
import com.melraren.oasispunta.LocFromArt.LocazioneDaArticolo;
import standin.StandInServer;

/** The screens several procedures share: article search, IMEIs and barcodes, calendar, extended log, reader, crash report. */
@RunWith(FreshStart.class)
public class SharedScreensTest {
    /**
     * A new server runs for each test, and stop() ends it after the test.
     */
    StandInServer server;
    MainActivity main;

    @Before
    public void start() {
        server = Screens.startServer();
        main = (MainActivity) Screens.launch();
        // The tests begin only after the spinner has more than one entry, which shows the main
        // screen has finished filling it.
        assertTrue(Screens.waitFor(() -> main.procedureSpinner.getCount() > 1));
    }

    @After
    public void stop() {
        // Each server is stopped after its test, and the next test's startServer picks a new port.
        server.stop();
    }

    /** Opens the procedure as a granted licence does: the intent of the screen it starts. */
    Intent open(String procedure) {
        // currentUser is set first, because retrieveParameters is the call that makes the main
        // screen start the procedure's screen.
        AppConfig.currentUser = new Sortable(procedure);
        MainActivity.retrieveParameters(main);
        // Robolectric queues each startActivity call, and this call takes the oldest one off the
        // queue; null fails the assertion with the procedure name as its message.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull(procedure, started);
        return started;
    }

    /** The next screen a screen started, started as the system does. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(type.getSimpleName(), intent);
        // The class is compared before the screen is built, so a wrong screen fails with both
        // names instead of a ClassCastException.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        // One looper step runs the work that setup posted.
        Screens.waitFor(() -> true);
        return screen;
    }

    static void tapRow(RecyclerView list, int position, int viewId) {
        // A RecyclerView under Robolectric has no child views until it is measured and laid out;
        // the 1000x2000 area lays out the first rows only.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // This returns null for a row outside the laid-out area, and the next line then throws a
        // NullPointerException.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        row.itemView.findViewById(viewId).performClick();
    }

    /** Every text on the screen, shown or still coming in (a message slides in hidden). */
    static String messages(android.view.View view) {
        // Unlike Screens.texts, this ignores visibility and hints, so a snackbar that is still
        // sliding in hidden is already caught; every TextView adds a line, empty ones included.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                out.append(messages(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** The codes the list shows, one a line. */
    static String listed(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows are joined with newlines and no trailing one, for example
            // "8001234000011\n8001234000028"; every laid-out row must contain imei_row_code.
            out.append(out.length() == 0 ? "" : "\n").append(((TextView) list.getChildAt(i).findViewById(R.id.imei_row_code)).getText());
        }
        return out.toString();
    }

    static int rows(RecyclerView list) {
        // -1 means no adapter is set yet, which keeps that case apart from an empty list's 0.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    // ---- ShowArticoliActivity ----

    @Test
    public void anArticleChosenAmongSeveralGoesBackToTheSearch() {
        LocazioneDaArticolo search = Robolectric.buildActivity(LocazioneDaArticolo.class, open("LOCAZIONE DA ART.")).setup().get();
        // The search screen starts the chooser only once the server replies, so the loop below
        // polls for up to 10 s of wall time.
        search.search("VITE", false);
        Intent intent = null;
        for (long end = System.currentTimeMillis() + 10000; intent == null && System.currentTimeMillis() < end; ) {
            // Each pass runs one 50 ms looper step before looking for a started activity.
            Screens.waitFor(() -> true);
            intent = shadowOf(search).getNextStartedActivity();
        }
        assertNotNull(intent);
        // The chooser is built from the intent the search started, extras included.
        ShowArticoliActivity choose = Robolectric.buildActivity(ShowArticoliActivity.class, intent).setup().get();
        // in code order: VIT0620, VIT0640, VT0001, VT0002
        assertEquals(4, rows(choose.articleList));
        // Position 3 is VT0002 in the order listed above; tapping its editLayout finishes the
        // chooser with result code 3.
        tapRow(choose.articleList, 3, R.id.editLayout);
        assertTrue(choose.isFinishing());
        assertEquals(3, shadowOf(choose).getResultCode());
        assertEquals("VT0002", shadowOf(choose).getResultIntent().getStringExtra("ArticoloScelto"));
    }

    /** POSIZIONAMENTO, page AZIONI: the check button opens the search in its locations mode. */
    ShowArticoliActivity locationSearch() {
        // Opening POSIZIONAMENTO starts TabbedActivity, which is built here from the intent open
        // returned.
        TabbedActivity tabbed = Robolectric.buildActivity(TabbedActivity.class, open("POSIZIONAMENTO")).setup().get();
        Screens.waitFor(() -> true);
        tabbed.footerFragment.checkButton.performClick();
        ShowArticoliActivity screen = next(tabbed, ShowArticoliActivity.class);
        // showLocations must be true, otherwise this is the chooser mode of the first test.
        assertTrue(screen.showLocations);
        return screen;
    }

    @Test
    public void searchingShowsTheArticleAndItsLocations() {
        // the warehouse the login chose
        Screens.context().getSharedPreferences(Screens.context().getString(R.string.sp_name), 0).edit().putString("Magazzino", "001").commit();
        ShowArticoliActivity screen = locationSearch();
        screen.searchField.setText("VITE");
        screen.scanButton.performClick();
        // several found: the list; a tap searches that one
        assertTrue(Screens.waitFor(() -> rows(screen.articleList) == 4));
        // Position 2 is VT0001, the third code in that order, so the label shows VT0001-M6X20.
        tapRow(screen.articleList, 2, R.id.editLayout);
        assertTrue(Screens.waitFor(() -> screen.locationList.getAdapter() != null));
        assertEquals("VT0001-M6X20", screen.quantityLabel.getText().toString());
        assertEquals("VX620 - VITE TESTA ESAGONALE M6X20", screen.quantityValue.getText().toString());
        String shown = Screens.screenText(screen);
        // Both locations must be present in the screen text, and the full text is the failure
        // message.
        assertTrue(shown, shown.contains("A-01-02") && shown.contains("B-03-01"));
    }

    @Test
    public void aScannedCodeIsSearchedToo() {
        ShowArticoliActivity screen = locationSearch();
        screen.locationButton.performClick();
        // The location button starts another activity for result with request code 37, and that
        // recorded request is taken here.
        ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(37, scan.requestCode);
        // 8001234000011 is the barcode that barcodesAreListedAddedAndDeleted lists for VT0001, so
        // the scanned code resolves to VT0001-M6X20.
        shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "8001234000011"));
        assertTrue(Screens.waitFor(() -> screen.locationList.getAdapter() != null));
        assertEquals("VT0001-M6X20", screen.quantityLabel.getText().toString());
    }

    @Test
    public void aShortOrUnknownSearchIsRefused() {
        ShowArticoliActivity screen = locationSearch();
        // "VIT" has three characters and is refused, while "VITE" with four is searched in the
        // other tests.
        screen.searchField.setText("VIT");
        screen.scanButton.performClick();
        assertTrue(Screens.shows(screen, "Ricerca troppo corta."));
        screen.searchField.setText("NESSUNO");
        screen.scanButton.performClick();
        assertTrue(Screens.shows(screen, "Errore. Articolo NESSUNO non trovato."));
        // After the not-found message, the search field is left empty.
        assertEquals("", screen.searchField.getText().toString());
    }

    // ---- ActivityAddImeiBarcode ----

    /** The IMEI/barcode screen of an article, opened with the extras its callers send. */
    ActivityAddImeiBarcode codes(String procedure, ScanType type, String code, String longCode) {
        // The default quantity of "3" gives the header "Imei Inseriti: 1 su 3" when one IMEI is
        // already stored.
        return codes(procedure, type, code, longCode, "3");
    }

    ActivityAddImeiBarcode codes(String procedure, ScanType type, String code, String longCode, String quantity) {
        open(procedure);
        // the procedure's tabs (for goods in, once its loads are chosen), whose article tab opens the screen
        Robolectric.buildActivity(TabbedActivity.class, new Intent(main, TabbedActivity.class)).setup();
        Screens.waitFor(() -> true);
        // Snackbars left by the tabbed screen are cleared so they do not hold back this screen's
        // messages.
        Screens.forgetSnackbars();
        Intent intent = new Intent(main, ActivityAddImeiBarcode.class).putExtra("artImeiToAdd", code)
                .putExtra("artLungoImei", longCode).putExtra("BarcodeOrImeiString", type);
        // Only IMEI mode sends a quantity and a pick mode; a barcode screen gets only the code,
        // the long code and the type.
        if (type == ScanType.Imei) {
            intent.putExtra("QntArticoloAddImei", quantity).putExtra("TypeImeiString", PickMode.NormalMode);
        }
        ActivityAddImeiBarcode screen = Robolectric.buildActivity(ActivityAddImeiBarcode.class, intent).setup().get();
        // The screen is returned only once its list adapter is set.
        assertTrue(Screens.waitFor(() -> screen.recyclerView.getAdapter() != null));
        return screen;
    }

    /** The IMEIs of TL0100 on goods in's load 100, chosen, which holds one. */
    ActivityAddImeiBarcode loadImeis() {
        // Load 100 joins the chosen loads, matching the MovId of the IMEI row added to the server
        // next.
        AppUtils.selectedCarichi.add(new app.core.Carico("", "", "", "100", ""));
        // This one row is the single IMEI that the screen lists at start.
        server.addRow("entrata_imei", java.util.Map.of("mmmId", "1", "MovId", "100", "artCodice", "TL0100", "mmmImei", "356000000000011"));
        return codes("MELMETRO IN ENTRATA", ScanType.Imei, "TL0100", "TL0100-SMART");
    }

    static void enter(ActivityAddImeiBarcode screen, String code) {
        screen.imeiInput.setText(code);
        // The code goes through the same OK button a user presses.
        screen.okButton.performClick();
    }

    @Test
    public void barcodesAreListedAddedAndDeleted() {
        ActivityAddImeiBarcode screen = codes("MELMETRO IN ENTRATA", ScanType.Barcode, "VT0001", "VT0001-M6X20");
        // The header ends in the long code, and one barcode is already stored for VT0001.
        assertEquals("GESTIONE BARCODE ARTICOLO: \nVT0001-M6X20", screen.headerText.getText().toString());
        assertEquals(1, rows(screen.recyclerView));
        enter(screen, "8001234000028");
        assertTrue(Screens.waitFor(() -> rows(screen.recyclerView) == 2));
        assertTrue(Screens.screenText(screen).contains("Barcode aggiunto correttamente. [VT0001-M6X20] [8001234000028]"));
        // The input is emptied after a successful add, ready for the next code.
        assertEquals("", screen.imeiInput.getText().toString());
        assertEquals("8001234000011\n8001234000028", listed(screen.recyclerView));
        // Deleting row 0 removes the barcode that was stored first.
        tapRow(screen.recyclerView, 0, R.id.imei_row_delete);
        assertTrue(Screens.waitFor(() -> listed(screen.recyclerView).equals("8001234000028")));
        screen.finish();
        // Result code 6 is set when the screen finishes.
        assertEquals(6, shadowOf(screen).getResultCode());
    }

    @Test
    public void imeisAreListedAddedAndDeleted() {
        ActivityAddImeiBarcode screen = loadImeis();
        assertEquals("GESTIONE IMEI ARTICOLO: TL0100-SMART\nImei Inseriti: 1 su 3", screen.headerText.getText().toString());
        enter(screen, "356000000000029");
        assertTrue(Screens.waitFor(() -> screen.headerText.getText().toString().endsWith("Imei Inseriti: 2 su 3")));
        assertTrue(Screens.screenText(screen).contains("IMEI aggiunto correttamente. [TL0100-SMART] [356000000000029]"));
        assertEquals("356000000000011\n356000000000029", listed(screen.recyclerView));
        tapRow(screen.recyclerView, 0, R.id.imei_row_delete);
        assertTrue(Screens.waitFor(() -> screen.headerText.getText().toString().endsWith("Imei Inseriti: 1 su 3")));
        assertEquals("356000000000029", listed(screen.recyclerView));
        // The server's table keeps only the remaining IMEI, so the delete reached the server as
        // well.
        assertEquals("[356000000000029]", server.rowsOf("entrata_imei").stream().map(i -> i.get("mmmImei")).toList().toString());
    }

    @Test
    public void anEmptyShortOrTakenCodeIsRefused() {
        ActivityAddImeiBarcode screen = codes("MELMETRO IN ENTRATA", ScanType.Barcode, "VT0002", "VT0002-M8X30");
        enter(screen, "");
        // Input problems are reported as an error on the field itself and not in a message.
        assertEquals("Il campo non può essere vuoto.", screen.imeiInput.getError().toString());
        enter(screen, "80");
        // "80" has two characters, one short of the minimum of three.
        assertEquals("Il campo non può essere minore di 3 caratteri.", screen.imeiInput.getError().toString());
        // a barcode of another article
        enter(screen, "8001234000011");
        assertTrue(Screens.shows(screen, "Barcode già abbinato. [VT0002-M8X30] [8001234000011]"));
        // The list stays empty, because the refused code was not added.
        assertEquals(0, rows(screen.recyclerView));

        ActivityAddImeiBarcode imeis = loadImeis();
        enter(imeis, "356000000000011");
        // Entering the same IMEI again is refused, and the list keeps its single row.
        assertTrue(Screens.shows(imeis, "IMEI già presente. [TL0100]\n [TL0100-SMART] [356000000000011]"));
        assertEquals(1, rows(imeis.recyclerView));

        // goods out: no more IMEIs than the quantity
        app.calvario.ImeiSession.imeiCodes.add("COMM1");
        server.addRow("uscita_imei", java.util.Map.of("mmmId", "1", "IdMov", "COMM1", "ArtCodice", "TL0100", "mmmImei", "356000000000011"));
        ActivityAddImeiBarcode out = codes("MELMETRO IN USCITA", ScanType.Imei, "TL0100", "TL0100-SMART", "1");
        enter(out, "356000000000037");
        assertTrue(Screens.shows(out, "Numero Massimo IMEI raggiunto. [TL0100-SMART] [356000000000037]"));
        // The refused IMEI is not listed; only the stored one remains.
        assertEquals("356000000000011", listed(out.recyclerView));
    }

    // ---- CalendarActivity ----

    @Test
    public void theChosenDateGoesBackToTheLoadChoice() {
        SceltaCaricoActivity loads = Robolectric.buildActivity(SceltaCaricoActivity.class, open("MELMETRO IN ENTRATA")).setup().get();
        Screens.waitFor(() -> true);
        // The focus listener is called directly, as focusing the date field would do, and it
        // starts the calendar for result.
        loads.dateField.getOnFocusChangeListener().onFocusChange(loads.dateField, true);
        ShadowActivity.IntentForResult asked = shadowOf(loads).getNextStartedActivityForResult();
        assertEquals(CalendarActivity.class.getName(), asked.intent.getComponent().getClassName());
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, asked.intent).setup().get();
        // The date listener sits in the calendar view's private delegate and is invoked directly,
        // because nothing taps the calendar.
        Object delegate = ReflectionHelpers.getField(calendar.calendarView, "mDelegate");
        CalendarView.OnDateChangeListener picked = ReflectionHelpers.getField(delegate, "mOnDateChangeListener");
        // CalendarView months count from zero, so month 11 is December, and the date becomes
        // "03/12/2026".
        picked.onSelectedDayChange(calendar.calendarView, 2026, 11, 3);
        assertTrue(calendar.isFinishing());
        assertEquals(1, shadowOf(calendar).getResultCode());
        // The calendar's result is handed back to the load screen by hand, with the result code 1
        // the calendar set.
        loads.onActivityResult(asked.requestCode, 1, shadowOf(calendar).getResultIntent());
        assertEquals("03/12/2026", loads.dateField.getText().toString());
        // Once a date is chosen, the date field is disabled.
        assertFalse(loads.dateField.isEnabled());
    }

    // ---- activity_log_esteso ----

    @Test
    public void theAdministratorSeesTheExtendedLog() {
        LocazioneDaArticolo procedure = Robolectric.buildActivity(LocazioneDaArticolo.class, open("LOCAZIONE DA ART.")).setup().get();
        // Opening and then finishing LOCAZIONE DA ART. leaves its end line at the head of the
        // extended log.
        procedure.finish();
        shadowOf(main).clickMenuItem(R.id.menu_import_settings);
        Screens.waitFor(() -> true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The password field is the first EditText found in the dialog's window.
        EditText password = (EditText) Screens.find(dialog.getWindow().getDecorView(), EditText.class);
        password.setText("sbagliata");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Non valida.", password.getError().toString());
        // A wrong password sets an error on the field and leaves the dialog open.
        assertTrue(dialog.isShowing());
        password.setText("YOUR_PASSWORD_HERE");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The right password closes the dialog and starts the extended log screen from the main
        // screen.
        assertFalse(dialog.isShowing());
        activity_log_esteso log = next(main, activity_log_esteso.class);
        TextView text = log.findViewById(R.id.log);
        assertTrue(text.getText().toString(), text.getText().toString().startsWith("Procedura Locazione From Articolo Terminata.\n\n"));
        // button20 closes the log screen.
        log.findViewById(R.id.button20).performClick();
        assertTrue(log.isFinishing());
    }

    // ---- ActivityConnectEltevio ----

    @Test
    public void theReaderConnectsAndItsCodesReachTheBarcodeScreen() throws Exception {
        // The Bluetooth permissions and an enabled adapter are set before the connect screen
        // starts, so discovery is already running when it is checked below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SceltaCaricoActivity loads = Robolectric.buildActivity(SceltaCaricoActivity.class, open("MELMETRO IN ENTRATA")).setup().get();
        Screens.waitFor(() -> true);
        loads.startActvityEltevio(null);
        ActivityConnectEltevio connect = next(loads, ActivityConnectEltevio.class);
        // a message still shown on the load choice would hold this screen's ones back
        Screens.forgetSnackbars();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        BluetoothDevice reader = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(reader).setName("ELTEVIO-01");
        // A found device followed by discovery finishing fills the list with one entry and enables
        // the connect button.
        connect.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, reader));
        connect.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        Screens.waitFor(() -> true);
        assertEquals(1, connect.deviceList.getAdapter().getCount());
        assertTrue(connect.connectButton.isEnabled());
        // Item 0 is chosen without a view, which is enough to connect to the listed reader.
        connect.deviceList.performItemClick(null, 0, 0);
        // messages is used here because the confirmation slides in hidden, and Screens.texts would
        // skip it.
        assertTrue(Screens.waitFor(() -> messages(connect.getWindow().getDecorView()).contains("Dispositivo Connesso.")));
        // shown a moment, then back to the load choice; the reader comes back on its own
        assertTrue(Screens.waitFor(connect::isFinishing));
        assertTrue(Screens.waitFor(() -> AppUtils.eltevio.connector.server != null));
        // deviceConnected plays the reader connecting to the listening socket and returns that
        // link, whose input stream is then fed.
        android.bluetooth.BluetoothSocket link = shadowOf(AppUtils.eltevio.connector.server).deviceConnected(reader);

        ActivityAddImeiBarcode screen = codes("MELMETRO IN ENTRATA", ScanType.Barcode, "VT0002", "VT0002-M8X30");
        // The test waits for the data listener and for connector state 3, the same state it checks
        // after the code arrives.
        assertTrue(Screens.waitFor(() -> AppUtils.eltevio.dataListener != null && AppUtils.eltevio.connector.getState() == 3));
        // The code ends with CR LF, and flush makes the bytes available to the connector's reading
        // side.
        shadowOf(link).getInputStreamFeeder().write("8001234000035\r\n".getBytes(StandardCharsets.US_ASCII));
        shadowOf(link).getInputStreamFeeder().flush();
        assertTrue(Screens.waitFor(() -> listed(screen.recyclerView).equals("8001234000035")));
        assertEquals(3, AppUtils.eltevio.connector.getState());
        // leaving the app ends the reader's service (MainActivity.onStop)
        AppUtils.eltevio.connector.stop();
        // The connector is stopped and the static cleared so the reader does not carry into later
        // tests.
        AppUtils.eltevio = null;
    }

    // ---- ReportActivity ----

    @Test
    public void aCrashShowsItsErrorOnTheReportScreen() {
        // The application installs CrashHandler as the default uncaught-exception handler.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        // CrashHandler ends the process: its intent, as it builds it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("extraThrowable", new IllegalStateException("Giacenza non valida")).putExtra("extraScreenshot", (String) null);
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        String shown = Screens.screenText(report);
        assertTrue(shown, shown.startsWith("Errore dell'applicazione."));
        // The report text contains the exception's toString, which is its class name, a colon and
        // the message.
        assertTrue(shown, shown.contains("java.lang.IllegalStateException: Giacenza non valida"));
    }
}
