package com.melraren.oasispunta;

import requests.JsonRequest;
import app.handlers.ArticleAliasCallback;
import app.handlers.KindComparator;
import app.handlers.Registry;
import app.handlers.SpinnerItemListener;
import app.handlers.StringUtils;

import app.tasks.DelayedRunnable;

import app.core.AppConfig;
import app.core.AppGlobals;
import app.core.CrashHandler;
import app.core.Sortable;
import app.model.ArticleChoice;

import app.picking.DialogShowListener2;
import app.picking.MelmetroState;

import app.melmetro.MelmetroBackgroundTask;

import app.delivery.MovementRegistry;

import app.almelio.AppUtils;
import app.bluetooth.BluetoothConnector;
import app.bluetooth.ConnectedSocket;
import app.bluetooth.SocketInput;
import app.bluetooth.SocketOutput;
import handler.ActivityResultHandler;
import app.almelio.ConfirmDeviceCallback;
import app.almelio.EnterKeyListener;
import app.almelio.ExitDialogListener;
import app.almelio.ScanButtonListener;
import app.almelio.ServerCallback;
import app.almelio.TextChangeWatcher;

import app.util.BitUtils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.melraren.oasispunta.BackOrder.SceltaFornitoreBackOrder;
import com.melraren.oasispunta.ListaDiPrelievoClasses.SceltaListaPrelievoActivity;
import com.melraren.oasispunta.LocFromArt.LocazioneDaArticolo;
import com.melraren.oasispunta.MelmetroCarichiLocazioni.SceltaMelmetroCarichiLocazioni;
import com.melraren.oasispunta.MelmetroVettori.SceltaDTTVettori;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Random;


@SuppressLint("ApplySharedPref")
public class MainActivity extends AppCompatActivity {

    public static final int DEFAULT_STATE = 0;

    public Spinner companySpinner;
    public Spinner warehouseSpinner;
    public Spinner procedureSpinner;
    public Toolbar toolbar;
    public TextInputEditText passwordInput;
    public TextInputEditText usernameInput;
    public CheckBox savePasswordBox;
    public ImageButton barcodeButton;
    public Button loginButton;
    public TextView infoView;
    public View rootView;

    public MainActivity self;
    public MainActivity hostActivity;

    public boolean companiesLoaded;

