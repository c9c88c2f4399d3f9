/*
 * Reacts to Bluetooth discovery broadcasts for the screen held in the static
 * EltevioConnectActivity.connectEltevio. Each newly found device is added once to that screen's
 * list and shown, and the end of discovery hides the progress views and turns the connect button
 * back on.
 */
package receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;

import com.melraren.oasispunta.ActivityConnectEltevio;

import app.eltevio.EltevioConnectActivity;

/**
 * Bluetooth broadcasts; kind 3 follows the device search of the reader-connection screen.
 */
public final class ConnectionReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object target;

    public ConnectionReceiver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only kind 3 has a branch, so a receiver built with any other kind ignores every
        // broadcast.
        switch (kind) {
            case 3: {
                ActivityConnectEltevio screen = EltevioConnectActivity.connectEltevio;
                String action = intent.getAction();
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // contains relies on BluetoothDevice equality by hardware address, so repeated
                    // found broadcasts for one device add it only once. A broadcast without the
                    // device extra is skipped.
                    if (device != null && !screen.foundDevices.contains(device)) {
                        screen.foundDevices.add(device);
                        // A new ArrayAdapter over the same list is set after each addition, which
                        // redraws the whole list.
                        screen.deviceList.setAdapter(new ArrayAdapter<>(screen, android.R.layout.simple_list_item_1, screen.foundDevices));
                    }
                } else if (android.bluetooth.BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    // Full alpha and enabled together make the connect button usable again once
                    // the search is over.
                    screen.progressBar.setVisibility(View.GONE);
                    screen.statusText.setVisibility(View.GONE);
                    screen.connectButton.setAlpha(1f);
                    screen.connectButton.setEnabled(true);
                }
                break;
            }
        }
    }
}
