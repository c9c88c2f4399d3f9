package app.akexorcist.bluetotohspp.library;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Bluetooth serial library's device-picking screen (BluetoothSPP), which no
 * registry serves and which the app never starts: f is the adapter, g the listed rows, h the
 * paired devices, l the request code it answers under.
 */
public class DeviceList extends Activity {
    public static final int l = 384;
    public final BluetoothAdapter f = BluetoothAdapter.getDefaultAdapter();
    public final ArrayList<String> g = new ArrayList<>();
    public final Set<BluetoothDevice> h = new HashSet<>();
}
