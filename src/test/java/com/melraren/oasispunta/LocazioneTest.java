/*
 * Exercises the LOCAZIONE DA ART. lookup under Robolectric. open starts a new StandInServer with
 * the company parameters given, launches the program, stores the warehouse and user in
 * preferences, and builds LocazioneDaArticolo from the intent that retrieveParameters starts.
 * Codes go in by typing and pressing Enter or scanButton, or through scan, which answers the
 * capture screen with a scan result; result then waits for the result panel and returns its text.
 * Screens the lookup starts for a result are found with started and answered by hand.
 */
package com.melraren.oasispunta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.google.zxing.client.android.Intents;
import com.melraren.oasispunta.LocFromArt.LocazioneDaArticolo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import app.core.AppConfig;
import app.core.Sortable;
import standin.StandInServer;

/** LOCAZIONE DA ART.: where an article is stocked, found by code, barcode scan or lot. */
@RunWith(FreshStart.class)
public class LocazioneTest {
    StandInServer server;
    MainActivity main;

    @After
    public void stop() {
        server.stop();
    }

    /** Starts the program with the company's parameters given, on warehouse 001, and opens the procedure behind the licence. */
    LocazioneDaArticolo open(String... parameters) {
        server = Screens.startServer();
        // Parameters come as name and value pairs, so ("XSPULOTT", "1", "XSPULOCL", "1") sets two
        // of them. The count must be even, or parameters[i + 1] runs past the end of the array.
        for (int i = 0; i < parameters.length; i += 2) {
            server.setParameter(parameters[i], parameters[i + 1]);
        }
        main = (MainActivity) Screens.launch();
        assertTrue(Screens.waitFor(() -> main.procedureSpinner.getCount() > 1));
        // commit writes the preferences at once, so the warehouse and user are in place before
        // retrieveParameters runs.
        main.getSharedPreferences(main.getString(R.string.sp_name), 0).edit().putString("Magazzino", "001").putString("Username", "MARIO").commit();
        AppConfig.currentUser = new Sortable("LOCAZIONE DA ART.");
        MainActivity.retrieveParameters(main);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LocazioneDaArticolo.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LocazioneDaArticolo.class, intent).setup().get();
    }

    /** The result panel once shown: header and stock rows, laid out on a handheld's screen. */
    static String result(LocazioneDaArticolo screen) {
        assertTrue(Screens.waitFor(() -> screen.resultLayout.getVisibility() == View.VISIBLE));
        // An exact 480 by 800 measure and layout create the row views, so their text is part of
        // what the panel returns.
        screen.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.recyclerView.layout(0, 0, 480, 800);
        return Screens.screenText(screen.resultLayout);
    }

    /** The screen started for a result next, of the type given (others started before are skipped). */
    static ShadowActivity.IntentForResult started(Activity from, Class<? extends Activity> type) {
        // A one-element array, because the lambda can only capture effectively final locals.
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        assertTrue(type.getName(), Screens.waitFor(() -> {
            // Each poll drains the queue of starts for a result until it finds the wanted type.
            // Starts of other types are consumed and lost, and the wait fails if the wanted one
            // never appears.
            for (ShadowActivity.IntentForResult i = shadowOf(from).getNextStartedActivityForResult(); i != null && found[0] == null; i = shadowOf(from).getNextStartedActivityForResult()) {
                found[0] = type.getName().equals(i.intent.getComponent().getClassName()) ? i : null;
            }
            return found[0] != null;
        }));
        return found[0];
    }

    /** Scans the code with the camera: the capture screen the app starts answers as zxing does. */
    static void scan(LocazioneDaArticolo screen, String code) {
        screen.resetButton.performClick();
        // resetButton starts the capture screen, which is answered with RESULT_OK and the code in
        // Intents.Scan.RESULT. The start is expected under request code 48.
        ShadowActivity.IntentForResult capture = started(screen, com.melraren.oasispunta.Generic.ScannerClass.class);
        assertEquals(48, capture.requestCode);
        shadowOf(screen).receiveResult(capture.intent, Activity.RESULT_OK, new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, code));
    }

    @Test
    public void aCodeListsWhereTheArticleIsWithItsLotsAndClears() {
        LocazioneDaArticolo screen = open("XSPULOTE", "1");
        screen.searchField.setText("VITE-M6X20");
        // Enter is sent as a down event and then an up event, as a keyboard would send it.
        screen.searchField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        screen.searchField.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        String shown = result(screen);
        // The header lists the code, the description and a coded line, one per line in that order.
        assertTrue(shown, shown.contains("VITE-M6X20\nVite M6x20 zincata\nV620 - Ferramenta"));
        // Each stock row shows its location, quantity and lot: 50 at A01-01 with LT000101, and 12
        // at B02-01 with LT000103.
        assertTrue(shown, shown.contains("A01-01") && shown.contains("50") && shown.contains("LT000101"));
        assertTrue(shown, shown.contains("B02-01") && shown.contains("12") && shown.contains("LT000103"));
        // confirmButton hides the panel and empties the search field, ready for the next code.
        screen.confirmButton.performClick();
        assertEquals(View.GONE, screen.resultLayout.getVisibility());
        assertEquals("", screen.searchField.getText().toString());
    }

    @Test
    public void aScannedBarcodeFindsItsArticle() {
        LocazioneDaArticolo screen = open();
        // The scanned barcode belongs to VITE-M6X40, which has 20 pieces at A01-01.
        scan(screen, "8001234567903");
        String shown = result(screen);
        assertTrue(shown, shown.contains("VITE-M6X40\nVite M6x40 zincata"));
        assertTrue(shown, shown.contains("A01-01") && shown.contains("20"));
    }

    @Test
    public void aScannedLotFindsTheArticleItBelongsTo() {
        // With both parameters set, a scanned lot code is accepted as the search and leads to the
        // article that holds the lot.
        LocazioneDaArticolo screen = open("XSPULOTT", "1", "XSPULOCL", "1");
        scan(screen, "LT000103");
        String shown = result(screen);
        assertTrue(shown, shown.contains("VITE-M6X20\nVite M6x20 zincata"));
        assertTrue(shown, shown.contains("EDILTECNO SRL"));
    }

    @Test
    public void shortAndUnknownCodesAreAnsweredAndSeveralArticlesAskWhich() {
        LocazioneDaArticolo screen = open();
        // Two characters, "VI", are too few to search.
        screen.searchField.setText("VI");
        screen.scanButton.performClick();
        assertTrue(Screens.shows(screen, "Ricerca Troppo Breve."));
        screen.searchField.setText("NOSUCH");
        screen.scanButton.performClick();
        assertTrue(Screens.shows(screen, "Articolo non trovato. [NOSUCH]"));
        // An unknown code leaves the result panel hidden.
        assertEquals(View.GONE, screen.resultLayout.getVisibility());
        // "VITE" matches more than one article, so ShowArticoliActivity is started for a choice.
        // The chosen code comes back in the ArticoloScelto extra, and the panel then shows that
        // article.
        screen.searchField.setText("VITE");
        screen.scanButton.performClick();
        ShadowActivity.IntentForResult chooser = started(screen, ShowArticoliActivity.class);
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra("ArticoloScelto", "VITE-M6X40"));
        assertTrue(result(screen).contains("Vite M6x40 zincata"));
    }
}
