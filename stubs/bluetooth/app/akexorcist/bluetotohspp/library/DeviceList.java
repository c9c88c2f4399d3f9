package app.akexorcist.bluetotohspp.library;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Bluetooth serial library's device-picking screen (BluetoothSPP), which no
 * registry serves and which the app never starts: its adapter, the listed rows, the paired
 * devices and the request code it answers under.
 */
public class DeviceList extends Activity {
    public static final int REQUEST_CODE = 384;
    /**
     * Nothing fills these fields in this stub, which has no lifecycle code; the library's screen
     * lists the paired devices when it is created.
     */
    public final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    public final ArrayList<String> rows = new ArrayList<>();
    public final Set<BluetoothDevice> pairedDevices = new HashSet<>();
}
