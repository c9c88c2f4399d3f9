package com.melraren.oasispunta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import com.melraren.oasispunta.ListaDiPrelievoClasses.SceltaListaPrelievoActivity;

import app.core.AppConfig;
import app.core.Sortable;
import app.picking.MelmetroState;
import standin.StandInServer;

/** LISTA DI PRELIEVO: the list screen, the picking tabs and their calls, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class PickingTest {
    StandInServer server;
    MainActivity main;

    @Before
    public void start() {
        server = Screens.startServer();
        main = (MainActivity) Screens.launch();
        assertTrue(Screens.waitFor(() -> main.procedureSpinner.getCount() > 1));
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Opens LISTA DI PRELIEVO as a granted licence does, and the list screen it starts. */
    SceltaListaPrelievoActivity lists() {
        String mac = main.getSharedPreferences(main.getString(R.string.sp_name), 0).getString("MacAddress", "");
        server.addRow("dispositivi", Map.of("IMEI", mac, "Nome", "Palmare"));
        main.usernameInput.setText("mario");
        main.passwordInput.setText("1234");
        main.loginButton.performClick();
        assertTrue(Screens.waitFor(() -> Screens.screenText(main).contains("[GetLicenza]")));
        AppConfig.currentUser = new Sortable("LISTA DI PRELIEVO");
        MelmetroState.pendingItems.clear();
        MainActivity.retrieveParameters(main);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(SceltaListaPrelievoActivity.class.getName(), started.getComponent().getClassName());
        SceltaListaPrelievoActivity screen = Robolectric.buildActivity(SceltaListaPrelievoActivity.class, started).setup().get();
        assertTrue(Screens.waitFor(() -> !MelmetroState.pendingItems.isEmpty()));
        return screen;
    }

    /** Sets company parameters and has the login screen load them again, as choosing the company does. */
    void parameters(String... pairs) {
        AppConfig.currentUser = new Sortable("LISTA DI PRELIEVO");
        for (int i = 0; i < pairs.length; i += 2) {
            server.setParameter(pairs[i], pairs[i + 1]);
        }
        main.companySpinner.setSelection(1);
        assertTrue(Screens.waitFor(() -> main.warehouseSpinner.getCount() == 1));
        main.companySpinner.setSelection(0);
        assertTrue(Screens.waitFor(() -> main.warehouseSpinner.getCount() == 2));
    }

    /** Types a list code and searches it, as the user does. */
    void add(SceltaListaPrelievoActivity screen, String code) {
        screen.searchInput.setText(code);
        screen.barcodeButton.performClick();
    }

    /** The next screen the activity started with the request code (the queue is the app's, so others are skipped). */
    static ShadowActivity.IntentForResult started(Activity activity, int requestCode) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        assertTrue(Screens.waitFor(() -> {
            started[0] = shadow.getNextStartedActivityForResult();
            return started[0] != null && started[0].requestCode == requestCode;
        }));
        return started[0];
    }

    /** The procedure screen the list screen started for its result. */
    ShadowActivity.IntentForResult tabsStarted(SceltaListaPrelievoActivity screen) {
        ShadowActivity.IntentForResult started = started(screen, 4);
        assertEquals(TabbedActivity.class.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    @Test
    public void theListScreenLoadsCausalePrintersOrderSearchTypesAndOperators() {
        SceltaListaPrelievoActivity screen = lists();
        assertEquals("PRV", MelmetroState.getValue("CodiceCau"));
        assertEquals("ZEBRA-01", screen.labelPrinterSpinner.getSelectedItem());
        assertEquals("LASER-BOLLE", screen.bollePrinterSpinner.getSelectedItem());
        assertEquals("sprNRiga", MelmetroState.getValue("OrderByClause"));
        assertEquals(1, MelmetroState.items.size());
        assertTrue(MelmetroState.pendingItems.contains("MARIO"));
        assertTrue(Screens.screenText(screen).contains("LISTA DI PRELIEVO"));
    }

    @Test
    public void anExistingListIsAddedAndPickingStarts() {
        SceltaListaPrelievoActivity screen = lists();
        add(screen, "101");
        tabsStarted(screen);
        assertEquals("000000101", MelmetroState.cachedItems.get(0).code);
        assertEquals("FERRAMENTA ROSSI SRL", MelmetroState.cachedItems.get(0).name);
        assertEquals("000000101", MelmetroState.prelMovId);
        assertEquals("FERRAMENTA ROSSI SRL", MelmetroState.prelievo.companyName);
        assertEquals("16", MelmetroState.prelievo.pieces);
    }

    /** Reads a printer's code with the hand scanner, in the dialog the printer button opens. */
    static void readPrinter(SceltaListaPrelievoActivity screen, String code) {
        screen.refreshButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) Screens.find(dialog.getWindow().getDecorView(), EditText.class)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void printersAreChosenFromTheSpinnersOrByScanningTheirCode() {
        server.addRow("stampanti", Map.of("Printer", "ZEBRA-02", "Mode", "0"));
        SceltaListaPrelievoActivity screen = lists();
        assertEquals(MelmetroState.printerSelectPrompt, MelmetroState.printerName);
        add(screen, "101");
        assertTrue(Screens.waitFor(() -> Screens.screenText(screen).contains("Stampante Etichette Non Valida.")));

        readPrinter(screen, "ZEBRA-02");
        assertTrue(Screens.waitFor(() -> "ZEBRA-02".equals(MelmetroState.printerName)));
        assertEquals("ZEBRA-02", screen.labelPrinterSpinner.getSelectedItem());
        assertEquals("LASER-BOLLE", MelmetroState.printerSelection);
        readPrinter(screen, "ZEBRA-09");
        assertTrue(Screens.waitFor(() -> Screens.screenText(screen).contains("Stampante non trovata. [ZEBRA-09]")));

        screen.startButton.performClick();
        tabsStarted(screen);
        assertEquals("ZEBRA-02", main.getSharedPreferences(main.getString(R.string.sp_name), 0).getString(MelmetroState.previousEtichetteKey, ""));
    }

    @Test
    public void severalListsAreMergedOpenedWithTheirNotesAndPicked() {
        server.setCausaleFlag("PRV", "FlagListeMultiple", "1");
        parameters("G_SPNM", "1");
        SceltaListaPrelievoActivity screen = lists();
        add(screen, "101");
        assertTrue(Screens.waitFor(() -> MelmetroState.cachedItems.size() == 1));
        add(screen, "102");
        assertTrue(Screens.waitFor(() -> MelmetroState.cachedItems.size() == 2));
        screen.startButton.performClick();
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        android.app.AlertDialog notes = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Screens.screenText(notes.getWindow().getDecorView()).contains("Consegna entro le 12"));
        assertTrue(Screens.screenText(screen).contains("Compattazione Lista OK [id:" + MelmetroState.prelMovId + "]"));
        notes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tabsStarted(screen);
        assertEquals("22", MelmetroState.prelievo.pieces);
    }

    @Test
    public void aListOpenOnAnotherDeviceIsTakenOver() {
        server.addRow("prelievo_movimenti", Map.of("MovId", "6001", "IdLista", "000000102", "Causale", "PRV", "HostName", "AA:BB:CC", "Operatore", "LUCIA", "Stato", "1", "Pallet", "301"));
        SceltaListaPrelievoActivity screen = lists();
        add(screen, "102");
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        android.app.AlertDialog open = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Screens.screenText(open.getWindow().getDecorView()).contains("Melmetro Aperta su [AA:BB:CC - LUCIA]"));
        open.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tabsStarted(screen);
        assertEquals("6001", MelmetroState.prelievo.id);
    }

    @Test
    public void withoutMultiSessionAListOpenElsewhereIsRefused() {
        server.setCausaleFlag("PRV", "FlagMultiSessione", "0");
        server.addRow("prelievo_movimenti", Map.of("MovId", "6001", "IdLista", "000000102", "Causale", "PRV", "HostName", "AA:BB:CC", "Operatore", "LUCIA", "Stato", "1", "Pallet", "301"));
        SceltaListaPrelievoActivity screen = lists();
        add(screen, "102");
        assertTrue(Screens.waitFor(() -> Screens.screenText(screen).contains("Impossibile procedere. Melmetro aperta su altro Dispositivo.")));
        assertEquals("Inizia", screen.startButton.getText().toString());
    }

    @Test
    public void aListThatDoesNotExistOrIsTooShortIsRefused() {
        SceltaListaPrelievoActivity screen = lists();
        add(screen, "999");
        assertTrue(Screens.waitFor(() -> Screens.screenText(screen).contains("Lista di prelievo [000000999] non esistente.")));
        add(screen, "12");
        assertTrue(Screens.waitFor(() -> Screens.screenText(screen).contains("Ricerca troppo corta.")));
        assertTrue(MelmetroState.cachedItems.isEmpty());
    }

    @Test
    public void withMovementListsTheOpenListsAreTickedAndPicked() {
        parameters("G_SPEM", "1");
        SceltaListaPrelievoActivity screen = lists();
        assertTrue(Screens.waitFor(() -> Screens.screenText(screen).contains("Liste Presenti: 2")));
        screen.startButton.performClick();
        assertTrue(Screens.waitFor(() -> Screens.screenText(screen).contains("Nessuna Lista di prelievo Selezionata.")));
        RecyclerView list = screen.listRecycler;
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        ((app.adapter.PrelievoHolder) list.findViewHolderForAdapterPosition(1)).rowLayout.performClick();
        screen.startButton.performClick();
        tabsStarted(screen);
        assertEquals("000000102", MelmetroState.prelMovId);
    }
}
