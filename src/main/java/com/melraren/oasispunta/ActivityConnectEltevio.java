/*
 * Searches for nearby Bluetooth devices so one can be chosen for the Eltevio connection.
 * onPostCreate runs initBluetooth, which stores the shared Eltevio instance in AppUtils.eltevio,
 * resets the device list and attaches listeners. If the adapter is off, it asks the user to turn
 * it on and resumes in onActivityResult; otherwise it starts discovery at once. startDiscovery
 * registers the Eltevio receiver for the discovery-started, discovery-finished and device-found
 * broadcasts before starting the search. Closing the screen disconnects the Eltevio instance.
 */
package com.melraren.oasispunta;

import app.handlers.ActionClickListener;
import app.handlers.ItemClickListener;

import app.tasks.DelayedRunnable;

import androidx.core.content.ContextCompat;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import app.bluetooth.BluetoothConnector;

import app.almelio.AppUtils;
import app.almelio.EltevioConnectionListener;

import app.eltevio.EltevioConnectActivity;

/**
 * Screen that searches for Bluetooth devices so an Eltevio scanner can be connected. It stores the
 * shared instance in AppUtils.eltevio.
 */
public class ActivityConnectEltevio extends AppCompatActivity {
    public Button connectButton;
    public LinearLayout deviceListContainer;
    public ListView deviceList;
    public RelativeLayout rootLayout;
    public TextView statusText;
    public ProgressBar progressBar;
    public ActivityConnectEltevio activity;
    /**
     * Cleared at the start of each search in initBluetooth.
     */
    public final ArrayList foundDevices = new ArrayList();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_eltevio);
        this.activity = this;
        this.connectButton = (Button) findViewById(R.id.connect_button);
        this.progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        this.deviceListContainer = (LinearLayout) findViewById(R.id.device_list_container);
        this.deviceList = (ListView) findViewById(R.id.device_list);
        this.statusText = (TextView) findViewById(R.id.status_text);
        this.rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        this.connectButton.setOnClickListener(new ActionClickListener(14, this));
    }

    @Override
    public final void finish() {
        // The Eltevio connection is dropped every time this screen closes. Failures, including a
        // missing instance, are only logged.
        super.finish();
        try {
            AppUtils.eltevio.disconnect();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public final void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate, so every view looked up there is already set when the search
        // begins.
        initBluetooth();
    }

    public final void initBluetooth() {
        this.connectButton.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
        this.connectButton.setAlpha(0.4f);
        this.connectButton.setEnabled(false);
        // The connect button stays disabled while the search runs. The static link lets the
        // Eltevio instance reach this screen and register its receiver.
        EltevioConnectActivity.connectEltevio = this;
        AppUtils.eltevio = EltevioConnectActivity.getInstance();
        this.foundDevices.clear();
        this.deviceList.setAdapter(null);
        this.statusText.setVisibility(View.VISIBLE);
        this.progressBar.setVisibility(View.VISIBLE);
        // The listener and the session each get a new EltevioConnectionListener bound to this
        // screen.
        AppUtils.eltevio.listener = new EltevioConnectionListener(this);
        this.deviceList.setOnItemClickListener(new ItemClickListener(4, this));
        AppUtils.eltevio.session = new EltevioConnectionListener(this);
        try {
            // When Bluetooth is off, the system enable prompt is shown with request code 385. On
            // Android 12 and later it is shown only if BLUETOOTH_CONNECT is granted; otherwise
            // nothing starts.
            if (!AppUtils.eltevio.adapter.isEnabled()) {
                Intent enableBtIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                        || ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_CONNECT") == 0) {
                    startActivityForResult(enableBtIntent, 385);
                }
            } else {
                startDiscovery();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception in this block shows an incompatibility message and posts
            // DelayedRunnable 20 to run 700 ms later.
            AppUtils.showMessage(this.rootLayout, "Dispositivo Non compatibile.", 0, android.R.color.holo_red_dark);
            this.deviceListContainer.postDelayed(new DelayedRunnable(20, this), 700);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so discovery starts only after the user has turned Bluetooth
        // on.
        if (requestCode == 385 && resultCode == -1) {
            startDiscovery();
        }
    }

    public final void startDiscovery() {
        // A connector is created only once per Eltevio instance, and its initial state is set only
        // when getState() reports 0.
        if (AppUtils.eltevio.connector == null) {
            AppUtils.eltevio.connector = new BluetoothConnector(AppUtils.eltevio.context);
            if (AppUtils.eltevio.connector != null && AppUtils.eltevio.connector.getState() == 0) {
                AppUtils.eltevio.connecting = true;
                AppUtils.eltevio.connector.setActive(false);
                AppUtils.eltevio.reconnecting = false;
            }
        }
        EltevioConnectActivity eltevioInstance = AppUtils.eltevio;
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.bluetooth.adapter.action.DISCOVERY_STARTED");
        filter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
        filter.addAction("android.bluetooth.device.action.FOUND");
        // The receiver is registered on the screen stored in
        // EltevioConnectActivity.connectEltevio, which initBluetooth set to this screen.
        EltevioConnectActivity.connectEltevio.registerReceiver(eltevioInstance.connectionReceiver, filter);
        // On Android 12 and later without BLUETOOTH_SCAN, the receiver stays registered but
        // discovery is not started.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_SCAN") != 0) {
            return;
        }
        AppUtils.eltevio.adapter.startDiscovery();
    }
}