    public static void configureAndCheckVersion(MainActivity activity) {
        AppUtils.requestTimeout = Integer.parseInt(TextUtils.isEmpty(AppConfig.getConfig("XSPUSLSN")) ? "1000" : AppConfig.getConfig("XSPUSLSN"));

        if (AppConfig.getConfig("XSPUSAVU").equals("0")) {
            activity.getSharedPreferences(activity.getString(R.string.sp_name), 0).edit().putBoolean("SavePassword", false).commit();
            activity.getSharedPreferences(activity.getString(R.string.sp_name), 0).edit().remove("Password").commit();
            activity.usernameInput.setText("");
            activity.passwordInput.setText("");
            activity.savePasswordBox.setVisibility(View.GONE);
            activity.savePasswordBox.setChecked(false);
        } else {
            activity.savePasswordBox.setVisibility(View.VISIBLE);
        }

        if (AppUtils.isTablet()) {
            activity.barcodeButton.setVisibility(View.GONE);
        }

        if (AppConfig.getConfig("XSPUVERA").charAt(0) == '1') {
            AlertDialog.Builder versionDialog = new AlertDialog.Builder(activity);

            try {
                int gracePeriod = Integer.parseInt(String.valueOf(AppConfig.getConfig("XSPUVERA").charAt(1)));
                String currentAppVersion = AppConfig.getConfig("XSPUVERS").trim();

                String localVersion = "";
                try {
                    localVersion = activity.getPackageManager()
                            .getPackageInfo(activity.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    localVersion = "ND";
                }

                Date today = Calendar.getInstance().getTime();
                String expiryDateStr = AppConfig.getConfig("XSPUVERD").trim();

                if (!currentAppVersion.equals(localVersion) && !currentAppVersion.equals("NOT_SET") && !expiryDateStr.equals("99990101")) {
                    int expYear = Integer.parseInt(expiryDateStr.substring(0, 4));
                    int expMonth = Integer.parseInt(expiryDateStr.substring(4, 6)) - 1;
                    int expDay = Integer.parseInt(expiryDateStr.substring(6, 8));

                    Calendar expiryCalendar = Calendar.getInstance();
                    expiryCalendar.set(expYear, expMonth, expDay);
                    Date expiryDate = expiryCalendar.getTime();

                    long diffInDays = Math.round((today.getTime() - expiryDate.getTime()) / 1000.0 / 60.0 / 60.0 / 24.0);

                    versionDialog.setCancelable(false);

                    if (diffInDays == gracePeriod) {
                        versionDialog.setMessage("ATTENZIONE: Oggi è l'ultimo giorno per aggiornare l'applicativo, domani non potrai utilizzarla.");
                        versionDialog.setPositiveButton("OK", (DialogInterface.OnClickListener) null);
                        versionDialog.show();
                    } else if (diffInDays < gracePeriod) {
                        versionDialog.setMessage("ATTENZIONE: E' necessario aggiornare l'applicazione.");
                        versionDialog.setPositiveButton("OK", (DialogInterface.OnClickListener) null);
                        versionDialog.show();
                    } else {
                        versionDialog.setMessage("La versione in uso è scaduta. L'applicazione verrà chiusa.");
                        versionDialog.setPositiveButton("OK", new ExitDialogListener(activity, 1));
                        versionDialog.show();
                    }
                }
            } catch (Exception e) {
                versionDialog.setMessage("Errore nel controllo di versione, verificare i parametri [XSPUVERA-XSPUVERS-XSPUVERD].");
                versionDialog.setPositiveButton("OK", new ExitDialogListener(activity, 2));
                versionDialog.show();
            }
        }
    }

    public static void populateProcedures(MainActivity activity) {
        ArrayList<String> procedureNames = new ArrayList<>();

        if (AppConfig.getConfig("G_ASPB").equals("1")) {
            ArrayList<Sortable> list = AppConfig.procedures;
            procedureNames.size();
            list.add(new Sortable("DA BACKORDER"));
            procedureNames.add("DA BACKORDER");
        }
        if (AppConfig.getConfig("G_ASPE").equals("1")) {
            ArrayList<Sortable> list = AppConfig.procedures;
            procedureNames.size();
            list.add(new Sortable("MELMETRO IN ENTRATA"));
            procedureNames.add("MELMETRO IN ENTRATA");
        }
        if (AppConfig.getConfig("G_ASPU").equals("1")) {
            ArrayList<Sortable> list = AppConfig.procedures;
            procedureNames.size();
            list.add(new Sortable("MELMETRO IN USCITA"));
            procedureNames.add("MELMETRO IN USCITA");
        }
        if (AppConfig.getConfig("G_ASPT").equals("1")) {
            ArrayList<Sortable> list = AppConfig.procedures;
            procedureNames.size();
            list.add(new Sortable("TRASFERIMENTI"));
            procedureNames.add("TRASFERIMENTI");
        }
        if (AppConfig.getConfig("G_ASPC").equals("1")) {
            ArrayList<Sortable> list = AppConfig.procedures;
            procedureNames.size();
            list.add(new Sortable("DA CONSEGNE"));
            procedureNames.add("DA CONSEGNE");
        }
        if (AppConfig.getConfig("G_ASPP").equals("1")) {
            ArrayList<Sortable> list = AppConfig.procedures;
            procedureNames.size();
            list.add(new Sortable("LISTA DI PRELIEVO"));
            procedureNames.add("LISTA DI PRELIEVO");
        }
        if (AppConfig.getConfig("G_ASPL").equals("1")) {
            ArrayList<Sortable> list = AppConfig.procedures;
            procedureNames.size();
            list.add(new Sortable("MELMETRO CARICHI"));
            procedureNames.add("MELMETRO CARICHI");
        }
        if (AppConfig.getConfig("G_ASPR").equals("1")) {
            ArrayList<Sortable> list = AppConfig.procedures;
            procedureNames.size();
            list.add(new Sortable("POSIZIONAMENTO"));
            procedureNames.add("POSIZIONAMENTO");
        }
        if (AppConfig.getConfig("G_ASPM").equals("1")) {
            ArrayList<Sortable> list = AppConfig.procedures;
            procedureNames.size();
            list.add(new Sortable("PRELIEVO MASSIVO"));
            procedureNames.add("PRELIEVO MASSIVO");
        }
        if (AppConfig.getConfig("G_ASPO").equals("1")) {
            ArrayList<Sortable> list = AppConfig.procedures;
            procedureNames.size();
            list.add(new Sortable("MELMETRO USCITA LOTTI"));
            procedureNames.add("MELMETRO USCITA LOTTI");
        }
        if (AppConfig.getConfig("G_ASRA").equals("1")) {
            ArrayList<Sortable> list = AppConfig.procedures;
            procedureNames.size();
            list.add(new Sortable("LOCAZIONE DA ART."));
            procedureNames.add("LOCAZIONE DA ART.");
        }
        if (AppConfig.getConfig("G_ASVE").equals("1")) {
            ArrayList<Sortable> list = AppConfig.procedures;
            procedureNames.size();
            list.add(new Sortable("VETTORI GEST. DDT"));
            procedureNames.add("VETTORI GEST. DDT");
        }
        if (AppConfig.getConfig("G_ASCR").equals("1")) {
            ArrayList<Sortable> list = AppConfig.procedures;
            procedureNames.size();
            list.add(new Sortable("CREAZIONE CAUSALI"));
            procedureNames.add("CREAZIONE CAUSALI");
        }
        if (AppConfig.getConfig("G_PREB").equals("1")) {
            ArrayList<Sortable> list = AppConfig.procedures;
            procedureNames.size();
            list.add(new Sortable("MELMETRO PREBOLLE"));
            procedureNames.add("MELMETRO PREBOLLE");
        }
        if (AppConfig.getConfig("G_CANT").equals("1") && AppConfig.getConfig("G_CANA").equals("1")) {
            ArrayList<Sortable> list = AppConfig.procedures;
            procedureNames.size();
            list.add(new Sortable("CANTIERI"));
            procedureNames.add("CANTIERI");
        }

        if (procedureNames.isEmpty()) {
            ArrayList<Sortable> list = AppConfig.procedures;
            procedureNames.size();
            list.add(new Sortable("NESSUNA VOCE ABILITATA"));
            procedureNames.add("NESSUNA VOCE ABILITATA");
        }

        Collections.sort(procedureNames);
        AppConfig.procedures.sort(new KindComparator(12));

        ArrayAdapter<String> procedureAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, procedureNames);
        procedureAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        activity.procedureSpinner.setAdapter(procedureAdapter);

        AppUtils.setSpinnerSelection(activity.procedureSpinner, AppUtils.getPreferences(activity.hostActivity).getInt("lastProcedura", 0));

        activity.loginButton.setText("ACCEDI");
    }

