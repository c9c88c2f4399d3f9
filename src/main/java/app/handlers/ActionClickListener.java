/*
 * Dispatches every click for several screens through one listener whose integer mode, fixed at
 * construction, decides how the stored target is cast and used. Depending on the mode, a click
 * clears a search field, closes a screen, reports a positioning result and restarts the tabbed
 * thread, or checks for a selected load before opening the pallet-insert screen. Other modes route
 * a tapped row to the search of the active section, rebuild the Bluetooth device list and restart
 * discovery, start a scanner, or open a credentials dialog. Mode and target must be paired by the
 * caller; a mismatch surfaces as a ClassCastException only when the view is clicked.
 */
package app.handlers;

import app.core.AppConfig;
import app.picking.DialogConfirmListener;
import app.positioning.RepositioningFragment;
import app.positioning.RepositioningFragment2;
import app.melmetro.AppState;
import app.melmetro.CaricoItem;
import app.calvario.RigaRiepilogo;
import app.almelio.AppUtils;
import app.almelio.ScanListFragment;
import app.core.Article;
import app.transfer.TransferFragment;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.akexorcist.bluetotohspp.library.DeviceList;

import com.melraren.oasispunta.ActivityAddImeiBarcode;
import com.melraren.oasispunta.ActivityConnectEltevio;
import com.melraren.oasispunta.Posizionamento.MessageAlert;
import com.melraren.oasispunta.Posizionamento.SceltaPosizionamenti;
import com.melraren.oasispunta.MelmetroCarichiLocazioni.InsertBancaliActivity;
import com.melraren.oasispunta.MelmetroCarichiLocazioni.ShowCarichi;
import com.melraren.oasispunta.MelmetroCarichiLocazioni.TipiBancaliActivity;
import com.melraren.oasispunta.UrlServerActivity;
import com.melraren.oasispunta.activity_log_esteso;

