/*
 * Handles item clicks for several screens; target is cast to the type its mode expects, so a
 * mismatched pair throws ClassCastException. Mode 0 resolves the destination picked in the header
 * fragment's autocomplete and fills the destination spinner. Mode 3 returns the Bluetooth address
 * of a tapped device-list row. Mode 4 connects the shared Bluetooth helper in AppUtils to the
 * tapped device. Any other mode puts the back-order supplier screen into a busy state.
 */
package app.handlers;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.akexorcist.bluetotohspp.library.DeviceList;

import com.melraren.oasispunta.ActivityConnectEltevio;
import com.melraren.oasispunta.BackOrder.SceltaFornitoreBackOrder;

import java.util.ArrayList;

import app.almelio.AppUtils;
import model.Destination;

public final class ItemClickListener implements AdapterView.OnItemClickListener {

    public final int mode;
    /**
     * Its real type depends on mode: CausaleHeaderFragment, DeviceList, ActivityConnectEltevio, or
     * SceltaFornitoreBackOrder for the default.
     */
    public final Object target;

    public ItemClickListener(int mode2, Object target2) {
        this.mode = mode2;
        this.target = target2;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view,
                                  int position, long id
    ) {
        switch (mode) {
            case 0: {
                CausaleHeaderFragment activity = (CausaleHeaderFragment) target;
                // Compares every destination's "code - name" label with the clicked adapter text,
                // with no break, so the last match wins. If nothing matches,
                // Registry.selectedDestination keeps its earlier value; SearchTextWatcher resets
                // it to null on each edit.
                for (Destination current : activity.destinations) {
                    String label = current.code+" - "+current.name;
                    boolean matches = label.equals(activity.destinationSearch.getAdapter().getItem(position).toString());
                    if (matches) {
                        Registry.selectedDestination = current;
                    }
                }
                if (Registry.selectedDestination != null) {
                    // A destination with an empty code is not accepted; the search text is wiped
                    // instead of locking the inputs.
                    if (!TextUtils.isEmpty(Registry.selectedDestination.code)) {
                        Destination chosen = Registry.selectedDestination;
                        ArrayList<String> labels = new ArrayList<>();
                        // Collects every loaded destination that shares the chosen code, labelled
                        // by destCode and name. For example, two rows with code "A1" and destCodes
                        // "001" and "002" give two spinner lines.
                        for (Destination candidate : activity.destinations) {
                            if (chosen.code.equals(candidate.code)) {
                                labels.add(candidate.destCode + " - " + candidate.name);
                            }
                        }
                        activity.destinationSpinner.setAdapter(
                                new ArrayAdapter<>(activity.tabbedActivity, android.R.layout.simple_list_item_1, labels)
                        );
                        // Search and causale inputs stay locked until ButtonClickListener mode 1
                        // re-enables them.
                        activity.destinationSearch.setEnabled(false);
                        activity.causaleSpinner.setEnabled(false);
                        return;
                    } else {
                        activity.destinationSearch.setText("");
                    }
                }
                return;
            }
            case 3: {
                DeviceList list = (DeviceList) target;
                // Discovery is stopped before the activity returns, because the scan is no longer
                // needed once a device is picked.
                if (list.adapter.isDiscovering()) {
                    list.adapter.cancelDiscovery();
                }
                String noDevices = list.getIntent().getStringExtra("no_devices_found");
                // Without the extra, the English default text identifies the placeholder row, and
                // tapping that row does nothing.
                if (noDevices == null) {
                    noDevices = "No devices found";
                }
                TextView textView = (TextView) view;
                if (!textView.getText().toString().equals(noDevices)) {
                    // the last 17 characters hold the MAC address
                    String info = textView.getText().toString();
                    // A row text shorter than 17 characters would make substring throw
                    // StringIndexOutOfBoundsException.
                    String address = info.substring(info.length() - 17);
                    Intent intent = new Intent();
                    intent.putExtra("device_address", address);
                    list.setResult(Activity.RESULT_OK, intent);
                    list.finish();
                    return;
                }
                return;
            }
            case 4: {
                ActivityConnectEltevio activity = (ActivityConnectEltevio) target;
                // Stops discovery and resets the shared helper before connecting, so the new
                // connection starts from a fresh state.
                AppUtils.eltevio.adapter.cancelDiscovery();
                AppUtils.eltevio.reset();
                activity.progressBar.setVisibility(View.GONE);
                // The adapter behind this list must hold BluetoothDevice objects, or the cast
                // throws.
                BluetoothDevice device = (BluetoothDevice) parent.getItemAtPosition(position);
                String address = device.getAddress();
                AppUtils.eltevio.connect(address);
                return;
            }
            default: {
                SceltaFornitoreBackOrder activity = (SceltaFornitoreBackOrder) target;
                // Only updates the UI here: it shows progress and blocks a second press of the
                // select button.
                activity.progressView.setVisibility(View.VISIBLE);
                activity.selectButton.setEnabled(false);
            }
        }
    }
}