    public static void populateCompanies(MainActivity activity) {
        ArrayList<String> companyNames = new ArrayList<>();

        for (ArticleChoice company : AppUtils.companies) {
            if (!companyNames.contains(company.name)) {
                companyNames.add(company.name);
            }
        }

        ArrayAdapter<String> companyAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, companyNames);
        companyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        activity.companySpinner.setAdapter(companyAdapter);

        String savedCompanyCode;
        ArrayList<ArticleChoice> managers = AppUtils.companies;
        savedCompanyCode = activity.getSharedPreferences(activity.getString(R.string.sp_name), 0).getString("DbAzienda", "");

        if (!TextUtils.isEmpty(savedCompanyCode)) {
            for (ArticleChoice company : AppUtils.companies) {
                if (company.companyDb.equals(savedCompanyCode)) {
                    int selectedIndex = -1;
                    for (int i = 0; i < activity.companySpinner.getAdapter().getCount(); i++) {
                        if (activity.companySpinner.getAdapter().getItem(i).toString().equals(company.name)) {
                            selectedIndex = i;
                            break;
                        }
                    }
                    if (selectedIndex > -1) {
                        activity.companySpinner.setSelection(selectedIndex);
                    }
                }
            }
        }

        activity.companiesLoaded = true;
    }

    public static String generateLicenseToken(MainActivity activity, MainActivity activity2, String imei) {
        String dateStr = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ITALY).format(new Date());
        String imeiToken = BitUtils.newBuilder(imei).append(new String(new char[5]).replace("\u0000", "_")).toString().substring(0, 5);

        String appVersion = "";
        try {
            appVersion = Integer.toString(activity2.getPackageManager().getPackageInfo(activity2.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
        }

        String token = (dateStr + imeiToken + appVersion + new String(new char[32]).replace("\u0000", "_")).substring(0, 32);
        android.content.SharedPreferences.Editor editor = AppUtils.getPreferences(activity2).edit();
        editor.putString("LICENZA_TOKEN", token).commit();
        return token;
    }

    // Shifts every character back by two
    public static String decodeShifted(String input) {
        char[] decodedArr = new char[input.length()];
        char[] inputArr2 = input.toCharArray();
        String result = "";
        for (char c : inputArr2) {
            result = result + ((char) (c - 2));
        }
        return result;
    }

    // Separator between the encoded username and password in an operator barcode
    public static String getSeparator() {
        char[] separatorArr = "*".toCharArray();
        String result = "";
        for (char c : separatorArr) {
            result = result + ((char) (c + 2));
        }
        return result;
    }

    public static void requestLicense(MainActivity activity, String imei, String host, String macAddr) {
        String url = AppUtils.buildUrl(activity, "/AndroidMelmetro.svc/GetLicenza?&Mode=1&Operatore=" + imei + "&Licenza=" + host + "&MacAddress=" + macAddr + " ");
        JsonRequest request = new JsonRequest(url, new ServerCallback(activity, 1), new ServerCallback(activity, 2));
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, activity);
    }

    /** The companies are shown only when the server gave at least one warehouse. */
    public static boolean checkWarehousesAvailable(MainActivity activity) {
        if (AppUtils.companies.isEmpty()) {
            AppUtils.showMessage(activity.rootView, "Magazzini non Presenti. [Start]", android.widget.Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
            activity.resetLoginState();
            return false;
        }
        return true;
    }

    /** After a granted licence: the company's folder on the server, then the selected procedure. */
    public static void retrieveParameters(MainActivity activity) {
        if (setFolderWwwRoot(activity)) {
            openSelectedProcedure(activity);
        }
    }

    public static void openSelectedProcedure(MainActivity activity) {
        if (AppConfig.currentUser.getText().equals("VETTORI GEST. DDT")) {
            AppUtils.openInlineScreen((Activity) activity.rootView.getContext(), activity.rootView.getContext(), (LinearLayout) activity.rootView);
        } else if (AppConfig.currentUser.getText().equals("CREAZIONE CAUSALI")) {
            AppUtils.openInlineScreen((Activity) activity.rootView.getContext(), activity.rootView.getContext(), (LinearLayout) activity.rootView);
        } else {
            Intent nextActivity = activity.buildProcedureIntent();
            if (nextActivity != null) {
                activity.startActivity(nextActivity);
            }
        }
        activity.resetLoginState();
    }

    public static void registerDevice(MainActivity activity, TextInputEditText nameInput, DialogInterface dialog) {
        String macAddr = AppUtils.getPreferences(activity.hostActivity).getString("MacAddress", "");
        String deviceName = nameInput.getText().toString();

        if (!deviceName.isEmpty()) {
            String url = AppUtils.buildUrl(activity, "/AndroidMelmetro.svc/CheckIMEI?&Mode=2&IMEI=" + macAddr + "&Name=" + Uri.encode(deviceName));
            JsonRequest request2 = new JsonRequest(url, new ConfirmDeviceCallback(activity, dialog), new ConfirmDeviceCallback(activity, dialog));
            request2.retryPolicy = AppUtils.retryPolicy;
            AppUtils.enqueue(request2, activity);
        } else {
            nameInput.setError("Nome non valido.");
        }
    }

    public static void showAddMacDialog(MainActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity.hostActivity, R.style.AlertDialog);
        builder.setCancelable(false);
        builder.setTitle("Richiesta Inserimento MAC");
        builder.setMessage("MacAddress non Riconosciuto. Digita un nome per aggiungerlo");

        TextInputLayout layout = new TextInputLayout(activity.hostActivity, null);
        layout.setPadding(10, 10, 10, 10);
        TextInputEditText nameInput = new TextInputEditText(activity.hostActivity, null);
        nameInput.setSingleLine();
        layout.addView(nameInput);
        nameInput.setHint("Nome Dispositivo");
        builder.setView(layout);

        builder.setPositiveButton("AGGIUNGI", null);
        builder.setNegativeButton("ANNULLA", null);
        Dialog dialog = builder.create();
        dialog.setOnShowListener(new DialogShowListener2(activity, nameInput, 1));
        dialog.show();
    }

    public static boolean setFolderWwwRoot(MainActivity activity) {
        boolean isWarehouseSelected = true;
        if (AppConfig.isGwb) {
            if (!AppUtils.companies.isEmpty()) {
                AppConfig.wwwRoot = (AppUtils.companies.get(0)).folderName;
            } else {
                AppUtils.showMessage(activity.findViewById(R.id.coordLayout), "Magazzini non Presenti. [SetFolderWWWroot]", android.widget.Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                activity.resetLoginState();
                isWarehouseSelected = false;
            }
        } else {
            AppConfig.wwwRoot = "";
        }
        return isWarehouseSelected;
    }

    public final void showDeviceInfo() {
        infoView.setText("Mac Address: " + getMacAddress() + "\n");
        ArrayList<ArticleChoice> managers = AppUtils.companies;
        StringBuilder sb = new StringBuilder();
        sb.append(infoView.getText().toString());
        sb.append("Versione: ");

        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "ND";
        }
        StringUtils.appendAndShow(sb, versionName, infoView);
    }

    public final Intent buildProcedureIntent() {
        Intent intent = null;

        if (AppConfig.currentUser.getText().equals("LISTA DI PRELIEVO")) {
            intent = new Intent(hostActivity, SceltaListaPrelievoActivity.class);
            MelmetroState.cachedItems.clear();
            MelmetroState.printerSelection = "";
            MelmetroState.printerName = "";
        }

        if (AppConfig.currentUser.getText().equals("MELMETRO IN ENTRATA") || AppConfig.currentUser.getText().equals("CANTIERI")) {
            intent = new Intent(hostActivity, SceltaCaricoActivity.class);
        }

        if (AppConfig.currentUser.getText().equals("MELMETRO CARICHI")) {
            intent = new Intent(hostActivity, SceltaMelmetroCarichiLocazioni.class);
        }

        if (AppConfig.currentUser.getText().equals("POSIZIONAMENTO")) {
            AppUtils.launchScreen(hostActivity, self);
        }

        if (AppConfig.currentUser.getText().equals("TRASFERIMENTI")) {
            AppUtils.launchScreen(hostActivity, self);
        }

        if (AppConfig.currentUser.getText().equals("MELMETRO IN USCITA")) {
            AppUtils.launchScreen(hostActivity, self);
        }

        if (AppConfig.currentUser.getText().equals("MELMETRO USCITA LOTTI")) {
            intent = new Intent(hostActivity, SceltaMelmetroCarichiLocazioni.class);
        }

        if (AppConfig.currentUser.getText().equals("LOCAZIONE DA ART.")) {
            intent = new Intent(hostActivity, LocazioneDaArticolo.class);
        }

        if (AppConfig.currentUser.getText().equals("DA BACKORDER")) {
            intent = new Intent(hostActivity, SceltaFornitoreBackOrder.class);
        }

        if (AppConfig.currentUser.getText().equals("VETTORI GEST. DDT")) {
            MovementRegistry.movements.clear();
            intent = new Intent(hostActivity, SceltaDTTVettori.class);
        }

        if (AppConfig.currentUser.getText().equals("CREAZIONE CAUSALI")) {
            AppUtils.launchScreen(hostActivity, self);
        }

        if (AppConfig.currentUser.getText().equals("MELMETRO PREBOLLE")) {
            intent = new Intent(hostActivity, SceltaMelmetroCarichiLocazioni.class);
        }

        return intent;
    }

    public final void attemptLogin() {
        ArrayList<ArticleChoice> companiesList = AppUtils.companies;

        if (getSharedPreferences(getString(R.string.sp_name), 0).getString("UrlServer", "").isEmpty()) {
            if (usernameInput.getText().toString().contains(getSeparator())) {
                usernameInput.setText("");
            }
            Intent serverIntent = new Intent(this, UrlServerActivity.class);
            startActivityForResult(serverIntent, 2);
            return;
        }

        if (!companiesLoaded) {
            loadWarehouses();
            return;
        }

        loginButton.setText("Accesso in corso...");
        AppConfig.pendingItems.clear();

        usernameInput.setText(usernameInput.getText().toString().toUpperCase());
        String username = usernameInput.getText().toString().trim();

        if (username.contains(getSeparator())) {
            username = decodeShifted(username.split(getSeparator())[0]);
        }

        String usernameText = usernameInput.getText().toString().trim();
        String password = "";
        if (usernameText.contains(getSeparator())) {
            password = decodeShifted(usernameText.split(getSeparator())[1]);
        } else {
            password = passwordInput.getText().toString();
        }

        saveSelectedCompany();

        String currentWarehouse = warehouseSpinner.getSelectedItem().toString();
        String warehouseId = null;
        for (ArticleChoice item : AppUtils.companies) {
            if (item.warehouseName.equals(currentWarehouse)) {
                warehouseId = item.warehouseCode;
                break;
            }
        }

        getSharedPreferences(getString(R.string.sp_name), 0).edit().putString("Magazzino", warehouseId).commit();

        if (AppConfig.procedures.isEmpty()) {
            AppUtils.showMessage(rootView, "Procedure non caricate, Riconnettersi al Server.", android.widget.Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
            resetLoginState();
            return;
        }

        int selectedIndex = procedureSpinner.getSelectedItemPosition();
        AppConfig.currentUser = AppConfig.procedures.get(selectedIndex);

        android.content.SharedPreferences.Editor editor = AppUtils.getPreferences(hostActivity).edit();
        editor.putInt("lastProcedura", selectedIndex).commit();

        if (TextUtils.isEmpty(AppConfig.currentUser.getText())) {
            AppUtils.showMessage(rootView, "Procedura non caricata, Riconnettersi al Server.", android.widget.Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
            resetLoginState();
            return;
        }

        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            AppUtils.showMessage(rootView, "Username o Password non validi.", android.widget.Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
            resetLoginState();
            return;
        }

        if (TextUtils.isEmpty(AppUtils.dbAzienda) || TextUtils.isEmpty(warehouseId)) {
            AppUtils.showMessage(rootView, "Database o Magazzino non validi.", android.widget.Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
            resetLoginState();
            return;
        }

        if (AppConfig.currentUser == null) {
            AppUtils.showMessage(rootView, "Procedura Selezionata Non valida.", android.widget.Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
            resetLoginState();
            return;
        }

        if (AppConfig.entries.isEmpty()) {
            AppUtils.showMessage(rootView, "Parametri non pronti, Riprovare.", android.widget.Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
            resetLoginState();
            return;
        }

        getSharedPreferences(getString(R.string.sp_name), 0).edit().putString("Username", username).commit();

        if (savePasswordBox.isChecked()) {
            getSharedPreferences(getString(R.string.sp_name), 0).edit().putString("Password", password).commit();
        } else {
            getSharedPreferences(getString(R.string.sp_name), 0).edit().putString("Password", "").commit();
        }

        boolean isSavePasswordChecked = savePasswordBox.isChecked();
        getSharedPreferences(getString(R.string.sp_name), 0).edit().putBoolean("SavePassword", isSavePasswordChecked).commit();

        if (AppConfig.currentUser.getText().equals("NESSUNA VOCE ABILITATA")) {
            AppUtils.showMessage(findViewById(R.id.coordLayout), "Nessuna voce Abilitata.", android.widget.Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
            resetLoginState();
            return;
        }

        if (!AppConfig.getConfig("XSPUBLKM").equals("ALL")) {
            if (!Arrays.asList(TextUtils.split(AppConfig.getConfig("XSPUBLKM"), "-")).contains(warehouseId)) {
                AppUtils.showMessage(findViewById(R.id.coordLayout), "Magazzino non Abilitato.", android.widget.Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                resetLoginState();
                return;
            }
        }

        String macAddress = getSharedPreferences(getString(R.string.sp_name), 0).getString("MacAddress", "");
        String configFileContent = "MAC=" + macAddress + "\nADDRESS=" + getSharedPreferences(getString(R.string.sp_name), 0).getString("UrlServer", "");
        try {
            String modifiedFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            File outputFile = new File(modifiedFolder, "sptConfig");
            FileOutputStream fileOutputStream = new FileOutputStream(outputFile, false);
            fileOutputStream.write(configFileContent.getBytes());
            fileOutputStream.close();
        } catch (Exception e) {
        }

        String endPoint = "/AndroidMelmetro.svc/CheckOperatore?&Username=" + Uri.encode(username) + "&Password=" + Uri.encode(password) + "&IMEI=" + Uri.encode(macAddress) + "&Mag=" + Uri.encode(warehouseId);

        if (AppConfig.currentUser.getText().equals("VETTORI GEST. DDT")) {
            endPoint = "/AndroidMelmetroVettori.svc/CheckOperatore?&Username=" + Uri.encode(username) + "&Password=" + Uri.encode(password);
        }

        String urlToCall = AppUtils.buildUrl(this, endPoint);

        JsonRequest request = new JsonRequest(urlToCall,
                new ArticleAliasCallback(this, username, macAddress, 19),
                new ServerCallback(this, 0)
        );
        request.retryPolicy = AppUtils.retryPolicy;
        AppUtils.enqueue(request, this);
    }

    public final void saveSelectedCompany() {
        if (companySpinner.getSelectedItem() == null) return;

        String selectedCompany = companySpinner.getSelectedItem().toString();
        String companyId = null;

        for (ArticleChoice item : AppUtils.companies) {
            if (item.name.equals(selectedCompany)) {
                companyId = item.companyDb;
                break;
            }
        }

        getSharedPreferences(getString(R.string.sp_name), 0).edit().putString("DbAzienda", companyId).commit();
        AppUtils.dbAzienda = companyId;
    }

    public final void applyOrientation() {
        ArrayList<ArticleChoice> companiesList = AppUtils.companies;
        int currentOrientationSetting = getSharedPreferences(getString(R.string.sp_name), 0).getInt("AppOrientation", 0);

        switch (currentOrientationSetting) {
            case 1:
                int newRotation = AppConfig.reverseRotation ? 8 : 0;
                AppUtils.screenOrientation = newRotation;
                setRequestedOrientation(newRotation);
                break;
            case 2:
            case 0:
                int newOrientation = AppConfig.reverseRotation ? 9 : 1;
                AppUtils.screenOrientation = newOrientation;
                setRequestedOrientation(newOrientation);
                break;
            default:
                AppUtils.screenOrientation = 0;
                setRequestedOrientation(0);
                break;
        }
    }

    public final void loadWarehouses() {
        AppUtils.companies.clear();
        loginButton.setText("ATTENDI...");

        String endpointPath = "/AndroidMelmetro.svc/GetMagazziniList";

        if (AppConfig.isGwb) {
            String codicePV = getSharedPreferences(getString(R.string.sp_name), 0).getString("CodicePV", "").substring(3);
            AppConfig.wwwRoot = "011000";
            endpointPath = "/AndroidGWB.svc/GetGwbArtMagazziniList?SqlServer=" + AppUtils.serverSql + "&CodicePV=" + codicePV;
        }

        String baseUrl = getSharedPreferences(getString(R.string.sp_name), 0).getString("UrlServer", "");
        if (!TextUtils.isEmpty(AppConfig.wwwRoot)) {
            baseUrl = BitUtils.joinToBuilder(baseUrl, "/").append(AppConfig.wwwRoot).toString();
        }
        String finalUrl = StringUtils.appendPath(baseUrl, endpointPath);

        JsonRequest request = new JsonRequest(
                finalUrl,
                new ServerCallback(this, 3),
                new ServerCallback(this, 4)
        );
        request.retryPolicy = AppUtils.longRetryPolicy;
        AppUtils.enqueue(request, this);
    }

    public final void resetLoginState() {
        runOnUiThread(new DelayedRunnable(21, this));
    }

    public final String getMacAddress() {
        ArrayList<ArticleChoice> companiesList = AppUtils.companies;
        String savedMac = "";
        savedMac = getSharedPreferences(getString(R.string.sp_name), 0).getString("MacAddress", "");

        if (!TextUtils.isEmpty(savedMac)) {
            return savedMac;
        }

        if (android.os.Build.VERSION.SDK_INT >= 29) {
            File configFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "sptConfig");
            if (configFile.exists()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Vuoi caricare precedenti dati di configurazione?");
                builder.setNegativeButton("NO", null);
                builder.setPositiveButton("SI", new ExitDialogListener(this, this));
                builder.show();
            }
        } else {
            String macFromSystem = AppUtils.getConfigValue(1, this);
            if (!TextUtils.isEmpty(macFromSystem)) {
                getSharedPreferences(getString(R.string.sp_name), 0).edit().putString("MacAddress", macFromSystem).commit();
                return macFromSystem;
            }
        }

        String idString = "";
        String allowedChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        try {
            for (int i = 0; i < 16; i++) {
                idString = idString + String.valueOf(allowedChars.charAt(new Random().nextInt(allowedChars.length())));
            }
            getSharedPreferences(getString(R.string.sp_name), 0).edit().putString("MacAddress", idString).commit();
            return idString;
        } catch (Exception e) {
            return "ERROR!";
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        IntentResult scanResult = null;

        if (requestCode == 49374) {
            scanResult = IntentIntegrator.parseActivityResult(resultCode, data);
        }

        if (scanResult != null) {
            String contents = scanResult.getContents();
            if (contents != null && data != null) {
                if (!TextUtils.isEmpty(contents)) {
                    if (contents.contains(getSeparator())) {
                        usernameInput.setText(contents.toString());
                        attemptLogin();
                    } else {
                        AppUtils.showMessage(rootView, "Barcode Operatore non valido.", android.widget.Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
                    }
                }
            }
        }

        if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            applyOrientation();
            String retrievedUrl = data.getStringExtra("UrlServerResult");
            getSharedPreferences(getString(R.string.sp_name), 0).edit().putString("UrlServer", retrievedUrl).commit();
            loadWarehouses();
        }

        if (requestCode == 27) {
            if (resultCode == 28 && data != null) {
                AppUtils.showMessage(rootView, data.getStringExtra("PosizionamentoResult"), android.widget.Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
            }
            if (resultCode == 33 && data != null) {
                AppUtils.showMessage(rootView, data.getStringExtra("PosizionamentoResult"), android.widget.Toast.LENGTH_SHORT, android.R.color.holo_green_dark);
            }
            if (resultCode == RESULT_CANCELED && data != null) {
                String movId = data.getStringExtra("PosizMovID");
                if (TextUtils.isEmpty(movId)) {
                    AppUtils.showMessage(rootView, "Posizionamento Sospeso ma non inizializzato", android.widget.Toast.LENGTH_SHORT, android.R.color.holo_orange_dark);
                } else {
                    ArrayList<ArticleChoice> companies = AppUtils.companies;
                    String usernameValue = getSharedPreferences(getString(R.string.sp_name), 0).getString("Username", "");
                    AppUtils.showMessage(rootView, "Posizionamento [" + movId + "] sospeso da operatore " + usernameValue, android.widget.Toast.LENGTH_SHORT, android.R.color.holo_green_dark);
                }
            }

        }

        if (requestCode == 4) {
            ArrayList<ArticleChoice> comp = AppUtils.companies;
            String currentUser = getSharedPreferences(getString(R.string.sp_name), 0).getString("Username", "");

            if (AppConfig.currentUser.getText().equals("MELMETRO IN USCITA") && data != null) {
                AppUtils.sessionId = data.getStringExtra("TestataUscitaSession");

                switch (resultCode) {
                    case 1:
                        AppUtils.showMessage(rootView, "Melmetro Chiusa con Successo. Lavoro precedentemente effettuato Cancellato. [Host: " + getMacAddress() + "] [User: " + currentUser + "]", android.widget.Toast.LENGTH_SHORT, android.R.color.holo_green_dark);
                        break;
                    case 2:
                        AppUtils.showMessage(rootView, "Melmetro Chiusa con Successo. Melmetro mai inizializzata. [Host: " + getMacAddress() + "] [User: " + currentUser + "]", android.widget.Toast.LENGTH_SHORT, android.R.color.holo_green_dark);
                        break;
                    case 3:
                        AppUtils.showMessage(rootView, "Melmetro Chiusa con Successo. Lavoro precedentemente effettuato Conservato. [Host: " + getMacAddress() + "] [User: " + currentUser + "]", android.widget.Toast.LENGTH_SHORT, android.R.color.holo_green_dark);
                        break;
                }
                AppUtils.sessionId = "";
            }

            if (AppConfig.currentUser.getText().equals("CREAZIONE CAUSALI")) {
                String idCarico = data.getStringExtra("MovIDCarico");
                if (TextUtils.isEmpty(idCarico)) {
                    idCarico = "Movimento non creato";
                }

                if (resultCode == RESULT_CANCELED) {
                    AppUtils.showMessage(rootView, StringUtils.finishMessage(new StringBuilder("Lavoro Sospeso con Successo. [Host: ").append(getMacAddress()).append("] [User: ").append(currentUser).append("] ["), idCarico, "]"), android.widget.Toast.LENGTH_SHORT, android.R.color.holo_green_dark);
                } else if (resultCode == 1) {
                    AppUtils.showMessage(rootView, StringUtils.finishMessage(new StringBuilder("Lavoro Annullato con Successo. [Host: ").append(getMacAddress()).append("] [User: ").append(currentUser).append("] ["), idCarico, "]"), android.widget.Toast.LENGTH_SHORT, android.R.color.holo_green_dark);
                } else if (resultCode == RESULT_OK) {
                    AppUtils.showMessage(rootView, StringUtils.finishMessage(new StringBuilder("Movimento creato con successo. [Host: ").append(getMacAddress()).append("] [User: ").append(currentUser).append("] ["), idCarico, "]"), android.widget.Toast.LENGTH_SHORT, android.R.color.holo_green_dark);
                }

                AppUtils.sessionId = "";
                Registry.movementId = "";
            }
        }

        if (requestCode == 51 && data != null) {
            Uri fileUri = data.getData();
            try {
                AppUtils.importSettings(this, fileUri);
                Intent serverIntent = new Intent(this, UrlServerActivity.class);
                startActivityForResult(serverIntent, 2);
            } catch (IOException e) {
                AppUtils.showMessage(rootView, "Lettura file Impostazioni FALLITA.", android.widget.Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AppGlobals.started) {
            AppGlobals.context = getApplicationContext();
            AppGlobals.started = true;
            if (!Debug.waitingForDebugger() && !Debug.isDebuggerConnected()) {
                Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
            }
        }

        setContentView(R.layout.activity_main);
        AppUtils.initActivity(this);
        self = this;

        if (AppUtils.loaderThread == null) {
            AppUtils.loaderThread = new Thread(new MelmetroBackgroundTask(2));
            AppUtils.loaderThread.start();
        }

        loginButton = findViewById(R.id.btnAccedi);
        savePasswordBox = findViewById(R.id.cbMemorizza);
        companySpinner = findViewById(R.id.spnAzienda);
        warehouseSpinner = findViewById(R.id.spnMagazzini);
        procedureSpinner = findViewById(R.id.spnProcedure);
        toolbar = findViewById(R.id.toolbar);
        passwordInput = findViewById(R.id.etPassword);
        usernameInput = findViewById(R.id.etUsername);
        rootView = findViewById(R.id.coordLayout);
        infoView = findViewById(R.id.tvInfo);
        barcodeButton = findViewById(R.id.btnBarcodeChiusura);

        hostActivity = this;

        AppUtils.serverSql = getSharedPreferences(getString(R.string.sp_name), 0).getString("serverSQL", "");

        String gwbString = getSharedPreferences(getString(R.string.sp_name), 0).getString("isGWBStr", "0");
        AppConfig.isGwb = !gwbString.equals("0");

        AppConfig.reverseRotation = getSharedPreferences(getString(R.string.sp_name), 0).getBoolean("ReverseRotazionStr", false);
        applyOrientation();

        companySpinner.setOnItemSelectedListener(new SpinnerItemListener(4, this));

        usernameInput.addTextChangedListener(new TextChangeWatcher(this, 0));
        passwordInput.addTextChangedListener(new TextChangeWatcher(this, 1));
        passwordInput.setOnKeyListener(new EnterKeyListener(this, 0));
        usernameInput.setOnKeyListener(new EnterKeyListener(this, 1));

        barcodeButton.setOnClickListener(new ScanButtonListener(this, 0));
        loginButton.setOnClickListener(new ScanButtonListener(this, 1));

        setSupportActionBar(toolbar);

        String serverAddress = getSharedPreferences(getString(R.string.sp_name), 0).getString("UrlServer", "");
        if (!serverAddress.isEmpty()) {
            boolean savedPassword = getSharedPreferences(getString(R.string.sp_name), 0).getBoolean("SavePassword", false);

            if (savedPassword) {
                usernameInput.setText(getSharedPreferences(getString(R.string.sp_name), 0).getString("Username", ""));
                passwordInput.setText(getSharedPreferences(getString(R.string.sp_name), 0).getString("Password", ""));
            }

            savePasswordBox.setChecked(savedPassword);
            loadWarehouses();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        ArrayList<ArticleChoice> managers;
        String urlAddress;

        if (menuItem.getItemId() == R.id.menu_server_url) {
            Intent serverIntent = new Intent(this, UrlServerActivity.class);
            startActivityForResult(serverIntent, 2);
        }

        if (menuItem.getItemId() == R.id.menu_api_docs) {
            managers = AppUtils.companies;
            urlAddress = getSharedPreferences(getString(R.string.sp_name), 0).getString("UrlServer", "");

            if (!TextUtils.isEmpty(urlAddress)) {
                String fullUrl = StringUtils.appendPath(urlAddress, "/AndroidMelmetro.svc");
                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                webIntent.setData(Uri.parse(fullUrl));
                startActivity(webIntent);
            } else {
                AppUtils.showMessage(rootView, "Indirizzo del server non valido.", android.widget.Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
            }
        }

        if (menuItem.getItemId() == R.id.menu_livecare) {
            Intent remoteSupportIntent = getPackageManager().getLaunchIntentForPackage("net.livecare.support.livelet");
            if (remoteSupportIntent != null) {
                remoteSupportIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(remoteSupportIntent);
            } else {
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=net.livecare.support.livelet"));
                startActivity(marketIntent);
            }
        }

        if (menuItem.getItemId() == R.id.menu_import_settings) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(hostActivity, R.style.AlertDialog);
            alertBuilder.setCancelable(false);
            alertBuilder.setTitle("Richiesta Password");
            alertBuilder.setMessage("Necessaria Password Amministratore.");

            TextInputLayout inputLayout = new TextInputLayout(hostActivity, null);
            inputLayout.setPadding(50, 0, 50, 0);
            EditText passwordField = new EditText(hostActivity);
            passwordField.setInputType(129);
            passwordField.setMaxLines(1);
            inputLayout.addView(passwordField);
            passwordField.setHint("Password");
            alertBuilder.setView(inputLayout);

            alertBuilder.setPositiveButton("OK", (DialogInterface.OnClickListener) null);
            alertBuilder.setNegativeButton("ANNULLA", (DialogInterface.OnClickListener) null);
            Dialog adminDialog = alertBuilder.create();
            adminDialog.setOnShowListener(new DialogShowListener2(this, passwordField, 2));
            adminDialog.show();
        }

        if (menuItem.getItemId() == R.id.menu_refresh) {
            managers = AppUtils.companies;
            String currentUrl = getSharedPreferences(getString(R.string.sp_name), 0).getString("UrlServer", "");
            if (TextUtils.isEmpty(currentUrl)) {
                AppUtils.showMessage(rootView, "Indirizzo del server non configurato.", android.widget.Toast.LENGTH_SHORT, android.R.color.holo_red_dark);
            } else {
                loadWarehouses();
            }
        }

        return true;
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (AppConfig.getConfig("XSPUSAVU").equals("0")) {
            usernameInput.setText("");
            passwordInput.setText("");
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        showDeviceInfo();
    }

    @Override
    public final void onResume() {
        super.onResume();
        ArrayList<ArticleChoice> companies = AppUtils.companies;

        if (getSharedPreferences(getString(R.string.sp_name), 0).getBoolean("SavePassword", false)) {
            usernameInput.setText(getSharedPreferences(getString(R.string.sp_name), 0).getString("Username", ""));
            passwordInput.setText(getSharedPreferences(getString(R.string.sp_name), 0).getString("Password", ""));
        } else {
            usernameInput.setText("");
            passwordInput.setText("");
        }

        usernameInput.requestFocus();
    }

    @Override
    public final void onStart() {
        super.onStart();

        if (usernameInput.getText().toString().contains(getSeparator())) {
            usernameInput.setText("");
            usernameInput.requestFocus();
        }

        ArrayList<String> permissionsList = new ArrayList<>();

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != 0) {
            permissionsList.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != 0) {
            permissionsList.add("android.permission.READ_EXTERNAL_STORAGE");
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != 0) {
            permissionsList.add("android.permission.CAMERA");
        }
        if (android.os.Build.VERSION.SDK_INT >= 33 && ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != 0) {
            permissionsList.add("android.permission.POST_NOTIFICATIONS");
        }

        if (!permissionsList.isEmpty()) {
            String[] arrayToRequest = new String[permissionsList.size()];
            permissionsList.toArray(arrayToRequest);
            ActivityCompat.requestPermissions(this, arrayToRequest, 0);
        } else {
            showDeviceInfo();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();

        // Closes the reader connection and restarts the service once it is idle
        if (AppUtils.eltevio != null) {
            AppUtils.eltevio.releaseReceiver();
            ActivityResultHandler handler = AppUtils.eltevio;
            BluetoothConnector connector = handler.connector;

            if (connector != null) {
                handler.connecting = false;
                synchronized (connector) {
                    SocketInput input = connector.input;
                    if (input != null) {
                        try {
                            input.stream.close();
                        } catch (IOException e) {
                        }
                        connector.input = null;
                    }

                    SocketOutput output = connector.output;
                    if (output != null) {
                        try {
                            output.stream.close();
                        } catch (IOException e) {
                        }
                        connector.output = null;
                    }

                    ConnectedSocket socket = connector.socket;
                    if (socket != null) {
                        try {
                            socket.socket.close();
                            connector.socket.socket = null;
                        } catch (IOException e) {
                        }
                        connector.socket.connected = false;
                        connector.socket = null;
                    }

                    connector.setState(DEFAULT_STATE);
                }

                BluetoothConnector connector2 = handler.connector;
                int currentState;
                synchronized (connector2) {
                    currentState = connector2.getState();
                }

                if (currentState == DEFAULT_STATE) {
                    handler.connecting = true;
                    handler.connector.setActive(handler.reconnecting);
                }
            }
            AppUtils.eltevio = null;
        }
    }
}