import java.util.ArrayList;
import java.util.Iterator;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick; values with no case of their own (8 to 11, 16, 18 and up)
     * fall to the default branch, which closes an activity_log_esteso target.
     */
    public final int mode;
    /**
     * Cast to a different type in each branch, so its runtime type must match what the chosen mode
     * expects.
     */
    public final Object target;

    public ActionClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Message message = null;
        String selectedName = "";
        switch (this.mode) {
            case 0:
                ((SearchListFragment) this.target).searchInput.getText().clear();
                return;
            case 1:
                ((RepositioningFragment) this.target).searchField.setText("");
                return;
            case 2:
                ((MessageAlert) this.target).finish();
                return;
            case 3: {
                // Only modeAabbass values 0 and 1 show a message and restart the thread; any other
                // value just closes the screen.
                SceltaPosizionamenti sceltaPosizionamenti = (SceltaPosizionamenti) this.target;
                Context context = sceltaPosizionamenti.activity;
                ArrayList items = AppUtils.items;
                view.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
                int positioningMode = sceltaPosizionamenti.modeAabbass;
                if (positioningMode == 0) {
                    AppUtils.showMessage(AppUtils.currentActivity.messageLayout, "Posizionamento e Log inizializzati con successo.", 0, android.R.color.holo_green_dark);
                    // The result of getClass() is discarded; the call only dereferences
                    // placementFragment, while the thread start that follows is a static call.
                    AppUtils.currentActivity.placementFragment.getClass();
                    RepositioningFragment2.startTabbedThread();
                } else if (positioningMode == 1) {
                    AppUtils.showMessage(AppUtils.currentActivity.messageLayout, "Nessun posizionamento da effettuare.", 0, android.R.color.holo_orange_dark);
                    AppUtils.currentActivity.placementFragment.getClass();
                    RepositioningFragment2.startTabbedThread();
                }
                sceltaPosizionamenti.finish();
                return;
            }
            case 4:
                ((ShowCarichi) this.target).finish();
                return;
            case 5: {
                TipiBancaliActivity tipiBancaliActivity = (TipiBancaliActivity) this.target;
                Context applicationContext = tipiBancaliActivity.getApplicationContext();
                ArrayList items = AppUtils.items;
                view.startAnimation(AnimationUtils.loadAnimation(applicationContext, android.R.anim.fade_in));
                int defaultValue = TipiBancaliActivity.DEFAULT_VALUE;
                // Takes the id of the first multiSelected item in AppState.chosenItems and stops
                // there; the id is used only to test whether a selection exists.
                Iterator<CaricoItem> it = ((ArrayList) AppState.chosenItems).iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    CaricoItem next = it.next();
                    if (next.multiSelected) {
                        selectedName = next.id;
                        break;
                    }
                }
                // An item that is selected but has an empty id is treated the same as no
                // selection, so the error is shown and the insert screen does not open.
                if (TextUtils.isEmpty(selectedName)) {
                    AppUtils.showMessage(tipiBancaliActivity.footerView, "Errore. Non è stato selezionato alcun movimento.", 0, android.R.color.holo_red_dark);
                    return;
                } else {
                    tipiBancaliActivity.startActivity(new Intent(tipiBancaliActivity.getApplicationContext(), InsertBancaliActivity.class));
                    return;
                }
            }
            case 6:
                ((TransferFragment) this.target).searchInput.setText("");
                return;
            case 7:
                // Acts only when the XSPUSBAR setting equals "0"; with any other value the click
                // does nothing, not even the animation.
                if (AppConfig.getConfig("XSPUSBAR").equals("0")) {
                    view.startAnimation(AnimationUtils.loadAnimation(AppUtils.currentActivity, android.R.anim.fade_in));
                    // Switches to page 1 before searching, so the result shows on the page being
                    // moved to.
                    AppUtils.currentActivity.viewPager.setCurrentItem(1);
                    // The section label picks the target type: app.transfer.Article for
                    // TRASFERIMENTI, RigaRiepilogo for MELMETRO IN USCITA, Row for CREAZIONE
                    // CAUSALI, and app.core.Article otherwise.
                    if (AppConfig.currentUser.getText().equals("TRASFERIMENTI")) {
                        AppUtils.currentActivity.transferFragment.searchArticle(null, (app.transfer.Article) this.target, false);
                        return;
                    }
                    if (AppConfig.currentUser.getText().equals("MELMETRO IN USCITA")) {
                        AppUtils.currentActivity.exitFragment.searchArticles(((RigaRiepilogo) this.target).codiceLungo);
                        return;
                    } else if (AppConfig.currentUser.getText().equals("CREAZIONE CAUSALI")) {
                        AppUtils.currentActivity.causalFragment.searchArticles(((Row) this.target).code);
                        return;
                    } else {
                        // Prefixes the code with "*", so a code "A12" is searched as "*A12",
                        // together with the row number.
                        AppUtils.currentActivity.receiptFragment.searchArticles("*" + ((Article) this.target).code, ((Article) this.target).rowNumber, false);
                        return;
                    }
                }
                return;
            case 12: {
                int listConstant = DeviceList.REQUEST_CODE;
                DeviceList deviceList = (DeviceList) this.target;
                deviceList.getClass();
                Log.d("BluetoothSPP", "doDiscovery()");
                // Rows are rebuilt from scratch on each click, one "name\naddress" entry per
                // paired device, or a single placeholder entry when none are paired.
                deviceList.rows.clear();
                if (deviceList.pairedDevices.size() > 0) {
                    for (BluetoothDevice bluetoothDevice : deviceList.pairedDevices) {
                        deviceList.rows.add(bluetoothDevice.getName() + "\n" + bluetoothDevice.getAddress());
                    }
                } else {
                    // The placeholder and the title text come from intent extras, falling back to
                    // the built-in English text when an extra is absent.
                    String stringExtra = deviceList.getIntent().getStringExtra("no_devices_found");
                    if (stringExtra == null) {
                        stringExtra = "No devices found";
                    }
                    deviceList.rows.add(stringExtra);
                }
                String scanningTitle = deviceList.getIntent().getStringExtra("scanning");
                if (scanningTitle == null) {
                    scanningTitle = "Scanning for devices...";
                }
                deviceList.setProgressBarIndeterminateVisibility(true);
                deviceList.setTitle(scanningTitle);
                // A discovery already running is cancelled first, so every click restarts
                // discovery.
                if (deviceList.adapter.isDiscovering()) {
                    deviceList.adapter.cancelDiscovery();
                }
                deviceList.adapter.startDiscovery();
                return;
            }
            case 13: {
                ActivityAddImeiBarcode activityAddImeiBarcode = (ActivityAddImeiBarcode) this.target;
                View icon = activityAddImeiBarcode.scanIcon;
                Context context = activityAddImeiBarcode.activity;
                ArrayList items = AppUtils.items;
                // Animates the screen's scanIcon, not the clicked view.
                icon.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
                activityAddImeiBarcode.startScanner();
                return;
            }
            case 14:
                ((ActivityConnectEltevio) this.target).initBluetooth();
                return;
            case 15:
                ((ScanListFragment) this.target).searchInput.setText("");
                return;
            case 17: {
                int defaultValue = UrlServerActivity.DEFAULT_VALUE;
                UrlServerActivity urlServerActivity = (UrlServerActivity) this.target;
                urlServerActivity.getClass();
                AlertDialog.Builder builder = new AlertDialog.Builder(urlServerActivity);
                builder.setMessage("Digita Username*Password per generare il codice.");
                LinearLayout linearLayout = new LinearLayout(urlServerActivity);
                EditText editText = new EditText(urlServerActivity);
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the field spans the dialog
                // width; the padding of 20 is in pixels.
                editText.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                linearLayout.addView(editText);
                linearLayout.setPadding(20, 0, 20, 0);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
                editText.setMaxLines(1);
                editText.setSingleLine();
                builder.setView(linearLayout);
                // Only the positive button is set; it hands the EditText to DialogConfirmListener
                // in mode 7, which reads the typed value.
                builder.setPositiveButton("CONVERTI", new DialogConfirmListener(urlServerActivity, 7, editText));
                builder.show();
                return;
            }
            default:
                ((activity_log_esteso) this.target).finish();
                return;
        }
    }
}
