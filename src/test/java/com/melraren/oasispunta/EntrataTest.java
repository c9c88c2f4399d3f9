package com.melraren.oasispunta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.almelio.AppUtils;
import app.core.AppConfig;
import app.core.Sortable;
import standin.StandInServer;

/** MELMETRO IN ENTRATA and CANTIERI: choosing the documents, the header, check and summary tabs. */
@RunWith(RobolectricTestRunner.class)
public class EntrataTest {
    StandInServer server;
    MainActivity main;
    ShadowActivity.IntentForResult started;

    @Before
    public void start() {
        // a new process: no carico or order ticked by an earlier test
        AppUtils.selectedCarichi.clear();
        app.selection.Selection.entries.clear();
        server = Screens.startServer();
        // The JDK's HTTP server under the stand-in refuses a raw '|' in the request line (the
        // CANTIERI movement lists "a|b|"), which the company's server takes: this host's client
        // sends it percent-encoded, as the same text once decoded.
        if (AppUtils.requestQueue != null) {
            AppUtils.requestQueue.stop();
        }
        AppUtils.requestQueue = Volley.newRequestQueue(Screens.context(), new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                return super.createConnection(new URL(url.toString().replace("|", "%7C")));
            }
        });
        main = (MainActivity) Screens.launch();
        assertTrue(Screens.waitFor(() -> main.procedureSpinner.getCount() > 1));
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Opens the procedure as a granted licence does and starts the screen it asked for. */
    SceltaCaricoActivity choose(String procedure) {
        String mac = main.getSharedPreferences(main.getString(R.string.sp_name), 0).getString("MacAddress", "");
        server.addRow("dispositivi", Map.of("IMEI", mac, "Nome", "Palmare"));
        main.usernameInput.setText("mario");
        main.passwordInput.setText("1234");
        main.loginButton.performClick();
        assertTrue(Screens.waitFor(() -> Screens.screenText(main).contains("[GetLicenza]")));
        AppConfig.currentUser = new Sortable(procedure);
        MainActivity.retrieveParameters(main);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(procedure, next);
        SceltaCaricoActivity screen = Robolectric.buildActivity(SceltaCaricoActivity.class, next).setup().get();
        Screens.waitFor(() -> screen.recyclerView.getAdapter() != null);
        return screen;
    }

    static void tapRow(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Ticks the rows and confirms; returns the tabbed screen it started. */
    TabbedActivity confirm(SceltaCaricoActivity screen, int... rows) {
        for (int row : rows) {
            tapRow(screen.recyclerView, row);
        }
        screen.okButton.performClick();
        do {
            started = shadowOf(screen).getNextStartedActivityForResult();
        } while (started != null && !TabbedActivity.class.getName().equals(started.intent.getComponent().getClassName()));
        assertNotNull(Screens.screenText(screen), started);
        assertEquals(4, started.requestCode);
        TabbedActivity tabs = Robolectric.buildActivity(TabbedActivity.class, started.intent).setup().get();
        assertTrue(Screens.screenText(tabs), Screens.waitFor(() -> tabs.listFragment.progressBar.getVisibility() != android.view.View.VISIBLE));
        return tabs;
    }

    @Test
    public void entrataListsTheOpenCarichiAndStartsOnTheTicked() {
        SceltaCaricoActivity screen = choose("MELMETRO IN ENTRATA");
        assertEquals(2, screen.recyclerView.getAdapter().getItemCount());
        String text = Screens.screenText(screen);
        assertTrue(text, text.contains("BOLLA-100") && text.contains("FORNITORE BETA"));
        TabbedActivity tabs = confirm(screen, 0);
        assertEquals("100", AppUtils.getMovId());
        String header = Screens.screenText(tabs.entryFragment.rootView);
        assertTrue(header, header.contains("BOLLA-100") && !header.contains("BOLLA-101"));
    }

    /** The checked quantity of the article in the stand-in's rows of the movement. */
    double checked(String movement, String article) {
        double sum = 0;
        for (Map<String, Object> row : server.rowsOf("entrata_righe")) {
            if (movement.equals(row.get("mmtMovId")) && article.equals(row.get("mmrArticolo"))) {
                sum += Double.parseDouble(String.valueOf(row.get("mmrQtaFStock")));
            }
        }
        return sum;
    }

    static void search(app.almelio.ArticleCheckFragment check, String code) {
        check.barcodeInput.setText(code);
        check.clearButton.performClick();
    }

    android.app.Dialog shown;

    /** The next dialog shown, once the one before has gone. */
    android.app.Dialog dialog() {
        android.app.Dialog before = shown;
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
        search(check, "ART002");
        assertTrue(Screens.waitFor(() -> checked("100", "ART002") == 2 && check.currentArticle == null));
        check.autoSwitch.setChecked(false);
        search(check, "ART002");
        assertTrue(Screens.waitFor(() -> check.currentArticle != null && "ART002".equals(check.currentArticle.code)));
        check.quantityInput.setText("2");
        check.plusButton.performClick();
        assertTrue(Screens.waitFor(() -> checked("100", "ART002") == 4 && check.currentArticle == null));
        search(check, "ART002");
        assertTrue(Screens.waitFor(() -> check.currentArticle != null));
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
        assertTrue(Screens.waitFor(() -> checked("100", "ART002") == 1));
        tabs.tabLayout.getTabAt(2).select();
        tabs.tabLayout.getTabAt(0).select();
        tabs.entryFragment.saveButton.performClick();
        dialog().findViewById(android.R.id.button1).performClick();
        // incomplete document: asked again
        dialog().findViewById(android.R.id.button1).performClick();
        assertTrue(Screens.waitFor(() -> tabs.isFinishing()));
        assertEquals(4, shadowOf(tabs).getResultCode());
        shadowOf(screen).receiveResult(started.intent, shadowOf(tabs).getResultCode(), shadowOf(tabs).getResultIntent());
        assertTrue(Screens.waitFor(() -> Screens.screenText(screen).contains("Caricamento Carico Completato.")));
        assertTrue(Screens.waitFor(() -> screen.recyclerView.getAdapter().getItemCount() == 1));
        assertEquals("1", server.rowsOf("entrata_carichi").get(0).get("Stato"));
    }

    /** Picks the date on the calendar screen that the host started, and hands it back. */
    static void pickDate(android.app.Activity host, int year, int month, int day) {
        ShadowActivity.IntentForResult calendar = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(CalendarActivity.class.getName(), calendar.intent.getComponent().getClassName());
        CalendarActivity picker = Robolectric.buildActivity(CalendarActivity.class, calendar.intent).setup().get();
        new app.almelio.CalendarDateListener(picker).onSelectedDayChange(picker.calendarView, year, month - 1, day);
        shadowOf(host).receiveResult(calendar.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    SceltaCaricoActivity cantieri() {
        SceltaCaricoActivity screen = choose("CANTIERI");
        assertEquals("SQ1 - SQUADRA NORD", screen.squadraSpinner.getSelectedItem());
        screen.calendarButton.performClick();
        screen.dateField.requestFocus();
        pickDate(screen, 2026, 11, 20);
        assertTrue(Screens.waitFor(() -> screen.recyclerView.getAdapter().getItemCount() == 1));
        return screen;
    }

    @Test
    public void cantieriListsTheOrdersOfTheSquadraOnTheDate() {
        SceltaCaricoActivity screen = cantieri();
        assertTrue(Screens.screenText(screen).contains("ORD-200"));
        screen.squadraSpinner.setSelection(1);
        assertTrue(Screens.waitFor(() -> Screens.screenText(screen).contains("ORD-201")));
        screen.okButton.performClick();
        assertTrue(Screens.waitFor(() -> Screens.screenText(screen).contains("Attenzione, nessun ordine selezionato!")));
        TabbedActivity tabs = confirm(screen, 0);
        assertEquals("201", app.selection.Selection.joinWithCommas());
        assertTrue(Screens.screenText(tabs.entryFragment.rootView).contains("ORD-201"));
    }

    @Test
    public void cantieriAsksTheRaeeTypeBeforeCheckingAndSaves() {
        TabbedActivity tabs = confirm(cantieri(), 0);
        tabs.tabLayout.getTabAt(1).select();
        search(tabs.receiptFragment, "ART004");
        android.app.Dialog raee = dialog();
        assertTrue(Screens.screenText(raee.getWindow().getDecorView()).contains("Scegli Tipologia RAEE"));
        android.widget.Spinner types = raee.findViewById(R.id.spinner);
        types.setSelection(1);
        raee.findViewById(R.id.articleCheckFragmentConfirmButton).performClick();
        assertTrue(Screens.waitFor(() -> checked("200", "ART004") == 1));
        assertEquals("R2", server.rowsOf("entrata_righe").get(3).get("RAEE"));
        tabs.tabLayout.getTabAt(2).select();
        assertTrue(Screens.waitFor(() -> tabs.listFragment.progressBar.getVisibility() != android.view.View.VISIBLE));
        tabs.tabLayout.getTabAt(0).select();
        tabs.entryFragment.saveButton.performClick();
        dialog().findViewById(android.R.id.button1).performClick();
        // ART002 is not checked yet: the incomplete document is confirmed too
        dialog().findViewById(android.R.id.button1).performClick();
        assertTrue(Screens.screenText(tabs), Screens.waitFor(() -> tabs.isFinishing()));
        assertEquals("1", server.rowsOf("cantieri_ordini").get(0).get("Stato"));
    }
}
