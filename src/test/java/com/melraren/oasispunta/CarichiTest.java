package com.melraren.oasispunta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.melraren.oasispunta.MelmetroCarichiLocazioni.SceltaMelmetroCarichiLocazioni;
import com.melraren.oasispunta.MelmetroCarichiLocazioni.ShowCarichi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import app.almelio.AppUtils;
import app.core.AppConfig;
import app.core.Sortable;
import app.melmetro.AppState;
import standin.StandInServer;

/** MELMETRO CARICHI: the selection screen, the start, and the header, check and list tabs. */
@RunWith(RobolectricTestRunner.class)
public class CarichiTest {
    StandInServer server;
    MainActivity main;

    @After
    public void stop() {
        server.stop();
    }

    /** Logs in with the given company parameters (code, value, ...) and opens the procedure behind the licence. */
    SceltaMelmetroCarichiLocazioni open(String procedure, String... parameters) {
        server = Screens.startServer();
        for (int i = 0; i < parameters.length; i += 2) {
            server.setParameter(parameters[i], parameters[i + 1]);
        }
        main = (MainActivity) Screens.launch();
        assertTrue(Screens.waitFor(() -> main.procedureSpinner.getCount() > 1));
        AppUtils.getPreferences(main).edit().putString("Magazzino", "001").putString("MacAddress", "AA:BB:CC:00:00:01")
                .putString("Username", "MARIO").commit();
        AppConfig.currentUser = new Sortable(procedure);
        MainActivity.retrieveParameters(main);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SceltaMelmetroCarichiLocazioni.class.getName(), next.getComponent().getClassName());
        SceltaMelmetroCarichiLocazioni screen = Robolectric.buildActivity(SceltaMelmetroCarichiLocazioni.class, next).setup().get();
        assertTrue(Screens.waitFor(() -> screen.filterSpinner.getCount() > 0));
        return screen;
    }

    static void choose(Spinner spinner, String startsWith) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().startsWith(startsWith)) {
                spinner.setSelection(i);
                Screens.waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError(startsWith + " not in the spinner");
    }

    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** The next screen the activity started for a result, of the given class. */
    static ShadowActivity.IntentForResult started(Activity activity, Class<?> type) {
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        assertTrue(type.getName(), Screens.waitFor(() -> {
            ShadowActivity.IntentForResult next;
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

    static void answer(String button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(button.equals("SI") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.waitFor(() -> true);
    }

    @Test
    public void choosingTheCausaleListsItsMovementsAndThePlainSearchFindsCarichi() {
        SceltaMelmetroCarichiLocazioni screen = open("MELMETRO CARICHI", "G_SPEM", "1");
        assertEquals("(2) PC - CARICO DA FORNITORE", screen.filterSpinner.getItemAtPosition(0).toString());
        choose(screen.filterSpinner, "(2) PC");
        assertTrue(Screens.waitFor(() -> screen.carichiList.getAdapter() != null && screen.carichiList.getAdapter().getItemCount() == 2));
        assertEquals("1", AppState.getSetting("FlagLocazione"));
        String text = Screens.screenText(screen);
        assertTrue(text, text.contains("DDT 118 - 07/12/2026 (2)") && text.contains("ACME FORNITURE SPA"));

        SceltaMelmetroCarichiLocazioni plain = open("MELMETRO CARICHI");
        choose(plain.filterSpinner, "PC - ");
        assertTrue(Screens.waitFor(() -> "1".equals(AppState.getSetting("NroOrderByInter"))));
        plain.searchField.setText("ACM");
        assertTrue(Screens.waitFor(() -> plain.searchField.getAdapter() != null && plain.searchField.getAdapter().getCount() == 1));
        ListView suggestions = new ListView(plain);
        suggestions.setAdapter(plain.searchField.getAdapter());
        plain.searchField.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
        plain.newMelmetroButton.performClick();
        ShadowActivity.IntentForResult found = started(plain, ShowCarichi.class);
        assertEquals(18, found.requestCode);
        ShowCarichi carichi = Robolectric.buildActivity(ShowCarichi.class, found.intent).setup().get();
        assertTrue(Screens.screenText(carichi).contains("Carichi Trovati: 1"));
        row(carichi.recyclerView, 0).itemView.findViewById(R.id.item_carico_layout).performClick();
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
        Map<?, ?> mov = (Map<?, ?>) ((java.util.List<?>) server.carichiTable("carichi_movimenti")).get(0);
        assertEquals("1", mov.get("FAperta"));
        assertEquals("AA:BB:CC:00:00:01", mov.get("HostName"));
    }
}
