/*
 * Drives the login screen of MainActivity under Robolectric against a StandInServer, with each
 * test seeding server rows or parameters before the action that reads them. start launches the app
 * only after the server is up, and waits until the procedures have loaded, so every test begins
 * from a filled login screen. The helpers share one flow: login types the credentials and clicks,
 * dialog returns the latest showing dialog, and ok presses its positive button. Results are read
 * from screen text, dialogs, shared preferences or the next intent recorded on the activity's
 * shadow, and stop shuts the server after each test.
 */
package com.melraren.oasispunta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;


import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import app.core.AppConfig;
import app.core.Sortable;
import com.melraren.oasispunta.ListaDiPrelievoClasses.SceltaListaPrelievoActivity;
import standin.StandInServer;

/** The login screen's jobs, against the stand-in server. */
@RunWith(FreshStart.class)
public class LoginTest {
    /**
     * Created per test by start and stopped by stop, so rows and parameters added in one test
     * never reach another.
     */
    StandInServer server;
    MainActivity main;

    @Before
    public void start() {
        // The server must be running before launch, because the activity's first load of companies
        // and procedures goes to it.
        server = Screens.startServer();
        main = (MainActivity) Screens.launch();
        // More than one entry means the procedures have arrived, so no test acts on a half-loaded
        // screen.
        assertTrue(Screens.waitFor(() -> main.procedureSpinner.getCount() > 1));
    }

    @After
    public void stop() {
        server.stop();
    }

    void login(String user, String password) {
        main.usernameInput.setText(user);
        main.passwordInput.setText(password);
        main.loginButton.performClick();
    }

    String mac() {
        // Reads the device key the app stored under MacAddress, or an empty string if none was
        // stored; tests put it in the dispositivi table to make the device known.
        return main.getSharedPreferences(main.getString(R.string.sp_name), 0).getString("MacAddress", "");
    }

    Dialog dialog() {
        // The wait's result is not asserted here; callers' own assertions on the returned dialog
        // decide the test.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    static void ok(Dialog dialog) {
        // android.R.id.button1 is the positive button in the platform's alert dialog layout.
        dialog.findViewById(android.R.id.button1).performClick();
    }

    @Test
    public void loadsCompaniesWarehousesAndTheEnabledProcedures() {
        assertEquals("MELRAREN SPA", main.companySpinner.getSelectedItem());
        assertEquals(2, main.warehouseSpinner.getCount());
        assertEquals("MAGAZZINO CENTRALE", main.warehouseSpinner.getItemAtPosition(0));
        assertEquals("ACCEDI", main.loginButton.getText().toString());
        // 16 switches on, CANTIERI needs two of them
        assertEquals(15, main.procedureSpinner.getCount());

        // Picking the second company reloads its warehouses; the wait for a count of 1 shows the
        // reload finished before the database key is checked.
        main.companySpinner.setSelection(1);
        assertTrue(Screens.waitFor(() -> main.warehouseSpinner.getCount() == 1));
        assertEquals("MAGAZZINO PORTO", main.warehouseSpinner.getItemAtPosition(0));
        assertEquals("OASIDB02", main.getSharedPreferences(main.getString(R.string.sp_name), 0).getString("DbAzienda", ""));
    }

    @Test
    public void anExpiredVersionClosesTheApp() {
        // The three version parameters are set before the company change, because that change is
        // what makes the screen read them again.
        server.setParameter("XSPUVERA", "12");
        server.setParameter("XSPUVERS", "9.9");
        server.setParameter("XSPUVERD", "20200101");
        main.companySpinner.setSelection(1);
        Dialog dialog = dialog();
        assertTrue(Screens.screenText(dialog.getWindow().getDecorView()).contains("La versione in uso è scaduta"));
        ok(dialog);
        // Confirming the expiry message finishes the activity.
        assertTrue(Screens.waitFor(() -> main.isFinishing()));
    }

    @Test
    public void aKnownOperatorOnARegisteredDeviceIsRefusedByTheLicence() {
        // With the device registered, login passes the device check and reaches the licence
        // request, whose refusal names the device key and the [GetLicenza] step.
        server.addRow("dispositivi", Map.of("IMEI", mac(), "Nome", "Palmare"));
        login("mario", "1234");
        assertTrue(Screens.waitFor(() -> Screens.screenText(main).contains("Licenza non disponibile per il dispositivo " + mac() + ".[GetLicenza]")));
        assertEquals("ACCEDI", main.loginButton.getText().toString());
        // A LICENZA_TOKEN is stored even though the licence is refused, and the button returns to
        // ACCEDI.
        assertNotNull(main.getSharedPreferences(main.getString(R.string.sp_name), 0).getString("LICENZA_TOKEN", null));
    }

    @Test
    public void aWrongPasswordIsRefused() {
        login("mario", "0000");
        assertTrue(Screens.shows(main, "Username o Password non validi."));
    }

    @Test
    public void behindTheLicenceTheSelectedProcedureOpens() {
        // Sets the procedure name as the current user and calls retrieveParameters directly,
        // reaching the step a granted licence leads to without logging in.
        AppConfig.currentUser = new Sortable("LISTA DI PRELIEVO");
        MainActivity.retrieveParameters(main);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SceltaListaPrelievoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ACCEDI", main.loginButton.getText().toString());
    }

