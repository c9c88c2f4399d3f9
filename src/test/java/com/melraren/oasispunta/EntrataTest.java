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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.almelio.AppUtils;
import app.core.AppConfig;
import app.core.Sortable;
import standin.StandInServer;

/** MELMETRO IN ENTRATA and CANTIERI: choosing the documents, the header, check and summary tabs. */
@RunWith(RobolectricTestRunner.class)
public class EntrataTest {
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
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull(Screens.screenText(screen), started);
        assertEquals(4, started.requestCode);
        TabbedActivity tabs = Robolectric.buildActivity(TabbedActivity.class, started.intent).setup().get();
        Screens.waitFor(() -> false);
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
        System.out.println(Screens.screenText(tabs));
    }
}