    @Test
    public void anUnknownDeviceIsRegisteredUnderTheGivenName() {
        // The device is not in dispositivi, so login opens the registration dialog.
        login("mario", "1234");
        Dialog dialog = dialog();
        assertTrue(Screens.screenText(dialog.getWindow().getDecorView()).contains("MacAddress non Riconosciuto"));
        EditText name = (EditText) Screens.find(dialog.getWindow().getDecorView(), EditText.class);
        // The first ok with an empty name only sets an error on the field and leaves the dialog
        // open; the second, with a name, sends the registration and closes it.
        ok(dialog);
        assertEquals("Nome non valido.", name.getError().toString());
        name.setText("Palmare 1");
        ok(dialog);
        assertTrue(Screens.shows(main, "Proposta di inserimento dispositivo Confermata."));
        assertFalse(dialog.isShowing());

        // Logging in again now passes the device check and stops at the licence step.
        login("mario", "1234");
        assertTrue(Screens.shows(main, "[GetLicenza]"));
    }

    @Test
    public void theOperatorBadgeFromTheGeneratorLogsIn() {
        server.addRow("dispositivi", Map.of("IMEI", mac(), "Nome", "Palmare"));
        // The badge generator lives on the settings screen; the text typed into it is the user and
        // password joined by an asterisk.
        ActivityController<UrlServerActivity> settings = Robolectric.buildActivity(UrlServerActivity.class).setup();
        Button generator = settings.get().findViewById(R.id.btn_General);
        generator.performClick();
        Dialog ask = dialog();
        EditText input = (EditText) Screens.find(ask.getWindow().getDecorView(), EditText.class);
        input.setText("MARIO*1234");
        ok(ask);
        Dialog shown = dialog();
        String text = Screens.screenText(shown.getWindow().getDecorView());
        // The badge is the first line after the CODICE BARCODE: label. For example, a text "CODICE
        // BARCODE: X\nOK" yields "X".
        String badge = text.substring(text.indexOf("CODICE BARCODE:") + "CODICE BARCODE:".length()).trim().split("\n")[0].trim();
        assertFalse(badge.isEmpty());

        // A scan result delivered under the zxing request code logs in like typed credentials, so
        // it reaches the licence step too.
        main.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", badge));
        assertTrue(Screens.shows(main, "[GetLicenza]"));

        // A code that is not a generated badge is refused with its own message.
        main.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "12345"));
        assertTrue(Screens.shows(main, "Barcode Operatore non valido."));
    }

    @Test
    public void theServerSettingsAreSavedAndABadAddressRefused() {
        ActivityController<UrlServerActivity> controller = Robolectric.buildActivity(UrlServerActivity.class).setup();
        UrlServerActivity settings = controller.get();
        // An address with an ftp scheme is refused: the field gets an error and the screen stays
        // open.
        settings.serverUrlField.setText("ftp://server");
        settings.okButton.performClick();
        assertTrue(settings.serverUrlField.getError().toString().startsWith("Indirizzo server non valido"));
        assertFalse(settings.isFinishing());

        settings.serverUrlField.setText("http://127.0.0.1:" + server.port() + "/");
        // a PV code too short to give the server prefix is refused
        settings.gwbSwitch.performClick();
        settings.codicePvField.setText("AB");
        settings.okButton.performClick();
        assertEquals("Codice PV deve avere almeno 3 caratteri.", settings.codicePvField.getError().toString());
        assertFalse(settings.isFinishing());
        // Clicking the switch again restores it, so the short PV code no longer blocks saving.
        settings.gwbSwitch.performClick();

        settings.orientationSpinner.setSelection(1);
        settings.okButton.performClick();
        assertTrue(settings.isFinishing());
        Intent result = shadowOf(settings).getResultIntent();
        assertEquals("http://127.0.0.1:" + server.port(), result.getStringExtra("UrlServerResult"));
        // Spinner position 1 is saved as the AppOrientation preference.
        assertEquals(1, settings.getSharedPreferences(settings.getString(R.string.sp_name), 0).getInt("AppOrientation", 0));
    }

    @Test
    public void theMenuOpensDocsLiveCareAndTheLogBehindTheAdminPassword() {
        // The API docs item opens a view intent on the server address followed by
        // /AndroidMelmetro.svc.
        shadowOf(main).clickMenuItem(R.id.menu_api_docs);
        Intent docs = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, docs.getAction());
        assertEquals("http://127.0.0.1:" + server.port() + "/AndroidMelmetro.svc", docs.getDataString());

        shadowOf(main).clickMenuItem(R.id.menu_livecare);
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().contains("net.livecare.support.livelet"));

        // The import settings item first asks for a password; a wrong one sets "Non valida." on
        // the field and keeps the dialog open.
        shadowOf(main).clickMenuItem(R.id.menu_import_settings);
        Dialog ask = dialog();
        EditText password = (EditText) Screens.find(ask.getWindow().getDecorView(), EditText.class);
        password.setText("sbagliata");
        ok(ask);
        assertEquals("Non valida.", password.getError().toString());
        password.setText("YOUR_PASSWORD_HERE");
        ok(ask);
        assertEquals(activity_log_esteso.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The refresh item shows ATTENDI... on the login button until the reload ends and ACCEDI
        // returns.
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        assertEquals("ATTENDI...", main.loginButton.getText().toString());
        assertTrue(Screens.waitFor(() -> "ACCEDI".contentEquals(main.loginButton.getText())));
    }
}
